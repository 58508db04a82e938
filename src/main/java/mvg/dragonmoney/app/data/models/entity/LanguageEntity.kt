/*
 * Room row of language_entity keyed by tag. toModel maps it back into the HTTP
 * LanguageResponseModel with the same name, tag and enabled flag.
 */
package mvg.dragonmoney.app.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel

@Entity(tableName = "language_entity")
data class LanguageEntity(
    @PrimaryKey val tag: String,
    val name: String,
    @ColumnInfo(name = "is_enabled") val isEnabled: Boolean
) {
    fun toModel() = LanguageResponseModel(name = name, tag = tag, isEnabled = isEnabled)
}
