/*
 * Runs the settings screens from a signed-in start, with one fresh account per test. openSettings
 * creates the account, stores its token as the session, launches the app and opens Settings. It
 * also sets the main and account fields that every other helper reads, so it must run first.
 * Checks combine on-screen texts and errors, locally stored settings, and the server's view of the
 * account, fetched through direct OkHttp calls built from the same account and token.
 */
package mvg.dragonmoney.app.presentation.ui.settings

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.ui.auth.AuthActivity
import mvg.dragonmoney.app.presentation.ui.dialogs.LogOutDialog
import mvg.dragonmoney.app.presentation.ui.language.LanguageFragment
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.presentation.ui.main.fragments.MainFragment
import mvg.dragonmoney.app.presentation.ui.settings.changePassword.ChangePasswordFragment
import mvg.dragonmoney.app.presentation.ui.settings.myEmail.MyEmailFragment
import mvg.dragonmoney.app.presentation.ui.settings.myEmail.VerifyEmailFragment
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.testing.AppTest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs D1-D6: the settings screens, from the app's start signed in, against the replacement backend. */
class SettingsJobsTest : AppTest() {

    /**
     * Set by openSettings; the screen helpers look up fragments in this activity.
     */
    private lateinit var main: MainActivity
    private lateinit var account: String

    /** Signs a new e-mail account in (stored state, as after a sign-in), starts the app and opens Settings. */
    private fun openSettings(): SettingsFragment {
        account = "settings-${System.nanoTime()}@example.com"
        // Every settings account uses PASSWORD, which the D5 tests submit as the current password.
        val token = server.createAccount(account, PASSWORD)
        runBlocking { DataStoreUtils.setUserState(UserState.Logged(token)) }
        main = nextActivity(launch(), MainActivity::class.java)
        screen<MainFragment>(main).binding.mySettingsButtonLayout.cardLayout.performClick()
        // The fragment type, SettingsFragment, is inferred from the return type.
        return screen(main)
    }

    /**
     * single() throws if there is no MainFragment or more than one.
     */
    private fun home() = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()


    private fun ChangePasswordFragment.submit(current: String, new: String) = with(binding) {
        currentPasswordInputLayout.input.setText(current)
        newPasswordInputLayout.input.setText(new)
        // Both filled fields must enable the button, so a disabled button fails here instead of
        // the click doing nothing.
        assertTrue(changePasswordButton.isEnabled)
        changePasswordButton.performClick()
    }

    private fun SettingsFragment.openMyEmail(): MyEmailFragment {
        binding.myEmailButton.parentLayout.performClick()
        // Returns the screen only once its e-mail field shows the signed-in account's address.
        return screen<MyEmailFragment>(main).also { screen ->
            waitUntil(what = "the e-mail prefilled") { screen.binding.changeEmailLayout.input.text.toString() == account }
        }
    }

    private fun MyEmailFragment.submit(email: String) = with(binding) {
        changeEmailLayout.input.setText(email)
        assertTrue(submitButton.isEnabled)
        submitButton.performClick()
    }

    @Test
    fun `D1 settings show their rows, the e-mail tick and the language`() {
        val settings = openSettings()
        waitUntil(what = "texts and ticks") {
            with(settings.binding) {
                titleTextView.text.toString() == "My settings" && darkModeTitleTextView.text.toString() == "Dark mode" &&
                    myEmailButton.successImageView.isVisible && languageButton.successImageView.isVisible
            }
        }
    }

    @Test
    fun `D2 a language chosen in LanguageFragment reloads every text`() {
        val settings = openSettings()
        settings.binding.languageButton.parentLayout.performClick()
        val language = screen<LanguageFragment>(main)
        waitUntil(what = "the languages") { language.binding.languageListView.adapter?.count == 2 }
        // Position 1 with id 1: the second of the two languages.
        language.binding.languageListView.performItemClick(null, 1, 1)
        // The home screen stays beneath Settings, so it too must show the new texts.
        waitUntil(what = "Russian texts on Settings and on the home screen under it") {
            screen<Fragment>(main) is SettingsFragment && settings.binding.titleTextView.text.toString() == "Мои настройки" &&
                home().binding.mySettingsButtonLayout.buttonTextView.text.toString() == "Мои настройки"
        }
        assertEquals("ru", runBlocking { DataStoreUtils.getSelectedLanguage()?.tag })
    }

    @Test
    fun `D3 dark mode is stored for the next start and applied`() {
        val settings = openSettings()
        assertFalse(settings.binding.darkModeSwitchButton.isChecked)
        // The switch starts off for a new account; a click must store night mode and apply it to
        // the whole app.
        settings.binding.darkModeSwitchButton.performClick()
        waitUntil(what = "the stored theme") {
            runBlocking { DataStoreUtils.getSelectedAppTheme() } == AppCompatDelegate.MODE_NIGHT_YES
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(App.instance.isDarkMode)
    }

    @Test
    fun `D4 a new e-mail is verified with its code, after a resend`() {
        val settings = openSettings()
        val newEmail = "new-$account"
        settings.openMyEmail().submit(newEmail)
        val verify = screen<VerifyEmailFragment>(main)
        with(verify.binding) {
            waitUntil(what = "the sent-to text") { subTitleTextView.text.toString() == "We have sent a verification code to $newEmail" }
            assertFalse(resendCodeButton.isEnabled)
            // 61 s outlasts the one-minute countdown, so resend becomes available.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            assertTrue(resendCodeButton.isEnabled)
            assertEquals("Resend code", resendCodeButton.text.toString())
            resendCodeButton.performClick()
            // A resend restarts the countdown, which shows on the button as 01:00.
            waitUntil(what = "the countdown again") { resendCodeButton.text.toString() == "01:00" }
            codeInputLayout.input.setText(server.lastCode(newEmail))
            submitButton.performClick()
        }
        waitUntil(what = "back on Settings") { screen<Fragment>(main) is SettingsFragment }
        // Both the local verify-in-progress flag and the server's record of the my_email_approved
        // stage must be updated.
        waitUntil(what = "the verify flag cleared and the stage recorded") {
            !runBlocking { DataStoreUtils.getEmailVerifyProcess() } && "my_email_approved" in server.stages(newEmail)
        }
        // The server's user record must now carry the new address.
        assertTrue(user().contains("\"email\":\"$newEmail\""))
    }

    @Test
    fun `D4 a pending verification opens again with My e-mail, and only once when the screens are restored`() {
        val settings = openSettings()
        settings.openMyEmail().submit("pending-$account")
        screen<VerifyEmailFragment>(main)
        // Two Back presses return to Settings with the verification left unfinished.
        main.onBackPressedDispatcher.onBackPressed()
        screen<MyEmailFragment>(main)
        main.onBackPressedDispatcher.onBackPressed()
        // With a verification unfinished, My e-mail opens the code screen directly.
        screen<SettingsFragment>(main).binding.myEmailButton.parentLayout.performClick()
        screen<VerifyEmailFragment>(main)
        // recreate builds a new MainActivity instance, which restores the back stack from saved
        // state.
        main.recreate()
        var restored: MainActivity? = null
        waitUntil(what = "the restored activity") {
            // The restored instance is the resumed MainActivity that is not the old one.
            restored = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .filterIsInstance<MainActivity>().firstOrNull { it != main }
            restored != null
        }
        settle()
        // A restored VerifyEmailFragment plus another opened on resume would make this count 2.
        assertEquals(1, restored!!.supportFragmentManager.fragments.count { it is VerifyEmailFragment })
    }

    @Test
    fun `D4 a wrong code is shown under the code field`() {
        val newEmail = "wrong-code-${System.nanoTime()}@example.com"
        openSettings().openMyEmail().submit(newEmail)
        val verify = screen<VerifyEmailFragment>(main)
        // Adding one to the numeric code makes the submitted code differ from the real one; toInt
        // fails if the code is not numeric.
        verify.binding.codeInputLayout.input.setText((server.lastCode(newEmail)!!.toInt() + 1).toString())
        verify.binding.submitButton.performClick()
        waitUntil(what = "the code error") { verify.binding.codeInputLayout.inputParentLayout.error?.toString() == "Wrong code" }
    }

    @Test
    fun `D4 an e-mail of another account is refused under the field`() {
        val taken = "taken-${System.nanoTime()}@example.com"
        server.createAccount(taken, PASSWORD)
        val myEmail = openSettings().openMyEmail()
        myEmail.submit(taken)
        waitUntil(what = "the e-mail error") {
            myEmail.binding.changeEmailLayout.inputParentLayout.error?.toString() == "This e-mail is used by another account"
        }
        // A refused e-mail keeps the user on My e-mail.
        assertTrue(screen<Fragment>(main) is MyEmailFragment)
    }

    @Test
    fun `D5 a changed password shows the server's message and closes`() {
        val settings = openSettings()
        settings.binding.changePasswordButton.parentLayout.performClick()
        screen<ChangePasswordFragment>(main).submit(PASSWORD, "NewSecret1")
        waitUntil(what = "back on Settings") { screen<Fragment>(main) is SettingsFragment }
        waitUntil(what = "the message") {
            // The message is read from the Snackbar's text view inside the activity.
            main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString() == "Your password has been changed"
        }
        // A direct sign-in with the new password must return a body containing a token.
        assertTrue(signIn("NewSecret1").contains("token"))
    }

    @Test
    fun `D5 a wrong current password is shown under its field`() {
        val settings = openSettings()
        settings.binding.changePasswordButton.parentLayout.performClick()
        val changePassword = screen<ChangePasswordFragment>(main)
        changePassword.submit("NotMine123", "NewSecret1")
        waitUntil(what = "the password error") {
            changePassword.binding.currentPasswordInputLayout.inputParentLayout.error?.toString() == "The current password is wrong"
        }
        // A wrong current password keeps the change screen open.
        assertTrue(screen<Fragment>(main) is ChangePasswordFragment)
    }

    @Test
    fun `D6 log out asks, then returns to the auth screen`() {
        val settings = openSettings()
        settings.binding.logOutButton.parentLayout.performClick()
        var dialog: LogOutDialog? = null
        waitUntil(what = "the question") {
            // The dialog is found by the tag equal to its simple class name; its view must exist
            // before its binding is read.
            dialog = main.supportFragmentManager.findFragmentByTag(LogOutDialog::class.simpleName) as LogOutDialog?
            dialog?.view != null && dialog!!.binding.description.text.toString() == "Are you sure you want to log out?"
        }
        dialog!!.binding.dialogLogOutYes.performClick()
        // Confirming must start AuthActivity and clear the stored session.
        nextActivity(main, AuthActivity::class.java)
        assertEquals(UserState.NotLogged, runBlocking { DataStoreUtils.getUserState() })
    }

    /**
     * Signs in over HTTP with the test's account and the given password, bypassing the app.
     */
    private fun signIn(password: String): String = post(
        "api/auth/sign-in/", """{"email_or_phone":"$account","password":"$password","type":"email"}"""
    )

    /**
     * POSTs the JSON body to the given server path and returns the response body as text.
     */
    private fun post(path: String, json: String): String {
        val request = Request.Builder().url(server.baseUrl + path)
            .post(json.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { it.body.string() }
    }

    /**
     * Reads the user record with the token the app stored, sent as the raw Authorization value.
     */
    private fun user(): String = runBlocking { DataStoreUtils.getAuthToken() }.let { token ->
        val request = Request.Builder().url(server.baseUrl + "api/user/").header("Authorization", token).build()
        OkHttpClient().newCall(request).execute().use { it.body.string() }
    }

    companion object {
        private const val PASSWORD = "Secret123"
    }
}
