/*
 * Contact person sent to and read from the server. Every field is optional, and full_name and
 * relationship_guid are mapped from snake-case keys. The relationship appears twice, once as a
 * relationship text field and once as relationship_guid.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactModel(
    val id: Long? = null,
    val number: Long? = null,
    @SerialName("full_name") val fullName: String? = null,
    val relationship: String? = null,
    @SerialName("relationship_guid") val relationshipGuid: String? = null,
    val phone: String? = null
)
