package mvg.dragonmoney.app.presentation.viewModels

import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.ChangePasswordRequestModel

internal suspend fun ChangePasswordViewModel.changePasswordRequest(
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
