/*
 * Declares language and settings access: available languages from the network or the cache, the
 * phrases for one language, the settings, and inserts. Phrases and settings both arrive as
 * PhraseAndSettingModel and are stored as PhraseAndSettingEntity. Because that entity maps to
 * phrase_entity, both end up in one table keyed by key.
 */
package mvg.dragonmoney.app.data.repository.localizationRepository

import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.data.models.http.PhraseAndSettingModel

interface ILocalizationAndSettingsRepository {
    suspend fun getAvailableLanguage(): BaseResponse<List<LanguageResponseModel>, Unit>
    suspend fun getAvailableLanguageFromCache(): List<LanguageResponseModel>
    suspend fun getPhrasesByLocal(languageModel: LanguageResponseModel): BaseResponse<List<PhraseAndSettingModel>, Unit>
    suspend fun getSettings(): BaseResponse<List<PhraseAndSettingModel>, Unit>
    suspend fun insertPhrases(item: List<PhraseAndSettingEntity>)
    suspend fun insertSettings(item: List<PhraseAndSettingEntity>)
}
