/*
 * Binds the language screen: toolbar, title and a ListView. It uses a plain ListView rather than
 * the RecyclerView other screens here use.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.ListView
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentLanguageBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val languageListView: ListView = root.findViewById(R.id.languageListView)
}
