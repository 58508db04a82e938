/*
 * Loads the app's startup data and its cached reference lists for screens that observe this view
 * model. initAppData starts five repository loads in parallel and emits appDataLiveData only after
 * all of them finish. Errors returned by the repositories are passed to showError, and the load
 * still counts as finished. The three cache getters each read one stored list and emit it through
 * its own LiveEvent.
 */
package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.repository.appCommonRepository.IAppCommonRepository
import mvg.dragonmoney.app.data.repository.localizationRepository.ILocalizationAndSettingsRepository
import mvg.dragonmoney.app.models.BankModel
import mvg.dragonmoney.app.models.CityModel
import mvg.dragonmoney.app.models.RelationshipModel
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils

class CoreViewModel(
    private val localizationAndSettingsRepository: ILocalizationAndSettingsRepository,
    private val commonRepository: IAppCommonRepository,
) : BaseViewModel() {
    /**
     * Carries no data. An emission only means the startup loads in initAppData have completed,
     * whether they succeeded or not.
     */
    val appDataLiveData = LiveEvent<Unit>()
    val relationshipCacheLiveData = LiveEvent<List<RelationshipModel>>()
    val citiesCacheLiveData = LiveEvent<List<CityModel>>()
    val banksCacheLiveData = LiveEvent<List<BankModel>>()

    // Loads languages, settings and reference lists in parallel, then notifies observers.
    fun initAppData(showLoading: Boolean = false) {
        viewModelScope.execute(
            {
                // Waits for all five loads. An error comes back as a BaseResponse.Error value
                // rather than an exception, so a failed load does not stop the others.
                awaitAll(
                    async { getAvailableLanguage() },
                    async { getSettings() },
                    async { getBankList() },
                    async { getRelationshipList() },
                    async { getCitiesList() },
                )
                // postValue is used because this line may run off the main thread.
                appDataLiveData.postValue(Unit)
            },
            showLoading)
    }

    private suspend fun getAvailableLanguage() {
        val response = localizationAndSettingsRepository.getAvailableLanguage()
        if (response is BaseResponse.Error) {
            // The error is shown in a separate coroutine on the main dispatcher. awaitAll does not
            // wait for it, so appDataLiveData can fire before the message appears.
            CoroutineScope(Dispatchers.Main).launch {
                showError(response.msg)
            }
        }
        // Phrases load after the language request in this same coroutine. They are fetched even
        // when that request failed.
        getPhrasesByLocal()
    }

    private suspend fun getSettings() {
        val response = localizationAndSettingsRepository.getSettings()
        if (response is BaseResponse.Error) {
            CoroutineScope(Dispatchers.Main).launch {
                showError(response.msg)
            }
        }
    }

    private suspend fun getPhrasesByLocal() {
        val selectedLanguageModel = DataStoreUtils.getSelectedLanguage()
        // If no language has been saved in DataStoreUtils, no phrases are requested and no error
        // is shown.
        if (selectedLanguageModel != null) {
            val response = localizationAndSettingsRepository.getPhrasesByLocal(selectedLanguageModel)

            if (response is BaseResponse.Error) {
                CoroutineScope(Dispatchers.Main).launch {
                    showError(response.msg)
                }
            }
        }
    }

    private suspend fun getBankList() {
        val response = commonRepository.getBanks()
        if (response is BaseResponse.Error) {
            // Unlike the language and settings loads, this error is shown inside the awaited
            // coroutine itself.
            showError(response.msg)
        }
    }

    private suspend fun getRelationshipList() {
        val response = commonRepository.getRelationshipList()
        if (response is BaseResponse.Error) {
            showError(response.msg)
        }
    }

    private suspend fun getCitiesList() {
        val response = commonRepository.getCityList()
        if (response is BaseResponse.Error) {
            showError(response.msg)
        }
    }

    fun getRelationshipFromCache() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here. Each observer gets the list once.
            relationshipCacheLiveData.value = commonRepository.getRelationshipListFromCaching()
        }
    }

    fun getCitiesFromCache() {
        viewModelScope.launch {
            citiesCacheLiveData.value = commonRepository.getCityListFromCaching()
        }
    }

    fun getBanksFromCache() {
        viewModelScope.launch {
            banksCacheLiveData.value = commonRepository.getBankListFromCaching()
        }
    }
}
