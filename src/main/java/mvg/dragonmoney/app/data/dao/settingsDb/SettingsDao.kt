/*
 * Room DAO over the same phrase_entity table and key query as PhrasesDao. Its insert replaces rows
 * on key conflict, its Flow emits null for a missing key, and its insert and delete return
 * nothing.
 */
package mvg.dragonmoney.app.data.dao.settingsDb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity

@Dao
interface SettingsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSettings(item: List<PhraseAndSettingEntity>)

    @Query("SELECT * FROM phrase_entity WHERE `key` = :key")
    fun getSetting(key: String): Flow<PhraseAndSettingEntity?>

    @Query("DELETE FROM phrase_entity")
    suspend fun deleteAll()
}
