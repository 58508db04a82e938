/*
 * Stores and reads key/value phrase rows in the phrase_entity table of the Room database passed
 * in. Writes go through performSuspending as transactions that are not read-only. The read returns
 * a Flow built by createFlow over the same table, so inserts and deletes made here cause it to run
 * again. The insert adapter turns each entity into bound parameters, and the read maps a result
 * row back into the same entity type.
 */
package mvg.dragonmoney.app.data.dao.phrasesDb

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
class PhrasesDao_Impl(
  __db: RoomDatabase,
) : PhrasesDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * Binds key to parameter 1 and value to parameter 2; a null value is stored as SQL NULL rather
   * than as text.
   */
  private val __insertAdapterOfPhraseAndSettingEntity:
      EntityInsertAdapter<PhraseAndSettingEntity> = object :
      EntityInsertAdapter<PhraseAndSettingEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `phrase_entity` (`key`,`value`) VALUES (?,?)"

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
   * The whole list is written in one transaction, with row ids returned in input order; a row that
   * clashes on a constraint replaces the old one instead of failing.
   */
  public override suspend fun insertPhrases(item: List<PhraseAndSettingEntity>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> =
        __insertAdapterOfPhraseAndSettingEntity.insertAndReturnIdsList(_connection, item)
    _result
  }

  /**
   * Runs the query again and emits after any write to phrase_entity.
   */
  public override fun getPhrase(key: String): Flow<PhraseAndSettingEntity?> =
      createFlow(__db, false, arrayOf("phrase_entity")) { _connection ->
    val _sql: String = "SELECT * FROM phrase_entity WHERE `key` = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      // Columns are looked up by name, so a missing key or value column throws before any row is
      // read.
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

  public override suspend fun deleteAll(): Int = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM phrase_entity"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
      // Counts the rows removed by this delete: three stored phrases give 3, and an empty table
      // gives 0.
      getTotalChangedRows(_connection)
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
