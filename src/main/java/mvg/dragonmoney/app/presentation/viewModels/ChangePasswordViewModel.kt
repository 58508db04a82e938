package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import mvg.dragonmoney.app.data.models.http.ChangePasswordError
import mvg.dragonmoney.app.data.models.http.ChangePasswordResponse
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel

class ChangePasswordViewModel(internal val repository: IAuthRepository) : BaseViewModel() {

    val changePasswordLiveData = MutableLiveData<ChangePasswordResponse>()
    val changePasswordErrorLiveData = MutableLiveData<ChangePasswordError>()

    fun changePassword(currentPassword: String, newPassword: String) {
        execute(viewModelScope, action = {
            changePasswordRequest(currentPassword, newPassword)
        })
    }
}
