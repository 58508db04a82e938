package mvg.dragonmoney.app.presentation.ui.notification.mapper

import mvg.dragonmoney.app.presentation.ui.notification.model.ReadAllRequestDTO
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadAllRequestModel

// Despite its name, maps the request model to the DTO that is sent.
class ReadAllRequestDTOtoModelMapper {
    fun map(item: ReadAllRequestModel) = ReadAllRequestDTO(item.lastNotificationId)
}
