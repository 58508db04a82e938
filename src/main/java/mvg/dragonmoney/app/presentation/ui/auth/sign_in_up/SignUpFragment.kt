/*
 * Drives one screen that signs a user in or creates an account, depending on whether the entered
 * email or phone already exists. Observers attached in initViewModel turn view model LiveData into
 * UI changes: the user check switches the mode, success signals open MainActivity, and error
 * signals turn error codes into text via getErrorByKey. Text watchers copy each field into
 * authViewModel and re-evaluate whether nextButton is enabled, so login and createAccount read the
 * current input. userExist is the shared state that selects the mode, the button label and the
 * enabling rule. Observers are attached before languages and phrases are requested.
 */
package mvg.dragonmoney.app.presentation.ui.auth.sign_in_up

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.CheckUserError
import mvg.dragonmoney.app.data.models.http.CheckUserResponse
import mvg.dragonmoney.app.data.models.http.GoogleAuthRequestModel
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.data.models.http.SignInError
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.WebViewFragment
import mvg.dragonmoney.app.presentation.ui.auth.reset_password.ResetPasswordFragment
import mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.social_media_auth.AuthFacebook
import mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.social_media_auth.OAuthGoogle
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText

class SignUpFragment : SignUpBaseFragment() {


    /**
     * Latest phrase map, kept so checkUserObserver can relabel nextButton later; until the first
     * emission it is null and that relabel is skipped by the safe call.
     */
    private var phrases: HashMap<String, String>? = null

    /**
     * Applies translated texts and hints to the views. The nextButton label follows userExist at
     * emission time, so the mode stays correctly labelled whether phrases arrive before or after
     * the user check.
     */
    override val phrasesObserver = Observer<HashMap<String, String>> {
        phrases = it

        it.setPhraseOnText("have_read_and_accept_privacy", binding.privacyPolicyCheckBox)
        it.setPhraseOnText("i_have_read_and_accept_these", binding.agreementCheckBox)
        it.setPhraseOnText("enter_email_or_phone_title", binding.createAccountTitleTextView)

        it.setPhraseOnText("data_processing_agreement", binding.agreementButton)
        it.setPhraseOnText("close", binding.toolbarLayout.rightTextButton)
        it.setPhraseOnText("privacy_policy", binding.privacyButton)
        it.setPhraseOnText("privacy_policy", binding.loginPrivacyButton)

        it.setPhraseOnText(if (userExist) "sign_in" else "sign_up", binding.nextButton)
        it.setPhraseOnText("forgot_passoword?", binding.forgotPasswordButton)

        it.setPhraseOnHint("confirm_password", binding.confirmPasswordInputLayout.inputParentLayout)
        it.setPhraseOnHint("enter_email_or_phone", binding.emailOrPhoneInputLayout.inputParentLayout)
        it.setPhraseOnHint("enter_password", binding.passwordInputLayout.inputParentLayout)

        it.setPhraseOnText("or", binding.socialMediaAuth.orSocialMedia)
    }

    /**
     * Runs registrationCoroutine in a coroutine on the fragment's lifecycleScope, which is
     * cancelled when the fragment is destroyed.
     */
    private val registrationObserver = Observer<Unit> {
        lifecycleScope.launch {
            this@SignUpFragment.registrationCoroutine()
        }
    }

    /**
     * Any successful social sign-in leaves the auth flow and starts MainActivity.
     */
    private val socialMediaOAuthObserver: Observer<Unit> = Observer {
        MainActivity.start(baseActivity)
    }

    /**
     * Mode flag: false means sign-up, which needs email or phone, password, confirmation and both
     * checkboxes; true means sign-in, which needs only email or phone and password. Only
     * checkUserObserver changes it.
     */
    private var userExist = false

    private val authFacebook = AuthFacebook()

    /**
     * Example: exists = true hides signUpViewGroup, shows the forgot-password and login privacy
     * buttons, shows the check icon and relabels the button "sign_in". checkButtonState runs after
     * userExist is updated, so enabling uses the new mode's rule.
     */
    private val checkUserObserver = Observer<CheckUserResponse> {
        userExist = it.exists

        binding.signUpViewGroup.isVisible = !it.exists
        binding.forgotPasswordButton.isVisible = it.exists
        binding.loginPrivacyButton.isVisible = it.exists

        checkButtonState()

        binding.emailOrPhoneInputLayout.successImageView.isVisible = userExist

        if (userExist) {
            binding.emailOrPhoneInputLayout.successImageView.setImageResource(R.drawable.ic_check)

            phrases?.setPhraseOnText("sign_in", binding.nextButton)
        } else {
            phrases?.setPhraseOnText("sign_up", binding.nextButton)
        }


    }

    /**
     * Each field that has errors shows only the first code of its list. The fields are checked
     * independently, so email, password and a general message can all appear at once. The lookups
     * run in a coroutine on lifecycleScope.
     */
    private val loginErrorObserver = Observer<SignInError> {
        lifecycleScope.launch {

            if (it.emailOrPhone != null) {
                val errorCode = it.emailOrPhone!!.first()
                binding.emailOrPhoneInputLayout.inputParentLayout.showError(
                    authViewModel.getErrorByKey(
                        errorCode
                    )
                )
            }

            if (it.password != null) {
                val errorCode = it.password!!.first()

                binding.passwordInputLayout.inputParentLayout.showError(
                    authViewModel.getErrorByKey(
                        errorCode
                    )
                )
            }

            if (it.detail != null) {
                val errorCode = it.detail!!.first()
                onErrorMessage(authViewModel.getErrorByKey(errorCode))
            }
        }
    }

    /**
     * Successful email or phone login starts MainActivity.
     */
    private val loginObserver = Observer<Unit> {
        MainActivity.start(baseActivity)
    }

    /**
     * A null error and an error without detail show nothing; only the first detail code becomes a
     * general message.
     */
    private val checkUserErrorObserver = Observer<CheckUserError?> {

        lifecycleScope.launch {
            if (it != null) {
                if (it.detail != null) {
                    val errorCode = it.detail!!.first()
                    onErrorMessage(authViewModel.getErrorByKey(errorCode))
                }
            }
        }
    }

    lateinit var oAuthGoogle: OAuthGoogle

    /**
     * Asks every fragment held by the parent fragment manager to reload its phrases; for this
     * fragment that re-runs initPhrases. Each fragment there is cast to BaseFragment.
     */
    private val cachingPhrasesObserver = Observer<Unit> {
        val fragments = parentFragmentManager.fragments

        for (fragment in fragments)
            (fragment as BaseFragment<*>).refreshPhrases()
    }

    /**
     * Each new language list rebuilds the toolbar spinner.
     */
    private val languageObserver = Observer<List<LanguageResponseModel>> {
        initSpinner(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers and view listeners are set up before phrases are requested.
        initViewModel()
        initView()
        initPhrases()
    }

    private fun initViewModel() {
        // Base observers are registered first, then the language list is requested; its result
        // reaches languageObserver.
        setupObservers(authViewModel)
        authViewModel.getAvailableLanguage()

        authViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        authViewModel.registrationLiveData.observe(viewLifecycleOwner, registrationObserver)
        authViewModel.registrationErrorLiveData.observe(
            viewLifecycleOwner,
            registrationErrorObserver
        )
        authViewModel.socialMediaOAuthLiveData.observe(
            viewLifecycleOwner,
            socialMediaOAuthObserver
        )
        authViewModel.loginLiveData.observe(viewLifecycleOwner, loginObserver)
        authViewModel.loginErrorLiveData.observe(viewLifecycleOwner, loginErrorObserver)
        authViewModel.checkUserLiveData.observe(viewLifecycleOwner, checkUserObserver)
        authViewModel.checkUserErrorLiveData.observe(
            viewLifecycleOwner,
            checkUserErrorObserver
        )
        authViewModel.languageLiveData.observe(viewLifecycleOwner, languageObserver)
        authViewModel.cachingPhrasesLiveData.observe(
            viewLifecycleOwner,
            cachingPhrasesObserver
        )
    }

    /**
     * Wires the toolbar, the Google helper, the input watchers and the click listeners.
     */
    private fun initView() {
        setupKeyboardVisibilityEvent()

        // oAuthGoogle is lateinit; it is assigned here, before the Google button listener that
        // calls signIn is attached. Its result is delivered to googleAccountResult.
        oAuthGoogle = OAuthGoogle(this, ::googleAccountResult)

        setupToolbar(
            binding.toolbarLayout,
            menuRes = R.menu.chat_menu,
            // opens the support chat link in an external app, if the settings hold one
            itemClickListener = {
                lifecycleScope.launch {
                    // If no support chat URL is stored in the settings, the click does nothing.
                    val url = authViewModel.getSettingSync("support_chat_url") ?: return@launch
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url))
                    )
                }
            },
            showLanguageGroup = true
        )

        // The user check runs only when the email or phone field loses focus with non-blank text;
        // gaining focus or leaving it blank does nothing.
        binding.emailOrPhoneInputLayout.input.setOnFocusChangeListener { view, gotFocus ->
            if (view == binding.emailOrPhoneInputLayout.input) {
                if (!binding.emailOrPhoneInputLayout.input.text.isNullOrBlank() && !gotFocus) {
                    authViewModel.checkUser()
                }
            }
        }

        // On each change: re-evaluate the button, clear any shown error, and store the text in the
        // view model for the next request.
        binding.emailOrPhoneInputLayout.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkButtonState()

                binding.emailOrPhoneInputLayout.inputParentLayout.hideError()

                authViewModel.emailOrPhone = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Same pattern for the password, stored as authViewModel.password.
        binding.passwordInputLayout.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkButtonState()

                binding.passwordInputLayout.inputParentLayout.hideError()

                authViewModel.password = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })


        // Same pattern for the confirmation; this field sits in signUpViewGroup, which is hidden
        // in sign-in mode.
        binding.confirmPasswordInputLayout.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkButtonState()

                binding.confirmPasswordInputLayout.inputParentLayout.hideError()

                authViewModel.confirmPassword = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })


        // The current mode chooses the request: login for an existing user, createAccount
        // otherwise. The results return through loginObserver, registrationObserver and their
        // error observers.
        binding.nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                binding.nextButton.forWhileDisable()

                if (userExist)
                    authViewModel.login()
                else
                    authViewModel.createAccount()

            }

        })

        // Ticking or unticking either checkbox re-evaluates the button, since sign-up requires
        // both.
        binding.privacyPolicyCheckBox.setOnCheckedChangeListener { compoundButton, b -> checkButtonState() }
        // Opens the password reset screen with back navigation shown.
        binding.forgotPasswordButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                binding.forgotPasswordButton.forWhileDisable()
                openFragment(
                    ResetPasswordFragment.getInstance(),
                    backShow = true
                )
            }

        })

        binding.privacyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                binding.privacyButton.forWhileDisable()
                openPrivacyPolicy()
            }

        })

        binding.loginPrivacyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                binding.loginPrivacyButton.forWhileDisable()
                openPrivacyPolicy()
            }
        })

        binding.agreementCheckBox.setOnCheckedChangeListener { compoundButton, b -> checkButtonState() }
        binding.agreementButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                binding.agreementButton.forWhileDisable()
                // runBlocking holds the main thread until the setting is read, then the link opens
                // in a WebViewFragment.
                val link = runBlocking { authViewModel.getSettingSync("data_processing_agreement") }
                openFragment(
                    WebViewFragment.getInstance(link!!),
                    backShow = true
                )
            }

        })

        // The Facebook result is passed to the view model only when it is not null; a null result
        // starts no request.
        binding.socialMediaAuth.facebookButton.setOnClickListener {
            authFacebook.logIn(this) {
                if (it != null)
                    authViewModel.signInWithFacebook(
                        it
                    )
            }
        }

        // Starts Google sign-in; its result comes back through googleAccountResult.
        binding.socialMediaAuth.googleButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                binding.socialMediaAuth.googleButton.forWhileDisable()
                oAuthGoogle.signIn()
            }

        })
    }

    /**
     * Shared by privacyButton (sign-up mode) and loginPrivacyButton (sign-in mode); reads the
     * stored privacy policy link with runBlocking and opens it in a WebViewFragment.
     */
    fun openPrivacyPolicy() {

        val link = runBlocking { authViewModel.getSettingSync("privacy_policy") }
        openFragment(
            WebViewFragment.getInstance(link!!),
            backShow = true
        )
    }

    /**
     * The spinner shows language names. The preselected index comes from
     * indexOf(selectedLanguage), so it relies on equality between the list items and the stored
     * selection. The selection listener is attached after the initial selection is set.
     */
    private fun initSpinner(listLanguage: List<LanguageResponseModel>) {

        binding.toolbarLayout.spinnerView.adapter =
            ArrayAdapter(
                requireContext(),
                R.layout.item_language,
                R.id.langTextView,
                listLanguage.map { it.name }

            ).apply {
                setDropDownViewResource(R.layout.item_language)
            }
        binding.toolbarLayout.spinnerView.setSelection(
            listLanguage.indexOf(
                authViewModel.selectedLanguage
            )
        )

        binding.toolbarLayout.spinnerView.onItemSelectedListener = LanguageSpinnerListener(
            listLanguage = listLanguage,
            fragment = this@SignUpFragment
        )
    }


    /**
     * "sign_in" and "sign_up" label nextButton in the current mode, in phrasesObserver and in
     * checkUserObserver. "forgot_passoword?" must stay spelled the same as the key used in
     * phrasesObserver.
     */
    private fun initPhrases() {
        authViewModel.getPhrases(
            listOf(
                "enter_email_or_phone_title",
                "have_read_and_accept_privacy",
                "i_have_read_and_accept_these",
                "data_processing_agreement",
                "have_an_account_already",
                "enter_email_or_phone",
                "create_an_account",
                "confirm_password",
                "enter_password",
                "privacy_policy",
                "sign_in",
                "sign_up",
                "or",
                "forgot_passoword?"
            )
        )
    }

    /**
     * Example: in sign-in mode, "a@b" plus password "x" enables the button. In sign-up mode the
     * same input stays disabled until the confirmation is non-empty and both checkboxes are
     * ticked. The password and confirmation are not compared here.
     */
    private fun checkButtonState() {
        binding.nextButton.isEnabled = if (userExist) {
            !binding.emailOrPhoneInputLayout.input.text.isNullOrEmpty() &&
                    !binding.passwordInputLayout.input.text.isNullOrEmpty()

        } else
            !binding.emailOrPhoneInputLayout.input.text.isNullOrEmpty() &&
                    !binding.passwordInputLayout.input.text.isNullOrEmpty() &&
                    !binding.confirmPasswordInputLayout.input.text.isNullOrEmpty() &&
                    binding.privacyPolicyCheckBox.isChecked &&
                    binding.agreementCheckBox.isChecked

    }

    /**
     * Requests the same keys again; the new texts arrive through phrasesObserver.
     */
    override fun refreshPhrases() {
        initPhrases()
    }

    /**
     * A null Google result is ignored; otherwise it is sent to the view model.
     */
    fun googleAccountResult(googleAuthRequestModel: GoogleAuthRequestModel?) {
        googleAuthRequestModel?.let { authViewModel.signInWithGoogle(it) }
    }

    companion object {
        /**
         * Returns a new instance with no arguments.
         */
        fun getInstance() = SignUpFragment()
    }
}
