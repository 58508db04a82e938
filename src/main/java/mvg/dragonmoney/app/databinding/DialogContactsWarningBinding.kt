/*
 * Binds a warning dialog's title, description, accept button and decline button. Each findViewById
 * result is cast to the declared type. A view of a different class under one of these ids
 * therefore throws when the binding is built.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class DialogContactsWarningBinding(root: View) : PlainBinding(root) {
    val warningTitle: TextView = root.findViewById(R.id.warningTitle)
    val warningDesc: TextView = root.findViewById(R.id.warningDesc)
    val warningAcceptButton: Button = root.findViewById(R.id.warningAcceptButton)
    val warningDeclineButton: Button = root.findViewById(R.id.warningDeclineButton)
}
