/*
 * Serializable request body whose three fields go out under the JSON keys email_or_phone, code and
 * type; none has a default.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyResetPasswordRequestModel(
    @SerialName("email_or_phone")
    val emailOrPhone: String,
    val code: String,
    @SerialName("type")
    val authType: AuthType
)
