/*
 * Keeps settings as key/value rows in the phrase_entity table of the Room database passed in,
 * reusing the phrase entity type. Inserts and the delete run through performSuspending as write
 * transactions that return nothing. getSetting returns a Flow from createFlow that runs its query
 * again after writes to that table, so a changed setting reaches collectors without a new call.
 * Values may be null and are both stored and read back as SQL NULL.
 */
package mvg.dragonmoney.app.data.dao.settingsDb

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
class SettingsDao_Impl(
  __db: RoomDatabase,
) : SettingsDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  private val __insertAdapterOfPhraseAndSettingEntity:
      EntityInsertAdapter<PhraseAndSettingEntity> = object :
      EntityInsertAdapter<PhraseAndSettingEntity>() {
    // Settings are kept in this database's own phrase_entity table, one row per key.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `phrase_entity` (`key`,`value`) VALUES (?,?)"

    // Parameter 1 gets the key and parameter 2 the value, which is bound as NULL when the entity's
    // value is null.
    protected override fun bind(statement: SQLiteStatement, entity: PhraseAndSettingEntity) {
      statement.bindText(1, entity.key)
      val _tmpValue: String? = entity.value
      if (_tmpValue == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpValue)
      }
    }
  }

  /**
   * All items are written in one transaction; a row that clashes on a constraint replaces the old
   * one, and no row ids are returned.
   */
  public override suspend fun insertSettings(item: List<PhraseAndSettingEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPhraseAndSettingEntity.insert(_connection, item)
  }

  public override fun getSetting(key: String): Flow<PhraseAndSettingEntity?> =
      createFlow(__db, false, arrayOf("phrase_entity")) { _connection ->
    val _sql: String = "SELECT * FROM phrase_entity WHERE `key` = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      // Looking columns up by name means a missing column throws before the statement is stepped.
      val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
      val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
      val _result: PhraseAndSettingEntity?
      if (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfKey)
        val _tmpValue: String?
        if (_stmt.isNull(_columnIndexOfValue)) {
          _tmpValue = null
        } else {
          _tmpValue = _stmt.getText(_columnIndexOfValue)
        }
        _result = PhraseAndSettingEntity(
            key = _tmpKey,
            value = _tmpValue,
        )
      } else {
        _result = null
      }
      _result
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM phrase_entity"
    // Every setting is removed; the number of deleted rows is not returned.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
