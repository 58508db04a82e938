/*
 * Decodes a password-change success body; decoding fails if the detail key is absent.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordResponse(
    var detail: String
)
