/*
 * Shows the extra profile screen: gender, birth date and a list of address, work and pay-account
 * sections, and reports errors against them. After the view is created, the fragment wires its
 * views and observers and then asks for phrases. The phrase result builds the adapter and then
 * loads the user. The user result fills the fixed fields and asks the view model for section
 * items, which go to the adapter. The pickers change a local copy of the user. Update results
 * either close the screen or turn error keys into texts, and a loan result from the shared view
 * model opens a dialog whose dismissal closes the flow.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.additional

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.AddressUpdateError
import mvg.dragonmoney.app.data.models.http.CreateLoanResponseModel
import mvg.dragonmoney.app.data.models.http.GenderType
import mvg.dragonmoney.app.data.models.http.PayAccountUpdateError
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.data.models.http.UserUpdateError
import mvg.dragonmoney.app.data.models.http.WorkUpdateError
import mvg.dragonmoney.app.databinding.FragmentAdditionalInfoBinding
import mvg.dragonmoney.app.models.AdditionalInfoModel
import mvg.dragonmoney.app.models.BankModel
import mvg.dragonmoney.app.models.CityModel
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.presentation.ui.dialogs.BanksPickerBottomSheetDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.GenderPickerBottomSheetDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.cities_picker_dialog.CitiesPickerBottomSheetDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.create_loan_dialog.LoanNotifyDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.create_loan_dialog.LoanNotifyDialogType
import mvg.dragonmoney.app.presentation.ui.loans.LoanStatusType
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.UserProfileViewModel
import mvg.dragonmoney.app.presentation.viewModels.UserProfileViewModel.UpdateUserResult
import mvg.dragonmoney.app.shared.convertBirthDayFormatToCal
import mvg.dragonmoney.app.shared.convertToBirthDayFormat
import mvg.dragonmoney.app.shared.convertToDate
import mvg.dragonmoney.app.shared.disableContent
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.Date

/**
 * Acts as the adapter's listener for opening the city, bank and date pickers, and as the loan
 * dialog's listener. initView and initViewModel are open so subclasses can add to them.
 */
open class BaseAdditionalInfoFragment :
    BaseFragment<FragmentAdditionalInfoBinding>(R.layout.fragment_additional_info),
    AdditionalAdapterListener, LoanNotifyDialog.LoanNotifyDialogListener {

    /**
     * Stays null until the first phrases emission, so calls made through ?. before that do
     * nothing.
     */
    internal var additionalAdapter: AdditionalAdapter? = null

    internal val userProfileViewModel: UserProfileViewModel by viewModel()
    /**
     * Taken from Koin's sharedViewModel, so the instance is scoped to the activity and shared with
     * other fragments there.
     */
    internal val createLoanViewModel by sharedViewModel<CreateLoanViewModel>()
    /**
     * Set in onAttach, which runs before onViewCreated, so both values are ready when initPhrases
     * reads toolbarPhrase.
     */
    internal lateinit var infoFrom: InfoFrom
    protected lateinit var toolbarPhrase: String

    /**
     * Assigned only by userObserver, then replaced by copies when a picker changes a value.
     */
    internal lateinit var userModel: UserModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The !! throws if the argument is missing; getInstance always puts it under this key.
        infoFrom = requireArguments().getParcelable(INFO_FROM)!!
        // Picks the toolbar title key, so the same layout shows a different title for each entry
        // point.
        toolbarPhrase = when (infoFrom) {
            InfoFrom.MY_INFO -> "my_info"
            InfoFrom.GET_MONEY -> "my_photos"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the phrase request comes last, and its answer creates the adapter
        // before getUser runs, so section items never arrive before there is an adapter to take
        // them.
        initView()
        initViewModel()
        initPhrases()
    }

    protected open fun initView() {
        setupKeyboardVisibilityEvent()
        setupToolbar(binding.toolbarLayout, menuRes = R.menu.chat_menu)
        binding.submitButton.setOnClickListener(InitViewClickListener(binding.submitButton, this))
        // The inputs are read-only; taps on the overlay open the pickers
        binding.sexInputLayout.apply {
            input.disableContent()
            clickableContent.isVisible = true
            clickableContent.setSingleOnClickListener { openGenderDialog() }
        }
        binding.birthDayInputLayout.apply {
            input.disableContent()
            clickableContent.isVisible = true
            clickableContent.setSingleOnClickListener {
                openDatePickerDialog {
                    // Stores the picked string on a new copy of the user and shows it in the
                    // field.
                    userModel = userModel.copy(dateOfBirth = it)
                    setDateOfBirthday(it)
                }
            }
        }
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so updates stop when the view is destroyed.
     */
    protected open fun initViewModel() {
        setupObservers(userProfileViewModel)
        userProfileViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        userProfileViewModel.userFlow.observe(viewLifecycleOwner, userObserver)
        userProfileViewModel.userAdditionalItemsLiveData.observe(
            viewLifecycleOwner, userAdditionalItemsObserver
        )
        userProfileViewModel.userUpdateLiveData.observe(viewLifecycleOwner, userUpdateObserver)
        userProfileViewModel.userUpdateErrorLiveData.observe(
            viewLifecycleOwner, userUpdateErrorObserver
        )
        createLoanViewModel.createLoanSuccessLiveData.observe(viewLifecycleOwner, createLoanObserver)
    }

    private fun initPhrases() {
        userProfileViewModel.getPhrases(
            listOf(
                toolbarPhrase, "additional_information", "the_probability_of_getting_loan",
                "sex", "date_of_birth", "submit", "state",
                "city_district_town", "passport_info",
                "registration_address", "address_of_residence",
                "address_of_registration_is_same", "street",
                "number", "place_of_birth", "date_of_issue",
                "work", "company_name", "company_address",
                "profession_position", "monthly_salary_pension", "experience",
                "sp_self_employed", "bank_account", "bank_name",
                "bank_details", "bank_verification_number",
            )
        )
    }

    /**
     * Each emission builds a new adapter and reloads the user, so a repeat emission replaces the
     * whole list.
     */
    override val phrasesObserver = Observer<HashMap<String, String>> {
        it.setPhraseOnText(toolbarPhrase, binding.toolbarLayout.titleAndButtonTextView)
        it.setPhraseOnText("additional_information", binding.titleTextView)
        it.setPhraseOnHint("sex", binding.sexInputLayout.inputParentLayout)
        it.setPhraseOnHint("date_of_birth", binding.birthDayInputLayout.inputParentLayout)
        it.setPhraseOnText("submit", binding.submitButton)
        initAdapter(it)
        userProfileViewModel.getUser()
    }

    /**
     * The lambda parameter shadows the field, so the field is assigned through this.
     */
    protected val userObserver = Observer<UserModel> { userModel ->
        this.userModel = userModel
        userModel.gender?.let(::setGenderValue)
        userModel.dateOfBirth?.let(::setDateOfBirthday)
        // The pay-account section is requested only when the screen was opened for GET_MONEY.
        userProfileViewModel.bindAdditionalItems(
            isPayAccountDataRequired = infoFrom == InfoFrom.GET_MONEY,
            userModel = userModel
        )
    }

    protected val userAdditionalItemsObserver =
        Observer<List<AdditionalInfoModel>> { additionalAdapter?.submitList(it) }

    /**
     * Any result other than the two handled ones is ignored.
     */
    protected val userUpdateObserver = Observer<UpdateUserResult> {
        when (it) {
            UpdateUserResult.SUCCESS -> closeFragment()
            UpdateUserResult.NEED_VERIFICATION -> onMessage("Need verification")
            else -> Unit
        }
    }

    protected val userUpdateErrorObserver = Observer<UserUpdateError> {
        // Runs in a coroutine because getErrorByKey is called as a suspend function. Passport
        // texts are written onto the passport error object in place, and only the first key of
        // each passport list is used.
        lifecycleScope.launch {
            it.passport?.let { passport ->
                passport.number?.first()?.let { key ->
                    passport.numberErrorMessage = userProfileViewModel.getErrorByKey(key)
                }
                passport.dateOfIssue?.first()?.let { key ->
                    passport.dateOfIssueErrorMessage = userProfileViewModel.getErrorByKey(key)
                }
                passport.placeOfBirth?.first()?.let { key ->
                    passport.placeOfBirthErrorMessage =
                        userProfileViewModel.getErrorByKey(key)
                }
            }
            // The keys of the sections on this screen become texts and are shown under their fields.
            it.dateOfBirth?.first()?.let { key ->
                binding.birthDayInputLayout.inputParentLayout.showError(
                    userProfileViewModel.getErrorByKey(key)
                )
            }
            // Every key in the address and work lists is converted, unlike birth date and
            // passport, which take only the first key.
            it.address?.let { e ->
                additionalAdapter?.setAddressError(AddressUpdateError(
                    state = errorTexts(e.state), locality = errorTexts(e.locality), street = errorTexts(e.street)
                ))
            }
            it.work?.let { e ->
                additionalAdapter?.setWorkError(WorkUpdateError(
                    errorTexts(e.name), errorTexts(e.address), errorTexts(e.profession),
                    errorTexts(e.wages), errorTexts(e.experience)
                ))
            }
        }
    }

    /**
     * A null list stays null, so a field with no keys gets no error text.
     */
    private suspend fun errorTexts(keys: List<String>?) = keys?.map { userProfileViewModel.getErrorByKey(it) }

    /**
     * A null value is ignored, so no dialog opens.
     */
    private val createLoanObserver = Observer<CreateLoanResponseModel?> {
        it?.let {
            // CURRENT, PENDING, NEW and APPROVE count as approved and also move the stage to
            // lead_created. Every other status shows the rejected dialog and leaves the stage
            // unchanged.
            val loanNotifyDialogType = when (it.status) {
                LoanStatusType.CURRENT,
                LoanStatusType.PENDING,
                LoanStatusType.NEW,
                LoanStatusType.APPROVE -> {
                    createLoanViewModel.updateStage(STAGE_LEAD_CREATED)
                    LoanNotifyDialogType.APPROVED
                }
                else -> {
                    LoanNotifyDialogType.REJECTED
                }
            }
            // The amount and the converted term date are passed as strings. The fragment is set as
            // listener so that dismissing the dialog reaches onDismiss.
            LoanNotifyDialog.getInstance(
                loanNotifyDialogType,
                it.amount.toString(),
                convertToDate(it.termDate).toString()
            ).apply {
                loanNotifyListener = this@BaseAdditionalInfoFragment
            }.show(parentFragmentManager, "LoanNotifyDialog")
        }
    }

    protected fun setGenderValue(genderType: GenderType) {
        // The label is fetched by the gender's textKey with a suspend call, so it is set inside a
        // coroutine.
        lifecycleScope.launch {
            binding.sexInputLayout.input.setText(
                userProfileViewModel.getPhraseSync(genderType.textKey)
            )
        }
    }

    private fun initAdapter(phrases: HashMap<String, String>) {
        // The adapter gets the phrases when it is built and this fragment as its listener for
        // picker requests.
        additionalAdapter = AdditionalAdapter(phrases, this).also {
            binding.additionalRecyclerView.adapter = it
        }
    }

    protected fun openGenderDialog() {
        // The pickers read and change the loaded user, so a tap before it has loaded opens nothing.
        if (!::userModel.isInitialized) return
        // The chosen type goes into the user copy, and the visible text is the picker's own name
        // for it.
        GenderPickerBottomSheetDialog { genderModel ->
            userModel = userModel.copy(gender = genderModel.type)
            binding.sexInputLayout.input.setText(genderModel.name)
        }.show(parentFragmentManager, "GenderPickerBottomSheetDialog")
    }

    /**
     * The chosen city goes straight to the caller's listener; userModel is not touched here.
     */
    override fun openCitiesDialog(completedListener: (CityModel) -> Unit) {
        CitiesPickerBottomSheetDialog
            .Builder()
            .listener(completedListener)
            .build()
            .show(parentFragmentManager, CitiesPickerBottomSheetDialog::class.simpleName)
    }

    override fun openDatePickerDialog(completedListener: (String) -> Unit) {
        if (!::userModel.isInitialized) return
        // The picker starts at the stored birth date, or at today when there is none.
        val calendar = userModel.dateOfBirth?.convertBirthDayFormatToCal() ?: Calendar.getInstance()
        // The callback gets a zero-based month. For example, 5 March 1990 arrives as dayOfMonth 5,
        // monthOfYear 2, year 1990, and it is passed to convertToBirthDayFormat unchanged.
        DatePickerDialog(
            requireContext(),
            R.style.SpinnerDatePickerDialog, { _, year, monthOfYear, dayOfMonth ->
                completedListener.invoke(
                    convertToBirthDayFormat(dayOfMonth, monthOfYear, year)
                )
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // Dates after the current moment cannot be picked.
            datePicker.maxDate = Date().time
            show()
        }
    }

    override fun openBanksDialog(completedListener: (BankModel) -> Unit) {
        BanksPickerBottomSheetDialog(completedListener)
            .show(parentFragmentManager, "BanksPickerBottomSheetDialog")
    }

    /**
     * Walks the items in list order and stops at the first empty required field: it sets one error
     * on the adapter and returns false. For example, a work item with a name but no address gets
     * WorkUpdateError(address = [text]), and no later item is checked. Wages is checked only for
     * null, and item types other than the three shown always pass.
     */
    internal fun requirementInputsFilled(): Boolean {
        // Waits on the calling thread for the required-field text before any check runs.
        val errorEmptyInput = runBlocking {
            createLoanViewModel.getErrorByKey("this_field_is_required")
        }
        additionalAdapter?.currentList?.forEach { item ->
            when (item) {
                is AdditionalInfoModel.WorkUiModel -> {
                    val workError = when {
                        item.name.isNullOrEmpty() -> WorkUpdateError(name = listOf(errorEmptyInput))
                        item.address.isNullOrEmpty() -> WorkUpdateError(address = listOf(errorEmptyInput))
                        item.profession.isNullOrEmpty() -> WorkUpdateError(
                            profession = listOf(errorEmptyInput)
                        )
                        item.wages == null -> WorkUpdateError(
                            wages = listOf(errorEmptyInput)
                        )
                        else -> null
                    }
                    if (workError != null) {
                        additionalAdapter!!.setWorkError(error = workError)
                        return false
                    }
                }
                is AdditionalInfoModel.AddressUiModel -> {
                    if (item.street.isNullOrEmpty()) {
                        additionalAdapter!!.setAddressError(
                            error = AddressUpdateError(street = listOf(errorEmptyInput))
                        )
                        return false
                    }
                    if (item.locality.isNullOrEmpty()) {
                        additionalAdapter?.setAddressError(
                            error = AddressUpdateError(locality = listOf(errorEmptyInput))
                        )
                        return false
                    }
                }
                is AdditionalInfoModel.PayAccountUIModel -> {
                    if (item.accountNumber.isNullOrEmpty()) {
                        additionalAdapter?.setPayAccountError(
                            error = PayAccountUpdateError(
                                accountNumber = listOf(errorEmptyInput)
                            )
                        )
                        return false
                    }
                    if (item.bankName.isNullOrEmpty()) {
                        additionalAdapter!!.setPayAccountError(
                            error = PayAccountUpdateError(
                                bankName = listOf(errorEmptyInput)
                            )
                        )
                        return false
                    }
                }
            }
        }
        // This is also reached when the adapter is null or its list is empty.
        return true
    }

    /**
     * Changes only the shown text, not userModel.
     */
    protected fun setDateOfBirthday(dateOfBirth: String) {
        binding.birthDayInputLayout.input.setText(dateOfBirth)
    }

    override fun onDismiss() {
        // Closing here passes a count of 4, while the save path in userUpdateObserver calls
        // closeFragment with no count.
        closeFragment(count = 4)
    }

    companion object {
        private const val INFO_FROM = "info_from"

        const val STAGE_INFO = "personal_information_next_button"
        const val STAGE_LEAD_CREATED = "lead_created"

        /**
         * Builds the base fragment with infoFrom in its arguments; onAttach reads it back.
         */
        fun getInstance(infoFrom: InfoFrom): BaseAdditionalInfoFragment {
            val fragment = BaseAdditionalInfoFragment()
            val bundle = Bundle()
            bundle.putParcelable(INFO_FROM, infoFrom)
            fragment.arguments = bundle
            return fragment
        }
    }
}
