/*
 * Binds a single notification view: a toolbar plus three text views for title, creation time and
 * description.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentNotificationDetailsBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val createdTextView: TextView = root.findViewById(R.id.createdTextView)
    val descriptionTextView: TextView = root.findViewById(R.id.descriptionTextView)
}
