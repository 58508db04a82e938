/*
 * Drives the password-recovery entry screen, where the user types an email or phone and asks for a
 * reset. Each edit copies the text into the shared AuthViewModel, and the next button then calls
 * resetPassword. The view model reports back through LiveData: success opens
 * VerifyResetPasswordFragment on the back stack, and failure is turned into localized messages.
 * Observers are registered in onViewCreated before the phrases are requested, so the labels arrive
 * through phrasesObserver.
 */
package mvg.dragonmoney.app.presentation.ui.auth.reset_password

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.ResetPasswordError
import mvg.dragonmoney.app.databinding.FragmentResetPasswordBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifyResetPasswordFragment
import mvg.dragonmoney.app.presentation.viewModels.AuthViewModel
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.hideKeyboard
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ResetPasswordFragment: BaseFragment<FragmentResetPasswordBinding>(R.layout.fragment_reset_password) {
    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so other fragments of that
     * activity see the same state.
     */
    private val authViewModel by sharedViewModel<AuthViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and added again when it is recreated.
        initViewModel()
        initView()
        initPhrases()
    }

    private fun initViewModel() {
        authViewModel.apply {
            setupObservers(this)
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
            resetPasswordLiveData.observe(viewLifecycleOwner, resetPasswordObserver)
            resetPasswordErrorLiveData.observe(viewLifecycleOwner, resetPasswordErrorObserver)
        }
    }

    private fun initView() {
        binding.apply {
            setupToolbar(
                toolbarLayout,
                showRightButton = true,
                rightButtonClickListener = {
                    closeFragment()
                }
            )
            setupKeyboardVisibilityEvent()
            nextButton.setOnClickListener {
                it.forWhileDisable()
                hideKeyboard()
                authViewModel.resetPassword()
            }
            emailOrPhoneInputLayout.input.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Each change re-checks the button, clears any earlier error under the field and
                // stores the current text for resetPassword.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    checkButtonState()
                    emailOrPhoneInputLayout.inputParentLayout.hideError()
                    authViewModel.emailOrPhone = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }

    private fun checkButtonState() {
        // The field is only checked for being empty; whether the email or phone is valid comes
        // back through resetPasswordErrorLiveData.
        binding.nextButton.isEnabled = !binding.emailOrPhoneInputLayout.input.text.isNullOrEmpty()
    }

    private fun initPhrases() {
        // These keys must match the ones read in phrasesObserver, or those views keep their layout
        // text.
        authViewModel.getPhrases(listOf("enter_email_or_phone", "password_recovery", "close", "next"))
    }

    override val phrasesObserver: Observer<HashMap<String, String>> = Observer { phrases ->
        binding.apply {
            phrases.setPhraseOnText("password_recovery", passwordRecoveryTitleTextView)
            phrases.setPhraseOnText("close", toolbarLayout.rightTextButton)
            phrases.setPhraseOnText("next", nextButton)
            phrases.setPhraseOnHint("enter_email_or_phone", emailOrPhoneInputLayout.inputParentLayout)
        }
    }

    /**
     * The Unit payload carries nothing; the emission alone means the request succeeded.
     */
    private val resetPasswordObserver = Observer<Unit> {
        openFragment(VerifyResetPasswordFragment.getInstance(), addToBackStack = true)
    }

    private val resetPasswordErrorObserver = Observer<ResetPasswordError> {
        // Only the first key of each error list is shown. A field error goes under the input and a
        // detail error goes to onErrorMessage, and both can appear for one response.
        lifecycleScope.launch {
            it.emailOrPhone?.let {
                val errorMessage = authViewModel.getErrorByKey(it.first())
                binding.emailOrPhoneInputLayout.inputParentLayout.showError(errorMessage)
            }
            it.detail?.let {
                val errorMessage = authViewModel.getErrorByKey(it.first())
                onErrorMessage(errorMessage)
            }
        }
    }

    companion object {
        fun getInstance(): ResetPasswordFragment = ResetPasswordFragment()
    }
}
