/*
 * Room DAO over phrase_entity: a bulk insert that replaces rows by primary key and returns their
 * row ids, a Flow of the row for one key that emits null when the key is absent, and a delete-all
 * that returns how many rows it removed.
 */
package mvg.dragonmoney.app.data.dao.phrasesDb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity

@Dao
interface PhrasesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPhrases(item: List<PhraseAndSettingEntity>): List<Long>

    @Query("SELECT * FROM phrase_entity WHERE `key` = :key")
    fun getPhrase(key: String): Flow<PhraseAndSettingEntity?>

    @Query("DELETE FROM phrase_entity")
    suspend fun deleteAll(): Int
}
