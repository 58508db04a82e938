/*
 * Room row for one relationship option, keyed by guid. toModel turns a cached row into the
 * app-level RelationshipModel with the same two fields.
 */
package mvg.dragonmoney.app.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import mvg.dragonmoney.app.models.RelationshipModel

@Entity(tableName = "relationship_entity")
data class RelationshipEntity(
    @PrimaryKey val guid: String,
    val name: String
) {
    fun toModel() = RelationshipModel(guid, name)
}
