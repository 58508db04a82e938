/*
 * Binds the contacts form: toolbar, title, two contact blocks and a submit button. Both blocks use
 * LayoutContactFromMyContactsFragmentBinding over separate containers, so the form holds two
 * contacts.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentMyContactsBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val firstContactLayout = LayoutContactFromMyContactsFragmentBinding(root.findViewById(R.id.firstContactLayout))
    val secondContactLayout = LayoutContactFromMyContactsFragmentBinding(root.findViewById(R.id.secondContactLayout))
    val submitButton: Button = root.findViewById(R.id.submitButton)
}
