/*
 * Exposes the NumberPicker found under the root. The lookup throws at construction if that id is
 * absent.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.NumberPicker
import mvg.dragonmoney.app.R

class BottomSheetPickerBinding(root: View) : PlainBinding(root) {
    val pickerView: NumberPicker = root.findViewById(R.id.pickerView)
}
