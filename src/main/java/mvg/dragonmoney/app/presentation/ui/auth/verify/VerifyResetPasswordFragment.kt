/*
 * Asks for the password-reset verification code sent by email or SMS, sends it through the shared
 * AuthViewModel, and on success moves on to the new-password screen. authType is read in onAttach
 * because both the phrase keys requested in initPhrases and the texts set in phrasesObserver
 * depend on it. onViewCreated registers the observers first, then requests the phrases, wires the
 * views and starts the resend timer. Timer emissions set the resend button's label and enabled
 * state, and each edit of the code field is copied into the view model.
 */
package mvg.dragonmoney.app.presentation.ui.auth.verify

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.AuthType
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordError
import mvg.dragonmoney.app.databinding.FragmentVerifyResetPasswordBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.auth.reset_password.ResetPasswordEnterFragment
import mvg.dragonmoney.app.presentation.viewModels.AuthViewModel
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VerifyResetPasswordFragment :
    BaseFragment<FragmentVerifyResetPasswordBinding>(R.layout.fragment_verify_reset_password) {

    companion object {
        fun getInstance() = VerifyResetPasswordFragment()
    }

    /**
     * Set in onAttach from the shared view model, so it is ready before initPhrases or
     * phrasesObserver reads it.
     */
    private lateinit var authType: AuthType
    private val authViewModel by sharedViewModel<AuthViewModel>()
    /**
     * Holds the resend label so timerObserver can put it back once the countdown stops replacing
     * the text.
     */
    private lateinit var resendCodePhrase: String

    override val phrasesObserver = Observer<HashMap<String, String>> {
        // These key pairs must match the ones requested in initPhrases; for PHONE they are
        // "we_have_sent_you_a_verification" and "code_from_SMS".
        val (subTitleKey, hintKey) = when (authType) {
            AuthType.EMAIL -> "we_have_sent_email_verification" to "code_from_email"
            AuthType.PHONE -> "we_have_sent_you_a_verification" to "code_from_SMS"
        }
        binding.subTitleTextView.text = "${it[subTitleKey]} ${authViewModel.emailOrPhone}"
        resendCodePhrase = it["resend_code"] ?: ""
        binding.resendCodeButton.text = resendCodePhrase
        it.setPhraseOnText("password_recovery", binding.resetPasswordTitleTextView)
        it.setPhraseOnHint(hintKey, binding.codeInputLayout.inputParentLayout)
        it.setPhraseOnText("submit", binding.submitButton)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        authType = authViewModel.getAuthType()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are registered before the phrases are requested and the timer is started,
        // so their first emissions already have observers to update the views.
        initViewModel()
        initPhrases()
        initView()
        // While the countdown runs, timerObserver keeps the resend button disabled and
        // timerTextObserver writes each tick into its label.
        authViewModel.startTimer()
    }

    private fun initPhrases() {
        val (subTitleKey, hintKey) = when (authType) {
            AuthType.EMAIL -> "we_have_sent_email_verification" to "code_from_email"
            AuthType.PHONE -> "we_have_sent_you_a_verification" to "code_from_SMS"
        }
        authViewModel.getPhrases(
            listOf(
                "password_recovery",
                subTitleKey,
                hintKey,
                "resend_code",
                "submit"
            )
        )
    }

    private fun initViewModel() {
        authViewModel.apply {
            setupObservers(this)
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
            verifyResetPasswordLiveData.observe(viewLifecycleOwner, verifyResetPasswordObserver)
            verifyResetPasswordErrorLiveData.observe(
                viewLifecycleOwner,
                verifyResetPasswordErrorObserver
            )
            timerTextLiveData.observe(viewLifecycleOwner, timerTextObserver)
            timerLiveData.observe(viewLifecycleOwner, timerObserver)
        }
    }

    /**
     * On a successful check, this screen is closed before ResetPasswordEnterFragment is opened and
     * added to the back stack.
     */
    private val verifyResetPasswordObserver = Observer<Unit> {
        closeFragment()
        openFragment(ResetPasswordEnterFragment.getInstance(), addToBackStack = true)
    }

    /**
     * getErrorByKey is called inside a coroutine on lifecycleScope. Only the first entry of code
     * is looked up, and when both code and detail are present, the detail message is shown after
     * the code message.
     */
    private val verifyResetPasswordErrorObserver = Observer<VerifyResetPasswordError> {
        lifecycleScope.launch {
            // The binding is taken once, before any suspension
            with(binding) {
                it.code?.let { code ->
                    val errorString = authViewModel.getErrorByKey(code.first())
                    codeInputLayout.inputParentLayout.showError(errorString)
                }
                it.detail?.let { detail ->
                    val errorString = authViewModel.getErrorByKey(detail)
                    codeInputLayout.inputParentLayout.showError(errorString)
                }
            }
        }
    }

    /**
     * A true value means the countdown is running, so resend stays disabled; false restores the
     * cached label and enables the button again.
     */
    private val timerObserver = Observer<Boolean> {
        with(binding.resendCodeButton) {
            if (it.not()) {
                text = resendCodePhrase
                isEnabled = true
            } else {
                isEnabled = false
            }
        }
    }
    /**
     * Each tick replaces the resend button's label with the text emitted by the timer.
     */
    private val timerTextObserver = Observer<String> {
        with(binding.resendCodeButton) {
            text = it
        }
    }

    private fun initView() {
        setupKeyboardVisibilityEvent()
        setupToolbar(
            binding.toolbarLayout
        )

        with(binding.codeInputLayout.input) {
            // Restricts the field to a numeric keyboard for the digit code.
            inputType = InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The submit state is rechecked and the view model's code is updated on every
                    // change, including deletions.
                    checkButtonState()
                    authViewModel.resetPasswordVerifyCode = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        }

        with(binding.resendCodeButton) {
            setOnClickListener {
                forWhileDisable()
                authViewModel.resendResetPasswordCode()
            }
        }

        with(binding.submitButton) {
            setOnClickListener {
                forWhileDisable()
                authViewModel.verifyResetPassword()
            }
        }
    }

    private fun checkButtonState() {
        // Submit is enabled only for non-blank input, so a field holding just "  " keeps it
        // disabled.
        binding.submitButton.isEnabled = binding.codeInputLayout.input.text.isNullOrBlank().not()
    }

}
