/*
 * Room table row pairing a unique string key with a nullable string value.
 */
package mvg.dragonmoney.app.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "phrase_entity")
data class PhraseAndSettingEntity(
    @PrimaryKey val key: String,
    val value: String?
)
