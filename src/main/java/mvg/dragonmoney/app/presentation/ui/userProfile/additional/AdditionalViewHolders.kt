/*
 * Three RecyclerView holders for the profile's additional-info cards: address, work and payment
 * account. Each holder keeps a reference to its bound model and edits that model in place.
 * Listeners are set once in init and write typed text, checkbox states and picker choices into the
 * model. bind fills the views from a new item and sets the reference only at the end. A tap on a
 * card's title flips isExpanded and reports the holder's adapter position through itemCallback.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.additional

import android.text.InputType
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.databinding.ItemAddressBinding
import mvg.dragonmoney.app.databinding.ItemPayAccountBinding
import mvg.dragonmoney.app.databinding.ItemWorkBinding
import mvg.dragonmoney.app.databinding.LayoutInputBinding
import mvg.dragonmoney.app.models.AdditionalInfoModel
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.disableContent
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import mvg.dragonmoney.app.shared.showError

/**
 * Shows the first message of a field's error list, or clears the field's error.
 */
private fun LayoutInputBinding.setFieldError(errors: List<String>?) {
    // Example: ["Required", "Too long"] shows "Required". A null list or an empty list hides the
    // error.
    errors?.firstOrNull()?.let { inputParentLayout.showError(it) } ?: inputParentLayout.hideError()
}

/**
 * Typing writes to the bound model; while bind fills the inputs no model is set, so nothing is
 * written back.
 */
private fun LayoutInputBinding.onTextChanged(write: (String) -> Unit) {
    // A null Editable is written as an empty string, so write never receives null.
    input.doAfterTextChanged { write(it?.toString().orEmpty()) }
}

/**
 * A tap on the card title expands or collapses its fields; a card with an error stays open.
 */
private fun <T : AdditionalInfoModel> RecyclerView.ViewHolder.expandOnTitleClick(
    titleTextView: TextView,
    model: () -> T?,
    toggle: (T) -> Unit,
    itemCallback: (position: Int) -> Unit
) = titleTextView.setOnClickListener {
    // Nothing happens while no model is bound. bindingAdapterPosition is read at tap time, so it
    // follows moves in the list and can be RecyclerView.NO_POSITION, which is -1, for a row that
    // is being removed.
    model()?.let { toggle(it) ; itemCallback(bindingAdapterPosition) }
}

/**
 * Binds one address card, titled as the residence or registration address according to
 * item.isResidenceAddress. Its locality comes from the cities picker that listener opens.
 */
class AddressViewHolder(
    private val binding: ItemAddressBinding,
    private val phrases: HashMap<String, String>,
    itemCallback: (position: Int) -> Unit,
    listener: AdditionalAdapterListener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * This is null from the start of bind until its last line. Every writer uses ?. and skips its
     * write while the reference is null.
     */
    private var model: AdditionalInfoModel.AddressUiModel? = null

    init {
        // Watchers are added once here, not in bind, so recycling the holder does not stack extra
        // watchers on the same input.
        binding.stateInputLayout.onTextChanged { model?.state = it }
        binding.streetInputLayout.onTextChanged { model?.street = it }
        binding.localityInputLayout.apply {
            // Typing into the locality input is switched off. A tap on clickableContent opens the
            // cities picker instead.
            input.disableContent()
            clickableContent.isVisible = true
            clickableContent.setSingleOnClickListener {
                listener.openCitiesDialog { city ->
                    model?.locality = city.name
                    // Both the city name and its guid are stored, the guid as guidBpm, on
                    // whichever model is bound when the city arrives.
                    model?.guidBpm = city.guid
                    // The locality input has no onTextChanged watcher, so this setText only
                    // updates the view, and the model was set just above.
                    input.setText(city.name)
                    // A picked city clears any locality error left from the last update.
                    inputParentLayout.hideError()
                }
            }
        }
        expandOnTitleClick(binding.titleTextView, { model }, { it.isExpanded = !it.isExpanded }, itemCallback)
    }

    fun bind(item: AdditionalInfoModel.AddressUiModel) = with(binding) {
        // Clearing the reference first keeps the setText calls below from writing this item's text
        // into the model the recycled holder showed before.
        model = null
        phrases.setPhraseOnText(
            if (item.isResidenceAddress) "address_of_residence" else "registration_address",
            titleTextView
        )
        phrases.setPhraseOnHint("state", stateInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("city_district_town", localityInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("street", streetInputLayout.inputParentLayout)
        stateInputLayout.input.setText(item.state)
        localityInputLayout.input.setText(item.locality)
        streetInputLayout.input.setText(item.street)
        // A null addressUpdateError passes null to all three calls, which clears every field's
        // error.
        item.addressUpdateError.let {
            stateInputLayout.setFieldError(it?.state)
            localityInputLayout.setFieldError(it?.locality)
            streetInputLayout.setFieldError(it?.street)
        }
        // Example: with an error and isExpanded false, the card still shows. A title tap sets
        // isExpanded to true and the next tap sets it back to false, but the card stays open
        // through both until the error is null.
        contentLayout.isVisible = item.isExpanded || item.addressUpdateError != null
        // The reference is set last, so the watchers start writing only after the views show this
        // item.
        model = item
    }
}

/**
 * Binds the work card: company, address, profession, wages, experience and the self-employed and
 * pensioner checkboxes, all written back into the model.
 */
class WorkViewHolder(
    private val binding: ItemWorkBinding,
    private val phrases: HashMap<String, String>,
    itemCallback: (position: Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    private var model: AdditionalInfoModel.WorkUiModel? = null

    init {
        with(binding) {
            companyNameInputLayout.onTextChanged { model?.name = it }
            companyAddressInputLayout.onTextChanged { model?.address = it }
            professionInputLayout.onTextChanged { model?.profession = it }
            // An empty wages field counts as no value.
            wagesInputLayout.input.inputType = InputType.TYPE_CLASS_NUMBER
            // Example: clearing the field stores null, and typing 1200 stores the string "1200".
            wagesInputLayout.onTextChanged { model?.wages = it.ifEmpty { null } }
            experienceInputLayout.onTextChanged { model?.experience = it }
            // A checkbox listener also fires when bind sets isChecked. Because model is null at
            // that point, that change is dropped.
            selfEmployedCheckBox.setOnCheckedChangeListener { _, checked -> model?.selfEmployed = checked }
            pensionerCheckBox.setOnCheckedChangeListener { _, checked -> model?.pensioner = checked }
        }
        expandOnTitleClick(binding.titleTextView, { model }, { it.isExpanded = !it.isExpanded }, itemCallback)
    }

    fun bind(item: AdditionalInfoModel.WorkUiModel) = with(binding) {
        model = null
        phrases.setPhraseOnText("work", titleTextView)
        phrases.setPhraseOnHint("company_name", companyNameInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("company_address", companyAddressInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("profession_position", professionInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("monthly_salary_pension", wagesInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("experience", experienceInputLayout.inputParentLayout)
        phrases.setPhraseOnText("sp_self_employed", selfEmployedCheckBox)
        companyNameInputLayout.input.setText(item.name)
        companyAddressInputLayout.input.setText(item.address)
        professionInputLayout.input.setText(item.profession)
        wagesInputLayout.input.setText(item.wages)
        experienceInputLayout.input.setText(item.experience)
        selfEmployedCheckBox.isChecked = item.selfEmployed
        pensionerCheckBox.isChecked = item.pensioner
        item.workUpdateError.let {
            companyNameInputLayout.setFieldError(it?.name)
            companyAddressInputLayout.setFieldError(it?.address)
            professionInputLayout.setFieldError(it?.profession)
            wagesInputLayout.setFieldError(it?.wages)
            experienceInputLayout.setFieldError(it?.experience)
        }
        // This follows the same open rule as the address card: a workUpdateError keeps the content
        // visible whatever isExpanded says.
        contentLayout.isVisible = item.isExpanded || item.workUpdateError != null
        // The reference is set after every input and checkbox is filled, so none of the
        // programmatic changes above reach the model.
        model = item
    }
}

/**
 * Binds the payment account card. The bank comes from the banks picker that listener opens, and
 * the account number and BVN are typed in.
 */
class PayAccountViewHolder(
    private val binding: ItemPayAccountBinding,
    private val phrases: HashMap<String, String>,
    itemCallback: (position: Int) -> Unit,
    listener: AdditionalAdapterListener
) : RecyclerView.ViewHolder(binding.root) {

    private var model: AdditionalInfoModel.PayAccountUIModel? = null

    init {
        with(binding) {
            // TYPE_CLASS_NUMBER gives a numeric keyboard, but the value is still stored as the
            // typed string.
            accountNumberInputLayout.input.inputType = InputType.TYPE_CLASS_NUMBER
            accountNumberInputLayout.onTextChanged { model?.accountNumber = it }
            bvnInputLayout.input.inputType = InputType.TYPE_CLASS_NUMBER
            bvnInputLayout.onTextChanged { model?.bvn = it }
            bankNameInputLayout.apply {
                // The bank name input cannot be typed into and has no text watcher. Only the
                // picker callback changes bank and bankName.
                input.disableContent()
                clickableContent.isVisible = true
                clickableContent.setSingleOnClickListener {
                    listener.openBanksDialog { bank ->
                        model?.bank = bank.id
                        model?.bankName = bank.name
                        input.setText(bank.name)
                        // A picked bank clears any bank name error left from the last update.
                        inputParentLayout.hideError()
                    }
                }
            }
        }
        expandOnTitleClick(binding.titleTextView, { model }, { it.isExpanded = !it.isExpanded }, itemCallback)
    }

    fun bind(item: AdditionalInfoModel.PayAccountUIModel) = with(binding) {
        model = null
        phrases.setPhraseOnText("bank_account", titleTextView)
        phrases.setPhraseOnHint("bank_name", bankNameInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("bank_details", accountNumberInputLayout.inputParentLayout)
        phrases.setPhraseOnHint("bank_verification_number", bvnInputLayout.inputParentLayout)
        bankNameInputLayout.input.setText(item.bankName)
        accountNumberInputLayout.input.setText(item.accountNumber)
        bvnInputLayout.input.setText(item.bvn)
        // A null payAccountUpdateError clears the errors on the bank name and account number
        // fields.
        item.payAccountUpdateError.let {
            bankNameInputLayout.setFieldError(it?.bankName)
            accountNumberInputLayout.setFieldError(it?.accountNumber)
        }
        // A payAccountUpdateError keeps the card open whatever isExpanded says, as in the other
        // two cards.
        contentLayout.isVisible = item.isExpanded || item.payAccountUpdateError != null
        model = item
    }
}
