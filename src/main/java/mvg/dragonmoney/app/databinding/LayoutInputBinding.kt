/*
 * Wraps one included input: the Material TextInputLayout, its edit text, a success image and a
 * clickable overlay view, all looked up inside that include only.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.ImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import mvg.dragonmoney.app.R

class LayoutInputBinding(root: View) : PlainBinding(root) {
    val inputParentLayout: TextInputLayout = root.findViewById(R.id.inputParentLayout)
    val input: TextInputEditText = root.findViewById(R.id.input)
    val successImageView: ImageView = root.findViewById(R.id.successImageView)
    val clickableContent: View = root.findViewById(R.id.clickableContent)
}
