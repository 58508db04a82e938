/*
 * Defines the on-disk schema of a single-table Room database that holds `phrase_entity` rows keyed
 * by text, and the hooks Room calls while opening it. The open delegate creates the tables on a
 * fresh file and drops them when a destructive rebuild is needed. On each open it compares the
 * live table against the expected column layout before use. The invalidation tracker watches the
 * same table, and clearAllTables empties it. No type converters or automatic migrations are
 * registered.
 */
package mvg.dragonmoney.app.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class UserDataBase_Impl : UserDataBase() {
  /**
   * Room asks for this delegate while opening the file. The first argument is schema version 1,
   * and the two strings are identity hashes checked against the one stored in room_master_table.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "3f6bac884f92c34752bf729260b5e64c", "ac7399939af74ec5db465def624f7d7c") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // `key` is the primary key and may not be null, while `value` may be null; IF NOT EXISTS
        // lets this run on a file that already has the table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `phrase_entity` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 together with INSERT OR REPLACE keeps a single row under that id,
        // overwritten with the current identity hash each time the tables are created.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3f6bac884f92c34752bf729260b5e64c')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `phrase_entity`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts invalidation tracking on the opened connection; change notifications for
        // `phrase_entity` depend on this.
        internalInitInvalidationTracker(connection)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS sync triggers before any migration step runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // The fourth argument is the position in the primary key: `key` is 1, the first and only
        // key column, and `value` is 0, not part of the key.
        val _columnsPhraseTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPhraseTable.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhraseTable.put("value", TableInfo.Column("value", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhraseTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPhraseTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPhraseTable: TableInfo = TableInfo("phrase_entity", _columnsPhraseTable,
            _foreignKeysPhraseTable, _indicesPhraseTable)
        val _existingPhraseTable: TableInfo = read(connection, "phrase_entity")
        // Any difference in columns, types, nullability, keys or indices gives a failed result.
        // Its message prints the expected and found layouts, and Room refuses to open the database
        // on it.
        if (!_infoPhraseTable.equals(_existingPhraseTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |phrase_entity(mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity).
              | Expected:
              |""".trimMargin() + _infoPhraseTable + """
              |
              | Found:
              |""".trimMargin() + _existingPhraseTable)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // No shadow or view tables are mapped, so only writes to `phrase_entity` itself are reported
    // to observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "phrase_entity")
  }

  public override fun clearAllTables() {
    super.performClear(false, "phrase_entity")
  }

  protected override
      fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }
}
