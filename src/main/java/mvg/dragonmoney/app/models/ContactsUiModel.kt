/*
 * Holds the editable state of one contact entry and mirrors it into a bound contact layout. Data
 * comes either from a server contact model or from a phone contact book entry. Both paths store
 * the fields and then call updateUI, which clears errors, fills inputs and toggles the filled
 * indicator. Server validation errors go to each field's input through showError.
 */
package mvg.dragonmoney.app.models

import androidx.core.view.isVisible
import mvg.dragonmoney.app.data.models.http.ContactModel
import mvg.dragonmoney.app.data.models.http.ContactsError
import mvg.dragonmoney.app.databinding.LayoutContactFromMyContactsFragmentBinding
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.showError

class ContactsUiModel(var number: Long, val layout: LayoutContactFromMyContactsFragmentBinding) {
    var id: Long? = null
    var isExpanded = false
    var fullName: String? = null
    var relationshipModel: RelationshipModel? = null
    var phone: String? = null

    fun initByModel(contactModel: ContactModel) {
        id = contactModel.id
        fullName = contactModel.fullName
        relationshipModel = RelationshipModel(
            contactModel.relationshipGuid,
            contactModel.relationship
        )
        phone = contactModel.phone
        // Throws NullPointerException when the model has no number; otherwise it replaces the
        // number given to the constructor.
        number = contactModel.number!!

        updateUI()
    }

    /**
     * Leaves id and relationshipModel unchanged, so a relationship chosen earlier is kept.
     */
    fun initByContactBookModel(contactBookModel: ContactBookModel) {
        fullName = contactBookModel.fullName
        phone = contactBookModel.phone

        updateUI()
    }

    fun isAllPropertyFilled(): Boolean {
        // Blank strings count as missing, so a phone of "  " makes this false.
        return !phone.isNullOrBlank() && relationshipModel != null && !fullName.isNullOrBlank()
    }

    // Returns null when there is no phone error
    fun showError(error: ContactsError): Unit? = layout.run {
        // Shows only the first message of each field's list. A field whose list is null keeps
        // whatever error it already shows.
        error.fullName?.run {
            fullNameInputLayout.inputParentLayout.showError(first())
        }
        error.relationship?.run {
            relationshipInputLayout.inputParentLayout.showError(first())
        }
        error.phone?.run {
            phoneInputLayout.inputParentLayout.showError(first())
        }
    }

    fun setRelationship(relationshipModel: RelationshipModel) {
        this.relationshipModel = relationshipModel
        // Writes only the relationship input; errors and the filled indicator stay as they are
        // until updateUI runs.
        layout.relationshipInputLayout.input.setText(relationshipModel.name)
    }

    private fun hideErrors() {
        layout.fullNameInputLayout.inputParentLayout.hideError()
        layout.relationshipInputLayout.inputParentLayout.hideError()
        layout.phoneInputLayout.inputParentLayout.hideError()
    }

    /**
     * Puts all set fields into the inputs and shows the filled status when everything is set
     */
    private fun updateUI() {
        layout.run {
            hideErrors()
            // Null fields are skipped, so those inputs keep any text already in them.
            fullName?.let { fullNameInputLayout.input.setText(it) }
            phone?.let { phoneInputLayout.input.setText(it) }
            relationshipModel?.let { relationshipInputLayout.input.setText(it.name) }

            contactSuccessFilled.isVisible = isAllPropertyFilled()
        }
    }
}
