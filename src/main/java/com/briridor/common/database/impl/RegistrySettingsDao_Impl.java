/*
 * Stores and reads key/value rows of common_registry_settings through Room. Inserts replace
 * clashing rows, while updates abort on a constraint failure. Reads bind at most one key and go
 * through __query, which closes the cursor and releases the pooled query; __readSettings maps rows
 * by column name. observeRegistryValues reuses __readSettings for a Flow that holds its query
 * until the callable is finalized.
 */
package com.briridor.common.database.impl;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.briridor.common.data.RegistrySetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO implementation for the common_registry_settings table, one method per query of
 * RegistrySettingsDao. Every write runs in its own transaction and every value is bound.
 */
public final class RegistrySettingsDao_Impl implements RegistrySettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RegistrySetting> __insertionAdapterOfRegistrySetting;

  private final EntityDeletionOrUpdateAdapter<RegistrySetting> __updateAdapterOfRegistrySetting;

  public RegistrySettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRegistrySetting = new EntityInsertionAdapter<RegistrySetting>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so the table assigns the key; any other id
        // replaces the row holding it.
        return "INSERT OR REPLACE INTO `common_registry_settings` (`id`,`registry_key`,`registry_value`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RegistrySetting value) {
        bindSetting(stmt, value);
      }
    };
    // The update rewrites id to itself and sets key and value; a setting whose id has no row is
    // skipped without error.
    this.__updateAdapterOfRegistrySetting = new EntityDeletionOrUpdateAdapter<RegistrySetting>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `common_registry_settings` SET `id` = ?,`registry_key` = ?,`registry_value` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RegistrySetting value) {
        bindSetting(stmt, value);
        // Position 4 is the WHERE id, after bindSetting fills the three SET positions.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  /**
   * The key goes through bindString, which rejects null, so every setting needs a key; only the
   * value may be NULL.
   */
  private static void bindSetting(SupportSQLiteStatement stmt, RegistrySetting value) {
    stmt.bindLong(1, value.getId());
    stmt.bindString(2, value.getKey());
    if (value.getValue() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getValue());
    }
  }

  @Override
  public void insertRegistrySettings(final RegistrySetting... settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRegistrySetting.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRegistrySettings(final RegistrySetting... settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per setting, all inside this one transaction, so one
      // failure rolls back the rest.
      __updateAdapterOfRegistrySetting.handleMultiple(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Maps every row of the cursor to a RegistrySetting, reading columns by name.
   */
  private static List<RegistrySetting> __readSettings(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "registry_key");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "registry_value");
    final List<RegistrySetting> _result = new ArrayList<RegistrySetting>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // The key column is read without a null check, unlike the value.
      _result.add(new RegistrySetting(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfKey),
          _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue)));
    }
    return _result;
  }

  /**
   * This method takes ownership of the statement and releases it here, so callers must not release
   * or reuse it.
   */
  private List<RegistrySetting> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readSettings(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RegistrySetting> getRegistryValues() {
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM common_registry_settings", 0));
  }

  /**
   * Returns the first matching row, or null when the key is not stored.
   */
  @Override
  public RegistrySetting getRegistryValue(final String registryKey) {
    // There is no ORDER BY and no LIMIT: when several rows share a key, the row returned is
    // whichever the cursor yields first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT  * FROM common_registry_settings WHERE registry_key=?", 1);
    _statement.bindString(1, registryKey);
    final List<RegistrySetting> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * A Flow that re-runs the query whenever common_registry_settings changes.
   */
  @Override
  public Flow<List<RegistrySetting>> observeRegistryValues() {
    // The query is acquired once and held while the Flow lives. Only writes to
    // common_registry_settings rerun call() on it, and release waits for the callable's finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM common_registry_settings", 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"common_registry_settings"}, new Callable<List<RegistrySetting>>() {
      @Override
      public List<RegistrySetting> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readSettings(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * No type converters are needed, since id, key and value map to int and String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
