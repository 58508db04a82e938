/*
 * Holds a sign-in error body decoded by kotlinx.serialization: message lists for each input field,
 * plus general messages.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let absent JSON keys decode without error.
 */
@Serializable
data class SignInError(
    @SerialName("email_or_phone")
    var emailOrPhone: List<String>? = null,

    var password: List<String>? = null,

    var detail: List<String>? = null,
    @SerialName("detail_message")
    var detailMessage: String? = null,

    @SerialName("non_field_errors")
    val nonFieldErrors: List<String>? = null
)
