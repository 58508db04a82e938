/*
 * Holds a customer level decoded with kotlinx.serialization; the JSON key bpm_guid maps to
 * bpmGuid.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerLevel(
    val id: Long,
    @SerialName("bpm_guid")
    val bpmGuid: String,
    val name: String,
)
