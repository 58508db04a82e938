/*
 * Request body that registers a push token together with a platform string; both fields are
 * required.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class CreateFCMRequestModel(
    val token: String,
    val platform: String
)
