/*
 * Drives start-up and sign-in end to end: each test launches the app, reaches the sign-up screen
 * through shared helpers, acts on real views and checks both the UI and the stored state. The
 * helpers build on each other: signUpScreen waits until phrases show, enterAccount types an
 * address and moves focus away to trigger the account lookup, and assertSignedIn checks both the
 * MainActivity start and the stored Logged state. Accounts and codes come from the test server's
 * helpers. The main looper is advanced by hand wherever a countdown must run out.
 */
package mvg.dragonmoney.app.presentation.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.standin.accounts.AccountPickerActivity
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.dao.settingsDb.SettingsDao
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity
import mvg.dragonmoney.app.data.repository.appCommonRepository.IAppCommonRepository
import mvg.dragonmoney.app.databinding.LayoutInputBinding
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.ui.WebViewFragment
import mvg.dragonmoney.app.presentation.ui.auth.reset_password.ResetPasswordEnterFragment
import mvg.dragonmoney.app.presentation.ui.auth.reset_password.ResetPasswordFragment
import mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.SignUpFragment
import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifyResetPasswordFragment
import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifySignUpFragment
import mvg.dragonmoney.app.presentation.ui.dialogs.NetworkStatusDialog
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/** Jobs A1-A11: start-up and sign-in, run from the launcher against the replacement backend. */
class AuthJobsTest : AppTest() {

    /**
     * The nanoTime suffix makes every call return a new address, so a lookup never finds an
     * account left by another test under the same name.
     */
    private fun email(name: String) = "$name-${System.nanoTime()}@example.com"

    private fun signUpScreen(): Pair<AuthActivity, SignUpFragment> {
        val activity = launch()
        val fragment = screen<SignUpFragment>(activity)
        // phrases are cached and shown
        waitUntil(what = "phrases") { fragment.binding.createAccountTitleTextView.text.isNotEmpty() }
        return activity to fragment
    }

    private fun LayoutInputBinding.type(text: String) {
        // Focus moves into the field first so that shifting focus elsewhere later counts as
        // leaving it, which the lookup in enterAccount depends on.
        input.requestFocus()
        input.setText(text)
    }

    /** Types the e-mail and leaves the field, which asks the server about the account. */
    private fun SignUpFragment.enterAccount(address: String, exists: Boolean) {
        binding.emailOrPhoneInputLayout.type(address)
        // Moving focus to the password field leaves the e-mail field and starts the lookup.
        binding.passwordInputLayout.input.requestFocus()
        waitUntil(what = "account lookup") {
            // Both views must match the answer: for exists = true the forgot-password button is
            // shown and the sign-up group hidden, for false the reverse.
            binding.forgotPasswordButton.isVisible == exists && binding.signUpViewGroup.isVisible == !exists
        }
    }

    private fun assertSignedIn(activity: Activity) {
        waitUntil(what = "MainActivity") {
            // peekNextStartedActivity reads the queued start without removing it, so the condition
            // can be checked again and again.
            shadowOf(activity).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name
        }
        // Besides the navigation, the session must have been stored.
        assertTrue(runBlocking { DataStoreUtils.getUserState() } is UserState.Logged)
    }

    /** Answers the stand-in account screen that a social button opened with this e-mail. */
    private fun chooseAccount(activity: AuthActivity, address: String) {
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitUntil(what = "account screen") {
            // nextStartedActivityForResult removes each entry it returns, so the loop stops at the
            // first one and keeps it in request.
            request = shadowOf(activity).nextStartedActivityForResult
            request != null
        }
        // The picker is built with the very intent the app sent, then filled in and confirmed as a
        // user would.
        val picker = Robolectric.buildActivity(AccountPickerActivity::class.java, request!!.intent).setup().get()
        picker.emailInput.setText(address)
        picker.continueButton.performClick()
        // Feeds the picker's result code and data back to the requesting activity, completing the
        // round trip.
        shadowOf(activity).receiveResult(request!!.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun a1_startUpCachesReferenceDataAndOpensSignUp() {
        val (_, fragment) = signUpScreen()
        assertEquals("Enter your e-mail or phone", fragment.binding.createAccountTitleTextView.text.toString())
        // Two entries in the language spinner; a8 relies on index 1 being the second language.
        waitUntil(what = "languages in the spinner") { fragment.binding.toolbarLayout.spinnerView.count == 2 }
        // The Koin-provided repository is read directly to check that start-up filled its caches.
        val common = GlobalContext.get().get<IAppCommonRepository>()
        runBlocking {
            assertTrue(common.getBankListFromCaching().isNotEmpty())
            assertTrue(common.getCityListFromCaching().isNotEmpty())
            assertTrue(common.getRelationshipListFromCaching().isNotEmpty())
        }
    }

    @Test
    fun a1_storedSessionGoesToMainActivity() {
        // createAccount returns the token that is then stored as the session, so the launch skips
        // sign-in.
        val token = server.createAccount(email("stored"), "secret1")
        runBlocking { DataStoreUtils.setUserState(UserState.Logged(token)) }
        assertSignedIn(launch())
    }

    @Test
    fun a2_accountLookupSwitchesBetweenSignInAndSignUp() {
        val address = email("lookup")
        server.createAccount(address, "secret1")
        val (_, fragment) = signUpScreen()
        fragment.enterAccount(address, exists = true)
        assertTrue(fragment.binding.emailOrPhoneInputLayout.successImageView.isVisible)
        // A new address on the same screen must switch the form back to sign-up.
        fragment.enterAccount(email("new"), exists = false)
    }

    @Test
    fun a3_signInWithPassword() {
        val address = email("signin")
        server.createAccount(address, "secret1")
        val (activity, fragment) = signUpScreen()
        fragment.enterAccount(address, exists = true)
        fragment.binding.passwordInputLayout.type("secret1")
        fragment.binding.nextButton.performClick()
        assertSignedIn(activity)
    }

    @Test
    fun a3_wrongPasswordShowsItsFieldError() {
        val address = email("wrong")
        server.createAccount(address, "secret1")
        val (_, fragment) = signUpScreen()
        fragment.enterAccount(address, exists = true)
        fragment.binding.passwordInputLayout.type("other")
        fragment.binding.nextButton.performClick()
        waitUntil(what = "password error") {
            fragment.binding.passwordInputLayout.inputParentLayout.error?.toString() == "Wrong password"
        }
    }

    @Test
    fun a4_signUpNeedsEveryFieldAndShowsFieldErrors() {
        val (_, fragment) = signUpScreen()
        fragment.enterAccount(email("fields"), exists = false)
        with(fragment.binding) {
            passwordInputLayout.type("secret1")
            confirmPasswordInputLayout.type("secret2")
            privacyPolicyCheckBox.isChecked = true
            // With only the privacy box ticked the button stays disabled; mismatched passwords do
            // not disable it and are rejected only after the click.
            assertFalse(nextButton.isEnabled)
            agreementCheckBox.isChecked = true
            assertTrue(nextButton.isEnabled)
            nextButton.performClick()
            waitUntil(what = "confirmation error") {
                confirmPasswordInputLayout.inputParentLayout.error?.toString() == "The passwords do not match"
            }
        }
    }

    @Test
    fun a4_signUpVerifiesTheCodeWithResend() {
        val address = email("signup")
        val (activity, fragment) = signUpScreen()
        fragment.enterAccount(address, exists = false)
        with(fragment.binding) {
            passwordInputLayout.type("secret1")
            confirmPasswordInputLayout.type("secret1")
            privacyPolicyCheckBox.isChecked = true
            agreementCheckBox.isChecked = true
            nextButton.performClick()
        }
        val verify = screen<VerifySignUpFragment>(activity).binding
        val firstCode = server.lastCode(address)!!
        // The resend button starts disabled while the countdown runs.
        assertFalse(verify.resendCodeButton.isEnabled)
        // 61 s outlasts the one-minute countdown, which enables resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(verify.resendCodeButton.isEnabled)
        verify.resendCodeButton.performClick()
        waitUntil(what = "a new code") { server.lastCode(address) != firstCode }
        // The first code must be refused once a newer one has been issued.
        verify.codeInputLayout.type(firstCode)
        verify.submitButton.performClick()
        waitUntil(what = "code error") { verify.codeInputLayout.inputParentLayout.error?.toString() == "Wrong code" }
        // Only the latest code completes sign-up.
        verify.codeInputLayout.type(server.lastCode(address)!!)
        verify.submitButton.performClick()
        assertSignedIn(activity)
    }

    @Test
    fun a5_passwordRecoverySignsIn() {
        val address = email("reset")
        server.createAccount(address, "secret1")
        val (activity, fragment) = signUpScreen()
        fragment.enterAccount(address, exists = true)
        fragment.binding.forgotPasswordButton.performClick()
        val reset = screen<ResetPasswordFragment>(activity).binding
        reset.emailOrPhoneInputLayout.type(address)
        reset.nextButton.performClick()
        val verify = screen<VerifyResetPasswordFragment>(activity).binding
        verify.codeInputLayout.type(server.lastCode(address)!!)
        verify.submitButton.performClick()
        val enterScreen = screen<ResetPasswordEnterFragment>(activity)
        // only the new-password screen shows: the recovery form went with the code screen's pop
        assertEquals(listOf(enterScreen), activity.supportFragmentManager.fragments.filter { it.isVisible })
        val enter = enterScreen.binding
        enter.enterNewPasswordInputLayout.type("secret2")
        enter.confirmPasswordInputLayout.type("secret2")
        enter.changePasswordButton.performClick()
        assertSignedIn(activity)
    }

    @Test
    fun a6_googleSignIn() {
        val (activity, fragment) = signUpScreen()
        // The Google and Facebook buttons each start an activity for result, which chooseAccount
        // answers.
        fragment.binding.socialMediaAuth.googleButton.performClick()
        chooseAccount(activity, email("google"))
        assertSignedIn(activity)
    }

    @Test
    fun a7_facebookSignIn() {
        val (activity, fragment) = signUpScreen()
        fragment.binding.socialMediaAuth.facebookButton.performClick()
        chooseAccount(activity, email("facebook"))
        assertSignedIn(activity)
    }

    @Test
    fun a8_languageSwitchReloadsTexts() {
        val (_, fragment) = signUpScreen()
        val spinner = fragment.binding.toolbarLayout.spinnerView
        waitUntil(what = "languages in the spinner") { spinner.count == 2 }
        // Choosing index 1 must reload every text and store that language.
        spinner.setSelection(1)
        waitUntil(what = "texts in ru") {
            fragment.binding.createAccountTitleTextView.text.toString() == "Введите эл. почту или телефон"
        }
        assertEquals("ru", runBlocking { DataStoreUtils.getSelectedLanguage() }?.tag)
    }

    @Test
    fun a9_privacyPolicyOpensInWebViewAndSupportChatOutside() {
        val (activity, fragment) = signUpScreen()
        fragment.binding.privacyButton.performClick()
        val web = screen<WebViewFragment>(activity)
        // The privacy page opens inside the app's web view, at the server's base URL plus
        // pages/privacy_policy/.
        assertEquals(server.baseUrl + "pages/privacy_policy/", shadowOf(web.binding.webView).lastLoadedUrl)
        // Returns to the sign-up screen before its toolbar menu is used.
        activity.supportFragmentManager.popBackStack()
        val menu = fragment.binding.toolbarLayout.toolbarView.menu
        waitUntil(what = "chat menu") { menu.findItem(R.id.actionSupport) != null }
        menu.performIdentifierAction(R.id.actionSupport, 0)
        waitUntil(what = "chat link") { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity consumes this start, so the later null check sees only starts made
        // after it.
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals(server.baseUrl + "pages/support_chat/", chat.dataString)
        // with no chat link in the settings the item opens nothing
        runBlocking { GlobalContext.get().get<SettingsDao>().insertSettings(listOf(PhraseAndSettingEntity("support_chat_url", null))) }
        menu.performIdentifierAction(R.id.actionSupport, 0)
        settle()
        // A null here means the second tap queued no activity at all.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun a10_rejectedSessionReturnsToAuthScreen() {
        // MainActivity starts with this token stored, and the server then rejects its calls.
        runBlocking { DataStoreUtils.setUserState(UserState.Logged("expired-token")) }
        nextActivity(launch(), MainActivity::class.java)
        val application = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil(what = "AuthActivity") {
            application.peekNextStartedActivity()?.component?.className == AuthActivity::class.java.name
        }
        assertEquals(UserState.NotLogged, runBlocking { DataStoreUtils.getUserState() })
        // the home page's calls all fail with the lost session, yet the auth screen opens once
        settle(2_000)
        // Drains the application's queue of started activities until it is empty and counts the
        // AuthActivity starts; one start per failing call would make this count exceed 1.
        val starts = generateSequence { application.nextStartedActivity }.count { it.component?.className == AuthActivity::class.java.name }
        assertEquals(1, starts)
    }

    @Test
    fun a11_networkStatusDialogShowsAndHides() {
        // Built through a Robolectric controller rather than launch, so the test can pause, stop,
        // start and resume the activity itself.
        val controller = Robolectric.buildActivity(AuthActivity::class.java).setup()
        val activity = controller.get()
        val fragment = screen<SignUpFragment>(activity)
        waitUntil(what = "phrases") { fragment.binding.createAccountTitleTextView.text.isNotEmpty() }
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A network with id 1 is passed to the registered ConnectivityManager callbacks, which are
        // invoked directly to simulate losing and regaining it.
        val network = ShadowNetwork.newInstance(1)
        // The dialog is looked up by the tag equal to its class's simple name; null means it is
        // not in the fragment manager.
        val dialog = { activity.supportFragmentManager.findFragmentByTag(NetworkStatusDialog::class.simpleName) }
        val callbacks = shadowOf(connectivity).networkCallbacks
        callbacks.forEach { it.onLost(network) }
        waitUntil(what = "network dialog") { dialog()?.isVisible == true }
        // the cached phrase replaces the layout's fallback text
        waitUntil(what = "dialog phrase") {
            (dialog() as NetworkStatusDialog).binding.description.text.toString() == "Please check your connection"
        }
        callbacks.forEach { it.onAvailable(network) }
        // Regaining the network must remove the dialog from the fragment manager, not just hide
        // it.
        waitUntil(what = "dialog dismissed") { dialog() == null }
        // lost again before the dialog is drawn, then lost while the activity is stopped
        callbacks.forEach { it.onLost(network); it.onAvailable(network); it.onLost(network) }
        waitUntil(what = "network dialog again") { dialog()?.isVisible == true }
        callbacks.forEach { it.onAvailable(network) }
        // While stopped, the activity receives another loss, and the dialog must appear once the
        // activity is started and resumed again.
        controller.pause().stop()
        callbacks.forEach { it.onLost(network) }
        controller.start().resume()
        waitUntil(what = "network dialog once started") { dialog()?.isVisible == true }
    }
}
