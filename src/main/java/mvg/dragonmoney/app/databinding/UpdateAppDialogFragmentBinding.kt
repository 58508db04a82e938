/*
 * Binds the update prompt dialog: a title, a description, and positive and negative buttons, found
 * by id when the binding is built over the inflated root.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class UpdateAppDialogFragmentBinding(root: View) : PlainBinding(root) {
    val updateTitle: TextView = root.findViewById(R.id.updateTitle)
    val updateDesc: TextView = root.findViewById(R.id.updateDesc)
    val updatePositiveButton: Button = root.findViewById(R.id.updatePositiveButton)
    val updateNegativeButton: Button = root.findViewById(R.id.updateNegativeButton)
}
