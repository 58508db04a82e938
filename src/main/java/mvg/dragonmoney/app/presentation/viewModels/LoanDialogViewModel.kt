/*
 * Requests the approval, rejection, until and close phrase keys through the base getPhrases.
 */
package mvg.dragonmoney.app.presentation.viewModels

import mvg.dragonmoney.app.presentation.root.BaseViewModel

/**
 * Phrases of LoanNotifyDialog.
 */
class LoanDialogViewModel : BaseViewModel() {

    fun getLoanDialogPhrases() {
        getPhrases(listOf("loan_approved", "loan_rejected", "until", "close"))
    }
}
