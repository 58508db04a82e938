/*
 * Serializable notification record for JSON; the read flag uses the snake_case key mark_as_read.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When mark_as_read is absent from input, markAsRead decodes as false.
 */
@Serializable
data class NotificationDTO(
    val id : Int,
    val owner: Int?,
    @SerialName("mark_as_read")
    val markAsRead : Boolean = false,
    val title: String,
    val description: String,
    val created: String,
)
