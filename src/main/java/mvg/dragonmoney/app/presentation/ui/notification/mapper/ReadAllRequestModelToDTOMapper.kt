/*
 * Wraps the last notification id of a read-all request in its DTO for sending.
 */
package mvg.dragonmoney.app.presentation.ui.notification.mapper

import mvg.dragonmoney.app.presentation.ui.notification.model.ReadAllRequestDTO
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadAllRequestModel

class ReadAllRequestModelToDTOMapper {
    fun map(item: ReadAllRequestModel) = ReadAllRequestDTO(item.lastNotificationId)
}
