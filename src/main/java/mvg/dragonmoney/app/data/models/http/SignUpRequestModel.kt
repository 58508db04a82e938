/*
 * Carries the sign-up form to JSON, writing each property under the key named in its SerialName
 * annotation.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both password fields are sent exactly as given; nothing here checks that they match.
 */
@Serializable
data class SignUpRequestModel(
    @SerialName("email_or_phone")
    val emailOrPhone: String,

    @SerialName("password1")
    val password: String,

    @SerialName("password2")
    val confirmPassword: String,

    @SerialName("type")
    val authType: AuthType,

    @SerialName("register_source_key")
    val registerSourceKey: String
)
