/*
 * Base class for bottom sheet dialogs that inflate a data-binding layout and open fully expanded
 * at full screen height. When the dialog is shown, its sheet view gets a transparent background, a
 * MATCH_PARENT height and the expanded state, with the collapsed state skipped. Subclasses
 * override isHideable and isDraggable to stop the sheet from being dismissed or dragged.
 */
package mvg.dragonmoney.app.presentation.root

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mvg.dragonmoney.app.R

abstract class BaseFullScreenBottomSheetFragment<VDB : ViewBinding>(private val res: Int) :
    BottomSheetDialogFragment() {

    lateinit var binding: VDB
        protected set
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(inflater, res, container, false)
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs when the dialog is shown, after the sheet view exists; if the dialog is not a
        // BottomSheetDialog or has no design_bottom_sheet view, nothing is changed.
        dialog.setOnShowListener { di ->
            (di as? BottomSheetDialog)?.let { d ->
                val bottomSheet = d.findViewById<View?>(R.id.design_bottom_sheet)
                bottomSheet?.let { sheet ->
                    sheet.setBackgroundResource(android.R.color.transparent)
                    val bottomSheetBehavior = BottomSheetBehavior.from(sheet)
                    setupFullHeight(sheet)
                    // Makes the sheet skip the collapsed state when it is hidden after being
                    // expanded.
                    bottomSheetBehavior.skipCollapsed = true
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    bottomSheetBehavior.isHideable = isHideable()
                    bottomSheetBehavior.isDraggable = isDraggable()
                }
            }
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height =
            ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning the params back requests a new layout, so the new height takes effect.
        bottomSheet.layoutParams = layoutParams
    }

    protected open fun isDraggable(): Boolean {
        return true
    }

    protected open fun isHideable(): Boolean {
        return true
    }
}
