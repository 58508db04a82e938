/*
 * Binds one employment block: a title, and a content layout with five inputs for company, address,
 * profession, wages and experience plus two checkboxes, all looked up when the binding is built.
 */
package mvg.dragonmoney.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import mvg.dragonmoney.app.R

class ItemWorkBinding(root: View) : PlainBinding(root) {
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val contentLayout: LinearLayout = root.findViewById(R.id.contentLayout)
    val companyNameInputLayout = LayoutInputBinding(root.findViewById(R.id.companyNameInputLayout))
    val companyAddressInputLayout = LayoutInputBinding(root.findViewById(R.id.companyAddressInputLayout))
    val professionInputLayout = LayoutInputBinding(root.findViewById(R.id.professionInputLayout))
    val wagesInputLayout = LayoutInputBinding(root.findViewById(R.id.wagesInputLayout))
    val experienceInputLayout = LayoutInputBinding(root.findViewById(R.id.experienceInputLayout))
    /**
     * The two checkboxes are independent views, and nothing in this binding keeps them exclusive
     * of each other or of the inputs.
     */
    val selfEmployedCheckBox: CheckBox = root.findViewById(R.id.selfEmployedCheckBox)
    val pensionerCheckBox: CheckBox = root.findViewById(R.id.pensionerCheckBox)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemWorkBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_work, parent, attachToParent)
    }
}
