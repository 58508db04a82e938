/*
 * Shows a confirmation dialog for logging out. Its title, text and button labels come from
 * localized phrases fetched by the view model. onViewCreated wires the button clicks and attaches
 * the phrase observer to the view lifecycle. Each onResume then asks for the four phrases, which
 * the observer writes into the views. Builder only carries the optional callback that runs on
 * confirmation.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.DialogLogOutBinding
import mvg.dragonmoney.app.presentation.root.BaseAlertDialog
import mvg.dragonmoney.app.presentation.viewModels.LogOutDialogViewModel
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class LogOutDialog(private val selectedListener: (() -> Unit)? = null) : BaseAlertDialog<DialogLogOutBinding>(
    R.layout.dialog_log_out
) {

    private val viewModel by viewModel<LogOutDialogViewModel>()

    /**
     * The keys used here must match the ones requested in onResume, or the matching view keeps its
     * layout text.
     */
    override val phrasesObserver = Observer<HashMap<String, String>> { phrases ->
        lifecycleScope.launch {
            phrases.setPhraseOnText("log_out", binding.dialogTitle)
            phrases.setPhraseOnText("are_you_sure_you_want_to_log_out", binding.description)
            phrases.setPhraseOnText("yes", binding.dialogLogOutYes)
            phrases.setPhraseOnText("no", binding.dialogLogOutNo)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, after the observer was attached in onViewCreated, so the
        // texts are requested again each time the dialog returns to the foreground.
        viewModel.getPhrases(
            listOf("log_out", "are_you_sure_you_want_to_log_out", "yes", "no")
        )
    }

    private fun initViewModel() {
        viewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
    }

    private fun initView() {
        with(binding) {
            // The callback runs before dismiss, and with no callback given the button only closes
            // the dialog.
            dialogLogOutYes.setSingleOnClickListener {
                selectedListener?.invoke()
                dismiss()
            }
            dialogLogOutNo.setSingleOnClickListener {
                dismiss()
            }
        }
    }

    data class Builder(var selectedListener: (() -> Unit)? = null) {

        fun listener(selectedListener: (() -> Unit)) = apply { this.selectedListener = selectedListener }

        fun build(): LogOutDialog {
            return LogOutDialog(selectedListener)
        }
    }

}
