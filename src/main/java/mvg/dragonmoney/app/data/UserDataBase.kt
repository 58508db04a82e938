/*
 * Room database at version 1 that declares only the PhraseAndSettingEntity table and exposes no
 * DAO.
 */
package mvg.dragonmoney.app.data

import androidx.room.Database
import androidx.room.RoomDatabase
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity

@Database(entities = [PhraseAndSettingEntity::class], version = 1, exportSchema = false)
abstract class UserDataBase : RoomDatabase()
