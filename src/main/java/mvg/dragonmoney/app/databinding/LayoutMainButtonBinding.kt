/*
 * Binds a card button made of a container view, an icon and a label, all found under the given
 * root.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import mvg.dragonmoney.app.R

class LayoutMainButtonBinding(root: View) : PlainBinding(root) {
    val cardLayout: View = root.findViewById(R.id.cardLayout)
    val buttonIcImageView: ImageView = root.findViewById(R.id.buttonIcImageView)
    val buttonTextView: TextView = root.findViewById(R.id.buttonTextView)
}
