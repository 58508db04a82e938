/*
 * Presents a full-screen bottom sheet where the user searches cities and picks one. The view model
 * holds the list: each search-view query goes to searchQuery, and every list emitted by
 * searchViewQueryLiveData goes to the adapter. The adapter reports taps through itemClick, which
 * hands the city to the caller's callback and closes the sheet.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs.cities_picker_dialog

import android.os.Bundle
import android.view.View
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.CitiesBottomsheetDialogBinding
import mvg.dragonmoney.app.models.CityModel
import mvg.dragonmoney.app.presentation.root.BaseFullScreenBottomSheetFragment
import mvg.dragonmoney.app.presentation.ui.dialogs.cities_picker_dialog.recycler.CitiesRecyclerAdapter
import mvg.dragonmoney.app.presentation.ui.dialogs.cities_picker_dialog.recycler.ItemClickListener
import mvg.dragonmoney.app.presentation.viewModels.CitiesViewModel
import mvg.dragonmoney.app.shared.onQueryTextListener
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Callers build it with Builder, which supplies the selection callback; the instance the system
 * makes when it restores the dialog has none.
 */
class CitiesPickerBottomSheetDialog(
    private var selectedListener: ((CityModel) -> Unit)? = null
) : BaseFullScreenBottomSheetFragment<CitiesBottomsheetDialogBinding>(R.layout.cities_bottomsheet_dialog), ItemClickListener {

    data class Builder(var selectedListener: ((CityModel) -> Unit)? = null) {
        /**
         * Replaces any earlier callback; if it is never called, build yields a sheet whose taps
         * only close it.
         */
        fun listener(selectedListener: (CityModel) -> Unit) = apply { this.selectedListener = selectedListener }
        fun build() = CitiesPickerBottomSheetDialog(this.selectedListener)
    }

    private val citiesViewModel by viewModel<CitiesViewModel>()

    /**
     * Lazy, so it is built on first use in onViewCreated, with this dialog as its click listener.
     */
    private val adapter by lazy { CitiesRecyclerAdapter(this) }

    private fun initView() {
        binding.citiesRecyclerView.adapter = adapter
        binding.searchView.onQueryTextListener {
            citiesViewModel.searchQuery(it)
        }
        // Opens the search field already expanded when the sheet appears.
        binding.searchView.onActionViewExpanded()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
    }

    private fun initViewModel() {
        citiesViewModel.searchViewQueryLiveData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }

        // Runs after the observer is attached, so any list the view model posts reaches the
        // adapter.
        citiesViewModel.getCitiesFromCache()
    }

    override fun itemClick(model: CityModel) {
        selectedListener?.invoke(model)
        dismiss()
    }
}
