/*
 * Sends the current and new passwords to the repository inside execute on viewModelScope and
 * splits the BaseResponse three ways: data to changePasswordLiveData, general errors to
 * handleError, and field errors to changePasswordErrorLiveData when handleFieldError allows.
 */
package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.ChangePasswordError
import mvg.dragonmoney.app.data.models.http.ChangePasswordRequestModel
import mvg.dragonmoney.app.data.models.http.ChangePasswordResponse
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel

class ChangePasswordViewModel(internal val repository: IAuthRepository) : BaseViewModel() {

    /**
     * Plain MutableLiveData, not LiveEvent, so the last result or error is delivered again to a
     * screen that starts observing later.
     */
    val changePasswordLiveData = MutableLiveData<ChangePasswordResponse>()
    val changePasswordErrorLiveData = MutableLiveData<ChangePasswordError>()

    fun changePassword(currentPassword: String, newPassword: String) {
        execute(viewModelScope, action = {
            changePasswordRequest(currentPassword, newPassword)
        })
    }

    /**
     * Kept apart from changePassword so the request runs as execute's suspend action.
     */
    private suspend fun changePasswordRequest(
        currentPassword: String,
        newPassword: String
    ) {
        val requestModel = ChangePasswordRequestModel(
            currentPassword,
            newPassword
        )

        val response = repository.changePassword(requestModel)

        when (response) {
            is BaseResponse.Success -> {
                // Success publishes the response data unchanged.
                changePasswordLiveData.value = response.data
            }
            is BaseResponse.Error -> {
                // General errors are left to BaseViewModel.handleError, and no event of this class
                // is posted.
                handleError(response)
            }
            is BaseResponse.ErrorData -> {
                // Field errors reach the screen only when handleFieldError returns true.
                if (handleFieldError(response)) {
                    changePasswordErrorLiveData.value = response.errorFields
                }
            }
        }
    }
}
