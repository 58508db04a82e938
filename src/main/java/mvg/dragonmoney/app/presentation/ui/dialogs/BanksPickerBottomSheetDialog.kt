package mvg.dragonmoney.app.presentation.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.models.BankModel
import mvg.dragonmoney.app.presentation.root.BaseBottomSheetDialog

class BanksPickerBottomSheetDialog(private val selectedListener: (bank: BankModel) -> Unit = {},
                                   private val userSelectedBankId: Long? = null): BaseBottomSheetDialog<BankModel>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        coreViewModel.getBanksFromCache()
    }

    private fun initViewModel() {
        coreViewModel.banksCacheLiveData.observe(viewLifecycleOwner, banksCacheObserver)
    }

    private fun initPicker() {
        with(binding.pickerView) {
            minValue = 1
            maxValue = dataForPicker.size
            displayedValues = dataForPickerForDisplayed.toTypedArray()
            // Picker values run from 1, so newVal - 1 indexes the bank list.
            setOnValueChangedListener { _,_, newVal ->
                selectedListener.invoke(dataForPicker[newVal-1])
            }
            // The previously chosen bank, when listed, is shown; otherwise the first bank is reported
            // as soon as the picker is set up, and first() throws if no bank has a name.
            dataForPicker.indexOfFirst { it.id == userSelectedBankId }.let { index ->
                if (index >= 0) value = index + 1 else selectedListener.invoke(dataForPicker.first())
            }
        }
    }

    private val banksCacheObserver = Observer<List<BankModel>> {
        // Report the previously chosen bank, if it is in the list
        userSelectedBankId?.let { selectedId ->
            it.firstOrNull { e -> e.id == selectedId }?.let { item ->
                selectedListener.invoke(item)
            }
        }
        // Banks without a name are skipped in both lists, so labels and models stay index-aligned.
        it.forEach { item ->
            item.name?.let { name ->
                dataForPickerForDisplayed.add(name)
                dataForPicker.add(item)
            }
        }
        initPicker()
    }
}
