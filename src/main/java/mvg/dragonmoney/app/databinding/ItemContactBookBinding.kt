/*
 * Binds one contact-book row with a display name and a number label. The companion's inflate
 * builds it from item_contact_book and returns the binding rather than the view; reach the row
 * through root.
 */
package mvg.dragonmoney.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import mvg.dragonmoney.app.R

class ItemContactBookBinding(root: View) : PlainBinding(root) {
    val displayedNameTextView: TextView = root.findViewById(R.id.displayedNameTextView)
    val numberTextView: TextView = root.findViewById(R.id.numberTextView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemContactBookBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_contact_book, parent, attachToParent)
    }
}
