/*
 * Success body of enterNewPassword: a required token and an optional user.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class PasswordResetModel(
    val token: String,
    val user: UserModel? = null
)
