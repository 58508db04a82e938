/*
 * Binds one address block with a title, a content layout and three inputs, and can inflate
 * item_address itself through DataBindingUtil.
 */
package mvg.dragonmoney.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import mvg.dragonmoney.app.R

class ItemAddressBinding(root: View) : PlainBinding(root) {
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val contentLayout: LinearLayout = root.findViewById(R.id.contentLayout)
    val stateInputLayout = LayoutInputBinding(root.findViewById(R.id.stateInputLayout))
    val localityInputLayout = LayoutInputBinding(root.findViewById(R.id.localityInputLayout))
    val streetInputLayout = LayoutInputBinding(root.findViewById(R.id.streetInputLayout))

    companion object {
        // With attachToParent false, parent only supplies layout params, and the caller, such as a
        // list adapter, adds the view.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemAddressBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_address, parent, attachToParent)
    }
}
