/*
 * Serializable error body whose detail string list stays null when JSON omits it.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class CheckUserError(
    var detail: List<String>? = null
)
