/*
 * Room database at schema version 2 holding five tables: phrase-and-setting rows plus bank,
 * relationship, city and language lists. SettingsDao works on the phrase-and-setting rows, and
 * AppCommonDao covers the other four tables through insert, observe and delete-all calls.
 */
package mvg.dragonmoney.app.data

import androidx.room.Database
import androidx.room.RoomDatabase
import mvg.dragonmoney.app.data.dao.appDb.AppCommonDao
import mvg.dragonmoney.app.data.dao.settingsDb.SettingsDao
import mvg.dragonmoney.app.data.models.entity.BankEntity
import mvg.dragonmoney.app.data.models.entity.CityEntity
import mvg.dragonmoney.app.data.models.entity.LanguageEntity
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity
import mvg.dragonmoney.app.data.models.entity.RelationshipEntity

@Database(
    entities = [
        PhraseAndSettingEntity::class,
        BankEntity::class,
        RelationshipEntity::class,
        CityEntity::class,
        LanguageEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class AppSettingsDataBase : RoomDatabase() {
    abstract fun settingsDao(): SettingsDao
    abstract fun appCommonDao(): AppCommonDao
}
