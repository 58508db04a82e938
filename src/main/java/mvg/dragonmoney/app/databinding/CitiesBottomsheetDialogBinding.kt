/*
 * Binds a SearchView and a RecyclerView from the cities sheet. Both are resolved eagerly, so the
 * root must already contain the inflated views.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.R

class CitiesBottomsheetDialogBinding(root: View) : PlainBinding(root) {
    val searchView: SearchView = root.findViewById(R.id.searchView)
    val citiesRecyclerView: RecyclerView = root.findViewById(R.id.citiesRecyclerView)
}
