/*
 * Binds the change password form: toolbar, title, current and new password inputs, and the submit
 * button. Both inputs are LayoutInputBinding instances built from separate container ids.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentChangePasswordBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val changePasswordTitleTextView: TextView = root.findViewById(R.id.changePasswordTitleTextView)
    val currentPasswordInputLayout = LayoutInputBinding(root.findViewById(R.id.currentPasswordInputLayout))
    val newPasswordInputLayout = LayoutInputBinding(root.findViewById(R.id.newPasswordInputLayout))
    val changePasswordButton: Button = root.findViewById(R.id.changePasswordButton)
}
