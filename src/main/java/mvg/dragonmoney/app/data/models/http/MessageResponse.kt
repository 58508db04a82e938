/*
 * Body with a single optional message string, which is null when the key is absent.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(
    val message: String? = null
)
