package mvg.dragonmoney.app.shared

import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.models.UserState

/**
 * The app's stored state on DataStore preferences. Objects are kept as JSON strings.
 */
object DataStoreUtils {
    private val USER_STATE = stringPreferencesKey("user_state")
    private val SELECTED_LANGUAGE = stringPreferencesKey("selected_language")
    private val PUSH_TOKEN = stringPreferencesKey("push_token")
    private val EMAIL_VERIFY_PROCESS = booleanPreferencesKey("email_verify_process")
    private val LOAN_STATE = booleanPreferencesKey("loan_state")
    private val APP_THEME = intPreferencesKey("app_theme")

    private val json = Json { ignoreUnknownKeys = true }

    private fun dataStore() = App.getDataStore(App.applicationContext())

    private suspend fun preferences(): Preferences = dataStore().data.first()

    private suspend fun <T> store(key: Preferences.Key<T>, value: T) {
        dataStore().edit { it[key] = value }
    }

    suspend fun getUserState(): UserState =
        preferences()[USER_STATE]?.let { json.decodeFromString(UserState.serializer(), it) }
            ?: UserState.NotLogged

    suspend fun setUserState(userState: UserState) =
        store(USER_STATE, json.encodeToString(UserState.serializer(), userState))

    // The Authorization header value: the signed-in token, or "" when signed out.
    suspend fun getAuthToken(): String =
        (getUserState() as? UserState.Logged)?.authToken ?: ""

    suspend fun getSelectedLanguage(): LanguageResponseModel? =
        preferences()[SELECTED_LANGUAGE]?.let {
            json.decodeFromString(LanguageResponseModel.serializer(), it)
        }

    suspend fun setAppLanguageCode(languageModel: LanguageResponseModel) =
        store(SELECTED_LANGUAGE, json.encodeToString(LanguageResponseModel.serializer(), languageModel))

    suspend fun getPushToken(): String? = preferences()[PUSH_TOKEN]

    suspend fun setPushToken(token: String) = store(PUSH_TOKEN, token)

    suspend fun getEmailVerifyProcess(): Boolean = preferences()[EMAIL_VERIFY_PROCESS] ?: false

    suspend fun setEmailVerifyProcess(isEmailVerifyProcess: Boolean) =
        store(EMAIL_VERIFY_PROCESS, isEmailVerifyProcess)

    suspend fun getLoanState(): Boolean = preferences()[LOAN_STATE] ?: false

    suspend fun setLoanState(isLoanState: Boolean) = store(LOAN_STATE, isLoanState)

    suspend fun getSelectedAppTheme(): Int =
        preferences()[APP_THEME] ?: AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM

    suspend fun setSelectedAppTheme(themeMode: Int) = store(APP_THEME, themeMode)
}
