/*
 * Binds the password recovery screen: toolbar, title, one input named for email or phone, and a
 * next button.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentResetPasswordBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val passwordRecoveryTitleTextView: TextView = root.findViewById(R.id.passwordRecoveryTitleTextView)
    val emailOrPhoneInputLayout = LayoutInputBinding(root.findViewById(R.id.emailOrPhoneInputLayout))
    val nextButton: Button = root.findViewById(R.id.nextButton)
}
