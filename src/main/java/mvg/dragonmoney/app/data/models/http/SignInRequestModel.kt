/*
 * Serializable sign-in request body; the JSON keys email_or_phone and type replace the property
 * names.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignInRequestModel(
    @SerialName("email_or_phone")
    val emailOrPhone: String,
    val password: String,

    @SerialName("type")
    val authType: AuthType
)
