/*
 * Supplies city lists to a search screen. Each call launches a coroutine in viewModelScope that
 * reads the repository's cached cities and posts the result to one LiveEvent, so
 * getCitiesFromCache and searchQuery share that output.
 */
package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope

import com.hadilq.liveevent.LiveEvent

import kotlinx.coroutines.launch

import mvg.dragonmoney.app.data.repository.appCommonRepository.IAppCommonRepository
import mvg.dragonmoney.app.models.CityModel
import mvg.dragonmoney.app.presentation.root.BaseViewModel

class CitiesViewModel(
    private val commonRepository: IAppCommonRepository
) : BaseViewModel() {

    val searchViewQueryLiveData: LiveEvent<List<CityModel>> = LiveEvent()

    fun getCitiesFromCache() {
        viewModelScope.launch {
            searchViewQueryLiveData.value = commonRepository.getCityListFromCaching()
        }
    }

    fun searchQuery(query: String?) {
        viewModelScope.launch {
            // Null, empty or whitespace-only queries publish the full cached list unfiltered.
            if (query.isNullOrBlank()) {
                searchViewQueryLiveData.value = commonRepository.getCityListFromCaching()
            } else {
                val list = commonRepository.getCityListFromCaching()
                    .asSequence()
                    .filter {
                        // Case-insensitive substring match, so query "ber" keeps "Berlin" and
                        // "Alberta".
                        it.name.contains(query, true)
                    }
                    .toList()
                searchViewQueryLiveData.value = list
            }
        }
    }

}
