/*
 * Binds one contact block: a title, a filled-state image, inputs for full name, relationship and
 * phone, and a button for the contact book, all found by id under the given root.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import mvg.dragonmoney.app.R

class LayoutContactFromMyContactsFragmentBinding(root: View) : PlainBinding(root) {
    val contactTitleTextView: TextView = root.findViewById(R.id.contactTitleTextView)
    val contactSuccessFilled: ImageView = root.findViewById(R.id.contactSuccessFilled)
    val fullNameInputLayout = LayoutInputBinding(root.findViewById(R.id.fullNameInputLayout))
    val relationshipInputLayout = LayoutInputBinding(root.findViewById(R.id.relationshipInputLayout))
    val phoneInputLayout = LayoutInputBinding(root.findViewById(R.id.phoneInputLayout))
    val contactBookButton: Button = root.findViewById(R.id.contactBookButton)
}
