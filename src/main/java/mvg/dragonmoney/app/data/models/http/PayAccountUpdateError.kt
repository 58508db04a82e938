/*
 * Per-field error lists decoded from a pay account update response; a field missing from the JSON
 * stays null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class PayAccountUpdateError(
    val bankName: List<String>? = null,
    val accountNumber: List<String>? = null,
)
