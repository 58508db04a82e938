/*
 * Binds the phone code screen: toolbar, title and subtitle texts, a code input, a submit button
 * and a separate resend button.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentPhoneVerifyBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val subTitleTextView: TextView = root.findViewById(R.id.subTitleTextView)
    val codeInputLayout = LayoutInputBinding(root.findViewById(R.id.codeInputLayout))
    val submitButton: Button = root.findViewById(R.id.submitButton)
    val resendCodeButton: Button = root.findViewById(R.id.resendCodeButton)
}
