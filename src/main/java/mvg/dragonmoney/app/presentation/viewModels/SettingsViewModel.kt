package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.data.models.http.LogOutRequestModel
import mvg.dragonmoney.app.data.repository.userRepository.IUserRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils

class SettingsViewModel(private val repository: IUserRepository) : BaseViewModel() {

    val selectedLanguageLiveData = MutableLiveData<LanguageResponseModel>()

    fun getUser() {
        repository.getUserData()
    }

    fun getSelectedLanguage() {
        viewModelScope.launch {
            DataStoreUtils.getSelectedLanguage()?.let { selectedLanguageLiveData.value = it }
        }
    }

    fun setAppThemMode(mode: Int) {
        viewModelScope.launch {
            DataStoreUtils.setSelectedAppTheme(mode)
        }
    }

    fun logOut() {
        viewModelScope.execute({
            when (val result = repository.logOut(LogOutRequestModel(DataStoreUtils.getPushToken()))) {
                is BaseResponse.Success -> App.instance.invalidate()
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> handleFieldError(result)
            }
        })
    }
}
