/*
 * Sends the user's edited contacts to the server, reads the phone's contact book off the main
 * thread, and passes a contact picked from the book on to the other screen. Before sending, each
 * phone is completed with the user's country code. That code comes from the cached user delivered
 * through userFlow, so the user data is requested in init.
 */
package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.PhoneContactsProvider
import mvg.dragonmoney.app.data.models.http.ContactModel
import mvg.dragonmoney.app.data.models.http.ContactsError
import mvg.dragonmoney.app.models.ContactBookModel
import mvg.dragonmoney.app.models.ContactsUiModel
import mvg.dragonmoney.app.presentation.root.BaseViewModel

/**
 * Shared by MyContactsFragment and ContactsBookFragment through the activity, so every result is a
 * one-shot event.
 */
class ContactsViewModel : BaseViewModel() {

    val updateUserContactsLiveData = LiveEvent<Unit>()
    val updateUserContactsErrorLiveData = LiveEvent<List<ContactsError>>()
    val listContactsLiveData = LiveEvent<List<ContactBookModel>>()
    val contactFromBookLiveData = LiveEvent<ContactBookModel>()

    init {
        // userFlow gets the cached user, whose country code checkNeedAddCountryCode reads.
        userRepository.getUserData()
    }

    fun getUserContacts() = userRepository.getUserContacts()

    fun updateContactsInServer(newContacts: List<ContactsUiModel>) {
        viewModelScope.execute({ updateContactsInServerRequest(newContacts) })
    }

    /**
     * A phone typed without its country code gets the user's own code in front.
     */
    fun checkNeedAddCountryCode(contact: ContactsUiModel) {
        // The phone stays as typed until a user has arrived in userFlow, and also when that user
        // has no country code.
        val countryCode = userFlow.value?.phoneCountryCode ?: return
        // Null and blank phones are skipped. Example: with code "+7", the phone "9001234567"
        // becomes "+79001234567", while any phone that starts with "+" is never changed.
        contact.phone?.takeIf { it.isNotBlank() }?.let { phone ->
            if (!phone.startsWith("+") && !phone.startsWith(countryCode)) {
                // The contact is changed in place, so the caller's list also shows the completed
                // phone.
                contact.phone = countryCode + phone
            }
        }
    }

    fun getListContactsFromBook() {
        viewModelScope.execute({
            // The contact book is read on the IO dispatcher. The result is set back on the main
            // thread, where execute runs its action.
            listContactsLiveData.value = withContext(Dispatchers.IO) {
                PhoneContactsProvider.getContactList()
            }
        })
    }

    fun contactFromBookSelected(contactBookModel: ContactBookModel) {
        contactFromBookLiveData.value = contactBookModel
    }

    private suspend fun updateContactsInServerRequest(
        newContacts: List<ContactsUiModel>
    ) {
        val contactsListToSend = newContacts.map {

            // Each contact is completed before it is copied into the request model.
            checkNeedAddCountryCode(it)

            ContactModel(
                it.id,
                it.number,
                it.fullName,
                it.relationshipModel?.name,
                it.relationshipModel?.guid,
                it.phone
            )
        }

        val response = userRepository.updateUserContacts(contactsListToSend)

        when (response) {
            is BaseResponse.Error -> {
                handleError(response)
            }
            is BaseResponse.ErrorData -> {
                // Field errors are posted only when the 400 body decoded to a non-null list.
                // Otherwise nothing is shown, but loading is still cleared.
                if (handleFieldError(response)) {
                    updateUserContactsErrorLiveData.value = response.errorFields
                }
            }
            is BaseResponse.Success -> {
                updateUserContactsLiveData.value = Unit
            }
        }
    }
}
