/*
 * Holds a mutable, nullable read flag that kotlinx serialization maps to the JSON key
 * mark_as_read.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReadStateDTO(
    @SerialName("mark_as_read")
    var markAsRead: Boolean?
)
