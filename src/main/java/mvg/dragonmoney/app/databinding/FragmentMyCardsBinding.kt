/*
 * Binds only a toolbar and one info text view; no list or input is bound on this screen.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentMyCardsBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val infoText: TextView = root.findViewById(R.id.infoText)
}
