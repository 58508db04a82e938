/*
 * Room row of city_entity keyed by guid; toModel copies both fields into CityModel.
 */
package mvg.dragonmoney.app.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import mvg.dragonmoney.app.models.CityModel

@Entity(tableName = "city_entity")
data class CityEntity(
    @PrimaryKey val guid: String,
    val name: String
) {
    fun toModel() = CityModel(guid, name)
}
