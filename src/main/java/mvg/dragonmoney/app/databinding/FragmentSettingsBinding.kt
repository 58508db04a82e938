/*
 * Binds the settings screen: toolbar, title, and four LayoutUserProfileButtonBinding rows for
 * password, email, language and log out. It also binds a dark mode title and a SwitchCompat. Here
 * changePasswordButton is a row container wrapped in a binding, unlike the plain Button with that
 * id on the password screens.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import mvg.dragonmoney.app.R

class FragmentSettingsBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val changePasswordButton = LayoutUserProfileButtonBinding(root.findViewById(R.id.changePasswordButton))
    val myEmailButton = LayoutUserProfileButtonBinding(root.findViewById(R.id.myEmailButton))
    val languageButton = LayoutUserProfileButtonBinding(root.findViewById(R.id.languageButton))
    val logOutButton = LayoutUserProfileButtonBinding(root.findViewById(R.id.logOutButton))
    val darkModeTitleTextView: TextView = root.findViewById(R.id.darkModeTitleTextView)
    val darkModeSwitchButton: SwitchCompat = root.findViewById(R.id.darkModeSwitchButton)
}
