/*
 * Body of a log-out request, whose notification token is optional and defaults to null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogOutRequestModel(
    @SerialName("notification_token") val notificationToken: String? = null
)
