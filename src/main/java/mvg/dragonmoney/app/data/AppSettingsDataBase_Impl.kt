/*
 * Backs a Room database at schema version 2 with five tables: phrase_entity, bank_entity,
 * relationship_entity, city_entity and language_entity. Each is keyed on one primary-key column,
 * and none has foreign keys or indices. The open delegate creates all five plus the identity row
 * on a fresh file, validates each table in turn against its expected shape, and starts
 * invalidation tracking on every open. Table names are repeated in createAllTables, dropAllTables,
 * onValidateSchema, the invalidation tracker and clearAllTables, so adding or renaming a table
 * means changing every one of them. SettingsDao and AppCommonDao are each created on first request
 * and both hold this database instance.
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

import mvg.dragonmoney.app.data.dao.appDb.AppCommonDao
import mvg.dragonmoney.app.data.dao.appDb.AppCommonDao_Impl
import mvg.dragonmoney.app.data.dao.settingsDb.SettingsDao
import mvg.dragonmoney.app.data.dao.settingsDb.SettingsDao_Impl

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppSettingsDataBase_Impl : AppSettingsDataBase() {
    /**
     * Created on the first settingsDao call and then reused. It is handed this database, so its
     * queries run against these tables.
     */
    private val _settingsDao: Lazy<SettingsDao> = lazy {
        SettingsDao_Impl(this)
    }

    /**
     * Same lazy pattern as the settings DAO; both DAOs hold the same database instance.
     */
    private val _appCommonDao: Lazy<AppCommonDao> = lazy {
        AppCommonDao_Impl(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 2 and its identity hash. That hash is also written into room_master_table in
        // createAllTables, and both must change together when the schema changes.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
                "5d648cb20d3bcc16b6590bb19598bc71", "c38749b6ca355acaf5592c03bc058a03") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // Declared with the same columns as phrase_entity in AppPhrasesDataBase_Impl, and
                // validated against the same expected shape below.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `phrase_entity` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))")
                // guid is an INTEGER primary key, while bpm_guid is a separate required TEXT
                // column. Every column is NOT NULL, so inserting a row with any null field fails
                // with a constraint error.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `bank_entity` (`guid` INTEGER NOT NULL, `bpm_guid` TEXT NOT NULL, `name` TEXT NOT NULL, `bank_code` TEXT NOT NULL, `description` TEXT NOT NULL, PRIMARY KEY(`guid`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `relationship_entity` (`guid` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`guid`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `city_entity` (`guid` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`guid`))")
                // tag is the primary key, so each language tag appears once; is_enabled is a
                // required INTEGER.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `language_entity` (`tag` TEXT NOT NULL, `name` TEXT NOT NULL, `is_enabled` INTEGER NOT NULL, PRIMARY KEY(`tag`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on the fixed id 42 keeps one identity row, overwritten if
                // creation runs again.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d648cb20d3bcc16b6590bb19598bc71')")
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                // Drops the five data tables in creation order. With no foreign keys declared, the
                // order has no effect.
                connection.execSQL("DROP TABLE IF EXISTS `phrase_entity`")
                connection.execSQL("DROP TABLE IF EXISTS `bank_entity`")
                connection.execSQL("DROP TABLE IF EXISTS `relationship_entity`")
                connection.execSQL("DROP TABLE IF EXISTS `city_entity`")
                connection.execSQL("DROP TABLE IF EXISTS `language_entity`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // Runs on each open so that writes to any of the five tables reach the tracker's
                // observers.
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Clears full-text-search sync triggers before migrations; none of these tables is
                // an FTS table.
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Checks the five tables one after another and returns at the first whose expected and
            // found TableInfo differ, so a failing result names only that table even if later ones
            // also differ. For example, if bank_entity lacked description, the result is false
            // with a bank_entity message. relationship_entity, city_entity and language_entity are
            // then never read. A passing result needs all five to match.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsPhraseEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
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
                val _columnsBankEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // Position 1 marks guid as the only primary-key column. The other bank columns
                // pass true and 0, meaning NOT NULL and not part of the key.
                _columnsBankEntity.put("guid", TableInfo.Column("guid", "INTEGER", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsBankEntity.put("bpm_guid", TableInfo.Column("bpm_guid", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsBankEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsBankEntity.put("bank_code", TableInfo.Column("bank_code", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsBankEntity.put("description", TableInfo.Column("description", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysBankEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesBankEntity: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoBankEntity: TableInfo = TableInfo("bank_entity", _columnsBankEntity,
                        _foreignKeysBankEntity, _indicesBankEntity)
                // TableInfo.read reports the table as it actually exists in the file, for
                // comparison with the description built above.
                val _existingBankEntity: TableInfo = TableInfo.read(connection, "bank_entity")
                if (!_infoBankEntity.equals(_existingBankEntity)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |bank_entity(mvg.dragonmoney.app.data.models.entity.BankEntity).
                            | Expected:
                            |""".trimMargin() + _infoBankEntity + """
                            |
                            | Found:
                            |""".trimMargin() + _existingBankEntity)
                }
                // Relationship and city tables share one shape: a TEXT guid primary key and a
                // required TEXT name.
                val _columnsRelationshipEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsRelationshipEntity.put("guid", TableInfo.Column("guid", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsRelationshipEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysRelationshipEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesRelationshipEntity: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoRelationshipEntity: TableInfo = TableInfo("relationship_entity",
                        _columnsRelationshipEntity, _foreignKeysRelationshipEntity,
                        _indicesRelationshipEntity)
                val _existingRelationshipEntity: TableInfo = TableInfo.read(connection,
                        "relationship_entity")
                if (!_infoRelationshipEntity.equals(_existingRelationshipEntity)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |relationship_entity(mvg.dragonmoney.app.data.models.entity.RelationshipEntity).
                            | Expected:
                            |""".trimMargin() + _infoRelationshipEntity + """
                            |
                            | Found:
                            |""".trimMargin() + _existingRelationshipEntity)
                }
                val _columnsCityEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCityEntity.put("guid", TableInfo.Column("guid", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsCityEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCityEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCityEntity: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoCityEntity: TableInfo = TableInfo("city_entity", _columnsCityEntity,
                        _foreignKeysCityEntity, _indicesCityEntity)
                val _existingCityEntity: TableInfo = TableInfo.read(connection, "city_entity")
                if (!_infoCityEntity.equals(_existingCityEntity)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |city_entity(mvg.dragonmoney.app.data.models.entity.CityEntity).
                            | Expected:
                            |""".trimMargin() + _infoCityEntity + """
                            |
                            | Found:
                            |""".trimMargin() + _existingCityEntity)
                }
                val _columnsLanguageEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsLanguageEntity.put("tag", TableInfo.Column("tag", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsLanguageEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                // is_enabled is expected as INTEGER NOT NULL; a nullable column or another type in
                // the file makes validation fail.
                _columnsLanguageEntity.put("is_enabled", TableInfo.Column("is_enabled", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLanguageEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesLanguageEntity: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoLanguageEntity: TableInfo = TableInfo("language_entity",
                        _columnsLanguageEntity, _foreignKeysLanguageEntity, _indicesLanguageEntity)
                val _existingLanguageEntity: TableInfo = TableInfo.read(connection,
                        "language_entity")
                if (!_infoLanguageEntity.equals(_existingLanguageEntity)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |language_entity(mvg.dragonmoney.app.data.models.entity.LanguageEntity).
                            | Expected:
                            |""".trimMargin() + _infoLanguageEntity + """
                            |
                            | Found:
                            |""".trimMargin() + _existingLanguageEntity)
                }
                // Reached only when all five tables matched.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // Lists all five tables with no shadow tables or views; a table left out here would not
        // notify observers when written.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "phrase_entity", "bank_entity",
                "relationship_entity", "city_entity", "language_entity")
    }

    public override fun clearAllTables() {
        // false means no table has foreign keys, so rows are deleted without suspending
        // foreign-key checks.
        super.performClear(false, "phrase_entity", "bank_entity", "relationship_entity", "city_entity",
                "language_entity")
    }

    protected override
            fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
        // Collects the converter classes each DAO implementation reports, keyed by its DAO
        // interface.
        val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
        _typeConvertersMap.put(SettingsDao::class, SettingsDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(AppCommonDao::class, AppCommonDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        // No auto-migration spec classes exist, so the set is empty.
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    public override
            fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // The list is empty because no auto migrations are declared.
        val _autoMigrations: List<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each call returns the same lazily created instance.
     */
    public override fun settingsDao(): SettingsDao = _settingsDao.value

    /**
     * Each call returns the same lazily created instance, separate from the settings DAO.
     */
    public override fun appCommonDao(): AppCommonDao = _appCommonDao.value
}
