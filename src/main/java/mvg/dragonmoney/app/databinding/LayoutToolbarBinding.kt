/*
 * Binds the shared toolbar: the Toolbar view, a title label, short and long logos, a localization
 * icon with a Spinner, and a right text button, found once under the include root.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import mvg.dragonmoney.app.R

class LayoutToolbarBinding(root: View) : PlainBinding(root) {
    val toolbarView: Toolbar = root.findViewById(R.id.toolbarView)
    val titleAndButtonTextView: TextView = root.findViewById(R.id.titleAndButtonTextView)
    val shortLogoImageView: ImageView = root.findViewById(R.id.shortLogoImageView)
    val longLogoImageView: ImageView = root.findViewById(R.id.longLogoImageView)
    val localizationIconImageView: ImageView = root.findViewById(R.id.localizationIconImageView)
    /**
     * A Spinner shows no items until an adapter is set on it.
     */
    val spinnerView: Spinner = root.findViewById(R.id.spinnerView)
    val rightTextButton: TextView = root.findViewById(R.id.rightTextButton)
}
