/*
 * Request body holding the single email value, encoded and decoded by kotlinx.serialization.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class ChangeEmailRequestModel(
    val email: String
)
