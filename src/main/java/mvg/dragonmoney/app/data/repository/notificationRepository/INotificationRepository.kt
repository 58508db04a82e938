/*
 * Declares the notification calls: fetch the list, change one item's read state, mark all as read,
 * and delete all or a single item. changeReadState takes an Int id, while delete and deleteAll
 * take Strings.
 */
package mvg.dragonmoney.app.data.repository.notificationRepository

import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationModel
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadAllRequestModel
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateRequestModel

interface INotificationRepository {
    suspend fun getNotifications(): BaseResponse<List<NotificationModel>, Unit>
    suspend fun changeReadState(id: Int, model: ReadStateRequestModel): BaseResponse<Unit, Unit>
    suspend fun readAll(model: ReadAllRequestModel): BaseResponse<Unit, Unit>
    suspend fun deleteAll(lastId: String): BaseResponse<Unit, Unit>
    suspend fun delete(id: String): BaseResponse<Unit, Unit>
}
