/*
 * Retrofit interface for available languages, phrases for one language and app settings.
 * getPhrasesByLocale puts the tag into the URL path. Phrases and settings both decode into lists
 * of PhraseAndSettingModel.
 */
package mvg.dragonmoney.app.data.api

import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.data.models.http.PhraseAndSettingModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface LocalizationAndSettingsApi {

    @GET("api/languages/")
    suspend fun getAvailableLanguage(): Response<List<LanguageResponseModel>>

    @GET("api/phrases/{tag}/")
    suspend fun getPhrasesByLocale(@Path("tag") tag: String): Response<List<PhraseAndSettingModel>>

    @GET("api/settings/")
    suspend fun getAppSettings(): Response<List<PhraseAndSettingModel>>
}
