/*
 * Request body holding one access token, serialized under the JSON key access_token.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FacebookAuthRequestModel(
    @SerialName("access_token")
    val accessToken: String
)
