/*
 * Runs the screen where a user types and confirms a new password during password recovery, with
 * all state kept in an AuthViewModel shared with the rest of the activity. Each keystroke in
 * either field copies the text into the view model, clears that field's error and re-evaluates
 * whether the change button is enabled. Pressing the button calls changePassword, and the result
 * comes back through two LiveData streams: success leaves the flow for MainActivity, and failure
 * maps error keys to messages. UI text comes from phrase keys requested after the observers are
 * registered.
 */
package mvg.dragonmoney.app.presentation.ui.auth.reset_password

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import java.util.HashMap
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.EnterNewPasswordError
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.presentation.viewModels.AuthViewModel
import mvg.dragonmoney.app.databinding.FragmentResetPasswordEnterBinding
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.hideKeyboard
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ResetPasswordEnterFragment : BaseFragment<FragmentResetPasswordEnterBinding>(R.layout.fragment_reset_password_enter) {

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so newPassword,
     * confirmPassword and the LiveData streams are the same objects other fragments of that
     * activity see.
     */
    private val authViewModel by sharedViewModel<AuthViewModel>()

    companion object {
        fun getInstance(): ResetPasswordEnterFragment {
            return ResetPasswordEnterFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before initPhrases asks for phrases, so the phrase result arrives
        // at an already registered observer.
        initViewModel()
        initView()
        initPhrases()
    }

    private fun initViewModel() {
        setupObservers(authViewModel)
        // Using viewLifecycleOwner drops these subscriptions when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        authViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        authViewModel.resetPasswordEnterLiveData.observe(viewLifecycleOwner, resetPasswordEnterObserver)
        authViewModel.resetPasswordEnterErrorLiveData.observe(
            viewLifecycleOwner,
            resetPasswordEnterErrorObserver
        )
    }

    private fun initView() {
        with(binding) {
            // The chat menu item reads the support_chat_url setting, then hands that URL to any
            // ACTION_VIEW handler; with no URL in the settings nothing opens.
            setupToolbar(
                toolbarLayout,
                menuRes = R.menu.chat_menu,
                itemClickListener = {
                    lifecycleScope.launch {
                        val url = authViewModel.getSettingSync("support_chat_url") ?: return@launch
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    }
                }
            )
            setupKeyboardVisibilityEvent()
            // On every edit, the view model's newPassword is overwritten with the whole current
            // text, so it always matches the field rather than holding a delta.
            enterNewPasswordInputLayout.input.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    checkButtonState()
                    enterNewPasswordInputLayout.inputParentLayout.hideError()
                    authViewModel.newPassword = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
            })
            confirmPasswordInputLayout.input.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    checkButtonState()
                    confirmPasswordInputLayout.inputParentLayout.hideError()
                    authViewModel.confirmPassword = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
            })
            changePasswordButton.setOnClickListener {
                changePasswordButton.forWhileDisable()
                hideKeyboard()
                // The only local check is the non-empty rule in checkButtonState; mismatched or
                // rejected passwords are reported back through resetPasswordEnterErrorLiveData.
                authViewModel.changePassword()
            }
        }
    }

    private fun initPhrases() {
        // These four keys are exactly the ones phrasesObserver applies to the title, button and
        // two input hints.
        val keys = listOf("enter_new_password", "password_recovery", "confirm_password", "change_password")
        authViewModel.getPhrases(keys)
    }

    /**
     * Runs once changePassword succeeds: it passes 3 to closeFragment, then starts MainActivity
     * from the hosting activity.
     */
    private val resetPasswordEnterObserver = Observer<Unit> {
        closeFragment(3)
        MainActivity.start(baseActivity)
    }

    /**
     * Each error field is an optional list, and only its first key is resolved to text; null
     * fields are skipped. Field errors go under their inputs, and detail goes to onErrorMessage.
     * The work runs in lifecycleScope because getErrorByKey is called from a coroutine.
     */
    private val resetPasswordEnterErrorObserver =
        Observer<EnterNewPasswordError> { enterNewPasswordError ->
            lifecycleScope.launch {
                enterNewPasswordError.newPassword?.let {
                    binding.enterNewPasswordInputLayout.inputParentLayout.showError(authViewModel.getErrorByKey(it.first()))
                }
                enterNewPasswordError.confirmPassword?.let {
                    binding.confirmPasswordInputLayout.inputParentLayout.showError(authViewModel.getErrorByKey(it.first()))
                }
                enterNewPasswordError.detail?.let {
                    onErrorMessage(authViewModel.getErrorByKey(it.first()))
                }
            }
        }

    override val phrasesObserver = Observer<HashMap<String, String>> { phrases ->
        phrases.setPhraseOnText("password_recovery", binding.passwordRecoveryTitleTextView)
        phrases.setPhraseOnText("change_password", binding.changePasswordButton)
        phrases.setPhraseOnHint("enter_new_password", binding.enterNewPasswordInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("confirm_password", binding.confirmPasswordInputLayout.inputParentLayout)
    }

    /**
     * The button is enabled only when both fields contain text. For example, "abc" with an empty
     * confirmation disables it, while a single space in each field enables it, since spaces are
     * not trimmed.
     */
    private fun checkButtonState() {
        binding.changePasswordButton.isEnabled =
            binding.enterNewPasswordInputLayout.input.text.isNullOrEmpty().not() &&
                    binding.confirmPasswordInputLayout.input.text.isNullOrEmpty().not()
    }
}
