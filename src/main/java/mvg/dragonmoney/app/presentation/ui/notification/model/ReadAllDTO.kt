/*
 * Serializable body sending the last notification id under last_notification_id.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id is nullable and decodes as null when the key is absent.
 */
@Serializable
data class ReadAllDTO(
    @SerialName("last_notification_id")
    val lastNotificationId : String? = null
)
