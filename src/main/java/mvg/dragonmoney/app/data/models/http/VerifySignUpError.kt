/*
 * Models a sign-up verification error body; each field defaults to null, so missing JSON keys
 * decode as null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifySignUpError(
    val code: List<String>? = null,
    var detail: String? = null,
    @SerialName("detail_message") var detailMessage: String? = null,
    @SerialName("non_field_errors") val nonFieldErrors: List<String>? = null,
)
