/*
 * Stores, reads and prunes queued events in common_events through Room. The constructor prepares
 * entity adapters for insert, update and delete plus four SharedSQLiteStatements, and the write
 * methods run them between beginTransaction and endTransaction, so a throwing statement leaves no
 * partial batch. One-shot reads bind their arguments through __acquire, run through __queryEvents
 * or __queryCount, and release the pooled query in finally. __readEvents maps rows by column name
 * for those reads and for the observeEvents Flow. The blocking methods call
 * assertNotSuspendingTransaction first.
 */
package com.briridor.common.database.impl;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.briridor.common.data.events.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO implementation for the common_events table, one method per query of EventDao. Every
 * write runs in its own transaction and every value is bound as a parameter.
 */
public final class EventDao_Impl implements EventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter<Event> __deletionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter<Event> __updateAdapterOfEvent;

  /**
   * A SharedSQLiteStatement hands out one compiled statement through acquire and takes it back
   * through release, which is why each use below releases it in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEventsToId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEventsToTimestamp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvents;

  private final SharedSQLiteStatement __preparedStmtOfUpdateJsonData;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT: a row that breaks a table constraint throws, and insertEvents then never marks its
    // transaction successful. For example, insertEvents(a, b) with b clashing stores neither a nor
    // b.
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so the table assigns the key.
        return "INSERT OR ABORT INTO `common_events` (`id`,`timestamp`,`event_type`,`asset_uuid`,`json_data`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        bindEvent(stmt, value);
      }
    };
    // Deletes by id alone; an event whose id matches no row deletes nothing and raises no error.
    this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `common_events` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The event is bound to positions 1–5 and its id again to position 6, so the key is rewritten
    // to itself and only the other columns change; when no row matches, nothing changes.
    this.__updateAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `common_events` SET `id` = ?,`timestamp` = ?,`event_type` = ?,`asset_uuid` = ?,`json_data` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        bindEvent(stmt, value);
        stmt.bindLong(6, value.getId());
      }
    };
    // The bound is inclusive: deleteEventsToId(10) removes id 10 and every lower id.
    this.__preparedStmtOfDeleteEventsToId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM common_events WHERE id <= ?";
      }
    };
    // This bound is also inclusive: every event stamped at or before the given timestamp is
    // removed.
    this.__preparedStmtOfDeleteEventsToTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM common_events WHERE timestamp <= ?";
      }
    };
    this.__preparedStmtOfDeleteAllEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM common_events";
      }
    };
    this.__preparedStmtOfUpdateJsonData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE  common_events SET json_data = ? WHERE id = ?";
      }
    };
  }

  /**
   * Positions 1–5 follow the column order of both the insert and the update SQL; an absent asset
   * UUID or JSON is bound as NULL.
   */
  private static void bindEvent(SupportSQLiteStatement stmt, Event value) {
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getTimestamp());
    stmt.bindLong(3, value.getType());
    if (value.getAssetUuid() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getAssetUuid());
    }
    if (value.getJsonData() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getJsonData());
    }
  }

  @Override
  public void insertEvent(final Event event) {
    // Room's check throws IllegalStateException when the calling thread is inside a suspending
    // Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEvent.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEvents(final Event... events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEvent.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEvent(final Event event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvent(final Event event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs one bound statement in a transaction and always releases it. A null arg is not bound.
   */
  private void __update(final SharedSQLiteStatement shared, final Long arg) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens. The finally ends the transaction
    // first and then returns the statement, even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = shared.acquire();
    if (arg != null) {
      _stmt.bindLong(1, arg);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public void deleteEventsToId(final int lastId) {
    __update(__preparedStmtOfDeleteEventsToId, (long) lastId);
  }

  @Override
  public void deleteEventsToTimestamp(final long timestamp) {
    __update(__preparedStmtOfDeleteEventsToTimestamp, timestamp);
  }

  @Override
  public void deleteAllEvents() {
    // Null leaves the statement unbound, which matches DELETE FROM common_events having no
    // placeholder.
    __update(__preparedStmtOfDeleteAllEvents, null);
  }

  @Override
  public void updateJsonData(final String jsonData, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateJsonData.acquire();
    if (jsonData == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, jsonData);
    }
    // Position 2 is the WHERE id; an id with no row updates nothing.
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateJsonData.release(_stmt);
    }
  }

  /**
   * Maps every row of the cursor to an Event, reading columns by name.
   */
  private static List<Event> __readEvents(final Cursor _cursor) {
    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a schema
    // lacking one of these names fails here instead of yielding partial events.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
    final int _cursorIndexOfAssetUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_uuid");
    final int _cursorIndexOfJsonData = CursorUtil.getColumnIndexOrThrow(_cursor, "json_data");
    final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new Event(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfTimestamp),
          _cursor.getInt(_cursorIndexOfType),
          _cursor.isNull(_cursorIndexOfAssetUuid) ? null : _cursor.getString(_cursorIndexOfAssetUuid),
          _cursor.isNull(_cursorIndexOfJsonData) ? null : _cursor.getString(_cursorIndexOfJsonData)));
    }
    return _result;
  }

  /**
   * Acquires a read query with its arguments bound in order: strings as text, null as NULL, numbers
   * as longs. The caller releases it.
   */
  private static RoomSQLiteQuery __acquire(final String _sql, final Object... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        _statement.bindNull(i + 1);
      } else if (args[i] instanceof String) {
        _statement.bindString(i + 1, (String) args[i]);
      } else {
        // Any argument that is neither null nor a String is cast to Number, so Integer and Long
        // arguments both bind as longs.
        _statement.bindLong(i + 1, ((Number) args[i]).longValue());
      }
    }
    return _statement;
  }

  private List<Event> __queryEvents(final String _sql, final Object... args) {
    final RoomSQLiteQuery _statement = __acquire(_sql, args);
    __db.assertNotSuspendingTransaction();
    // The cursor is neither copied nor cancellable, and it stays tied to the statement until both
    // are closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readEvents(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private Integer __queryCount(final String _sql, final Object... args) {
    final RoomSQLiteQuery _statement = __acquire(_sql, args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The result is null only when there is no first row or its first column is NULL. COUNT(*)
      // without GROUP BY always yields one row, so both callers get a number, 0 for an empty
      // table.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Event> getEvents() {
    return __queryEvents("SELECT * FROM  common_events");
  }

  @Override
  public List<Event> getEvents(final int maxEventCount, final int previousEventId) {
    // Arguments follow the placeholders: id>? first, then LIMIT ?. There is no ORDER BY, so
    // previousEventId 5 with maxEventCount 3 gives up to three rows with ids above 5, in whatever
    // order SQLite returns them.
    return __queryEvents("SELECT * FROM common_events WHERE id>? LIMIT ?", previousEventId, maxEventCount);
  }

  @Override
  public List<Event> getEventsForEventType(final int eventType) {
    return __queryEvents("SELECT * FROM common_events WHERE event_type=?", eventType);
  }

  @Override
  public List<Event> getEventsForAssetId(final int eventType, final String assetUuid) {
    // A null assetUuid binds NULL, and asset_uuid=NULL is never true in SQL, so that case returns
    // an empty list.
    return __queryEvents("SELECT * FROM common_events WHERE event_type=? AND asset_uuid=?", eventType, assetUuid);
  }

  @Override
  public List<Event> getEventForAssetInTimeframe(final int eventType, final String assetUuid, final long timestamp) {
    // The comparison is strict: an event stamped exactly at timestamp is not returned.
    return __queryEvents("SELECT * FROM common_events WHERE event_type=? AND asset_uuid=? AND timestamp>?", eventType, assetUuid, timestamp);
  }

  @Override
  public List<Event> getEventBatch(final int batchSize, final int lastId) {
    // Rows are ordered by id, so passing the largest id of one batch back as lastId yields the
    // next batch. Over ids 3, 7 and 9 with batchSize 2, lastId 0 gives 3 and 7, then lastId 7
    // gives 9.
    return __queryEvents("SELECT * FROM common_events WHERE id>? ORDER BY id LIMIT ?", lastId, batchSize);
  }

  @Override
  public Integer getEventCountForAssetId(final int eventType, final String assetUuid) {
    return __queryCount("SELECT COUNT(*) FROM common_events WHERE event_type=? AND asset_uuid=?", eventType, assetUuid);
  }

  @Override
  public Integer getEventCount() {
    return __queryCount("SELECT COUNT(*) FROM common_events");
  }

  /**
   * A Flow that re-runs the query whenever common_events changes.
   */
  @Override
  public Flow<List<Event>> observeEvents() {
    // The query is acquired once and kept for the life of the Flow. Each change to common_events
    // reruns call() with it outside a transaction, and it is released only when the callable is
    // finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM common_events ORDER BY timestamp DESC LIMIT 4", 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"common_events"}, new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readEvents(_cursor);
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
   * No type converters are needed, since every Event column maps to an int, long or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
