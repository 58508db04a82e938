/*
 * Room row of bank_entity, keyed by a numeric id stored in the column named guid. toModel keeps
 * only the id and the name for BankModel.
 */
package mvg.dragonmoney.app.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import mvg.dragonmoney.app.models.BankModel

@Entity(tableName = "bank_entity")
data class BankEntity(
    @PrimaryKey @ColumnInfo(name = "guid") val id: Long,
    @ColumnInfo(name = "bpm_guid") val bpmGuid: String,
    val name: String,
    @ColumnInfo(name = "bank_code") val bankCode: String,
    val description: String
) {
    fun toModel() = BankModel(id, name)
}
