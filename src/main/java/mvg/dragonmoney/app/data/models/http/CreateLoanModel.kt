/*
 * Loan request body. Amount and termDate are strings, and files is a list of Long values. deviceId
 * is nullable but has no default, so every caller must pass it explicitly.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateLoanModel(
    val amount: String,
    @SerialName("term_date") val termDate: String,
    val files: List<Long>,
    @SerialName("device_id") val deviceId: String?
)
