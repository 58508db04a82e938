/*
 * Binds the update screen: title, description, a ProgressBar with a separate progress TextView,
 * and an install button, all looked up eagerly from the root.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentInAppUpdateBinding(root: View) : PlainBinding(root) {
    val updateTitle: TextView = root.findViewById(R.id.updateTitle)
    val updateDescription: TextView = root.findViewById(R.id.updateDescription)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val progressText: TextView = root.findViewById(R.id.progressText)
    val installButton: Button = root.findViewById(R.id.installButton)
}
