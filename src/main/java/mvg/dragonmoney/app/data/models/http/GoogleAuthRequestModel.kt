/*
 * Serializable wrapper that sends one access token under the "access_token" key.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GoogleAuthRequestModel(
    @SerialName("access_token") val accessToken: String
)
