/*
 * Shows the cards screen, fills the toolbar title and the empty-state text from a phrase map, and
 * offers a toolbar action that opens the support chat. onViewCreated wires the view model's
 * observers and phrase flow before it sets up the toolbar.
 */
package mvg.dragonmoney.app.presentation.ui.cards

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.FragmentMyCardsBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.MyCardsViewModel
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.core.setPhraseOnText

import org.koin.androidx.viewmodel.ext.android.viewModel

class MyCardsFragment : BaseFragment<FragmentMyCardsBinding>(R.layout.fragment_my_cards) {

    /**
     * Koin's viewModel delegate creates this lazily on first access and keeps it across
     * configuration changes.
     */
    internal val viewModel: MyCardsViewModel by viewModel()

    /**
     * Runs on each emission of phrasesFlow, so both texts follow the latest map.
     */
    override val phrasesObserver: Observer<HashMap<String, String>> =
        Observer<HashMap<String, String>> { phrases ->
            phrases.setPhraseOnText(
                "homepage",
                binding.toolbarLayout.titleAndButtonTextView
            )
            phrases.setPhraseOnText("no_cards_found", binding.infoText)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
    }

    private fun initView() {
        with(binding) {
            // The setting lookup runs in lifecycleScope, so a pending lookup is cancelled if the
            // fragment is destroyed.
            setupToolbar(
                toolbarLayout,
                menuRes = R.menu.chat_menu,
                itemClickListener = {
                    lifecycleScope.launch {
                        // open the support chat url from the settings; with none set nothing opens
                        val url = viewModel.getSettingSync("support_chat_url") ?: return@launch
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    }
                }
            )
        }
    }

    private fun initViewModel() {
        setupObservers(viewModel)
        with(viewModel) {
            // Bound to viewLifecycleOwner, so updates stop once the view, and with it binding, is
            // destroyed.
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
            initPhrases()
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment starts with no initial state.
         */
        fun getInstance() = MyCardsFragment()
    }
}
