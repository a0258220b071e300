/*
 * Defines the Room database behind three tables: an event log, a wide table of server settings,
 * and key/value registry settings. createOpenHelper plugs a RoomOpenHelper delegate into the
 * SQLite open helper, so creating, opening, migrating and validating the file all pass through
 * that delegate's callbacks. When the file opens, onOpen stores the connection in mDatabase and
 * starts invalidation tracking over the same three tables that createInvalidationTracker lists.
 * DAOs are built on first request and then shared, and clearAllTables empties all three tables in
 * one transaction.
 */
package com.briridor.common.database.impl;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table names, column definitions and the identity hash appear in several methods below:
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables.
 * A change to any table must be made the same way in every one of these places.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommonDatabase_Impl extends CommonDatabase {
  // Each DAO field starts null and is set at most once by its getter. volatile lets the
  // unsynchronized fast path in the getter see a fully constructed instance.
  private volatile EventDao _eventDao;

  private volatile ServerSettingsDao _serverSettingsDao;

  private volatile RegistrySettingsDao _registrySettingsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // The delegate is built with schema version 3. The first hash passed after the delegate is the
    // identity hash. When the file is opened, Room compares it with the value stored in
    // room_master_table, so a schema change without a version bump is caught instead of going
    // unnoticed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeated create harmless. AUTOINCREMENT keeps SQLite from reusing
        // the id of a deleted event. Only asset_uuid and json_data may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `common_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `asset_uuid` TEXT, `json_data` TEXT)");
        // The 41 columns here, with their types and NOT NULL flags, must match the expected map in
        // onValidateSchema exactly. Otherwise validation fails for every file created by this
        // statement.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `common_server_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `maxDevicesAllowedForDownload` INTEGER NOT NULL, `maxOfflineTime` INTEGER NOT NULL, `expireAfterPlay` INTEGER NOT NULL, `expireAfterDownload` INTEGER NOT NULL, `usedDownloadQuota` INTEGER NOT NULL, `downloadEnabled` INTEGER NOT NULL, `deviceId` TEXT, `externalDeviceId` TEXT, `deviceUserId` TEXT, `deviceNickname` TEXT, `deviceNotificationToken` TEXT, `authenticationStatus` INTEGER NOT NULL, `lastAuthentication` INTEGER NOT NULL, `publicKey` TEXT, `privateKey` TEXT, `serverUrl` TEXT, `serverDisabled` INTEGER NOT NULL, `maxPermittedDownloads` INTEGER NOT NULL, `maxAccountDownload` INTEGER NOT NULL, `maxAssetDownloads` INTEGER NOT NULL, `startupTime` INTEGER NOT NULL, `requirePermissionOnQueued` INTEGER NOT NULL, `licenseKey` TEXT, `licenseSignature` TEXT, `maxAssetCopies` INTEGER NOT NULL, `appLaunchFrequencyDays` INTEGER NOT NULL, `appLaunchCount` INTEGER NOT NULL, `appLaunchLastTimestamp` INTEGER NOT NULL, `playbackMetricsCollectionOptOut` INTEGER NOT NULL, `ABPlaybackPercentage` REAL NOT NULL, `lookAheadMaxSegmentCount` INTEGER NOT NULL, `lookAheadBackupLevel` INTEGER NOT NULL, `playerBackupLevel` INTEGER NOT NULL, `playAssureProcessingMode` INTEGER NOT NULL, `eventMaxDefer` INTEGER NOT NULL, `eventMaxBuffer` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL, `lastevent_timestamp` INTEGER NOT NULL, `deviceCreated` INTEGER NOT NULL, `userCreated` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `common_registry_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `registry_key` TEXT NOT NULL, `registry_value` TEXT)");
        // room_master_table is Room's own bookkeeping table. Its identity_hash column holds the
        // value that is checked when the file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id overwrites the existing row instead of adding another,
        // so the table keeps one hash row. That hash must equal the identity hash passed to
        // RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '203c95959275958d86bf5ce4c4147de6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity tables are dropped. room_master_table stays, and createAllTables
        // overwrites its hash row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `common_events`");
        _db.execSQL("DROP TABLE IF EXISTS `common_server_settings`");
        _db.execSQL("DROP TABLE IF EXISTS `common_registry_settings`");
        // mCallbacks can be null when no callbacks were registered, so every callback loop in this
        // delegate is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is set up and before the callbacks
        // run. Anything they start can then reach the database through the RoomDatabase using this
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step. It removes Room's FTS sync triggers from the file so
        // that the migration statements do not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // The expected layout of common_events. Each Column gives the name, declared type, NOT
        // NULL flag, primary-key position, default value and origin. The map capacity of 5 equals
        // the number of columns.
        final HashMap<String, TableInfo.Column> _columnsCommonEvents = new HashMap<String, TableInfo.Column>(5);
        // A primary-key position of 1 marks id as the only key column. Every other column passes
        // 0, meaning it is not part of the key.
        _columnsCommonEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonEvents.put("event_type", new TableInfo.Column("event_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonEvents.put("asset_uuid", new TableInfo.Column("asset_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonEvents.put("json_data", new TableInfo.Column("json_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the live table must have neither. Adding an index
        // to the table would also require adding it here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommonEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommonEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommonEvents = new TableInfo("common_events", _columnsCommonEvents, _foreignKeysCommonEvents, _indicesCommonEvents);
        // TableInfo.read loads the live schema of the table from the open file. If it differs from
        // the expected description, validation stops at this first mismatching table.
        // RoomOpenHelper then reports the message, which prints both the expected and the found
        // layout.
        final TableInfo _existingCommonEvents = TableInfo.read(_db, "common_events");
        if (! _infoCommonEvents.equals(_existingCommonEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "common_events(com.briridor.common.data.events.Event).\n"
                  + " Expected:\n" + _infoCommonEvents + "\n"
                  + " Found:\n" + _existingCommonEvents);
        }
        // A capacity of 41 matches the 41 columns put below. The checks run in a fixed order:
        // events, then server settings, then registry settings.
        final HashMap<String, TableInfo.Column> _columnsCommonServerSettings = new HashMap<String, TableInfo.Column>(41);
        _columnsCommonServerSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("maxDevicesAllowedForDownload", new TableInfo.Column("maxDevicesAllowedForDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("maxOfflineTime", new TableInfo.Column("maxOfflineTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("expireAfterPlay", new TableInfo.Column("expireAfterPlay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("expireAfterDownload", new TableInfo.Column("expireAfterDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("usedDownloadQuota", new TableInfo.Column("usedDownloadQuota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("downloadEnabled", new TableInfo.Column("downloadEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("externalDeviceId", new TableInfo.Column("externalDeviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("deviceUserId", new TableInfo.Column("deviceUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("deviceNickname", new TableInfo.Column("deviceNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("deviceNotificationToken", new TableInfo.Column("deviceNotificationToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("authenticationStatus", new TableInfo.Column("authenticationStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("lastAuthentication", new TableInfo.Column("lastAuthentication", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("publicKey", new TableInfo.Column("publicKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("privateKey", new TableInfo.Column("privateKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("serverDisabled", new TableInfo.Column("serverDisabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("maxPermittedDownloads", new TableInfo.Column("maxPermittedDownloads", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("maxAccountDownload", new TableInfo.Column("maxAccountDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("maxAssetDownloads", new TableInfo.Column("maxAssetDownloads", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("startupTime", new TableInfo.Column("startupTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("requirePermissionOnQueued", new TableInfo.Column("requirePermissionOnQueued", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("licenseKey", new TableInfo.Column("licenseKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("licenseSignature", new TableInfo.Column("licenseSignature", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("maxAssetCopies", new TableInfo.Column("maxAssetCopies", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("appLaunchFrequencyDays", new TableInfo.Column("appLaunchFrequencyDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("appLaunchCount", new TableInfo.Column("appLaunchCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("appLaunchLastTimestamp", new TableInfo.Column("appLaunchLastTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("playbackMetricsCollectionOptOut", new TableInfo.Column("playbackMetricsCollectionOptOut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This is the table's only REAL column, so it is compared as REAL and not as INTEGER.
        _columnsCommonServerSettings.put("ABPlaybackPercentage", new TableInfo.Column("ABPlaybackPercentage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("lookAheadMaxSegmentCount", new TableInfo.Column("lookAheadMaxSegmentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("lookAheadBackupLevel", new TableInfo.Column("lookAheadBackupLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("playerBackupLevel", new TableInfo.Column("playerBackupLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("playAssureProcessingMode", new TableInfo.Column("playAssureProcessingMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("eventMaxDefer", new TableInfo.Column("eventMaxDefer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("eventMaxBuffer", new TableInfo.Column("eventMaxBuffer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("modified_at", new TableInfo.Column("modified_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("lastevent_timestamp", new TableInfo.Column("lastevent_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("deviceCreated", new TableInfo.Column("deviceCreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonServerSettings.put("userCreated", new TableInfo.Column("userCreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommonServerSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommonServerSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommonServerSettings = new TableInfo("common_server_settings", _columnsCommonServerSettings, _foreignKeysCommonServerSettings, _indicesCommonServerSettings);
        final TableInfo _existingCommonServerSettings = TableInfo.read(_db, "common_server_settings");
        if (! _infoCommonServerSettings.equals(_existingCommonServerSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "common_server_settings(com.briridor.common.data.ServerSettings).\n"
                  + " Expected:\n" + _infoCommonServerSettings + "\n"
                  + " Found:\n" + _existingCommonServerSettings);
        }
        // registry_key is NOT NULL and registry_value may be null. No index is expected, so the
        // schema does not enforce one row per key.
        final HashMap<String, TableInfo.Column> _columnsCommonRegistrySettings = new HashMap<String, TableInfo.Column>(3);
        _columnsCommonRegistrySettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonRegistrySettings.put("registry_key", new TableInfo.Column("registry_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonRegistrySettings.put("registry_value", new TableInfo.Column("registry_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommonRegistrySettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommonRegistrySettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommonRegistrySettings = new TableInfo("common_registry_settings", _columnsCommonRegistrySettings, _foreignKeysCommonRegistrySettings, _indicesCommonRegistrySettings);
        final TableInfo _existingCommonRegistrySettings = TableInfo.read(_db, "common_registry_settings");
        if (! _infoCommonRegistrySettings.equals(_existingCommonRegistrySettings)) {
          return new RoomOpenHelper.ValidationResult(false, "common_registry_settings(com.briridor.common.data.RegistrySetting).\n"
                  + " Expected:\n" + _infoCommonRegistrySettings + "\n"
                  + " Found:\n" + _existingCommonRegistrySettings);
        }
        // Reached only when all three tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "203c95959275958d86bf5ce4c4147de6", "bf8f4ed581c94a26894752a8dfef2036");
    // The SQLite helper configuration takes the context and file name from the Room configuration.
    // _openCallback routes the helper's create, upgrade and open events into the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the actual SQLite helper. Room keeps the returned helper and
    // opens connections through it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty. The tracker then
    // observes exactly the three named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created in createAllTables. A table missing from this list
    // would not notify observers when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "common_events","common_server_settings","common_registry_settings");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread check fails here if this is called on the main thread, before any work is
    // done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETEs run inside one transaction. If any of them throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the whole set back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `common_events`");
      _db.execSQL("DELETE FROM `common_server_settings`");
      _db.execSQL("DELETE FROM `common_registry_settings`");
      // Only marks the transaction for commit; the commit itself happens in endTransaction.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after an exception, so the transaction is always closed before
      // the cleanup below.
      super.endTransaction();
      // A FULL write-ahead-log checkpoint copies pending log pages into the main file. The cursor
      // it returns is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to VACUUM inside a transaction. If the caller's own transaction is still
      // open, the VACUUM is skipped and the deleted rows' space is not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing. The
    // base class can check this list against the converters supplied in the configuration.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EventDao.class, EventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServerSettingsDao.class, ServerSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RegistrySettingsDao.class, RegistrySettingsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set: no auto-migration spec classes need to be provided.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto migrations exist, so any upgrade path has to come from the migrations in the
    // DatabaseConfiguration.
    return Arrays.asList();
  }

  @Override
  public EventDao getEventDao() {
    // Double-checked locking. The first read avoids taking the lock once the DAO exists. The
    // second check inside synchronized stops two racing threads from each building an instance.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  public ServerSettingsDao getServerSettingsDao() {
    // Same lazy pattern as getEventDao, locking on this database object, so every caller shares
    // one ServerSettingsDao_Impl.
    if (_serverSettingsDao != null) {
      return _serverSettingsDao;
    } else {
      synchronized(this) {
        if(_serverSettingsDao == null) {
          _serverSettingsDao = new ServerSettingsDao_Impl(this);
        }
        return _serverSettingsDao;
      }
    }
  }

  @Override
  public RegistrySettingsDao getRegistrySettingsDao() {
    // Same lazy pattern again, so every caller shares one RegistrySettingsDao_Impl bound to this
    // database.
    if (_registrySettingsDao != null) {
      return _registrySettingsDao;
    } else {
      synchronized(this) {
        if(_registrySettingsDao == null) {
          _registrySettingsDao = new RegistrySettingsDao_Impl(this);
        }
        return _registrySettingsDao;
      }
    }
  }
}
