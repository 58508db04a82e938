/*
 * Binds the phone entry screen: toolbar, one LayoutInputBinding for the number, and a submit
 * button.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import mvg.dragonmoney.app.R

class FragmentPhoneBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val enterPhoneLayout = LayoutInputBinding(root.findViewById(R.id.enterPhoneLayout))
    val submitButton: Button = root.findViewById(R.id.submitButton)
}
