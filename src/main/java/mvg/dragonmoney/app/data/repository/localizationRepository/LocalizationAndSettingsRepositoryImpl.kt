/*
 * Fetches languages, phrases and settings from the API and, on success, replaces the matching DAO
 * tables with the new data. Each public fetch goes through parseResponse, which maps the Retrofit
 * Response to Success, ErrorData or Error. Only a Success result writes to the cache or
 * DataStoreUtils, so a failed request leaves the previously cached data in place. Phrases and
 * settings are stored by clearing their table and inserting the new list.
 */
package mvg.dragonmoney.app.data.repository.localizationRepository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.api.LocalizationAndSettingsApi
import mvg.dragonmoney.app.data.dao.appDb.AppCommonDao
import mvg.dragonmoney.app.data.dao.phrasesDb.PhrasesDao
import mvg.dragonmoney.app.data.dao.settingsDb.SettingsDao
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.data.models.http.PhraseAndSettingModel
import mvg.dragonmoney.app.shared.DataStoreUtils
import retrofit2.Response
import timber.log.Timber

class LocalizationAndSettingsRepositoryImpl(private val api: LocalizationAndSettingsApi,
                                            private val commonDao: AppCommonDao,
                                            private val phrasesDao: PhrasesDao,
                                            private val settingsDao: SettingsDao): ILocalizationAndSettingsRepository {

    override suspend fun getAvailableLanguage(
    ): BaseResponse<List<LanguageResponseModel>, Unit> {
        val response = parseResponse { api.getAvailableLanguage() }
        if (response !is BaseResponse.Success) return response

        commonDao.deleteAllLanguage()
        // Only enabled languages are cached, but the returned response still carries the disabled
        // ones as well.
        commonDao.insertLanguage(response.data.map { it.toEntity() }.filter { it.isEnabled })

        if (DataStoreUtils.getSelectedLanguage() == null){
            // The first enabled language; first() throws when none is enabled, and this sits outside
            // parseResponse's try, so it propagates to the caller.
            val selectedLanguage = response.data.first { it.isEnabled }
            DataStoreUtils.setAppLanguageCode(selectedLanguage)
        }

        return response
    }

    override suspend fun getAvailableLanguageFromCache(): List<LanguageResponseModel> {
        // Takes just the first emission of the DAO flow as a snapshot, so an empty table gives an
        // empty list.
        return commonDao.getLanguages().first().map { it.toModel() }
    }

    override suspend fun getPhrasesByLocal(
        languageModel: LanguageResponseModel
    ): BaseResponse<List<PhraseAndSettingModel>, Unit> {

        val response = parseResponse { api.getPhrasesByLocale(languageModel.tag) }

        // this will run if api returned and error
        if (response !is BaseResponse.Success) return response

        // The chosen language is saved only after its phrases load, so a failed switch keeps the
        // previous language code.
        DataStoreUtils.setAppLanguageCode(languageModel)

        // insert to db
        insertPhrases(response.data.map { phrase ->
            phrase.toEntity()
        })

        return response

    }

    override suspend fun getSettings(): BaseResponse<List<PhraseAndSettingModel>, Unit> {

        val response = parseResponse { api.getAppSettings() }

        // this will run if api returned and error
        if (response !is BaseResponse.Success) return response

        // insert to db
        insertSettings(response.data.map { setting ->
            setting.toEntity()
        })

        return response
    }

    override suspend fun insertPhrases(item: List<PhraseAndSettingEntity>) {
        // Clearing first leaves the table holding exactly the given list, so an empty list leaves
        // it empty.
        phrasesDao.deleteAll()
        phrasesDao.insertPhrases(item)
    }

    override suspend fun insertSettings(item: List<PhraseAndSettingEntity>) {
        settingsDao.deleteAll()
        settingsDao.insertSettings(item)
    }

    // Makes the request and maps its response to BaseResponse; 401/403 invalidate the app session
    private suspend fun <T> parseResponse(request: suspend () -> Response<T>): BaseResponse<T, Unit> {
        return try {
            val response = request()
            val body = response.body()
            val errorBody = response.errorBody()
            if (response.isSuccessful) {
                // A successful status with no body is thrown and then caught below, so the caller
                // gets an Error carrying "Response body cannot be empty".
                if (body == null) {
                    val e = IllegalArgumentException("Response body cannot be empty")
                    Timber.w(e)
                    throw e
                }
                BaseResponse.Success(body)
            } else if (errorBody == null) {
                BaseResponse.Error()
            } else when (response.code()) {
                400 -> {
                    // The 400 body is decoded into Unit with unknown keys ignored and wrapped as
                    // ErrorData; if decoding fails, the generic catch turns it into an Error.
                    val json = Json { ignoreUnknownKeys = true }
                    BaseResponse.ErrorData(json.decodeFromString<Unit>(errorBody.string()))
                }

                401, 403 -> {
                    // Only these two status codes call invalidate; other non-400 failures return a
                    // bare Error.
                    App.instance.invalidate()
                    BaseResponse.Error("Unauthorized")
                }

                else -> BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            // This is rethrown so coroutine cancellation is not swallowed by the broad catch below
            // and returned as an Error.
            throw e
        } catch (e: Exception) {
            // Any other exception, including one thrown by request() itself, becomes an Error
            // holding that exception's message.
            BaseResponse.Error(e.message)
        }
    }
}
