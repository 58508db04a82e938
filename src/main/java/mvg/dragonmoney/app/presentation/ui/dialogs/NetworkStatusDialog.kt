/*
 * Displays a no-connection dialog whose title and description are filled from phrases supplied by
 * the network status view model. In onViewCreated it requests those phrases and observes the
 * result for the view's lifetime, writing both texts on each emission.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.DialogNetworkStatusBinding
import mvg.dragonmoney.app.presentation.root.BaseAlertDialog
import mvg.dragonmoney.app.presentation.viewModels.NetworkStatusViewModel
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.viewModel

class NetworkStatusDialog : BaseAlertDialog<DialogNetworkStatusBinding>(R.layout.dialog_network_status) {

    private val networkStatusViewModel by viewModel<NetworkStatusViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
    }

    private fun initViewModel() {
        // The request is made before observing, but LiveData still hands its current value to a
        // newly attached observer, so an early result is not lost.
        networkStatusViewModel.getNetworkStatusPhrases()
        networkStatusViewModel.phrasesFlow.observe(viewLifecycleOwner) { phrases ->
            phrases.setPhraseOnText("no_internet6", binding.dialogTitle)
            phrases.setPhraseOnText("please_check_connection6", binding.description)
        }
    }

    class Builder {
        fun build(): NetworkStatusDialog {
            return NetworkStatusDialog()
        }
    }

    /**
     * The base type requires this observer; here it does nothing, since the texts are set by the
     * lambda in initViewModel.
     */
    override val phrasesObserver: Observer<HashMap<String, String>> = Observer {}

}
