package mvg.dragonmoney.app

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.ExperimentalSerializationApi
import mvg.dragonmoney.app.di.DI
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.ui.auth.AuthActivity
import mvg.dragonmoney.app.shared.DataStoreUtils
import timber.log.Timber

class App : Application() {

    var isDarkMode = false
    private val invalidation = Mutex()

    companion object {
        private lateinit var app: App
        private var dataStore: DataStore<Preferences>? = null

        val instance: App
            get() = app

        fun applicationContext(): Context = app.applicationContext

        // One store per application instance, kept in the app's files directory.
        fun getDataStore(context: Context): DataStore<Preferences> =
            dataStore ?: PreferenceDataStoreFactory.create(
                produceFile = { context.applicationContext.preferencesDataStoreFile("app_preferences") }
            ).also { dataStore = it }
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun onCreate() {
        super.onCreate()
        app = this
        dataStore = null
        DI.init(this)
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())

        val themeMode = runBlocking { DataStoreUtils.getSelectedAppTheme() }
        isDarkMode = themeMode == AppCompatDelegate.MODE_NIGHT_YES
        AppCompatDelegate.setDefaultNightMode(themeMode)
    }

    /**
     * Called on any 401/403: the session is dropped, the stored push token too (the server forgot
     * it), and the user is sent back to the auth screen.
     */
    fun invalidate() {
        // Not blocking: a DataStore edit runs in its caller's context, which may be this main thread.
        MainScope().launch {
            // Every call that fails with the lost session lands here; only the first finds it stored.
            invalidation.withLock {
                if (DataStoreUtils.getUserState() !is UserState.Logged) return@launch
                DataStoreUtils.setUserState(UserState.NotLogged)
            }
            DataStoreUtils.setPushToken("")
            AuthActivity.start(applicationContext)
        }
    }
}
