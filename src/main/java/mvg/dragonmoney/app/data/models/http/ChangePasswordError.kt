/*
 * Decodes a password-change error body; every field defaults to null, so keys absent from the JSON
 * decode without failing.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordError(
    @SerialName("password1")
    val currentPassword: List<String>? = null,
    @SerialName("password2")
    val newPassword: List<String>? = null,
    var detail: String? = null
)
