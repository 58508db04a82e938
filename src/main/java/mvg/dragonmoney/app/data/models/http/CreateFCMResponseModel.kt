/*
 * Response to push token registration. Token and platform default to null when absent.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class CreateFCMResponseModel(
    val token: String? = null,
    val platform: String? = null
)
