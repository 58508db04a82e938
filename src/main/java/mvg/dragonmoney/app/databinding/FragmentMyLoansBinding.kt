/*
 * Binds the loans screen: toolbar, an empty state title and the loans RecyclerView.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.R

class FragmentMyLoansBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val emptyStateTitle: TextView = root.findViewById(R.id.emptyStateTitle)
    val loansList: RecyclerView = root.findViewById(R.id.loansList)
}
