/*
 * Decodes sign-up error replies; every field defaults to null, so keys missing from a reply decode
 * as null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignUpError(
    @SerialName("email_or_phone") val emailOrPhone: List<String>?=null,
    @SerialName("password1") val password: List<String>?=null,
    @SerialName("password2") val confirmPassword: List<String>?=null,
    var detail: List<String>?=null,
    @SerialName("detail_message")var detailMessage: String?=null,
    @SerialName("non_field_errors") val nonFieldErrors: List<String>?=null,
)
