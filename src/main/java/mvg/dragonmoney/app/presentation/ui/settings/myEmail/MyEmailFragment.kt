/*
 * Lets the user edit their email and submit it as a change, then hands off to the email
 * verification screen. Launch arguments set the view model's verify source, and view model
 * LiveData drives the screen: phrases fill the labels, the loaded user prefills the input, a
 * change error shows on the field, and a success continues onward. The submit button is enabled
 * only for input that passes a regex check. On success a stored "verify in progress" flag is set,
 * which makes any later fresh open of this screen jump straight to verification.
 */
package mvg.dragonmoney.app.presentation.ui.settings.myEmail

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.ChangeEmailError
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.databinding.FragmentMyEmailBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.MyEmailViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MyEmailFragment : BaseFragment<FragmentMyEmailBinding>(R.layout.fragment_my_email) {

    companion object {
        private const val VERIFY_FROM = "verify_from"

        /**
         * The source is stored as a parcelable under VERIFY_FROM and copied into the view model in
         * initViewModel.
         */
        fun getInstance(emailVerifyFrom: EmailVerifyFrom): MyEmailFragment =
            MyEmailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(VERIFY_FROM, emailVerifyFrom)
                }
            }
        /**
         * Stage name reported through createLoanViewModel.updateStage once the email change
         * succeeds.
         */
        const val STAGE_NAME = "my_email_submitted"

    }

    /**
     * Koin's sharedViewModel scopes both view models to the activity, so their state outlives this
     * fragment's view.
     */
    private val myEmailViewModel: MyEmailViewModel by sharedViewModel()
    private val createLoanViewModel: CreateLoanViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView(savedInstanceState)
    }

    private fun initViewModel() {
        setupObservers(myEmailViewModel)

        with(myEmailViewModel) {
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)

            userFlow.observe(viewLifecycleOwner, userObserver)

            changeEmailErrorLiveData.observe(viewLifecycleOwner, changeEmailErrorObserver)

            changeEmailSuccessLiveData.observe(viewLifecycleOwner, changeEmailSuccessObserver)
        }

        // With no arguments, the shared view model keeps whatever emailVerifyFrom it already held.
        arguments?.let {
            myEmailViewModel.emailVerifyFrom = it.getParcelable(VERIFY_FROM)  }



        // The phrases requested here arrive through phrasesObserver.
        myEmailViewModel.emailFragmentPhrases()
    }

    private fun initView(savedInstanceState: Bundle?) = with(binding) {

        setupToolbar(toolbarLayout, menuRes = R.menu.chat_menu)
        // The input is still empty at this point, so the button starts disabled until userObserver
        // fills the email.
        checkButtonState()
        setupKeyboardVisibilityEvent()

        changeEmailLayout.input.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        changeEmailLayout.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int,count: Int, after: Int) {}

            // Every edit re-checks the button and clears any error still shown from the last
            // submit.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkButtonState()
                changeEmailLayout.inputParentLayout.hideError()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        submitButton.setOnClickListener {

            // The typed email is stored on the view model before changeEmail is called.
            myEmailViewModel.email = binding.changeEmailLayout.input.text.toString()
            myEmailViewModel.changeEmail()

        }

        // Continue a pending email verification when the screen is opened, not when it is restored
        // (its verify screen is restored with it). Dispatched, so it opens after the transaction
        // that shows this screen.
        lifecycleScope.launch(Dispatchers.Main) {
            if (savedInstanceState == null && DataStoreUtils.getEmailVerifyProcess()) openFragment(VerifyEmailFragment.getInstance(), addToBackStack = true)
        }
    }

    private fun checkButtonState() {
        // Null editor text is treated as an empty string.
        val emailText = (binding.changeEmailLayout.input.text ?: "").toString()
        val initialEmail = myEmailViewModel.userFlow.value?.email
        // If the user has not loaded yet, initialEmail is null and never equals the text, so the
        // mark stays hidden.
        val isEmailChanged = initialEmail != emailText
        binding.submitButton.isEnabled = emailText.isNotEmpty() && emailText.isValidEmail()
        // The success mark is shown only while the input matches the saved email
        binding.changeEmailLayout.successImageView.isVisible = !isEmailChanged
    }

    private fun String.isValidEmail(): Boolean {
        return Regex("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}").matches(this)

    }

    override val phrasesObserver = Observer<HashMap<String, String>> { phrases ->
        phrases.setPhraseOnText(myEmailViewModel.titlePhrase, binding.toolbarLayout.titleAndButtonTextView)
        phrases.setPhraseOnText("my_email", binding.changeEmailTitleTextView)
        phrases.setPhraseOnText("submit", binding.submitButton)
        phrases.setPhraseOnHint("email", binding.changeEmailLayout.inputParentLayout)
    }


    /**
     * setText fires the TextWatcher, so the button state and success mark update for the loaded
     * email.
     */
    private val userObserver = Observer<UserModel> { userModel ->
        binding.changeEmailLayout.input.setText(userModel.email)
    }

    /**
     * Only the first key in the error's email list is turned into text, and a null email list
     * shows nothing.
     */
    private val changeEmailErrorObserver = Observer<ChangeEmailError> {
        lifecycleScope.launch {
            it?.email?.let { emails ->
                val changeEmailError = emails.first()
                val emailError = myEmailViewModel.getErrorByKey(changeEmailError)
                binding.changeEmailLayout.inputParentLayout.showError(emailError)
                checkButtonState()
            }

        }
    }

    /**
     * Runs in lifecycleScope because changeEmailSuccess suspends while saving the flag.
     */
    private val changeEmailSuccessObserver = Observer<Unit> {
        lifecycleScope.launch {
            changeEmailSuccess()
        }
    }

    private suspend fun changeEmailSuccess() {
        // The flag is saved before navigating, so a later fresh open of this screen resumes
        // verification.
        DataStoreUtils.setEmailVerifyProcess(true)
        createLoanViewModel.updateStage(stageName = STAGE_NAME)
        openFragment(VerifyEmailFragment.getInstance(), addToBackStack = true)
    }
}
