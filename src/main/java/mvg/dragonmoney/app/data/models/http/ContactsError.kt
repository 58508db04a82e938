/*
 * Per-field error message lists for a contact. Each list stays null when the body has no key for
 * that field.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactsError(
    @SerialName("full_name") val fullName: List<String>? = null,
    val relationship: List<String>? = null,
    val phone: List<String>? = null
)
