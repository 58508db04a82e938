package mvg.dragonmoney.app.presentation.viewModels

import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.ContactModel
import mvg.dragonmoney.app.models.ContactsUiModel

internal suspend fun ContactsViewModel.updateContactsInServerRequest(
    newContacts: List<ContactsUiModel>
) {
    val contactsListToSend = newContacts.map {

        // This runs before the fields are read, so the model is built from the contact after this
        // call.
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
            if (handleFieldError(response)) {
                updateUserContactsErrorLiveData.value = response.errorFields
            }
        }
        is BaseResponse.Success -> {
            // Success carries no data, only a completion signal.
            updateUserContactsLiveData.value = Unit
        }
    }
}
