/*
 * Shows a yes/no prompt offering an app update, with title, text and button labels filled from a
 * phrase map the view model supplies. Once the view exists, click handlers are set, then the
 * phrase LiveData is observed before phrases are requested. Yes opens the in-app update dialog and
 * closes this prompt; no just closes it.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.UpdateAppDialogFragmentBinding
import mvg.dragonmoney.app.presentation.root.BaseAlertDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.in_app_update.InAppUpdateFragmentDialog
import mvg.dragonmoney.app.presentation.viewModels.UpdateAppDialogViewModel
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class UpdateAppDialog : BaseAlertDialog<UpdateAppDialogFragmentBinding>(R.layout.update_app_dialog_fragment) {

    private val viewModel by viewModel<UpdateAppDialogViewModel>()

    /**
     * Writes into binding, so it is observed only with viewLifecycleOwner, which stops delivery
     * once the view is gone.
     */
    override val phrasesObserver: Observer<HashMap<String, String>> = Observer {
        it.setPhraseOnText("update_available", binding.updateTitle)
        it.setPhraseOnText("would_you_like_to_update_application", binding.updateDesc)
        it.setPhraseOnText("yes", binding.updatePositiveButton)
        it.setPhraseOnText("no", binding.updateNegativeButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        viewModel.getPhrase()
    }

    private fun initView() {
        binding.updateNegativeButton.setSingleOnClickListener {
            dismiss()
        }
        binding.updatePositiveButton.setSingleOnClickListener {
            // Shown on the parent manager so the new dialog is not removed along with this one
            // when dismiss runs next.
            InAppUpdateFragmentDialog.Builder().build().show(parentFragmentManager, InAppUpdateFragmentDialog::class.simpleName)
            dismiss()
        }
    }
}
