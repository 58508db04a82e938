/*
 * Binds the loan calculator: a customer level block, and an amount and a term that are each shown
 * as a total label above a SeekBar with min and max labels. It also binds two action buttons and a
 * result label.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import mvg.dragonmoney.app.R

class LayoutLoanCalculatorBinding(root: View) : PlainBinding(root) {
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    /**
     * Typed as ViewGroup, so its children can be reached or hidden together through it.
     */
    val costumerLvlLayout: ViewGroup = root.findViewById(R.id.costumerLvlLayout)
    val customerLvlTitleTextView: TextView = root.findViewById(R.id.customerLvlTitleTextView)
    val customerLvlTextView: TextView = root.findViewById(R.id.customerLvlTextView)
    val setALoanTitleTextView: TextView = root.findViewById(R.id.setALoanTitleTextView)
    val loanTotalSumTextView: TextView = root.findViewById(R.id.loanTotalSumTextView)
    /**
     * A SeekBar reports an integer progress up to its max, so the code that drives it must map
     * amounts to and from that range; the term bar works the same way.
     */
    val amountSeekBar: SeekBar = root.findViewById(R.id.amountSeekBar)
    val minAmountTextView: TextView = root.findViewById(R.id.minAmountTextView)
    val maxAmountTextView: TextView = root.findViewById(R.id.maxAmountTextView)
    val setALoanTermTitleTextView: TextView = root.findViewById(R.id.setALoanTermTitleTextView)
    val loanTotalTermTextView: TextView = root.findViewById(R.id.loanTotalTermTextView)
    val termSeekBar: SeekBar = root.findViewById(R.id.termSeekBar)
    val minTermTextView: TextView = root.findViewById(R.id.minTermTextView)
    val maxTermTextView: TextView = root.findViewById(R.id.maxTermTextView)
    val yellowButton: Button = root.findViewById(R.id.yellowButton)
    val redButton: Button = root.findViewById(R.id.redButton)
    val calculatedResultTextView: TextView = root.findViewById(R.id.calculatedResultTextView)
}
