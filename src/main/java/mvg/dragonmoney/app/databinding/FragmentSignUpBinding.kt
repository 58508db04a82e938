/*
 * Binds the sign-up screen by id: a toolbar, three inputs, two checkbox-and-link pairs, a group,
 * the next button and the social block. Every lookup must succeed, because each field is non-null
 * and Kotlin checks the found view when the binding is built.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import mvg.dragonmoney.app.R

class FragmentSignUpBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val createAccountTitleTextView: TextView = root.findViewById(R.id.createAccountTitleTextView)
    /**
     * The three inputs share inner ids, and each wrapper searches only its own include.
     */
    val emailOrPhoneInputLayout = LayoutInputBinding(root.findViewById(R.id.emailOrPhoneInputLayout))
    val passwordInputLayout = LayoutInputBinding(root.findViewById(R.id.passwordInputLayout))
    val confirmPasswordInputLayout = LayoutInputBinding(root.findViewById(R.id.confirmPasswordInputLayout))
    val privacyPolicyCheckBox: CheckBox = root.findViewById(R.id.privacyPolicyCheckBox)
    val privacyButton: TextView = root.findViewById(R.id.privacyButton)
    val agreementCheckBox: CheckBox = root.findViewById(R.id.agreementCheckBox)
    val agreementButton: TextView = root.findViewById(R.id.agreementButton)
    /**
     * This is a ConstraintLayout Group, so a visibility change on it applies to each view the
     * layout lists in it, not to a subtree.
     */
    val signUpViewGroup: Group = root.findViewById(R.id.signUpViewGroup)
    val forgotPasswordButton: TextView = root.findViewById(R.id.forgotPasswordButton)
    val nextButton: Button = root.findViewById(R.id.nextButton)
    val loginPrivacyButton: TextView = root.findViewById(R.id.loginPrivacyButton)
    val socialMediaAuth = LayoutSocialMediaAuthBinding(root.findViewById(R.id.socialMediaAuth))
}
