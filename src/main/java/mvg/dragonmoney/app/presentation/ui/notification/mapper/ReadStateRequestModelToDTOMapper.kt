/*
 * Copies a notification's requested read state into its request DTO unchanged.
 */
package mvg.dragonmoney.app.presentation.ui.notification.mapper

import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateRequestDTO
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateRequestModel

class ReadStateRequestModelToDTOMapper {
    fun map(item: ReadStateRequestModel) = ReadStateRequestDTO(item.markAsRead)
}
