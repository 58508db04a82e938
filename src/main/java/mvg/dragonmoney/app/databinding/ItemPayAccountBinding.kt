/*
 * Binds one payout account block: a title over a content layout that holds bank name, account
 * number and bvn inputs. Each input is wrapped in LayoutInputBinding, so their shared inner ids
 * resolve within their own include.
 */
package mvg.dragonmoney.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import mvg.dragonmoney.app.R

class ItemPayAccountBinding(root: View) : PlainBinding(root) {
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val contentLayout: LinearLayout = root.findViewById(R.id.contentLayout)
    val bankNameInputLayout = LayoutInputBinding(root.findViewById(R.id.bankNameInputLayout))
    val accountNumberInputLayout = LayoutInputBinding(root.findViewById(R.id.accountNumberInputLayout))
    val bvnInputLayout = LayoutInputBinding(root.findViewById(R.id.bvnInputLayout))

    companion object {
        // Parent may be null; the root's layout attributes then have no parent to apply to.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemPayAccountBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_pay_account, parent, attachToParent)
    }
}
