/*
 * Turns the server's read state into the UI model, carrying only markAsRead.
 */
package mvg.dragonmoney.app.presentation.ui.notification.mapper

import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateDTO
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateModel

class ReadNotificationMapper {
    fun map(item: ReadStateDTO) = ReadStateModel(item.markAsRead)
}
