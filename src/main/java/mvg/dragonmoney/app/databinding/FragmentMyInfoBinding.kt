/*
 * Binds the personal info form: toolbar, title, five LayoutInputBinding fields for last, first and
 * middle name, id and phone, plus submit. The five inputs share one binding class and differ only
 * in the container id passed in. Adding a field therefore needs a matching id in the layout.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentMyInfoBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val lastNameInputLayout = LayoutInputBinding(root.findViewById(R.id.lastNameInputLayout))
    val firstNameInputLayout = LayoutInputBinding(root.findViewById(R.id.firstNameInputLayout))
    val middleNameInputLayout = LayoutInputBinding(root.findViewById(R.id.middleNameInputLayout))
    val idInputLayout = LayoutInputBinding(root.findViewById(R.id.idInputLayout))
    val phoneInputLayout = LayoutInputBinding(root.findViewById(R.id.phoneInputLayout))
    val submitButton: Button = root.findViewById(R.id.submitButton)
}
