/*
 * Binds the new password screen: toolbar, title, new and confirm password inputs, and the change
 * button. It reuses the changePasswordButton id found in the other password and settings bindings,
 * which works because lookups stay within each root.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentResetPasswordEnterBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val passwordRecoveryTitleTextView: TextView = root.findViewById(R.id.passwordRecoveryTitleTextView)
    val enterNewPasswordInputLayout = LayoutInputBinding(root.findViewById(R.id.enterNewPasswordInputLayout))
    val confirmPasswordInputLayout = LayoutInputBinding(root.findViewById(R.id.confirmPasswordInputLayout))
    val changePasswordButton: Button = root.findViewById(R.id.changePasswordButton)
}
