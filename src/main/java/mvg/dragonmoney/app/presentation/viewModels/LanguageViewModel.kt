/*
 * Reads the stored app language and the cached language list, and posts the list after
 * selectedLanguage is set so observers can mark the current one. changeLanguage loads the chosen
 * language's phrases and signals success through a one-shot event.
 */
package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.data.repository.localizationRepository.ILocalizationAndSettingsRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils

class LanguageViewModel(
    private val repository: ILocalizationAndSettingsRepository
) : BaseViewModel() {

    val languagesLiveData = MutableLiveData<List<LanguageResponseModel>>()
    val languageChangedLiveData = LiveEvent<Unit>()
    var selectedLanguage: LanguageResponseModel? = null

    fun getLanguages() {
        viewModelScope.launch {
            selectedLanguage = DataStoreUtils.getSelectedLanguage()
            languagesLiveData.value = repository.getAvailableLanguageFromCache()
        }
    }

    fun changeLanguage(model: LanguageResponseModel) {
        // Unlike BaseAuthViewModel, this does not update selectedLanguage, and field errors go
        // only to handleFieldError, with no event of their own.
        viewModelScope.execute({
            when (val result = repository.getPhrasesByLocal(model)) {
                is BaseResponse.Success -> languageChangedLiveData.value = Unit
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> handleFieldError(result)
            }
        })
    }
}
