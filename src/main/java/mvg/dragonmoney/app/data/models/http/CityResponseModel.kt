/*
 * City decoded from the server with a required guid and name. toEntity copies both into a
 * CityEntity for caching.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable
import mvg.dragonmoney.app.data.models.entity.CityEntity

@Serializable
data class CityResponseModel(
    val guid: String,
    val name: String
) {
    fun toEntity() = CityEntity(guid, name)
}
