/*
 * Decodes a JSON "stage_id" key into id, leaving it null when absent.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateStage(
    @SerialName("stage_id")
    val id: Int? = null
)
