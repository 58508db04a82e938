/*
 * Non-null mark_as_read flag for JSON; unlike ReadStateDTO, it cannot hold null.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReadStateRequestDTO(
    @SerialName("mark_as_read")
    var markAsRead: Boolean
)
