/*
 * Shows the user's loans in a list, with a toolbar whose menu opens a support chat. When the view
 * is created, the fragment asks the view model for loans and phrases and observes three streams
 * tied to the view lifecycle. The loan phrase map builds a fresh LoansAdapter and attaches it to
 * the list. The loans themselves are handed to showLoans, and the general phrase map sets the
 * toolbar title.
 */
package mvg.dragonmoney.app.presentation.ui.loans

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.LoansResponseModel
import mvg.dragonmoney.app.databinding.FragmentMyLoansBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.MyLoansViewModel
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyLoansFragment :
    BaseFragment<FragmentMyLoansBinding>(R.layout.fragment_my_loans) {
    companion object {
        fun getInstance(): MyLoansFragment {
            return MyLoansFragment()
        }
    }

    /**
     * Assigned only in loanPhrasesObserver, so reading it before the first loan phrase map arrives
     * throws UninitializedPropertyAccessException.
     */
    lateinit var loansAdapter: LoansAdapter

    private val myLoansViewModel: MyLoansViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
    }

    /**
     * The loan and phrase requests go out before the observers attach, but LiveData hands its
     * latest value to an observer added later, so results that arrive early are still delivered.
     */
    private fun initViewModel() {
        myLoansViewModel.apply {
            setupObservers(myLoansViewModel)
            myLoansViewModel.getLoans()
            myLoansViewModel.getPhrases()
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
            loanPhrasesLiveData.observe(viewLifecycleOwner, loanPhrasesObserver)
            myLoansLiveData.observe(viewLifecycleOwner, myLoansObserver)
        }
    }

    private fun initView() {
        binding.run {
            // Menu action opens the support chat URL from the settings
            this@MyLoansFragment.setupToolbar(
                toolbarLayout,
                menuRes = R.menu.chat_menu,
                itemClickListener = {
                    lifecycleScope.launch {
                        // With no support chat URL in the settings nothing opens.
                        val chatURL = myLoansViewModel.getSettingSync("support_chat_url") ?: return@launch
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(chatURL)))
                    }
                }
            )
        }
    }

    override val phrasesObserver = Observer<HashMap<String, String>> {
        binding.toolbarLayout.run {
            it.setPhraseOnText("homepage", titleAndButtonTextView)
        }
    }

    private val myLoansObserver = Observer<List<LoansResponseModel>> {
        // The coroutine runs on the fragment's lifecycleScope and holds showLoans back while the
        // fragment is below the CREATED state.
        lifecycleScope.launchWhenCreated {
            it.showLoans(this@MyLoansFragment)
        }
    }

    private val loanPhrasesObserver = Observer<HashMap<String, String>> {
        it.setPhraseOnText("you_don't_have_any_loans_to_show", binding.emptyStateTitle)
        // Each new phrase map creates and attaches a new adapter instead of updating the old one.
        loansAdapter = LoansAdapter(it)
        binding.loansList.adapter = loansAdapter
    }
}
