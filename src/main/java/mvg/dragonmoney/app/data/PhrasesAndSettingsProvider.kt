/*
 * Looks up phrase and setting strings by key from two DAOs, either returning them from suspend
 * calls or publishing them as one map on a shared flow. For each key, the first value of the DAO's
 * flow is taken. The flows keep no replay, so a collector must already be subscribed before
 * getPhrases or getSettings runs, or that map is lost.
 */
package mvg.dragonmoney.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.data.dao.phrasesDb.PhrasesDao
import mvg.dragonmoney.app.data.dao.settingsDb.SettingsDao
import timber.log.Timber

class PhrasesAndSettingsProvider internal constructor(
    private val phrasesDao: PhrasesDao,
    private val settingsDao: SettingsDao
) {

    /**
     * Built with no replay and no buffer, so an emit with no subscribers is dropped.
     */
    private val _phrasesFlow = MutableSharedFlow<HashMap<String, String>>()
    val phrasesFlow: SharedFlow<HashMap<String, String>> = _phrasesFlow.asSharedFlow()

    private val _settingsFlow = MutableSharedFlow<HashMap<String, String>>()
    val settingsFlow: SharedFlow<HashMap<String, String>> = _settingsFlow.asSharedFlow()

    /**
     * A missing row and a row with a null value both fall back to the fixed text.
     */
    suspend fun getError(key: String): String {
        phrasesDao.getPhrase(key)
            .first()?.let { model ->
                model.value?.let {
                    return it
                }
            }

        return "Error not found!"
    }

    fun getPhrases(keys: List<String?>) {
        // A fresh scope is made per call and tied to no lifecycle, so the caller cannot cancel the
        // lookup.
        CoroutineScope(Dispatchers.IO).launch {
            val phrasesMap = hashMapOf<String, String>()

            // Null keys and keys with no row are left out of the map, while a row with a null
            // value is stored as empty text. For example, keys ["a", null, "b"] with only "a"
            // present and its value null give {"a" -> ""}.
            keys.forEach { key ->
                key?.let {
                    phrasesDao.getPhrase(it)
                        .first()?.let { model ->
                            phrasesMap[model.key] = model.value ?: ""

                            Timber.e("Phrase model: ${model.value}")
                        } ?: run {
                        Timber.e("This key don't contain: $key")
                    }
                } ?: run {
                    Timber.e("This key don't contain: $key")
                }
            }

            // One emission per call, even when the map is empty.
            _phrasesFlow.emit(phrasesMap)
        }
    }

    /**
     * Keys must be non-null, and the map is returned in the caller's coroutine instead of going to
     * phrasesFlow.
     */
    suspend fun getPhrasesSync(keys: List<String>): HashMap<String, String> {
        val phrasesMap = hashMapOf<String, String>()

        keys.forEach { key ->
            phrasesDao.getPhrase(key)
                .first()?.let { model ->
                    phrasesMap[model.key] = model.value ?: ""

                    Timber.e("Phrase model: ${model.value}")
                } ?: run {
                Timber.e("This key don't contain: $key")
            }
        }

        return phrasesMap
    }

    /**
     * Returns null both for a missing row and for a null value, so callers cannot tell them apart.
     */
    suspend fun getPhraseSync(key: String): String? {
        phrasesDao.getPhrase(key)
            .first()?.let { model ->
                return model.value
            }

        return null
    }

    /**
     * Works like getPhrases but emits to settingsFlow, and its keys cannot be null.
     */
    fun getSettings(keys: List<String>) {
        CoroutineScope(Dispatchers.IO).launch {
            val settingsMap = hashMapOf<String, String>()

            keys.forEach { key ->
                settingsDao.getSetting(key)
                    .first()?.let { model ->
                        settingsMap[model.key] = model.value ?: ""

                        Timber.e("Setting model: ${model.value}")
                    } ?: run {
                    Timber.e("This key don't contain: $key")
                }
            }

            _settingsFlow.emit(settingsMap)
        }
    }

    suspend fun getSettingsSync(keys: List<String>): HashMap<String, String> {
        val settingsMap = hashMapOf<String, String>()

        keys.forEach { key ->
            settingsDao.getSetting(key)
                .first()?.let { model ->
                    settingsMap[model.key] = model.value ?: ""

                    Timber.e("Setting model: ${model.value}")
                } ?: run {
                Timber.e("This key don't contain: $key")
            }
        }

        return settingsMap
    }

    /**
     * Like getPhraseSync, a missing row and a null value both give null.
     */
    suspend fun getSettingSync(key: String): String? {
        settingsDao.getSetting(key)
            .first()?.let { model ->
                return model.value
            }

        return null
    }
}
