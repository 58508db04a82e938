/*
 * Binds the email change form: toolbar, title, one LayoutInputBinding for the email, and a submit
 * button, all resolved at construction.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentMyEmailBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val changeEmailTitleTextView: TextView = root.findViewById(R.id.changeEmailTitleTextView)
    val changeEmailLayout = LayoutInputBinding(root.findViewById(R.id.changeEmailLayout))
    val submitButton: Button = root.findViewById(R.id.submitButton)
}
