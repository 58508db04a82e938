/*
 * Holds error lists for a new-password request, decoded by kotlinx.serialization; each property
 * defaults to null, so JSON that omits any key still decodes.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EnterNewPasswordError(
    @SerialName("password1")
    val newPassword: List<String>? = null,
    @SerialName("password2")
    val confirmPassword: List<String>? = null,
    var detail: List<String>? = null,
    @SerialName("detail_message")
    var detailMessage: String? = null,
    @SerialName("non_field_errors")
    val nonFieldErrors: List<String>? = null
)
