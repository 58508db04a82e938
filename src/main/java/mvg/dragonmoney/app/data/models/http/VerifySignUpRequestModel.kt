/*
 * Models a sign-up verification request with snake_case JSON keys; only authType lacks a default,
 * so callers must supply it.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifySignUpRequestModel(
    @SerialName("email_or_phone") val emailOrPhone: String? = null,
    val code: String? = null,
    @SerialName("type") val authType: AuthType
)
