/*
 * Looks up the sign-in screen's views by id once, when the binding is built over the inflated
 * root. Construction throws if any id is missing, because each field is non-null and Kotlin checks
 * the found view.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentSignInBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val loginTitleTextView: TextView = root.findViewById(R.id.loginTitleTextView)
    val subTitleTextView: TextView = root.findViewById(R.id.subTitleTextView)
    val createAccountButton: TextView = root.findViewById(R.id.createAccountButton)
    /**
     * The two inputs reuse the same inner ids, but each LayoutInputBinding searches only inside
     * its own include, so they resolve to separate views.
     */
    val emailOrPhoneInputLayout = LayoutInputBinding(root.findViewById(R.id.emailOrPhoneInputLayout))
    val passwordInputLayout = LayoutInputBinding(root.findViewById(R.id.passwordInputLayout))
    val forgotPasswordButton: TextView = root.findViewById(R.id.forgotPasswordButton)
    val loginButton: Button = root.findViewById(R.id.loginButton)
    val socialMediaAuth = LayoutSocialMediaAuthBinding(root.findViewById(R.id.socialMediaAuth))
}
