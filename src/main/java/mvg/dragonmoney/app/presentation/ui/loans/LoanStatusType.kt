package mvg.dragonmoney.app.presentation.ui.loans

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Loan status as the server sends it. CURRENT, PENDING, NEW and APPROVE count as an approved
 * request; the other values as a rejected one.
 */
@Serializable
enum class LoanStatusType(val textKey: String) {
    @SerialName("current") CURRENT("loan_status_current"),
    @SerialName("pending") PENDING("loan_status_pending"),
    @SerialName("new") NEW("loan_status_new"),
    @SerialName("approve") APPROVE("loan_status_approve"),
    @SerialName("rejected") REJECTED("loan_status_rejected")
}
