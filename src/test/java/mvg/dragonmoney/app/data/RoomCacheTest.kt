/*
 * Fetches languages, settings, banks, cities and relationships through the Koin repositories,
 * which store them in Room. It then closes those databases and opens new instances on the same
 * file names, so every later read must come from disk. It also checks that switching language
 * replaces the stored phrases, and that PhrasesAndSettingsProvider finds phrases and settings in
 * separate databases.
 */
package mvg.dragonmoney.app.data

import androidx.room.Room
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.repository.appCommonRepository.IAppCommonRepository
import mvg.dragonmoney.app.data.repository.localizationRepository.ILocalizationAndSettingsRepository
import mvg.dragonmoney.app.models.BankModel
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** Start-up data from the server goes into the Room files and reads back from them. */
class RoomCacheTest : AppTest() {

    /**
     * A getter, so each use reads the current GlobalContext instead of one captured when the class
     * was built.
     */
    private val koin get() = GlobalContext.get()

    @Test
    fun serverDataIsCachedAndSurvivesReopeningTheDatabases() = runBlocking {
        val localization = koin.get<ILocalizationAndSettingsRepository>()
        val common = koin.get<IAppCommonRepository>()
        // These fetches fill the caches that the rest of the test reads back.
        localization.getAvailableLanguage()
        localization.getSettings()
        common.getBanks()
        common.getCityList()
        common.getRelationshipList()
        val languages = localization.getAvailableLanguageFromCache()
        assertEquals(listOf("en", "ru"), languages.map { it.tag })
        // The first served language becomes the selection; switching replaces the phrases.
        assertEquals("en", DataStoreUtils.getSelectedLanguage()?.tag)
        // Loading the last language's phrases ("ru") also changes the stored selection.
        localization.getPhrasesByLocal(languages.last())
        assertEquals("ru", DataStoreUtils.getSelectedLanguage()?.tag)

        // Settings and phrases live in separate files: refreshing one leaves the other.
        koin.get<AppSettingsDataBase>().close()
        koin.get<AppPhrasesDataBase>().close()
        val settingsDb = Room.databaseBuilder(App.applicationContext(), AppSettingsDataBase::class.java, "settings_db").build()
        val phrasesDb = Room.databaseBuilder(App.applicationContext(), AppPhrasesDataBase::class.java, "phrases_db").build()
        val provider = PhrasesAndSettingsProvider(phrasesDb.localizationDao(), settingsDb.settingsDao())
        // The Russian text shows that the switch overwrote the English phrases on disk.
        assertEquals("Войти", provider.getPhraseSync("sign_in"))
        // support_chat_url is stored as a setting, not a phrase, so the phrase lookup finds
        // nothing.
        assertNull(provider.getPhraseSync("support_chat_url"))
        assertTrue(provider.getSettingSync("support_chat_url")!!.endsWith("pages/support_chat/"))

        val dao = settingsDb.appCommonDao()
        // first() takes the Flow's first emission, and the entities are mapped to models for
        // comparison.
        val banks = dao.getBanks().first().map { it.toModel() }
        assertTrue(BankModel(1, "Northbridge Bank") in banks)
        assertTrue(dao.getCities().first().any { it.guid == "city-northbridge" })
        assertTrue(dao.getRelationships().first().any { it.guid == "relationship-mother" })
        // Closed so the files are not left open for other tests.
        settingsDb.close()
        phrasesDb.close()
    }
}
