/*
 * Lists the available languages as a single-choice list with the current one checked, and applies
 * the one the user taps. onViewCreated observes three LanguageViewModel streams and only then asks
 * for phrases and languages. A tap calls changeLanguage, and languageChangedLiveData then drives
 * the refresh-and-close step. refreshPhrases reloads the same two phrase keys as the first load.
 */
package mvg.dragonmoney.app.presentation.ui.language

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.databinding.FragmentLanguageBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.LanguageViewModel
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

class LanguageFragment : BaseFragment<FragmentLanguageBinding>(R.layout.fragment_language) {

    companion object {
        fun getInstance(): LanguageFragment {
            return LanguageFragment()
        }
    }

    private val languageViewModel: LanguageViewModel by viewModel()

    override val phrasesObserver = Observer<HashMap<String, String>> { phrases ->
        phrases.setPhraseOnText("my_settings", binding.toolbarLayout.titleAndButtonTextView)
        phrases.setPhraseOnText("language", binding.titleTextView)
    }

    private val languagesObserver = Observer<List<LanguageResponseModel>> { languages ->
        with(binding.languageListView) {
            adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_list_item_single_choice,
                languages.map { it.name }
            )
            // The current language is matched by tag, not by object equality. indexOfFirst returns
            // -1 when no tag matches or when no language is selected.
            setItemChecked(languages.indexOfFirst { it.tag == languageViewModel.selectedLanguage?.tag }, true)
            // The click handler reads the languages list from this observer run, so its positions
            // line up with the adapter built just above.
            setOnItemClickListener { _, _, position, _ ->
                languageViewModel.changeLanguage(languages[position])
            }
        }
    }

    /**
     * The new phrases are stored: every screen under this one loads its texts again, then this
     * screen closes.
     */
    private val languageChangedObserver = Observer<Unit> {
        // Only fragments in the same FragmentManager that are BaseFragment instances are
        // refreshed. Fragments of other types are skipped.
        parentFragmentManager.fragments.filterIsInstance<BaseFragment<*>>().forEach { it.refreshPhrases() }
        closeFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.toolbarLayout)
        with(languageViewModel) {
            setupObservers(this)
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
            languagesLiveData.observe(viewLifecycleOwner, languagesObserver)
            languageChangedLiveData.observe(viewLifecycleOwner, languageChangedObserver)
            // These keys must match the ones phrasesObserver reads and refreshPhrases requests
            // again.
            getPhrases(listOf("my_settings", "language"))
            getLanguages()
        }
    }

    override fun refreshPhrases() {
        languageViewModel.getPhrases(listOf("my_settings", "language"))
    }
}
