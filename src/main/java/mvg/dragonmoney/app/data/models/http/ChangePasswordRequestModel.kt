/*
 * Carries the current and new password as a serializable request body; both are required, non-null
 * strings.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequestModel(
    @SerialName("password1")
    val currentPassword: String,
    @SerialName("password2")
    val newPassword: String
)
