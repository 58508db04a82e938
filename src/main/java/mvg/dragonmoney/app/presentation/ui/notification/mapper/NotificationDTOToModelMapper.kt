/*
 * Copies the five fields of a notification DTO into a NotificationModel unchanged, so created
 * keeps the DTO's format.
 */
package mvg.dragonmoney.app.presentation.ui.notification.mapper

import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationDTO
import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationModel

class NotificationDTOToModelMapper {
    fun map(item: NotificationDTO) = NotificationModel(
        id = item.id,
        markAsRead = item.markAsRead,
        title = item.title,
        description = item.description,
        created = item.created
    )
}
