/*
 * Picks which title phrase LoanNotifyDialog shows for a loan result.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs.create_loan_dialog

enum class LoanNotifyDialogType {
    APPROVED, REJECTED
}
