package mvg.dragonmoney.app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** Base of the hand-written bindings: plain layouts bound by id, no binding expressions. */
abstract class PlainBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {

    init {
        setRootTag(root)
    }

    override fun executeBindings() = Unit

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun invalidateAll() = Unit

    override fun hasPendingBindings() = false
}
