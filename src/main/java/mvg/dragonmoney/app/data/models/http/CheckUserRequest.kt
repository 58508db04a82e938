/*
 * Serializable request sending authType under JSON key auth_type, with optional phone and email
 * defaulting to null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckUserRequest(
    @SerialName("auth_type") val authType: AuthType,
    val phone: String? = null,
    val email: String? = null
)
