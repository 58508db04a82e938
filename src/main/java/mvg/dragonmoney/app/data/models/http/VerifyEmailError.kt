/*
 * Decodes a JSON "code" list of strings, leaving it null when absent.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailError(
    var code: List<String>? = null,
)
