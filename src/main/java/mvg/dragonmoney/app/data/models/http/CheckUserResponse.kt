/*
 * Serializable reply with one required exists flag, so decoding fails when it is missing.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class CheckUserResponse(
    val exists: Boolean
)
