/*
 * Serializable error whose code field holds a mutable list of strings, or null when absent.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class PhoneVerifyError(
    var code: MutableList<String>? = null
)
