/*
 * Checks MainActivity's home page against the test backend. It covers texts and calculator limits
 * from settings, the support-chat link, the calculator's presets and steps, the empty my-loans and
 * my-cards screens, the push-token upload and its failure, digit grouping of large amounts, and
 * the in-app update flow. Some tests change the cached settings in Room and then refresh the page.
 * One builds a MainViewModel over an unreachable API to force a failed upload.
 */
package mvg.dragonmoney.app.presentation.main

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.AppSettingsDataBase
import mvg.dragonmoney.app.data.api.UserApi
import mvg.dragonmoney.app.data.dao.settingsDb.SettingsDao
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity
import mvg.dragonmoney.app.data.repository.userRepository.UserRepositoryImpl
import mvg.dragonmoney.app.presentation.ui.cards.MyCardsFragment
import mvg.dragonmoney.app.presentation.ui.dialogs.UpdateAppDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.in_app_update.InAppUpdateFragmentDialog
import mvg.dragonmoney.app.presentation.ui.loans.MyLoansFragment
import mvg.dragonmoney.app.presentation.viewModels.MainViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.shared.calculateDate
import mvg.dragonmoney.app.shared.convertToDecimalAmount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

class HomeTest : MainScreenTest() {

    /** B1: texts, calculator limits and presets come from the settings; the customer level row shows. */
    @Test
    fun homePageShowsSettingsAndLevel() {
        // startSignedIn returns only once the home texts are loaded, so these can be read at once.
        val main = startSignedIn()
        val text = { id: Int -> main.view<TextView>(id).text.toString() }
        assertEquals("Get money", text(R.id.getMoneyButton))
        // Amount settings are shown with thousands grouped by a space.
        assertEquals("5 000", text(R.id.minAmountTextView))
        assertEquals("100 000", text(R.id.maxAmountTextView))
        assertEquals("7 days", text(R.id.minTermTextView))
        assertEquals("30 days", text(R.id.maxTermTextView))
        assertEquals("10 000 - 14 days", text(R.id.yellowButton))
        assertEquals("30 000 - 30 days", text(R.id.redButton))
        assertEquals(View.VISIBLE, main.view<View>(R.id.costumerLvlLayout).visibility)
        assertEquals("Basic", text(R.id.customerLvlTextView))
    }

    /** B1: the chat item opens the support chat link from the settings, and nothing when there is none. */
    @Test
    fun chatItemOpensTheSupportLinkIfSet() {
        val main = startSignedIn()
        val menu = home(main)!!.binding.toolbarLayout.toolbarView.menu
        // Each call drains every activity started so far and keeps the VIEW intents.
        // generateSequence stops at the first null, so a later call sees only new starts.
        val chats = { generateSequence { shadowOf(main).nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }.toList() }
        menu.performIdentifierAction(R.id.actionSupport, 0)
        var opened = emptyList<Intent>()
        // The drained list is kept in a variable, because draining consumes the starts it reads.
        waitUntil(what = "chat link") { opened = chats(); opened.isNotEmpty() }
        assertEquals(server.baseUrl + "pages/support_chat/", opened.single().dataString)
        // A null value for the setting is written straight into the cached settings.
        runBlocking { GlobalContext.get().get<SettingsDao>().insertSettings(listOf(PhraseAndSettingEntity("support_chat_url", null))) }
        menu.performIdentifierAction(R.id.actionSupport, 0)
        settle()
        // With no link, the chat item starts no VIEW activity.
        assertEquals(emptyList<Intent>(), chats())
    }

    /**
     * B2: a preset moves both bars by whole steps ((preset - min) / step) and asks the server for the
     * total; a bar moved by the user counts min + progress * step.
     */
    @Test
    fun calculatorPresetsStepsAndReturnSum() {
        val main = startSignedIn()
        val amountBar = main.view<SeekBar>(R.id.amountSeekBar)
        val termBar = main.view<SeekBar>(R.id.termSeekBar)
        val result = main.view<TextView>(R.id.calculatedResultTextView)
        // the second preset is applied when the settings arrive: 30 000 for 30 days, 1 % a day
        assertEquals(95, amountBar.max)
        // The amount progress is (30 000 - 5 000) / 1 000 = 25, and the term progress is 30 - 7 =
        // 23 (one day per step). The total is 30 000 + 30 000 × 1 % × 30 = 39 000.
        assertEquals(25, amountBar.progress)
        assertEquals(23, termBar.progress)
        waitUntil(what = "the total of the second preset") { result.text.toString() == "You return $39 000 until ${calculateDate(30)}" }

        main.view<Button>(R.id.yellowButton).performClick()
        // Yellow preset: (10 000 - 5 000) / 1 000 = 5 and 14 - 7 = 7. The total is 10 000 + 10 000
        // × 1 % × 14 = 11 400.
        assertEquals(5, amountBar.progress)
        assertEquals(7, termBar.progress)
        assertEquals("$ 10 000", main.view<TextView>(R.id.loanTotalSumTextView).text.toString())
        assertEquals("14 days", main.view<TextView>(R.id.loanTotalTermTextView).text.toString())
        waitUntil(what = "the total of the first preset") { result.text.toString() == "You return $11 400 until ${calculateDate(14)}" }

        // Progress 12 gives 5 000 + 12 × 1 000 = 17 000, and the total is 17 000 + 17 000 × 1 % ×
        // 14 = 19 380.
        amountBar.progress = 12
        // Setting progress in code does not end a drag, so the stop-tracking callback is called as
        // a finger release would call it.
        shadowOf(amountBar).onSeekBarChangeListener.onStopTrackingTouch(amountBar)
        assertEquals("$ 17 000", main.view<TextView>(R.id.loanTotalSumTextView).text.toString())
        waitUntil(what = "the total after a move") { result.text.toString() == "You return $19 380 until ${calculateDate(14)}" }
    }

    /** B2: a step setting that the server lacks counts as one, and the calculator still opens. */
    @Test
    fun missingStepCountsAsOne() {
        val main = startSignedIn()
        // The row is deleted through the open helper in the database Koin holds. `key` is quoted
        // because KEY is an SQLite keyword.
        GlobalContext.get().get<AppSettingsDataBase>().openHelper.writableDatabase
            .execSQL("DELETE FROM phrase_entity WHERE `key` = ?", arrayOf("amount_step"))
        // Makes the page reread the changed cache.
        home(main)!!.refreshPhrases()
        // A step of one gives a max of 100 000 - 5 000 = 95 000.
        waitUntil(what = "an amount bar of single steps") { main.view<SeekBar>(R.id.amountSeekBar).max == 95_000 }
    }

    /** B4 (empty state) and B5: my loans without loans, and my cards. */
    @Test
    fun myLoansEmptyAndMyCards() {
        val main = startSignedIn()
        main.view<View>(R.id.myLoansButtonLayout).findViewById<View>(R.id.cardLayout).performClick()
        // Waits for both the screen and its empty title, because the list loads after the screen
        // appears.
        waitUntil(what = "my loans") { top(main) is MyLoansFragment && main.view<TextView>(R.id.emptyStateTitle).isShown }
        assertEquals("You don't have any loans to show", main.view<TextView>(R.id.emptyStateTitle).text.toString())

        // Back pops my loans and returns to the home page.
        main.onBackPressedDispatcher.onBackPressed()
        waitUntil(what = "home again") { top(main) === home(main) }
        main.view<View>(R.id.myCardsButtonLayout).findViewById<View>(R.id.cardLayout).performClick()
        waitUntil(what = "my cards") { top(main) is MyCardsFragment && main.view<TextView>(R.id.infoText).text.isNotEmpty() }
        assertEquals("No cards found", main.view<TextView>(R.id.infoText).text.toString())
    }

    /** B7: the push token of this install reaches the server when the home page opens. */
    @Test
    fun pushTokenIsSentToServer() {
        startSignedIn()
        // The regex accepts any token starting with "fcm-", as the server returns it in the user
        // record.
        waitUntil(what = "the push token on the server") { Regex("\"push_token\":\"fcm-[^\"]+\"").containsMatchIn(api("GET", "api/user/")) }
    }

    /** B7: a token whose upload failed is not kept as sent, so it is sent again next time. */
    @Test
    fun pushTokenIsNotKeptWhenItsUploadFails() {
        val koin = GlobalContext.get()
        // Nothing is expected to listen on port 1 of loopback, so every call of this API fails.
        val offline = koin.get<Retrofit>().newBuilder().baseUrl("http://127.0.0.1:1/").build().create(UserApi::class.java)
        // Only the user repository uses the failing API; the other dependencies come from Koin.
        val viewModel = MainViewModel(UserRepositoryImpl(offline), koin.get(), koin.get(), koin.get())
        var loading: Boolean? = null
        // The loading flag turning false marks the end of the failed upload.
        viewModel.mIsLoadingLiveDada.observeForever { loading = it }
        viewModel.sendFCMTokenToServer()
        waitUntil(what = "the failed upload") { loading == false }
        // The token read back is empty, so a failed upload leaves no token recorded as sent.
        assertEquals("", runBlocking { DataStoreUtils.getPushToken() })
    }

    /** B1: an amount setting past 2^24 keeps every digit. */
    @Test
    fun largeAmountSettingKeepsEveryDigit() {
        // 2^24 is 16 777 216; above it a Float cannot hold every integer, so 16 777 217 must come
        // back exact as a Long.
        assertEquals(16_777_217L, "16777217".convertToDecimalAmount())
    }

    /** B8: a newer version offers an update; "yes" opens the dialog that downloads it and enables install. */
    @Test
    fun updateOfferDownloadsNewVersion() {
        // The server now reports a newer version; the finally block restores 1 even if an
        // assertion fails.
        server.updateVersion = 2
        try {
            val main = startSignedIn()
            var offer: UpdateAppDialog? = null
            waitUntil(what = "the update offer") {
                offer = main.supportFragmentManager.fragments.filterIsInstance<UpdateAppDialog>().firstOrNull()
                offer?.view?.findViewById<TextView>(R.id.updateTitle)?.text?.toString() == "Update available"
            }
            offer!!.requireView().findViewById<Button>(R.id.updatePositiveButton).performClick()
            var download: InAppUpdateFragmentDialog? = null
            waitUntil(what = "the finished download") {
                download = main.supportFragmentManager.fragments.filterIsInstance<InAppUpdateFragmentDialog>().firstOrNull()
                // An enabled install button marks the end of the download.
                download?.view?.findViewById<Button>(R.id.installButton)?.isEnabled == true
            }
            val view = download!!.requireView()
            assertEquals(100, view.findViewById<ProgressBar>(R.id.progressBar).progress)
            assertEquals("100%", view.findViewById<TextView>(R.id.progressText).text.toString())
            assertEquals("Install", view.findViewById<Button>(R.id.installButton).text.toString())
            // The offer dialog has closed by the time the download dialog shows.
            assertTrue(main.supportFragmentManager.fragments.none { it is UpdateAppDialog })
            view.findViewById<Button>(R.id.installButton).performClick()
            val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // The install intent carries the APK MIME type.
            assertEquals("application/vnd.android.package-archive", install.type)
        } finally {
            server.updateVersion = 1
        }
    }
}
