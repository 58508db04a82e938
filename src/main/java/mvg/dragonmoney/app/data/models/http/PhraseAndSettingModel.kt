/*
 * Serializable key/value pair with an optional value that converts into the storage entity.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity

@Serializable
data class PhraseAndSettingModel(
    val key: String,
    val value: String? = null
) {
    /**
     * The arguments are positional, so they must follow the entity constructor's parameter order.
     */
    fun toEntity(): PhraseAndSettingEntity {
        return PhraseAndSettingEntity(
            key,
            value
        )
    }
}
