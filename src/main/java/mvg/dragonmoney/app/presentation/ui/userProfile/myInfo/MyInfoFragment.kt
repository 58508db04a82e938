/*
 * Shows the user's last, first and middle name, ID and phone in editable fields, in one of two
 * modes set by the InfoFrom argument: editing the profile (MY_INFO) or a step of getting a loan
 * (GET_MONEY). onAttach picks the phrase keys for the mode, and onViewCreated then wires the
 * views, registers observers, requests phrases and finally asks for the user, whose arrival fills
 * the fields and stores currentUserModel for the submit button. In MY_INFO mode submit goes
 * through userProfileViewModel, and the result observer either opens verification or closes the
 * screen. In GET_MONEY mode submit sends the data to the shared createLoanViewModel, updates the
 * loan stage and moves straight on to contacts without waiting for a result.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.myInfo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.data.models.http.UserUpdateError
import mvg.dragonmoney.app.databinding.FragmentMyInfoBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifyFrom
import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifySignUpFragment
import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.presentation.ui.userProfile.myContacts.MyContactsFragment
import mvg.dragonmoney.app.presentation.viewModels.AuthViewModel
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.UserProfileViewModel
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyInfoFragment :
    BaseFragment<FragmentMyInfoBinding>(R.layout.fragment_my_info) {
    /**
     * Phrase keys for the toolbar and submit button, assigned in onAttach only when the mode is
     * MY_INFO or GET_MONEY; initPhrases and phrasesObserver read them, so the argument has to be
     * one of those two.
     */
    private lateinit var toolbarPhrase: String
    private lateinit var submitButtonPhrase: String
    /**
     * Set only by userObserver; the submit handler reads it, so the user must have loaded before
     * submit is pressed.
     */
    private lateinit var currentUserModel: UserModel
    private var infoFrom: InfoFrom? = null
    private val userProfileViewModel: UserProfileViewModel by viewModel()
    /**
     * Shared with other fragments of the same activity, so the phone written here on
     * NEED_VERIFICATION is visible to the verification screen.
     */
    private val authViewModel: AuthViewModel by sharedViewModel()
    private val createLoanViewModel: CreateLoanViewModel by sharedViewModel()

    companion object {
        private const val INFO_FROM = "info_from"
        // Stage name sent to createLoanViewModel.updateStage when the loan flow leaves this
        // screen.
        private const val STAGE_NAME = "loan_screen_next_button"

        // The mode travels in the arguments Bundle so it is still there when the system recreates
        // the fragment; onAttach reads it back.
        fun getInstance(infoFrom: InfoFrom) = MyInfoFragment().apply {
            arguments = Bundle().apply {
                putParcelable(INFO_FROM, infoFrom)
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        infoFrom = requireArguments().getParcelable<InfoFrom>(INFO_FROM)
        // Each let block's last statement is an assignment, so it yields Unit rather than null and
        // the elvis branch runs only when the first takeIf gives null; for example MY_INFO sets
        // "submit" and "my_info" and stops there.
        infoFrom.takeIf { it == InfoFrom.MY_INFO }?.let {
            submitButtonPhrase = "submit"
            toolbarPhrase = "my_info"
        } ?: infoFrom.takeIf { it == InfoFrom.GET_MONEY}?.let{
            submitButtonPhrase = "next"
            toolbarPhrase = "homepage"
        }
    }

    /**
     * initViewModel runs before getUser so the observers are registered when the user arrives, and
     * initPhrases needs the keys set in onAttach.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
        initPhrases()
        userProfileViewModel.getUser()
    }

    private fun initView() {
        setupKeyboardVisibilityEvent()
        with(binding) {
            setupToolbar(
                toolbarLayout,
                menuRes = R.menu.chat_menu,
                itemClickListener = {
                    lifecycleScope.launch {
                        // With no support chat URL in the settings nothing opens.
                        val chatUrl = userProfileViewModel.getSettingSync("support_chat_url") ?: return@launch
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl))
                        startActivity(browserIntent)
                    }
                }
            )

            // The three name fields get a person-name keyboard; ID gets digits only.
            listOf(
                firstNameInputLayout.input,
                lastNameInputLayout.input,
                middleNameInputLayout.input
            )
                .forEach { it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME }

            idInputLayout.input.inputType = InputType.TYPE_CLASS_NUMBER
            // Phone is the last field, so its keyboard action is Done.
            phoneInputLayout.input.apply {
                imeOptions = EditorInfo.IME_ACTION_DONE
                inputType = InputType.TYPE_CLASS_PHONE
            }

            // Any edit in one of these fields clears the error shown under it, whether that error
            // came from local validation or from the server.
            listOf(
                lastNameInputLayout,
                firstNameInputLayout,
                middleNameInputLayout,
                idInputLayout,
                phoneInputLayout
            ).forEach { inputLayout ->
                inputLayout.input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        inputLayout.inputParentLayout.hideError()
                    }

                    override fun afterTextChanged(editable: Editable?) {

                    }
                })
            }


            submitButton.setOnClickListener {
                submitButton.forWhileDisable()
                // Nothing is sent while a required field is empty; the check shows the error
                // itself.
                if (requirementInputsFilled()) {
                    // Only this branch calls userProfileViewModel.updateUserMainInfo, so
                    // userUpdateObserver reacts only to MY_INFO submits.
                    if (infoFrom == InfoFrom.MY_INFO) {
                        userProfileViewModel.updateUserMainInfo(
                            firstName = firstNameInputLayout.input.text.toString(),
                            lastName = lastNameInputLayout.input.text.toString(),
                            middleName = middleNameInputLayout.input.text.toString(),
                            phone = phoneInputLayout.input.text.toString(),
                            userModel = currentUserModel
                        )
                    } else {
                        // This call passes the user id, first name, last name and phone; middle
                        // name and ID are not among its arguments.
                        createLoanViewModel.updateUserMainInfo(
                            userId = currentUserModel.id,
                                firstName = firstNameInputLayout.input.text.toString(),
                            lastName = lastNameInputLayout.input.text.toString(),
                            phone = phoneInputLayout.input.text.toString()
                        )

                        createLoanViewModel.updateStage(STAGE_NAME)

                        // Navigation happens right after the two calls, without observing whether
                        // they succeeded.
                        openFragment(
                            MyContactsFragment.getInstance(InfoFrom.GET_MONEY),
                            addToBackStack = true
                        )
                    }

                }
            }

            // The phone field is only shown when editing the profile itself
            phoneInputLayout.inputParentLayout.isVisible = infoFrom == InfoFrom.MY_INFO

        }
    }

    /**
     * Checks last name, first name and phone in that order and returns false at the first empty
     * one, so only that field shows an error; middle name and ID may be empty.
     */
    private fun requirementInputsFilled(): Boolean {
        with(binding) {
            listOf(
                lastNameInputLayout,
                firstNameInputLayout,
                phoneInputLayout
            )
                .forEach {
                    if (it.input.text.isNullOrEmpty()) {
                        // runBlocking waits for the suspend phrase lookup on the calling thread; a
                        // missing phrase gives an empty error text.
                        val errorString = runBlocking {
                            userProfileViewModel.getPhraseSync("this_field_is_required") ?: ""
                        }
                        it.inputParentLayout.showError(errorString)
                        return false
                    }
                }
        }
        return true
    }

    /**
     * Observers use viewLifecycleOwner, so they stop when the view is destroyed and are added
     * again if the view is recreated.
     */
    private fun initViewModel() {
        with(userProfileViewModel) {
            setupObservers(this)
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
            userFlow.observe(viewLifecycleOwner, userObserver)
            userUpdateLiveData.observe(viewLifecycleOwner, userUpdateObserver)
            userUpdateErrorLiveData.observe(viewLifecycleOwner, userUpdateErrorObserver)
        }
    }

    /**
     * Requests every phrase key the phrasesObserver reads; the mode-dependent keys come from
     * onAttach.
     */
    private fun initPhrases() {
        userProfileViewModel.getPhrases(
            listOf(
                "mandatory_data",
                toolbarPhrase,
                "last_name",
                "first_name",
                "middle_name",
                "id",
                "phone",
                submitButtonPhrase
            )
        )
    }

    /**
     * A null list means no error for this field and leaves it unchanged; otherwise only the first
     * key of the list is turned into a message, looked up inside a coroutine.
     */
    private fun setErrorField(errorList: List<String>?, parentLayout: TextInputLayout) {
        lifecycleScope.launch {
            errorList?.let {
                val error = userProfileViewModel.getErrorByKey(it.first())
                parentLayout.showError(error)
            }

        }
    }

    /**
     * Puts each fetched phrase on the matching title, toolbar text, field hint or button.
     */
    override val phrasesObserver: Observer<HashMap<String, String>> = Observer {
        with(binding) {
            it.setPhraseOnText("mandatory_data", titleTextView)
            it.setPhraseOnText(toolbarPhrase, toolbarLayout.titleAndButtonTextView)
            it.setPhraseOnHint("last_name", lastNameInputLayout.inputParentLayout)
            it.setPhraseOnHint("first_name", firstNameInputLayout.inputParentLayout)
            it.setPhraseOnHint("middle_name", middleNameInputLayout.inputParentLayout)
            it.setPhraseOnHint("id", idInputLayout.inputParentLayout)
            it.setPhraseOnHint("phone", phoneInputLayout.inputParentLayout)
            it.setPhraseOnText(submitButtonPhrase, submitButton)
        }
    }

    /**
     * setText on each field also fires the TextWatchers above, which clears any error left on that
     * field.
     */
    private val userObserver = Observer<UserModel> {
        currentUserModel = it
        with(binding) {
            firstNameInputLayout.input.setText(it.firstName)
            lastNameInputLayout.input.setText(it.lastName)
            middleNameInputLayout.input.setText(it.middleName)
            idInputLayout.input.setText(it.idCard)
            phoneInputLayout.input.setText(it.phone)
        }
    }

    /**
     * Every field gets its own optional list of error keys, so several fields can show server
     * errors at once.
     */
    private val userUpdateErrorObserver = Observer<UserUpdateError> {
        with(binding) {
            setErrorField(it.firstName, firstNameInputLayout.inputParentLayout)
            setErrorField(it.lastName, lastNameInputLayout.inputParentLayout)
            setErrorField(it.middleName, middleNameInputLayout.inputParentLayout)
            setErrorField(it.idCard, idInputLayout.inputParentLayout)
            setErrorField(it.phone, phoneInputLayout.inputParentLayout)
        }
    }

    private val userUpdateObserver = Observer<UserProfileViewModel.UpdateUserResult> { result ->
        when (result) {
            // Opens verification and hands the phone now in the field to the shared authViewModel
            // as emailOrPhone.
            UserProfileViewModel.UpdateUserResult.NEED_VERIFICATION -> {
                openFragment(
                    VerifySignUpFragment.getInstance(VerifyFrom.MY_INFO),
                    addToBackStack = true
                )
                authViewModel.emailOrPhone = binding.phoneInputLayout.input.text.toString()
            }
            // A finished update with no verification needed closes this screen.
            UserProfileViewModel.UpdateUserResult.SUCCESS -> {
                closeFragment()
            }

        }
    }
}
