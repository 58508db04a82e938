/*
 * Binds one profile menu button: its parent layout, title, a success image and an arrow icon,
 * looked up within the include it wraps.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import mvg.dragonmoney.app.R

class LayoutUserProfileButtonBinding(root: View) : PlainBinding(root) {
    val parentLayout: View = root.findViewById(R.id.parentLayout)
    val buttonTitleTextView: TextView = root.findViewById(R.id.buttonTitleTextView)
    val successImageView: ImageView = root.findViewById(R.id.successImageView)
    val arrowIconImageView: ImageView = root.findViewById(R.id.arrowIconImageView)
}
