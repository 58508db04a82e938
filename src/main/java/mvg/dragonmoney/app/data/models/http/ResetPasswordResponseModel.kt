/*
 * Serializable reset-password payload carrying a contact, an optional code and an authentication
 * type.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent "email_or_phone" or "code" keys decode as null, but a missing "type" key fails decoding.
 */
@Serializable
data class ResetPasswordResponseModel(

    @SerialName("email_or_phone")
    val emailOrPhone: String? = null,

    val code: String? = null,

    @SerialName("type")
    val authType: AuthType

)
