/*
 * Bottom sheet picker that lists every GenderType by its phrase text and reports the chosen
 * GenderModel to selectedListener. A lifecycle coroutine fills both lists from phrases before
 * setting up the picker, whose 1-based positions map to list index minus one.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.data.models.http.GenderModel
import mvg.dragonmoney.app.data.models.http.GenderType
import mvg.dragonmoney.app.presentation.root.BaseBottomSheetDialog

class GenderPickerBottomSheetDialog(private val selectedListener: (gender: GenderModel) -> Unit = {}): BaseBottomSheetDialog<GenderModel>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            bindGenderData()
            initPicker()
        }

    }

    private suspend fun bindGenderData() {
        dataForPicker.addAll(GenderType.values().map { gender ->
            val phrase = coreViewModel.getPhraseSync(gender.textKey) ?: ""
            dataForPickerForDisplayed.add(phrase)
            GenderModel(type = gender, name = phrase)
        })
    }

    private fun initPicker() {
        with(binding.pickerView) {
            minValue = 1
            maxValue = dataForPicker.size
            displayedValues = dataForPickerForDisplayed.toTypedArray()
            setOnValueChangedListener { _,_, newVal ->
                selectedListener.invoke(dataForPicker[newVal-1])
            }
            // The first gender is reported at once, so the caller has a value even if the user
            // never scrolls.
            selectedListener.invoke(dataForPicker.first())
        }
    }

}
