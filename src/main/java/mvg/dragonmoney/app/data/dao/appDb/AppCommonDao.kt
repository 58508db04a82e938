/*
 * Room DAO for the four reference tables: relationships, banks, cities and languages. For each
 * table there is a suspending bulk insert that replaces any row whose primary key already exists,
 * a Flow over the whole table and a suspending delete-all. Room re-emits these Flows when their
 * table changes, so observers receive new lists after any insert or delete without a fresh query.
 */
package mvg.dragonmoney.app.data.dao.appDb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import mvg.dragonmoney.app.data.models.entity.BankEntity
import mvg.dragonmoney.app.data.models.entity.CityEntity
import mvg.dragonmoney.app.data.models.entity.LanguageEntity
import mvg.dragonmoney.app.data.models.entity.RelationshipEntity

@Dao
interface AppCommonDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRelationships(item: List<RelationshipEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBanks(item: List<BankEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCities(item: List<CityEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLanguage(item: List<LanguageEntity>)

    @Query("SELECT * FROM relationship_entity")
    fun getRelationships(): Flow<List<RelationshipEntity>>

    @Query("SELECT * FROM bank_entity")
    fun getBanks(): Flow<List<BankEntity>>

    @Query("SELECT * FROM city_entity")
    fun getCities(): Flow<List<CityEntity>>

    @Query("SELECT * FROM language_entity")
    fun getLanguages(): Flow<List<LanguageEntity>>

    @Query("DELETE FROM relationship_entity")
    suspend fun deleteAllRelationships()

    @Query("DELETE FROM bank_entity")
    suspend fun deleteAllBanks()

    @Query("DELETE FROM city_entity")
    suspend fun deleteAllCities()

    @Query("DELETE FROM language_entity")
    suspend fun deleteAllLanguage()
}
