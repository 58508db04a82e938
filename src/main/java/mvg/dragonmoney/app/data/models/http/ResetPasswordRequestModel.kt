/*
 * Password reset request body: the contact goes under "email_or_phone" and the AuthType under
 * "type".
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequestModel(
    @SerialName("email_or_phone")
    val emailOrPhone: String,
    @SerialName("type")
    val authType: AuthType
)
