/*
 * Serializable payload of a contact string, an AuthType and a token flag; all default to null, and
 * two use snake_case JSON keys.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhoneActivationModel(
    @SerialName("email_or_phone")
    var emailOrPhone: String? = null,
    var type: AuthType? = null,
    @SerialName("use_token")
    var useToken: Boolean? = null
)
