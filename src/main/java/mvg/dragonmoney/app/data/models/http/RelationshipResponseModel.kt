/*
 * Relationship option from the server. toEntity copies guid and name into a RelationshipEntity,
 * and that entity's toModel completes the path to the app model.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable
import mvg.dragonmoney.app.data.models.entity.RelationshipEntity

@Serializable
data class RelationshipResponseModel(
    val guid: String,
    val name: String
) {
    fun toEntity() = RelationshipEntity(guid, name)
}
