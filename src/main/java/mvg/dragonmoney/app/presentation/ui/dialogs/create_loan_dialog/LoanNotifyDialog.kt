/*
 * getInstance stores the type, amount and term date in the arguments. onViewCreated wires the
 * button, observes phrases from LoanDialogViewModel and then requests them. phrasesObserver fills
 * the title, button and description from those phrases and the arguments. Pressing the button
 * dismisses the dialog first and then tells loanNotifyListener, if one is set.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs.create_loan_dialog

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.DialogLoanNotifyBinding
import mvg.dragonmoney.app.presentation.root.BaseAlertDialog
import mvg.dragonmoney.app.presentation.viewModels.LoanDialogViewModel
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The result of a loan request: approved or rejected, with the amount and the repayment date.
 */
class LoanNotifyDialog : BaseAlertDialog<DialogLoanNotifyBinding>(R.layout.dialog_loan_notify) {

    interface LoanNotifyDialogListener {
        fun onDismiss()
    }

    /**
     * This listener is not part of the arguments. Callers set it after getInstance, and while it
     * is null the button only dismisses.
     */
    var loanNotifyListener: LoanNotifyDialogListener? = null

    private val viewModel by viewModel<LoanDialogViewModel>()

    /**
     * The value is lazy, so the arguments are read only when phrases arrive. The !! and valueOf
     * expect the enum name that getInstance stored.
     */
    private val type by lazy { LoanNotifyDialogType.valueOf(requireArguments().getString(TYPE)!!) }

    override val phrasesObserver = Observer<HashMap<String, String>> {
        val titleKey = when (type) {
            LoanNotifyDialogType.APPROVED -> "loan_approved"
            LoanNotifyDialogType.REJECTED -> "loan_rejected"
        }
        it.setPhraseOnText(titleKey, binding.dialogTitle)
        it.setPhraseOnText("close", binding.okButton)
        binding.description.text = buildString {
            // Example: amount "5000", an until phrase of "until" and term date D give "5000 until
            // D". With no until phrase the text has two spaces in a row.
            append("${requireArguments().getString(AMOUNT)} ${it["until"].orEmpty()} ${requireArguments().getString(TERM_DATE)}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.okButton.setSingleOnClickListener {
            dismiss()
            // This runs after dismiss(), so the listener acts once the dialog is already closing.
            loanNotifyListener?.onDismiss()
        }
        viewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        viewModel.getLoanDialogPhrases()
    }

    companion object {
        private const val TYPE = "type"
        private const val AMOUNT = "amount"
        private const val TERM_DATE = "term_date"

        fun getInstance(type: LoanNotifyDialogType, amount: String, termDate: String) =
            LoanNotifyDialog().apply {
                arguments = Bundle().apply {
                    putString(TYPE, type.name)
                    putString(AMOUNT, amount)
                    putString(TERM_DATE, termDate)
                }
            }
    }
}
