/*
 * Request body for setting a new password, converted to and from JSON by kotlinx.serialization.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EnterNewPasswordRequestModel(
    @SerialName("password1")
    val newPassword: String,
    @SerialName("password2")
    val confirmPassword: String,
    @SerialName("type")
    val authType: AuthType,
    val code: String,
    @SerialName("email_or_phone")
    val emailOrPhone: String
)
