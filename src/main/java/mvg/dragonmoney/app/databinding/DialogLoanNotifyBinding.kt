/*
 * Binds a loan notice dialog: a title, a description and one OK button. The dialogTitle and
 * description ids recur in other dialog layouts, which works because each lookup searches only
 * this root.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class DialogLoanNotifyBinding(root: View) : PlainBinding(root) {
    val dialogTitle: TextView = root.findViewById(R.id.dialogTitle)
    val description: TextView = root.findViewById(R.id.description)
    val okButton: Button = root.findViewById(R.id.okButton)
}
