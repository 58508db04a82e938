/*
 * Binds the profile menu: a toolbar, a title and four buttons built from one shared layout. Each
 * button is wrapped in its own LayoutUserProfileButtonBinding over its include, so their identical
 * inner ids resolve separately.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentUserProfileBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val mandatoryDataButton = LayoutUserProfileButtonBinding(root.findViewById(R.id.mandatoryDataButton))
    val contactsButton = LayoutUserProfileButtonBinding(root.findViewById(R.id.contactsButton))
    val additionalButton = LayoutUserProfileButtonBinding(root.findViewById(R.id.additionalButton))
    val photosButton = LayoutUserProfileButtonBinding(root.findViewById(R.id.photosButton))
}
