/*
 * Request body: auth type serialized under JSON key "type", plus integer code.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailRequestModel (
    @SerialName("type") val authType: AuthType,
    val code: Int
)
