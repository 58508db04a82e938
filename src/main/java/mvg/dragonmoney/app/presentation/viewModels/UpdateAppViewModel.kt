package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.repository.appCommonRepository.IAppCommonRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel

class UpdateAppViewModel(private val commonRepository: IAppCommonRepository) : BaseViewModel() {

    val updateAppLiveData = LiveEvent<String>()

    /**
     * Posts the download URL under the same test as MainViewModel.getUpdate.
     */
    fun getUpdate() {
        viewModelScope.execute({
            val result = commonRepository.updateApp()
            if (result is BaseResponse.Success) {
                // 1 is the version code of the installed build
                if (1 < result.data.updateVersion!! && result.data.allowUpdate == true) {
                    result.data.updateUrl?.let { updateAppLiveData.value = it }
                }
            }
        })
    }

    fun getPhrases() {
        getPhrases(listOf("update_available", "new_update_being_download", "install"))
    }
}
