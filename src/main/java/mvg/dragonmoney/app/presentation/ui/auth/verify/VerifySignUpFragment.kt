/*
 * Shows the screen where the user enters a verification code sent by email or SMS, either after
 * sign-up or from the personal-info flow. The VerifyFrom argument is read in onAttach and decides
 * the auth type, the title and the toolbar. onViewCreated then starts the timer, attaches
 * observers to the activity-shared AuthViewModel and requests the phrases that label the view.
 * Each edit of the code field is copied into the view model, and submit asks it to verify. A
 * success either opens MainActivity or closes the fragment; errors go to the field or to a
 * message.
 */
package mvg.dragonmoney.app.presentation.ui.auth.verify

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.AuthType
import mvg.dragonmoney.app.data.models.http.VerifySignUpError
import mvg.dragonmoney.app.databinding.FragmentVerifySignUpBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.presentation.viewModels.AuthViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VerifySignUpFragment : BaseFragment<FragmentVerifySignUpBinding>(
    R.layout.fragment_verify_sign_up
) {

    companion object {

        private const val VERIFY_FROM = "VerifyFrom"

        /**
         * The value stored here is read back in onAttach, so it must be created through this
         * method for the screen to know its flow.
         */
        fun getInstance(verifyFrom: VerifyFrom): VerifySignUpFragment {
            return VerifySignUpFragment().apply {
                arguments = bundleOf(
                    VERIFY_FROM to verifyFrom
                )
            }
        }
    }

    /**
     * Koin's sharedViewModel gives the instance held by the activity, so values such as
     * emailOrPhone come from the same AuthViewModel used by other screens there.
     */
    private val authViewModel: AuthViewModel by sharedViewModel()
    private lateinit var authType: AuthType

    private lateinit var resendCodePhrase: String
    private lateinit var titlePhrase: String

    /**
     * Stays null when the argument is missing; the when blocks below then fall to their empty
     * branches.
     */
    var verifyFrom: VerifyFrom? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        verifyFrom = requireArguments().getParcelable(VERIFY_FROM)
        verifyFrom?.let {
            // authType is assigned only here, and initPhrases and phrasesObserver read it, so the
            // argument must be present before the view is created.
            authType = when(it) {
                VerifyFrom.SIGN_UP -> authViewModel.getAuthType()
                VerifyFrom.MY_INFO -> AuthType.PHONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initPhrases()
        initView()
    }

    private fun initPhrases() {
        val subTitlePhrase = when (authType) {
            AuthType.EMAIL -> Pair(
                "we_have_sent_email_verification",
                "code_from_email",
            )

            AuthType.PHONE -> Pair(
                "we_have_sent_you_a_verification",
                "code_from_SMS",
            )
        }

        // MY_INFO, and also a null verifyFrom, get the phone-verification title.
        titlePhrase = when (verifyFrom) {
            VerifyFrom.SIGN_UP -> "sign_up"
            else -> "phone_verification"
        }

        // The answer arrives through phrasesFlow and is applied by phrasesObserver, not returned
        // here.
        authViewModel.getPhrases(
            listOf(
                titlePhrase,
                subTitlePhrase.first,
                subTitlePhrase.second,
                "resend_code",
                "submit",
                "mandatory_data",
                "phone_verification"
            )
        )
    }

    override val phrasesObserver: Observer<HashMap<String, String>> = Observer {
        // Must match the pairs in initPhrases, because only those keys are requested.
        val subTitlePhrase = when (authType) {
            AuthType.EMAIL -> Pair(
                "we_have_sent_email_verification",
                "code_from_email"
            )

            AuthType.PHONE -> Pair(
                "we_have_sent_you_a_verification",
                "code_from_SMS"
            )
        }
        with(binding) {
            // The phrase is followed by a space and the address or number the code went to.
            subTitleTextView.text = it[subTitlePhrase.first] + " " + authViewModel.emailOrPhone

            // Kept in a field so timerObserver can put the label back when the timer ends.
            resendCodePhrase = it["resend_code"].orEmpty()
            resendCodeButton.text = resendCodePhrase

            it.setPhraseOnText(titlePhrase, signUpTitleTextView)
            it.setPhraseOnHint(subTitlePhrase.second, codeInputLayout.inputParentLayout)
            it.setPhraseOnText("submit", submitButton)

            // Only the personal-info flow sets a toolbar title.
            if (verifyFrom == VerifyFrom.MY_INFO)
                it.setPhraseOnText("mandatory_data", toolbarLayout.titleAndButtonTextView)
        }

    }

    private val verifySignUpObserver = Observer<Unit> {
        lifecycleScope.launch {
            // Sign-up goes on to the main activity, and personal info returns to the previous
            // screen. After either, the email-verify flag in DataStore is cleared.
            when(verifyFrom) {
                VerifyFrom.SIGN_UP -> {
                    MainActivity.start(baseActivity)
                }
                VerifyFrom.MY_INFO -> closeFragment()
                else -> {}
            }
            DataStoreUtils.setEmailVerifyProcess(false)
        }

    }

    private val verifySignUpErrorObserver = Observer<VerifySignUpError> {
        lifecycleScope.launch {
            with(binding) {
                // Only the first key of each list is shown. A code error marks the input field,
                // while non-field and detail errors go through onErrorMessage.
                it.code?.first()?.apply {
                    authViewModel.getErrorByKey(this).let {
                        codeInputLayout.inputParentLayout.showError(it)
                    }
                }
                it.nonFieldErrors?.first()?.apply {
                    onErrorMessage(authViewModel.getErrorByKey(this))
                }
                it.detail?.apply {
                    onErrorMessage(authViewModel.getErrorByKey(this))
                }
            }
        }
    }

    /**
     * true means the timer is running, which disables resend. false restores the saved phrase, so
     * the phrases must have arrived before that.
     */
    private val timerObserver = Observer<Boolean> {
        with(binding) {
            resendCodeButton.isEnabled = !it

            if (!it) resendCodeButton.text = resendCodePhrase
        }
    }
    /**
     * While the timer runs, its text replaces the button label.
     */
    private val timerTextObserver =
        Observer<String> { binding.resendCodeButton.text = it }

    private fun initViewModel() {
        // The timer starts each time the view is created. LiveData hands the latest value to
        // observers added later, so the button state still catches up.
        authViewModel.startTimer()
        setupObservers(authViewModel)
        authViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        authViewModel.verifySignUpLiveData.observe(viewLifecycleOwner, verifySignUpObserver)
        authViewModel.verifySignUpErrorLiveData.observe(
            viewLifecycleOwner, verifySignUpErrorObserver
        )
        authViewModel.timerTextLiveData.observe(viewLifecycleOwner, timerTextObserver)
        authViewModel.timerLiveData.observe(viewLifecycleOwner, timerObserver)
    }

    private fun initView() = with(binding) {
        setupKeyboardVisibilityEvent()
        when(verifyFrom) {
            VerifyFrom.SIGN_UP -> initSignUpVerifyToolbar()
            VerifyFrom.MY_INFO -> initMyInfoVerifyToolbar()
            else -> {}
        }

        codeInputLayout.input.apply {
            // Gives a numeric keyboard for the code.
            inputType = InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each change re-checks submit and keeps signUpVerifyCode equal to the field
                    // text.
                    checkButtonState()
                    authViewModel.signUpVerifyCode = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })
        }

        resendCodeButton.setSingleOnClickListener {
            authViewModel.resendCode()
        }
        submitButton.setSingleOnClickListener {
            authViewModel.verifySignUp()
        }
    }

    /**
     * Runs only from the text watcher, so before the first edit the button keeps the state set by
     * the layout.
     */
    private fun checkButtonState() {
        with(binding) {
            // Blank text such as "  " leaves submit disabled; "1234" enables it.
            submitButton.isEnabled = codeInputLayout.input.text.isNullOrBlank().not()
        }
    }

    /**
     * Sign-up shows the short logo and no menu.
     */
    private fun initSignUpVerifyToolbar() {
        setupToolbar(
            binding.toolbarLayout,
            showShortLogoIcon = true
        )
    }

    /**
     * The personal-info flow adds the chat menu.
     */
    private fun initMyInfoVerifyToolbar() {
        setupToolbar(
            binding.toolbarLayout,
            menuRes = R.menu.chat_menu,
            itemClickListener = {
                // Opens the support chat URL from the settings; with none set nothing opens
                lifecycleScope.launch {
                    val setting = authViewModel.getSettingSync("support_chat_url") ?: return@launch
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(setting)))
                }
            }
        )
    }
}
