/*
 * Decodes a JSON error body for an email change; a missing email key leaves the list null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class ChangeEmailError(
    var email: List<String>? = null
)
