/*
 * Backs a Room database at schema version 1 that holds one table, phrase_entity, with a required
 * text key as primary key and a nullable text value. The open delegate creates that table and the
 * identity row on a fresh file. During validation it compares the table's real shape with the
 * expected one, and on every open it starts the invalidation tracker. The table name is repeated
 * in createAllTables, dropAllTables, onValidateSchema, the tracker and clearAllTables, so a new or
 * renamed table has to change in all of them. The single DAO is built on first request and then
 * reused.
 */
package mvg.dragonmoney.app.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import kotlin.reflect.KClass

import mvg.dragonmoney.app.data.dao.phrasesDb.PhrasesDao
import mvg.dragonmoney.app.data.dao.phrasesDb.PhrasesDao_Impl

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppPhrasesDataBase_Impl : AppPhrasesDataBase() {
    /**
     * Built on the first localizationDao call and reused after that. Kotlin's default lazy is
     * synchronized, so concurrent first calls still share one instance.
     */
    private val _phrasesDao: Lazy<PhrasesDao> = lazy {
        PhrasesDao_Impl(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // Arguments are the schema version, the identity hash and a legacy hash. The first hash
        // must match the one inserted into room_master_table in createAllTables, so both change
        // together when the schema changes.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
                "3f6bac884f92c34752bf729260b5e64c", "ac7399939af74ec5db465def624f7d7c") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // key is TEXT NOT NULL and the primary key, so each key holds at most one value;
                // value may be null.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `phrase_entity` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on the fixed id 42 keeps a single identity row, overwritten
                // rather than duplicated if creation runs again.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3f6bac884f92c34752bf729260b5e64c')")
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                // Drops only the data table; room_master_table is left in place.
                connection.execSQL("DROP TABLE IF EXISTS `phrase_entity`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // Runs on each open so that writes to phrase_entity reach registered observers.
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Removes full-text-search sync triggers before migration steps run; this schema
                // declares no FTS table.
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Builds the expected description of phrase_entity and compares it with what
            // TableInfo.read finds in the file. Any difference in columns, types, nullability,
            // primary-key position, foreign keys or indices gives a false result whose message
            // shows both descriptions.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsPhraseEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // Arguments: name, type affinity, NOT NULL flag, position in the primary key (1 =
                // first key column, 0 = not a key), default value, and where the definition came
                // from.
                _columnsPhraseEntity.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsPhraseEntity.put("value", TableInfo.Column("value", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysPhraseEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesPhraseEntity: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoPhraseEntity: TableInfo = TableInfo("phrase_entity", _columnsPhraseEntity,
                        _foreignKeysPhraseEntity, _indicesPhraseEntity)
                val _existingPhraseEntity: TableInfo = TableInfo.read(connection, "phrase_entity")
                if (!_infoPhraseEntity.equals(_existingPhraseEntity)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |phrase_entity(mvg.dragonmoney.app.data.models.entity.PhraseAndSettingEntity).
                            | Expected:
                            |""".trimMargin() + _infoPhraseEntity + """
                            |
                            | Found:
                            |""".trimMargin() + _existingPhraseEntity)
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // No shadow tables or views, so the tracker watches phrase_entity alone.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "phrase_entity")
    }

    public override fun clearAllTables() {
        // false tells the clear routine there are no foreign keys to suspend while rows are
        // deleted.
        super.performClear(false, "phrase_entity")
    }

    protected override
            fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
        val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
        // Records, keyed by the DAO interface, the converter classes that PhrasesDao_Impl reports
        // it needs.
        _typeConvertersMap.put(PhrasesDao::class, PhrasesDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    public override
            fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // The list is empty because no auto migrations are declared.
        val _autoMigrations: List<Migration> = mutableListOf()
        return _autoMigrations
    }

    public override fun localizationDao(): PhrasesDao = _phrasesDao.value
}
