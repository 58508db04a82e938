/*
 * One processing stage with a required Int id and name. getProcessStages returns a list of these.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class ProcessingStagesResponse(
    val id: Int,
    val name: String
)
