/*
 * Binds one loan row of three labels: amount, term date and status. The companion inflates
 * item_loan and hands back the binding, whose root is the row view to give a ViewHolder.
 */
package mvg.dragonmoney.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import mvg.dragonmoney.app.R

class ItemLoanBinding(root: View) : PlainBinding(root) {
    val amountTextView: TextView = root.findViewById(R.id.amountTextView)
    val termDateTextView: TextView = root.findViewById(R.id.termDateTextView)
    val statusTextView: TextView = root.findViewById(R.id.statusTextView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLoanBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_loan, parent, attachToParent)
    }
}
