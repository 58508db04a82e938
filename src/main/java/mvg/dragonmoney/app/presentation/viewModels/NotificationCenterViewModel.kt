package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.repository.notificationRepository.INotificationRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationModel
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadAllRequestModel
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateRequestModel

class NotificationCenterViewModel(
    private val repository: INotificationRepository
) : BaseViewModel() {

    val notificationsLiveData = MutableLiveData<List<NotificationModel>>()
    val deleteAllNotifyLiveData = LiveEvent<Unit>()

    fun getCenterNotificationPhrases() {
        getPhrases(listOf("notification"))
    }

    fun getNotification() {
        viewModelScope.execute({
            when (val result = repository.getNotifications()) {
                is BaseResponse.Success -> notificationsLiveData.value = result.data
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> handleFieldError(result)
            }
        })
    }

    fun readNotification(id: Int, status: Boolean) {
        reloadAfter { repository.changeReadState(id, ReadStateRequestModel(status)) }
    }

    fun deleteNotification(id: String) {
        reloadAfter { repository.delete(id) }
    }

    fun markReadAllNotifications(lastId: String) {
        reloadAfter { repository.readAll(ReadAllRequestModel(lastId)) }
    }

    fun deleteAllNotifications(lastId: String) {
        viewModelScope.execute({
            when (val result = repository.deleteAll(lastId)) {
                is BaseResponse.Success -> deleteAllNotifyLiveData.value = Unit
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> handleFieldError(result)
            }
        })
    }

    /**
     * The list is loaded again after every change, also after a failed one: a swiped row stays
     * blank until a new list arrives.
     */
    private fun reloadAfter(request: suspend () -> BaseResponse<Unit, Unit>) {
        viewModelScope.execute({
            when (val result = request()) {
                is BaseResponse.Success -> {}
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> handleFieldError(result)
            }
            getNotification()
        })
    }
}
