/*
 * Implements the sign-in screen. It collects an email-or-phone and a password, passes them to the
 * shared AuthViewModel to log in, and also starts Facebook and Google sign-in. onViewCreated
 * registers the view model observers first, then builds the view, then asks for localized phrases,
 * which phrasesObserver applies to the texts and hints. A successful login or social sign-in opens
 * MainActivity. A login error is mapped to errors on the matching fields or to a general message.
 * The Google helper is created once in onCreate and reports back through googleAccountResult.
 */
package mvg.dragonmoney.app.presentation.ui.auth.sign_in_up

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.GoogleAuthRequestModel
import mvg.dragonmoney.app.data.models.http.SignInError
import mvg.dragonmoney.app.databinding.FragmentSignInBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.auth.reset_password.ResetPasswordFragment
import mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.social_media_auth.AuthFacebook
import mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.social_media_auth.OAuthGoogle
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.presentation.viewModels.AuthViewModel
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SignInFragment: BaseFragment<FragmentSignInBinding>(R.layout.fragment_sign_in) {

    companion object{
        fun getInstance() = SignInFragment()
    }

    /**
     * Koin's sharedViewModel scopes this to the hosting activity, so other fragments in that
     * activity get the same AuthViewModel instance and its state.
     */
    val authViewModel by sharedViewModel<AuthViewModel>()
    private val authFacebook = AuthFacebook()
    /**
     * Assigned in onCreate, so touching it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var oAuthGoogle: OAuthGoogle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        oAuthGoogle = OAuthGoogle(this, ::googleAccountResult)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
        initPhrases()
    }

    private fun initView(){
        setupToolbar(
            binding.toolbarLayout,
            showRightButton = true,
            rightButtonClickListener = {
                closeFragment()
            }
        )
        
        setupKeyboardVisibilityEvent()
        
        // Both fields are copied into the view model at click time, so login() works on what is on
        // screen when the button is pressed.
        binding.loginButton.setOnClickListener {
            it.forWhileDisable()
            authViewModel.password = binding.passwordInputLayout.input.text.toString()
            authViewModel.emailOrPhone = binding.emailOrPhoneInputLayout.input.text.toString()
            authViewModel.login()
        }

        binding.forgotPasswordButton.setOnClickListener {
            it.forWhileDisable()
            openFragment(
                fragment = ResetPasswordFragment.getInstance(),
                addToBackStack = true,
            )
        }

        binding.createAccountButton.setOnClickListener {
            it.forWhileDisable()
            // If a fragment tagged "SignUpFragment" already sits in the parent manager, this
            // screen is closed instead of opening a second sign-up screen on top of it.
            if (createAccountFragmentIsExist())
                closeFragment()
            else
                openFragment(
                    fragment = SignUpFragment.getInstance(),
                    addToBackStack = true,
                )
        }

        binding.emailOrPhoneInputLayout.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke re-evaluates the login button and clears any error shown on this
                // field from an earlier failed login.
                checkButtonState()
                binding.emailOrPhoneInputLayout.inputParentLayout.hideError()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        binding.passwordInputLayout.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This does the same for the password field: it re-evaluates the button and clears
                // the password error.
                checkButtonState()
                binding.passwordInputLayout.inputParentLayout.hideError()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        binding.socialMediaAuth.facebookButton.setOnClickListener {
            // A null model from the Facebook flow is ignored, so no request reaches the view
            // model.
            authFacebook.logIn(this){ model ->
                if (model != null)
                    authViewModel.signInWithFacebook(facebookAuthRequestModel = model)
            }
        }

        binding.socialMediaAuth.googleButton.setOnClickListener {
            it.forWhileDisable()
            oAuthGoogle.signIn()
        }
    }

    fun createAccountFragmentIsExist() : Boolean {
        // This matches only when the sign-up fragment was added under exactly this tag string.
        return parentFragmentManager.findFragmentByTag("SignUpFragment") != null
    }

    private fun checkButtonState(){
        binding.apply {
            loginButton.isEnabled =
                !emailOrPhoneInputLayout.input.text.isNullOrEmpty() && !passwordInputLayout.input.text.isNullOrEmpty()
        }
    }

    private fun initViewModel(){
        setupObservers(authViewModel)
        // Bound to viewLifecycleOwner, so the observers detach when the view is destroyed and are
        // registered again with the new view.
        authViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        authViewModel.loginLiveData.observe(viewLifecycleOwner, loginObserver)
        authViewModel.loginErrorLiveData.observe(viewLifecycleOwner, loginErrorObserver)
        authViewModel.socialMediaOAuthLiveData.observe(viewLifecycleOwner, socialMediaOAuthObserver)
    }

    private fun initPhrases(){
        // These keys must match the ones read in phrasesObserver character for character,
        // including "forgot_passoword?".
        authViewModel.getPhrases(listOf(
            "login",
            "have_not_got_account",
            "create_an_account",
            "enter_email_or_phone",
            "enter_password",
            "forgot_passoword?",
            "close"
        ))
    }

    override val phrasesObserver = Observer<HashMap<String, String>> { phrases ->
        binding.apply {
            // The single "login" phrase fills both the title and the button label.
            loginTitleTextView.setPhraseOnText(phrases, "login")
            subTitleTextView.setPhraseOnText(phrases, "have_not_got_account")
            createAccountButton.setPhraseOnText(phrases, "create_an_account")
            loginButton.setPhraseOnText(phrases, "login")
            forgotPasswordButton.setPhraseOnText(phrases, "forgot_passoword?")
            toolbarLayout.rightTextButton.setPhraseOnText(phrases, "close")
            emailOrPhoneInputLayout.inputParentLayout.setPhraseOnHint(phrases, "enter_email_or_phone")
            passwordInputLayout.inputParentLayout.setPhraseOnHint(phrases, "enter_password")
        }
    }

    private val loginObserver = Observer<Unit> {
        MainActivity.start(baseActivity)
    }

    private val loginErrorObserver = Observer<SignInError> { error ->
        lifecycleScope.launch {
            error.emailOrPhone?.let {
                binding.emailOrPhoneInputLayout.inputParentLayout.showError(
                    authViewModel.getErrorByKey(
                        it.first()
                    )
                )
            }
            error.password?.let {
                binding.passwordInputLayout.inputParentLayout.showError(
                    authViewModel.getErrorByKey(
                        it.first()
                    )
                )
            }
            error.detail?.let {
                onErrorMessage(authViewModel.getErrorByKey(it.first()))
            }
        }
    }

    private val socialMediaOAuthObserver = Observer<Unit> {
        // Social sign-in success leads to the same place as a normal login.
        MainActivity.start(baseActivity)
    }

    fun googleAccountResult(model: GoogleAuthRequestModel?){
        // A null model means no Google account came back, and nothing is sent.
        model?.let {
            authViewModel.signInWithGoogle(it)
        }
    }
}
