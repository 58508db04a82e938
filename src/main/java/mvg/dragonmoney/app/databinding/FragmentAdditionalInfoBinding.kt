/*
 * Binds the additional info form: toolbar, title, sex and birthday inputs, a RecyclerView and a
 * submit button. Each nested binding, such as LayoutInputBinding, receives only the sub-view found
 * under its own container id.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.R

class FragmentAdditionalInfoBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val sexInputLayout = LayoutInputBinding(root.findViewById(R.id.sexInputLayout))
    val birthDayInputLayout = LayoutInputBinding(root.findViewById(R.id.birthDayInputLayout))
    val additionalRecyclerView: RecyclerView = root.findViewById(R.id.additionalRecyclerView)
    val submitButton: Button = root.findViewById(R.id.submitButton)
}
