package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.repository.notificationRepository.INotificationRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateRequestModel

class NotificationDetailsViewModel(
    private val repository: INotificationRepository
) : BaseViewModel() {

    val readLiveData = LiveEvent<Unit>()

    fun getDetailsPhrases() {
        getPhrases(listOf("notification"))
    }

    fun markAsRead(id: Int) {
        viewModelScope.execute({
            when (val result = repository.changeReadState(id, ReadStateRequestModel(true))) {
                is BaseResponse.Success -> readLiveData.value = Unit
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> handleFieldError(result)
            }
        })
    }
}
