/*
 * Decodes a bank record from JSON, mapping the snake_case keys, and converts it into a BankEntity.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import mvg.dragonmoney.app.data.models.entity.BankEntity

@Serializable
data class BankModel(
    val id: Long,
    @SerialName("bpm_guid")
    val bpmGuid: String,
    val name: String? = null,
    @SerialName("bank_code")
    val bankCode: String? = null,
    val description: String? = null
) {
    /**
     * A missing name, bank code or description is passed on as an empty string, so the entity gets
     * no nulls.
     */
    fun toEntity() = BankEntity(
        id,
        bpmGuid,
        name ?: "",
        bankCode ?: "",
        description ?: ""
    )
}
