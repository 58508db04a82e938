/*
 * Binds the contacts book screen: a search field, a close icon and the contacts RecyclerView, each
 * resolved once from the root.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.R

class FragmentContactsBookBinding(root: View) : PlainBinding(root) {
    val searchV: SearchView = root.findViewById(R.id.searchV)
    val icClose: ImageView = root.findViewById(R.id.icClose)
    val contactsRV: RecyclerView = root.findViewById(R.id.contactsRV)
}
