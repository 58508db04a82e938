/*
 * One loan in the list response. Id and status must be present, and amount is read as a Float.
 * term_date and created stay null when absent, and the fields match CreateLoanResponseModel plus
 * created.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import mvg.dragonmoney.app.presentation.ui.loans.LoanStatusType

@Serializable
data class LoansResponseModel(
    val id: Long,
    val amount: Float? = null,
    @SerialName("term_date") val termDate: String? = null,
    val status: LoanStatusType,
    val created: String? = null
)
