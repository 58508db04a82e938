/*
 * Maps a list of notification DTOs to UI models one at a time with the item mapper, keeping their
 * order.
 */
package mvg.dragonmoney.app.presentation.ui.notification.mapper

import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationDTO
import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationModel

class NotificationDTOListMapper(private val itemMapper: NotificationDTOToModelMapper) {
    fun map(items: List<NotificationDTO>): List<NotificationModel> = items.map(itemMapper::map)
}
