/*
 * Reads and replaces four reference lists (relationships, banks, cities and languages), each
 * stored in its own table of a Room database. Four insert adapters are built once in the
 * constructor and turn entities into bound INSERT OR REPLACE statements. The suspend insert and
 * delete methods run on a writable connection inside a transaction. Each get method returns a Flow
 * that runs SELECT * on one table and maps every row to an entity. The Flow re-runs when Room
 * reports a write to that table, so a delete followed by inserts reaches collectors as new lists.
 */
package mvg.dragonmoney.app.data.dao.appDb

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import mvg.dragonmoney.app.data.models.entity.BankEntity
import mvg.dragonmoney.app.data.models.entity.CityEntity
import mvg.dragonmoney.app.data.models.entity.LanguageEntity
import mvg.dragonmoney.app.data.models.entity.RelationshipEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppCommonDao_Impl(
  __db: RoomDatabase,
) : AppCommonDao {
  /**
   * Database handle shared by every query and write method below; all connections are taken from
   * it.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfRelationshipEntity: EntityInsertAdapter<RelationshipEntity>

  private val __insertAdapterOfBankEntity: EntityInsertAdapter<BankEntity>

  private val __insertAdapterOfCityEntity: EntityInsertAdapter<CityEntity>

  private val __insertAdapterOfLanguageEntity: EntityInsertAdapter<LanguageEntity>
  /**
   * The adapters are created once here and reused for every insert call. Each holds its SQL and
   * the way to bind one entity's fields to the placeholders.
   */
  init {
    this.__db = __db
    // OR REPLACE means a row that clashes with a unique or primary key is replaced instead of
    // failing the insert, so re-inserting a list refreshes existing rows.
    this.__insertAdapterOfRelationshipEntity = object : EntityInsertAdapter<RelationshipEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `relationship_entity` (`guid`,`name`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RelationshipEntity) {
        statement.bindText(1, entity.guid)
        statement.bindText(2, entity.name)
      }
    }
    this.__insertAdapterOfBankEntity = object : EntityInsertAdapter<BankEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `bank_entity` (`guid`,`bpm_guid`,`name`,`bank_code`,`description`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BankEntity) {
        // The entity's numeric id is bound into the `guid` column, and getBanks reads that column
        // back with getLong, so both sides treat it as a number.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.bpmGuid)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.bankCode)
        statement.bindText(5, entity.description)
      }
    }
    this.__insertAdapterOfCityEntity = object : EntityInsertAdapter<CityEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `city_entity` (`guid`,`name`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CityEntity) {
        statement.bindText(1, entity.guid)
        statement.bindText(2, entity.name)
      }
    }
    this.__insertAdapterOfLanguageEntity = object : EntityInsertAdapter<LanguageEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `language_entity` (`tag`,`name`,`is_enabled`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LanguageEntity) {
        statement.bindText(1, entity.tag)
        statement.bindText(2, entity.name)
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
  }

  /**
   * The arguments are read-only false and in-transaction true, so the whole list is written in one
   * transaction and a failure part-way rolls back the earlier rows. An empty list writes nothing.
   * Within one list, a later item with the same key replaces an earlier one.
   */
  public override suspend fun insertRelationships(item: List<RelationshipEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRelationshipEntity.insert(_connection, item)
  }

  public override suspend fun insertBanks(item: List<BankEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfBankEntity.insert(_connection, item)
  }

  public override suspend fun insertCities(item: List<CityEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCityEntity.insert(_connection, item)
  }

  public override suspend fun insertLanguage(item: List<LanguageEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLanguageEntity.insert(_connection, item)
  }

  public override fun getRelationships(): Flow<List<RelationshipEntity>> {
    val _sql: String = "SELECT * FROM relationship_entity"
    // Passing the table name makes the Flow re-query whenever that table is invalidated; the false
    // flag runs the read outside a transaction.
    return createFlow(__db, false, arrayOf("relationship_entity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the column order of SELECT * does not matter, and a
        // missing column throws instead of reading the wrong index.
        val _columnIndexOfGuid: Int = getColumnIndexOrThrow(_stmt, "guid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        // Each step advances one row until none are left, so an empty table yields an empty list,
        // not null.
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpGuid: String
          _tmpGuid = _stmt.getText(_columnIndexOfGuid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = RelationshipEntity(_tmpGuid,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even if a column lookup or read
        // throws.
        _stmt.close()
      }
    }
  }

  public override fun getBanks(): Flow<List<BankEntity>> {
    val _sql: String = "SELECT * FROM bank_entity"
    return createFlow(__db, false, arrayOf("bank_entity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "guid")
        val _columnIndexOfBpmGuid: Int = getColumnIndexOrThrow(_stmt, "bpm_guid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBankCode: Int = getColumnIndexOrThrow(_stmt, "bank_code")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<BankEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BankEntity
          val _tmpId: Long
          // Read as a Long to match the bank id bound into this column on insert.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBpmGuid: String
          _tmpBpmGuid = _stmt.getText(_columnIndexOfBpmGuid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBankCode: String
          _tmpBankCode = _stmt.getText(_columnIndexOfBankCode)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          _item = BankEntity(_tmpId,_tmpBpmGuid,_tmpName,_tmpBankCode,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getCities(): Flow<List<CityEntity>> {
    val _sql: String = "SELECT * FROM city_entity"
    return createFlow(__db, false, arrayOf("city_entity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGuid: Int = getColumnIndexOrThrow(_stmt, "guid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<CityEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CityEntity
          val _tmpGuid: String
          _tmpGuid = _stmt.getText(_columnIndexOfGuid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = CityEntity(_tmpGuid,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getLanguages(): Flow<List<LanguageEntity>> {
    val _sql: String = "SELECT * FROM language_entity"
    return createFlow(__db, false, arrayOf("language_entity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfTag: Int = getColumnIndexOrThrow(_stmt, "tag")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "is_enabled")
        val _result: MutableList<LanguageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LanguageEntity
          val _tmpTag: String
          _tmpTag = _stmt.getText(_columnIndexOfTag)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsEnabled: Boolean
          val _tmp: Int
          // Any non-zero value maps to true: 1 gives true and 0 gives false, matching the 1/0
          // written by the language insert adapter.
          _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp != 0
          _item = LanguageEntity(_tmpTag,_tmpName,_tmpIsEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single step executes the DELETE, removing every row; on an empty table it succeeds with no
   * change. The write invalidates the table, so getRelationships collectors receive an empty list.
   */
  public override suspend fun deleteAllRelationships(): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM relationship_entity")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same pattern as deleteAllRelationships, applied to `bank_entity`, so getBanks collectors
   * receive an empty list.
   */
  public override suspend fun deleteAllBanks(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM bank_entity")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAllCities(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM city_entity")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAllLanguage(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM language_entity")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because none of these entities use a type converter; the boolean
     * column is converted inline in the language adapter and getLanguages.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
