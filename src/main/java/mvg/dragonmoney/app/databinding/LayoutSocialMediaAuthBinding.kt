/*
 * Binds the social sign-in block: an "or" label, and Google and Facebook buttons typed as plain
 * Views.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.TextView
import mvg.dragonmoney.app.R

class LayoutSocialMediaAuthBinding(root: View) : PlainBinding(root) {
    val orSocialMedia: TextView = root.findViewById(R.id.orSocialMedia)
    val googleButton: View = root.findViewById(R.id.googleButton)
    val facebookButton: View = root.findViewById(R.id.facebookButton)
}
