/*
 * Gives picker sheets an inflated bottom_sheet_picker binding, the activity's shared
 * CoreViewModel, and two lists for subclasses to fill.
 */
package mvg.dragonmoney.app.presentation.root

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.BottomSheetPickerBinding
import mvg.dragonmoney.app.presentation.viewModels.CoreViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * A picker sheet: the models and their labels are kept index-aligned by the subclass.
 */
abstract class BaseBottomSheetDialog<T> : BottomSheetDialogFragment() {

    /**
     * Assigned only in onCreateView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: BottomSheetPickerBinding
        protected set

    /**
     * Koin resolves this from the host activity, so the sheet shares the instance its screens use.
     */
    protected val coreViewModel: CoreViewModel by activityViewModel()

    val dataForPicker = ArrayList<T>()
    val dataForPickerForDisplayed = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_picker, container, false)
        return binding.root
    }
}
