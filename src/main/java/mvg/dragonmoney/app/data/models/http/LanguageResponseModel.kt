/*
 * Parses a language entry from an HTTP response and converts it to a LanguageEntity.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import mvg.dragonmoney.app.data.models.entity.LanguageEntity

@Serializable
data class LanguageResponseModel(
    val name: String,
    val tag: String,
    @SerialName("is_enabled") val isEnabled: Boolean = false
) {
    /**
     * Copies all fields unchanged; isEnabled is false when "is_enabled" was absent.
     */
    fun toEntity(): LanguageEntity {
        return LanguageEntity(
            tag = tag,
            name = name,
            isEnabled = isEnabled
        )
    }
}
