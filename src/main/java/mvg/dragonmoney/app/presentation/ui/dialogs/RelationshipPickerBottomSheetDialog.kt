/*
 * Offers a number picker of relationship entries read from a cache through the shared core view
 * model, and reports each choice to the caller. onViewCreated attaches the cache observer first
 * and then asks for the cache. Each emission fills the base class lists with the items and their
 * display names, then configures the picker.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.models.RelationshipModel
import mvg.dragonmoney.app.presentation.root.BaseBottomSheetDialog

class RelationshipPickerBottomSheetDialog(
    private val selectedListener: (RelationshipModel) -> Unit = {}
) : BaseBottomSheetDialog<RelationshipModel>() {

    private val relationshipCacheObserver = Observer<List<RelationshipModel>> { list ->
        dataForPicker.addAll(list)
        // Names keep the same order as the items, and a null name is shown as an empty string.
        dataForPickerForDisplayed.addAll(dataForPicker.map { it.name.orEmpty() })
        initPicker()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        coreViewModel.getRelationshipFromCache()
    }

    private fun initViewModel() {
        coreViewModel.relationshipCacheLiveData.observe(viewLifecycleOwner, relationshipCacheObserver)
    }

    private fun initPicker() {
        binding.pickerView.apply {
            minValue = 1
            // Picker values run from 1 to the item count, so value n maps to index n - 1; with
            // three items, picking 2 reports the second item.
            maxValue = dataForPicker.size
            displayedValues = dataForPickerForDisplayed.toTypedArray()
            setOnValueChangedListener { picker, oldVal, newVal ->
                dataForPicker[newVal - 1].let { selectedListener.invoke(it) }
            }
            // The first item is reported at once as the default choice; first() throws if the list
            // is empty.
            selectedListener.invoke(dataForPicker.first())
        }
    }
}
