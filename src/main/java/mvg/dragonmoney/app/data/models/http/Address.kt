/*
 * Serializable address in which every field defaults to null, so a JSON body missing any key still
 * decodes. guidBpm is read from the guid_bpm key.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val id: Long? = null,
    val state: String? = null,
    val locality: String? = null,
    val street: String? = null,
    @SerialName("guid_bpm") val guidBpm: String? = null
)
