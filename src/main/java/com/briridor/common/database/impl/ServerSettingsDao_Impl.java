/*
 * Persists and reads one server-settings record in the SQLite table common_server_settings through
 * Room, for the abstract ServerSettingsDao it extends. Writes go in two ways: a whole
 * ServerSettings object is inserted or replaced by one 41-column statement, or single groups of
 * columns are changed by reusable UPDATE statements that carry no WHERE clause and so touch every
 * row in the table. Reads map a row back into a ServerSettings, either once or as a Flow that runs
 * the query again when the table changes. Write and one-shot read methods run on the calling
 * thread and first assert that no suspending transaction is open there. The database passed to the
 * constructor is the only state shared by all statements.
 */
package com.briridor.common.database.impl;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.briridor.common.data.ServerSettings;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Maps each ServerSettingsDao operation to SQL on common_server_settings. Readers take the row
 * with the highest id, while the UPDATE statements carry no WHERE clause. So the single-column
 * setters behave as if the table holds one row; with two rows, both change.
 */
public final class ServerSettingsDao_Impl extends ServerSettingsDao {
  /**
   * Database that owns the connection and the transactions. It also hands out the statements built
   * below, and every query and update in this class runs through it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter that builds the INSERT OR REPLACE statement once and fills its 41 placeholders from a
   * ServerSettings for each insert call.
   */
  private final EntityInsertionAdapter<ServerSettings> __insertionAdapterOfServerSettings;

  /**
   * Each SharedSQLiteStatement field holds one compiled UPDATE for reuse. A method takes it with
   * acquire, binds fresh arguments and gives it back with release, so repeated calls do not
   * compile the SQL again.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetLastEventTimestamp;

  private final SharedSQLiteStatement __preparedStmtOfSetDeviceId;

  private final SharedSQLiteStatement __preparedStmtOfSetExternalDeviceId;

  private final SharedSQLiteStatement __preparedStmtOfSetUserId;

  private final SharedSQLiteStatement __preparedStmtOfSetPrivateKey;

  private final SharedSQLiteStatement __preparedStmtOfSetPublicKey;

  private final SharedSQLiteStatement __preparedStmtOfSetStartupTime;

  private final SharedSQLiteStatement __preparedStmtOfSetDownloadEnabled;

  private final SharedSQLiteStatement __preparedStmtOfSetAuthenticationStatus;

  private final SharedSQLiteStatement __preparedStmtOfSetDevicePushToken;

  private final SharedSQLiteStatement __preparedStmtOfIncrementAppLaunchCount;

  private final SharedSQLiteStatement __preparedStmtOfResetAppLaunchData;

  private final SharedSQLiteStatement __preparedStmtOfSetLastAppLaunchEventTime;

  private final SharedSQLiteStatement __preparedStmtOfSaveBackplaneData;

  private final SharedSQLiteStatement __preparedStmtOfSaveLicenseValues;

  private final SharedSQLiteStatement __preparedStmtOfResetAuthAppLaunchData;

  private final SharedSQLiteStatement __preparedStmtOfSaveDeviceInfo;

  /**
   * Builds the insert adapter and all the UPDATE statement holders up front. The SQL text is fixed
   * here, so a column renamed in the table must also be renamed in these strings and in the column
   * names used by the readers.
   */
  public ServerSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerSettings = new EntityInsertionAdapter<ServerSettings>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order must match the bind calls below: the column list order sets which
        // getter feeds which column. nullif(?, 0) turns an id of 0 into NULL, so a new object
        // whose id is still 0 is stored without that literal id. A nonzero id that matches a
        // stored row makes REPLACE delete the old row and write the new one.
        return "INSERT OR REPLACE INTO `common_server_settings` (`id`,`maxDevicesAllowedForDownload`,`maxOfflineTime`,`expireAfterPlay`,`expireAfterDownload`,`usedDownloadQuota`,`downloadEnabled`,`deviceId`,`externalDeviceId`,`deviceUserId`,`deviceNickname`,`deviceNotificationToken`,`authenticationStatus`,`lastAuthentication`,`publicKey`,`privateKey`,`serverUrl`,`serverDisabled`,`maxPermittedDownloads`,`maxAccountDownload`,`maxAssetDownloads`,`startupTime`,`requirePermissionOnQueued`,`licenseKey`,`licenseSignature`,`maxAssetCopies`,`appLaunchFrequencyDays`,`appLaunchCount`,`appLaunchLastTimestamp`,`playbackMetricsCollectionOptOut`,`ABPlaybackPercentage`,`lookAheadMaxSegmentCount`,`lookAheadBackupLevel`,`playerBackupLevel`,`playAssureProcessingMode`,`eventMaxDefer`,`eventMaxBuffer`,`modified_at`,`lastevent_timestamp`,`deviceCreated`,`userCreated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerSettings value) {
        // The bind index is the position in the VALUES list, counting from 1. For example, index 7
        // is downloadEnabled and index 31 is ABPlaybackPercentage, so adding a column means
        // shifting every later index.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMaxDevicesAllowedForDownload());
        stmt.bindLong(3, value.getMaxOfflineTime());
        stmt.bindLong(4, value.getExpireAfterPlay());
        stmt.bindLong(5, value.getExpireAfterDownload());
        stmt.bindLong(6, value.getUsedDownloadQuota());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers turn any
        // nonzero value back into true.
        final int _tmp;
        _tmp = value.getDownloadEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // Nullable string fields take an explicit bindNull. Calling bindString with a null value
        // is not used, so a missing deviceId is stored as SQL NULL and read back as null.
        if (value.getDeviceId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeviceId());
        }
        if (value.getExternalDeviceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExternalDeviceId());
        }
        if (value.getDeviceUserId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeviceUserId());
        }
        if (value.getDeviceNickname() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDeviceNickname());
        }
        if (value.getDeviceNotificationToken() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDeviceNotificationToken());
        }
        // authenticationStatus and lastAuthentication are plain numbers here. Only
        // setAuthenticationStatus and the reset-with-status update change them after the insert.
        stmt.bindLong(13, value.getAuthenticationStatus());
        stmt.bindLong(14, value.getLastAuthentication());
        if (value.getPublicKey() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPublicKey());
        }
        if (value.getPrivateKey() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPrivateKey());
        }
        if (value.getServerUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getServerUrl());
        }
        final int _tmp_1;
        _tmp_1 = value.getServerDisabled() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        stmt.bindLong(19, value.getMaxPermittedDownloads());
        stmt.bindLong(20, value.getMaxAccountDownload());
        stmt.bindLong(21, value.getMaxAssetDownloads());
        stmt.bindLong(22, value.getStartupTime());
        final int _tmp_2;
        _tmp_2 = value.getRequirePermissionOnQueued() ? 1 : 0;
        stmt.bindLong(23, _tmp_2);
        if (value.getLicenseKey() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getLicenseKey());
        }
        if (value.getLicenseSignature() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getLicenseSignature());
        }
        stmt.bindLong(26, value.getMaxAssetCopies());
        stmt.bindLong(27, value.getAppLaunchFrequencyDays());
        stmt.bindLong(28, value.getAppLaunchCount());
        stmt.bindLong(29, value.getAppLaunchLastTimestamp());
        final int _tmp_3;
        _tmp_3 = value.getPlaybackMetricsCollectionOptOut() ? 1 : 0;
        stmt.bindLong(30, _tmp_3);
        // This is the one real-valued column, so it is bound with bindDouble and read back with
        // getDouble. Other numeric fields go through bindLong, so the int getters are widened to
        // long on the way in.
        stmt.bindDouble(31, value.getABPlaybackPercentage());
        stmt.bindLong(32, value.getLookAheadMaxSegmentCount());
        stmt.bindLong(33, value.getLookAheadBackupLevel());
        stmt.bindLong(34, value.getPlayerBackupLevel());
        stmt.bindLong(35, value.getPlayAssureProcessingMode());
        stmt.bindLong(36, value.getEventMaxDefer());
        stmt.bindLong(37, value.getEventMaxBuffer());
        // modified_at is copied from the object as given on insert. The setter statements below
        // instead take it from their caller's time argument.
        stmt.bindLong(38, value.getModifiedAt());
        stmt.bindLong(39, value.getLastEventTimestamp());
        stmt.bindLong(40, value.getDeviceCreated());
        stmt.bindLong(41, value.getUserCreated());
      }
    };
    // Unlike the other updates, this one leaves modified_at unchanged. Recording an event
    // timestamp therefore does not count as a settings modification.
    this.__preparedStmtOfSetLastEventTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET lastevent_timestamp=?";
        return _query;
      }
    };
    // The identity setters for deviceId, externalDeviceId, deviceUserId, privateKey, publicKey and
    // the push token share one shape. Argument 1 is the new value and argument 2 is the
    // modification time.
    this.__preparedStmtOfSetDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET deviceId=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetExternalDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET externalDeviceId=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET deviceUserId=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetPrivateKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET privateKey=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetPublicKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET publicKey=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetStartupTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET startupTime=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDownloadEnabled = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET downloadEnabled=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAuthenticationStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders, bound in order as status, time of last authentication and
        // modification time. Changing the status also rewrites lastAuthentication in the same
        // statement.
        final String _query = "UPDATE common_server_settings SET authenticationStatus=?, lastAuthentication=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDevicePushToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET deviceNotificationToken=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementAppLaunchCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SQL stores the bound number as it is, without adding it to the old count. The caller
        // passes the new total: with a stored count of 2, passing 3 leaves 3 and passing 1 leaves
        // 1.
        final String _query = "UPDATE common_server_settings SET appLaunchCount=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfResetAppLaunchData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The launch timestamp and count are written as literal zeros, so the only bound value is
        // the modification time at index 1.
        final String _query = "UPDATE common_server_settings SET appLaunchLastTimestamp=0 , appLaunchCount=0, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetLastAppLaunchEventTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET appLaunchLastTimestamp=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSaveBackplaneData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites five columns and modified_at in one statement. Readers therefore never see a
        // new key pair together with an old external id or user id.
        final String _query = "UPDATE common_server_settings SET externalDeviceId=?, deviceUserId=?, privateKey=?, publicKey=?, startupTime=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSaveLicenseValues = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET licenseKey=?, licenseSignature=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfResetAuthAppLaunchData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same zeroing as the plain launch reset, plus a new authenticationStatus bound first. The
        // time goes in placeholder 2 because the zeros are literals in the SQL.
        final String _query = "UPDATE common_server_settings SET authenticationStatus=?, appLaunchLastTimestamp=0 , appLaunchCount=0, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfSaveDeviceInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates download permission, nickname and creation time together. The boolean goes in as
        // 1 or 0 at index 1.
        final String _query = "UPDATE common_server_settings SET downloadEnabled=?, deviceNickname=?, deviceCreated=?, modified_at=?";
        return _query;
      }
    };
  }

  /**
   * Writes a whole settings object inside a transaction. Because the insert uses REPLACE, calling
   * this again with the same nonzero id overwrites that row rather than failing on a duplicate
   * key.
   */
  @Override
  public void insert(final ServerSettings settings) {
    // Room throws here if the current thread is inside a suspending transaction, since this
    // blocking call could not join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the object and runs the insert; a failure throws out of the try, so
      // setTransactionSuccessful is skipped.
      __insertionAdapterOfServerSettings.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      // Ending without the successful flag rolls the transaction back. Ending with it commits the
      // insert.
      __db.endTransaction();
    }
  }

  /**
   * Same statement and transaction steps as insert. A full ServerSettings row is written, not only
   * its device id, so every other column is replaced too.
   */
  @Override
  public void insertDeviceId(final ServerSettings serverSettings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfServerSettings.insert(serverSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores the last event time on all rows and returns nothing, so a caller cannot tell whether
   * any row existed. On an empty table the update changes 0 rows without error.
   */
  @Override
  public void setLastEventTimestamp(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the cached compiled statement when it is free. Every path below must reach
    // release, or that statement cannot be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLastEventTimestamp.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      // executeUpdateDelete runs the UPDATE and reports how many rows changed; this method
      // discards that count.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, in the finally block, so the statement returns to the
      // holder even if the update throws.
      __preparedStmtOfSetLastEventTimestamp.release(_stmt);
    }
  }

  /**
   * Returns the number of rows the update changed: 1 with a single stored row, 0 on an empty
   * table. A caller can use 0 to tell that nothing was saved yet and insert a row instead.
   */
  @Override
  public int setDeviceId(final String deviceId, final long modified) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeviceId.acquire();
    int _argIndex = 1;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, modified);
    __db.beginTransaction();
    try {
      // The count is captured before marking success. The finally block still ends the transaction
      // and releases the statement after the return value is set.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDeviceId.release(_stmt);
    }
  }

  /**
   * A null externalDeviceId clears the column to NULL instead of being skipped. The time argument
   * becomes modified_at.
   */
  @Override
  public void setExternalDeviceId(final String externalDeviceId, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetExternalDeviceId.acquire();
    int _argIndex = 1;
    if (externalDeviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, externalDeviceId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetExternalDeviceId.release(_stmt);
    }
  }

  /**
   * Writes the user id into the deviceUserId column. A null argument stores NULL.
   */
  @Override
  public void setUserId(final String userId, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetUserId.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetUserId.release(_stmt);
    }
  }

  /**
   * Stores the private key string as given, in the privateKey column on all rows; null clears it.
   */
  @Override
  public void setPrivateKey(final String privateKey, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPrivateKey.acquire();
    int _argIndex = 1;
    if (privateKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, privateKey);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPrivateKey.release(_stmt);
    }
  }

  /**
   * Same steps as setPrivateKey but for the publicKey column. The two keys are written separately
   * here, while saveBackplaneData writes both at once.
   */
  @Override
  public void setPublicKey(final String publicKey, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPublicKey.acquire();
    int _argIndex = 1;
    if (publicKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, publicKey);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPublicKey.release(_stmt);
    }
  }

  /**
   * Both arguments are plain longs, so no null check is needed before binding. Argument 1 goes to
   * startupTime and argument 2 to modified_at.
   */
  @Override
  public void setStartupTime(final long startupTime, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetStartupTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, startupTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetStartupTime.release(_stmt);
    }
  }

  /**
   * The flag is turned into 1 or 0 before binding, matching how the insert adapter stores
   * downloadEnabled.
   */
  @Override
  public void setDownloadEnabled(final boolean enabled, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDownloadEnabled.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Passing true stores 1 and false stores 0. A reader sees any nonzero value as true.
    _tmp = enabled ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDownloadEnabled.release(_stmt);
    }
  }

  /**
   * status is an int but is bound with bindLong, which widens it without changing its value. For
   * example, status 2 with lastAuth 500 and time 600 sets those three columns to 2, 500 and 600.
   */
  @Override
  public void setAuthenticationStatus(final int status, final long lastAuth, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAuthenticationStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lastAuth);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAuthenticationStatus.release(_stmt);
    }
  }

  /**
   * The push token goes into deviceNotificationToken. Null clears it and a string replaces the old
   * token.
   */
  @Override
  public void setDevicePushToken(final String pushToken, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDevicePushToken.acquire();
    int _argIndex = 1;
    if (pushToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pushToken);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDevicePushToken.release(_stmt);
    }
  }

  /**
   * Despite the name, no arithmetic happens here. The count is bound as the final value and the
   * SQL assigns it, so the read-add-write step belongs to the caller.
   */
  @Override
  public void incrementAppLaunchCount(final int count, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementAppLaunchCount.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, count);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncrementAppLaunchCount.release(_stmt);
    }
  }

  /**
   * Zeroes the launch counter and its timestamp, and sets modified_at to time. Calling it twice in
   * a row leaves the same values.
   */
  @Override
  public void resetAppLaunchData(final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetAppLaunchData.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetAppLaunchData.release(_stmt);
    }
  }

  /**
   * Sets appLaunchLastTimestamp without touching appLaunchCount. Pair it with
   * incrementAppLaunchCount when both must move.
   */
  @Override
  public void setLastAppLaunchEventTime(final long lastEventTimestamp, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLastAppLaunchEventTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lastEventTimestamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetLastAppLaunchEventTime.release(_stmt);
    }
  }

  /**
   * Binds four nullable strings at indexes 1 to 4 and two longs at 5 and 6, in the same order as
   * the SET list. It returns how many rows were updated, 0 when the table is empty.
   */
  @Override
  public int saveBackplaneData(final String externalDeviceId, final String userId,
      final String privateKey, final String publicKey, final long startupTime, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveBackplaneData.acquire();
    int _argIndex = 1;
    if (externalDeviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, externalDeviceId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (privateKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, privateKey);
    }
    _argIndex = 4;
    if (publicKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, publicKey);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, startupTime);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveBackplaneData.release(_stmt);
    }
  }

  /**
   * Key and signature are written in one statement, so a reader never sees a new key with an old
   * signature. Either may be null.
   */
  @Override
  public void saveLicenseValues(final String licenseKey, final String licenseSignature,
      final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveLicenseValues.acquire();
    int _argIndex = 1;
    if (licenseKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, licenseKey);
    }
    _argIndex = 2;
    if (licenseSignature == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, licenseSignature);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveLicenseValues.release(_stmt);
    }
  }

  /**
   * The status goes in first and the time second, matching the two placeholders left after the
   * literal zeros in the SQL.
   */
  @Override
  public void resetAuthAppLaunchData(final int status, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetAuthAppLaunchData.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetAuthAppLaunchData.release(_stmt);
    }
  }

  /**
   * The boolean becomes 1 or 0, a null nickname becomes SQL NULL, and created and time are bound
   * as longs at indexes 3 and 4.
   */
  @Override
  public void saveDeviceInfo(final boolean enabled, final String nickname, final long created,
      final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveDeviceInfo.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = enabled ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (nickname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, nickname);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, created);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveDeviceInfo.release(_stmt);
    }
  }

  /**
   * Returns the row with the largest id, or null when the table is empty. Callers must handle null
   * before the first insert.
   */
  @Override
  public ServerSettings getServerSettings() {
    // ORDER BY id DESC LIMIT 1 picks the newest id if more than one row exists. For example, rows
    // with ids 1 and 4 return the row with id 4.
    final String _sql = "SELECT * FROM common_server_settings ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs outside a transaction, with no cursor copy and no cancellation signal, on the
    // calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name, not taken from position, so SELECT * works whatever
      // the table's column order. A missing column throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMaxDevicesAllowedForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDevicesAllowedForDownload");
      final int _cursorIndexOfMaxOfflineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maxOfflineTime");
      final int _cursorIndexOfExpireAfterPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "expireAfterPlay");
      final int _cursorIndexOfExpireAfterDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "expireAfterDownload");
      final int _cursorIndexOfUsedDownloadQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "usedDownloadQuota");
      final int _cursorIndexOfDownloadEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadEnabled");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfExternalDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalDeviceId");
      final int _cursorIndexOfDeviceUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceUserId");
      final int _cursorIndexOfDeviceNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceNickname");
      final int _cursorIndexOfDeviceNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceNotificationToken");
      final int _cursorIndexOfAuthenticationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "authenticationStatus");
      final int _cursorIndexOfLastAuthentication = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAuthentication");
      final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
      final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "privateKey");
      final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
      final int _cursorIndexOfServerDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDisabled");
      final int _cursorIndexOfMaxPermittedDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPermittedDownloads");
      final int _cursorIndexOfMaxAccountDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAccountDownload");
      final int _cursorIndexOfMaxAssetDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAssetDownloads");
      final int _cursorIndexOfStartupTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startupTime");
      final int _cursorIndexOfRequirePermissionOnQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "requirePermissionOnQueued");
      final int _cursorIndexOfLicenseKey = CursorUtil.getColumnIndexOrThrow(_cursor, "licenseKey");
      final int _cursorIndexOfLicenseSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "licenseSignature");
      final int _cursorIndexOfMaxAssetCopies = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAssetCopies");
      final int _cursorIndexOfAppLaunchFrequencyDays = CursorUtil.getColumnIndexOrThrow(_cursor, "appLaunchFrequencyDays");
      final int _cursorIndexOfAppLaunchCount = CursorUtil.getColumnIndexOrThrow(_cursor, "appLaunchCount");
      final int _cursorIndexOfAppLaunchLastTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appLaunchLastTimestamp");
      final int _cursorIndexOfPlaybackMetricsCollectionOptOut = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackMetricsCollectionOptOut");
      final int _cursorIndexOfABPlaybackPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "ABPlaybackPercentage");
      final int _cursorIndexOfLookAheadMaxSegmentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lookAheadMaxSegmentCount");
      final int _cursorIndexOfLookAheadBackupLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "lookAheadBackupLevel");
      final int _cursorIndexOfPlayerBackupLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "playerBackupLevel");
      final int _cursorIndexOfPlayAssureProcessingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "playAssureProcessingMode");
      final int _cursorIndexOfEventMaxDefer = CursorUtil.getColumnIndexOrThrow(_cursor, "eventMaxDefer");
      final int _cursorIndexOfEventMaxBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "eventMaxBuffer");
      final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
      final int _cursorIndexOfLastEventTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastevent_timestamp");
      final int _cursorIndexOfDeviceCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceCreated");
      final int _cursorIndexOfUserCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "userCreated");
      final ServerSettings _result;
      // moveToFirst is false only for an empty result, and that case gives null.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpMaxDevicesAllowedForDownload;
        _tmpMaxDevicesAllowedForDownload = _cursor.getLong(_cursorIndexOfMaxDevicesAllowedForDownload);
        final long _tmpMaxOfflineTime;
        _tmpMaxOfflineTime = _cursor.getLong(_cursorIndexOfMaxOfflineTime);
        final long _tmpExpireAfterPlay;
        _tmpExpireAfterPlay = _cursor.getLong(_cursorIndexOfExpireAfterPlay);
        final long _tmpExpireAfterDownload;
        _tmpExpireAfterDownload = _cursor.getLong(_cursorIndexOfExpireAfterDownload);
        final long _tmpUsedDownloadQuota;
        _tmpUsedDownloadQuota = _cursor.getLong(_cursorIndexOfUsedDownloadQuota);
        final boolean _tmpDownloadEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDownloadEnabled);
        // Reading 0 gives false; 1, or any other nonzero value such as 2, gives true.
        _tmpDownloadEnabled = _tmp != 0;
        final String _tmpDeviceId;
        // The isNull check keeps a NULL column as a Java null; getString is called only for a
        // value that is present.
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpExternalDeviceId;
        if (_cursor.isNull(_cursorIndexOfExternalDeviceId)) {
          _tmpExternalDeviceId = null;
        } else {
          _tmpExternalDeviceId = _cursor.getString(_cursorIndexOfExternalDeviceId);
        }
        final String _tmpDeviceUserId;
        if (_cursor.isNull(_cursorIndexOfDeviceUserId)) {
          _tmpDeviceUserId = null;
        } else {
          _tmpDeviceUserId = _cursor.getString(_cursorIndexOfDeviceUserId);
        }
        final String _tmpDeviceNickname;
        if (_cursor.isNull(_cursorIndexOfDeviceNickname)) {
          _tmpDeviceNickname = null;
        } else {
          _tmpDeviceNickname = _cursor.getString(_cursorIndexOfDeviceNickname);
        }
        final String _tmpDeviceNotificationToken;
        if (_cursor.isNull(_cursorIndexOfDeviceNotificationToken)) {
          _tmpDeviceNotificationToken = null;
        } else {
          _tmpDeviceNotificationToken = _cursor.getString(_cursorIndexOfDeviceNotificationToken);
        }
        final int _tmpAuthenticationStatus;
        _tmpAuthenticationStatus = _cursor.getInt(_cursorIndexOfAuthenticationStatus);
        final long _tmpLastAuthentication;
        _tmpLastAuthentication = _cursor.getLong(_cursorIndexOfLastAuthentication);
        final String _tmpPublicKey;
        if (_cursor.isNull(_cursorIndexOfPublicKey)) {
          _tmpPublicKey = null;
        } else {
          _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
        }
        final String _tmpPrivateKey;
        if (_cursor.isNull(_cursorIndexOfPrivateKey)) {
          _tmpPrivateKey = null;
        } else {
          _tmpPrivateKey = _cursor.getString(_cursorIndexOfPrivateKey);
        }
        final String _tmpServerUrl;
        if (_cursor.isNull(_cursorIndexOfServerUrl)) {
          _tmpServerUrl = null;
        } else {
          _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
        }
        final boolean _tmpServerDisabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfServerDisabled);
        _tmpServerDisabled = _tmp_1 != 0;
        final long _tmpMaxPermittedDownloads;
        _tmpMaxPermittedDownloads = _cursor.getLong(_cursorIndexOfMaxPermittedDownloads);
        final long _tmpMaxAccountDownload;
        _tmpMaxAccountDownload = _cursor.getLong(_cursorIndexOfMaxAccountDownload);
        final long _tmpMaxAssetDownloads;
        _tmpMaxAssetDownloads = _cursor.getLong(_cursorIndexOfMaxAssetDownloads);
        final long _tmpStartupTime;
        _tmpStartupTime = _cursor.getLong(_cursorIndexOfStartupTime);
        final boolean _tmpRequirePermissionOnQueued;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequirePermissionOnQueued);
        _tmpRequirePermissionOnQueued = _tmp_2 != 0;
        final String _tmpLicenseKey;
        if (_cursor.isNull(_cursorIndexOfLicenseKey)) {
          _tmpLicenseKey = null;
        } else {
          _tmpLicenseKey = _cursor.getString(_cursorIndexOfLicenseKey);
        }
        final String _tmpLicenseSignature;
        if (_cursor.isNull(_cursorIndexOfLicenseSignature)) {
          _tmpLicenseSignature = null;
        } else {
          _tmpLicenseSignature = _cursor.getString(_cursorIndexOfLicenseSignature);
        }
        final long _tmpMaxAssetCopies;
        _tmpMaxAssetCopies = _cursor.getLong(_cursorIndexOfMaxAssetCopies);
        final int _tmpAppLaunchFrequencyDays;
        _tmpAppLaunchFrequencyDays = _cursor.getInt(_cursorIndexOfAppLaunchFrequencyDays);
        final int _tmpAppLaunchCount;
        _tmpAppLaunchCount = _cursor.getInt(_cursorIndexOfAppLaunchCount);
        final long _tmpAppLaunchLastTimestamp;
        _tmpAppLaunchLastTimestamp = _cursor.getLong(_cursorIndexOfAppLaunchLastTimestamp);
        final boolean _tmpPlaybackMetricsCollectionOptOut;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfPlaybackMetricsCollectionOptOut);
        _tmpPlaybackMetricsCollectionOptOut = _tmp_3 != 0;
        final double _tmpABPlaybackPercentage;
        // ABPlaybackPercentage is read as a double; the other numeric columns are read with getInt
        // or getLong to match the constructor's parameter types.
        _tmpABPlaybackPercentage = _cursor.getDouble(_cursorIndexOfABPlaybackPercentage);
        final int _tmpLookAheadMaxSegmentCount;
        _tmpLookAheadMaxSegmentCount = _cursor.getInt(_cursorIndexOfLookAheadMaxSegmentCount);
        final int _tmpLookAheadBackupLevel;
        _tmpLookAheadBackupLevel = _cursor.getInt(_cursorIndexOfLookAheadBackupLevel);
        final int _tmpPlayerBackupLevel;
        _tmpPlayerBackupLevel = _cursor.getInt(_cursorIndexOfPlayerBackupLevel);
        final int _tmpPlayAssureProcessingMode;
        _tmpPlayAssureProcessingMode = _cursor.getInt(_cursorIndexOfPlayAssureProcessingMode);
        final int _tmpEventMaxDefer;
        _tmpEventMaxDefer = _cursor.getInt(_cursorIndexOfEventMaxDefer);
        final int _tmpEventMaxBuffer;
        _tmpEventMaxBuffer = _cursor.getInt(_cursorIndexOfEventMaxBuffer);
        final long _tmpModifiedAt;
        _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
        final long _tmpLastEventTimestamp;
        _tmpLastEventTimestamp = _cursor.getLong(_cursorIndexOfLastEventTimestamp);
        final long _tmpDeviceCreated;
        _tmpDeviceCreated = _cursor.getLong(_cursorIndexOfDeviceCreated);
        final long _tmpUserCreated;
        _tmpUserCreated = _cursor.getLong(_cursorIndexOfUserCreated);
        // Arguments are passed in the constructor's positional order, the same order as the insert
        // column list. Adding a field means changing this call, the insert SQL and the bind
        // indexes together.
        _result = new ServerSettings(_tmpId,_tmpMaxDevicesAllowedForDownload,_tmpMaxOfflineTime,_tmpExpireAfterPlay,_tmpExpireAfterDownload,_tmpUsedDownloadQuota,_tmpDownloadEnabled,_tmpDeviceId,_tmpExternalDeviceId,_tmpDeviceUserId,_tmpDeviceNickname,_tmpDeviceNotificationToken,_tmpAuthenticationStatus,_tmpLastAuthentication,_tmpPublicKey,_tmpPrivateKey,_tmpServerUrl,_tmpServerDisabled,_tmpMaxPermittedDownloads,_tmpMaxAccountDownload,_tmpMaxAssetDownloads,_tmpStartupTime,_tmpRequirePermissionOnQueued,_tmpLicenseKey,_tmpLicenseSignature,_tmpMaxAssetCopies,_tmpAppLaunchFrequencyDays,_tmpAppLaunchCount,_tmpAppLaunchLastTimestamp,_tmpPlaybackMetricsCollectionOptOut,_tmpABPlaybackPercentage,_tmpLookAheadMaxSegmentCount,_tmpLookAheadBackupLevel,_tmpPlayerBackupLevel,_tmpPlayAssureProcessingMode,_tmpEventMaxDefer,_tmpEventMaxBuffer,_tmpModifiedAt,_tmpLastEventTimestamp,_tmpDeviceCreated,_tmpUserCreated);
      } else {
        // An empty table yields null here, not a default object.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when an index lookup throws, so
      // neither is kept after the call.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Gives a Flow that emits the current newest row and emits again after writes that Room reports
   * for common_server_settings. It can emit null while the table is empty.
   */
  @Override
  public Flow<ServerSettings> observeServerSettings() {
    final String _sql = "SELECT * FROM common_server_settings ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells Room which table to watch. false means the query does not run
    // inside a transaction. The same _statement is reused for every run, so it is not released
    // after each query.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"common_server_settings"}, new Callable<ServerSettings>() {
      @Override
      public ServerSettings call() throws Exception {
        // Runs on each collection and after each table change, opening a new cursor every time
        // from the shared statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMaxDevicesAllowedForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDevicesAllowedForDownload");
          final int _cursorIndexOfMaxOfflineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maxOfflineTime");
          final int _cursorIndexOfExpireAfterPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "expireAfterPlay");
          final int _cursorIndexOfExpireAfterDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "expireAfterDownload");
          final int _cursorIndexOfUsedDownloadQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "usedDownloadQuota");
          final int _cursorIndexOfDownloadEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadEnabled");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfExternalDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalDeviceId");
          final int _cursorIndexOfDeviceUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceUserId");
          final int _cursorIndexOfDeviceNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceNickname");
          final int _cursorIndexOfDeviceNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceNotificationToken");
          final int _cursorIndexOfAuthenticationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "authenticationStatus");
          final int _cursorIndexOfLastAuthentication = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAuthentication");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
          final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "privateKey");
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfServerDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDisabled");
          final int _cursorIndexOfMaxPermittedDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPermittedDownloads");
          final int _cursorIndexOfMaxAccountDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAccountDownload");
          final int _cursorIndexOfMaxAssetDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAssetDownloads");
          final int _cursorIndexOfStartupTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startupTime");
          final int _cursorIndexOfRequirePermissionOnQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "requirePermissionOnQueued");
          final int _cursorIndexOfLicenseKey = CursorUtil.getColumnIndexOrThrow(_cursor, "licenseKey");
          final int _cursorIndexOfLicenseSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "licenseSignature");
          final int _cursorIndexOfMaxAssetCopies = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAssetCopies");
          final int _cursorIndexOfAppLaunchFrequencyDays = CursorUtil.getColumnIndexOrThrow(_cursor, "appLaunchFrequencyDays");
          final int _cursorIndexOfAppLaunchCount = CursorUtil.getColumnIndexOrThrow(_cursor, "appLaunchCount");
          final int _cursorIndexOfAppLaunchLastTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appLaunchLastTimestamp");
          final int _cursorIndexOfPlaybackMetricsCollectionOptOut = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackMetricsCollectionOptOut");
          final int _cursorIndexOfABPlaybackPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "ABPlaybackPercentage");
          final int _cursorIndexOfLookAheadMaxSegmentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lookAheadMaxSegmentCount");
          final int _cursorIndexOfLookAheadBackupLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "lookAheadBackupLevel");
          final int _cursorIndexOfPlayerBackupLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "playerBackupLevel");
          final int _cursorIndexOfPlayAssureProcessingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "playAssureProcessingMode");
          final int _cursorIndexOfEventMaxDefer = CursorUtil.getColumnIndexOrThrow(_cursor, "eventMaxDefer");
          final int _cursorIndexOfEventMaxBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "eventMaxBuffer");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
          final int _cursorIndexOfLastEventTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastevent_timestamp");
          final int _cursorIndexOfDeviceCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceCreated");
          final int _cursorIndexOfUserCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "userCreated");
          final ServerSettings _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final long _tmpMaxDevicesAllowedForDownload;
            _tmpMaxDevicesAllowedForDownload = _cursor.getLong(_cursorIndexOfMaxDevicesAllowedForDownload);
            final long _tmpMaxOfflineTime;
            _tmpMaxOfflineTime = _cursor.getLong(_cursorIndexOfMaxOfflineTime);
            final long _tmpExpireAfterPlay;
            _tmpExpireAfterPlay = _cursor.getLong(_cursorIndexOfExpireAfterPlay);
            final long _tmpExpireAfterDownload;
            _tmpExpireAfterDownload = _cursor.getLong(_cursorIndexOfExpireAfterDownload);
            final long _tmpUsedDownloadQuota;
            _tmpUsedDownloadQuota = _cursor.getLong(_cursorIndexOfUsedDownloadQuota);
            final boolean _tmpDownloadEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDownloadEnabled);
            _tmpDownloadEnabled = _tmp != 0;
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            final String _tmpExternalDeviceId;
            if (_cursor.isNull(_cursorIndexOfExternalDeviceId)) {
              _tmpExternalDeviceId = null;
            } else {
              _tmpExternalDeviceId = _cursor.getString(_cursorIndexOfExternalDeviceId);
            }
            final String _tmpDeviceUserId;
            if (_cursor.isNull(_cursorIndexOfDeviceUserId)) {
              _tmpDeviceUserId = null;
            } else {
              _tmpDeviceUserId = _cursor.getString(_cursorIndexOfDeviceUserId);
            }
            final String _tmpDeviceNickname;
            if (_cursor.isNull(_cursorIndexOfDeviceNickname)) {
              _tmpDeviceNickname = null;
            } else {
              _tmpDeviceNickname = _cursor.getString(_cursorIndexOfDeviceNickname);
            }
            final String _tmpDeviceNotificationToken;
            if (_cursor.isNull(_cursorIndexOfDeviceNotificationToken)) {
              _tmpDeviceNotificationToken = null;
            } else {
              _tmpDeviceNotificationToken = _cursor.getString(_cursorIndexOfDeviceNotificationToken);
            }
            final int _tmpAuthenticationStatus;
            _tmpAuthenticationStatus = _cursor.getInt(_cursorIndexOfAuthenticationStatus);
            final long _tmpLastAuthentication;
            _tmpLastAuthentication = _cursor.getLong(_cursorIndexOfLastAuthentication);
            final String _tmpPublicKey;
            if (_cursor.isNull(_cursorIndexOfPublicKey)) {
              _tmpPublicKey = null;
            } else {
              _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            }
            final String _tmpPrivateKey;
            if (_cursor.isNull(_cursorIndexOfPrivateKey)) {
              _tmpPrivateKey = null;
            } else {
              _tmpPrivateKey = _cursor.getString(_cursorIndexOfPrivateKey);
            }
            final String _tmpServerUrl;
            if (_cursor.isNull(_cursorIndexOfServerUrl)) {
              _tmpServerUrl = null;
            } else {
              _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            }
            final boolean _tmpServerDisabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfServerDisabled);
            _tmpServerDisabled = _tmp_1 != 0;
            final long _tmpMaxPermittedDownloads;
            _tmpMaxPermittedDownloads = _cursor.getLong(_cursorIndexOfMaxPermittedDownloads);
            final long _tmpMaxAccountDownload;
            _tmpMaxAccountDownload = _cursor.getLong(_cursorIndexOfMaxAccountDownload);
            final long _tmpMaxAssetDownloads;
            _tmpMaxAssetDownloads = _cursor.getLong(_cursorIndexOfMaxAssetDownloads);
            final long _tmpStartupTime;
            _tmpStartupTime = _cursor.getLong(_cursorIndexOfStartupTime);
            final boolean _tmpRequirePermissionOnQueued;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRequirePermissionOnQueued);
            _tmpRequirePermissionOnQueued = _tmp_2 != 0;
            final String _tmpLicenseKey;
            if (_cursor.isNull(_cursorIndexOfLicenseKey)) {
              _tmpLicenseKey = null;
            } else {
              _tmpLicenseKey = _cursor.getString(_cursorIndexOfLicenseKey);
            }
            final String _tmpLicenseSignature;
            if (_cursor.isNull(_cursorIndexOfLicenseSignature)) {
              _tmpLicenseSignature = null;
            } else {
              _tmpLicenseSignature = _cursor.getString(_cursorIndexOfLicenseSignature);
            }
            final long _tmpMaxAssetCopies;
            _tmpMaxAssetCopies = _cursor.getLong(_cursorIndexOfMaxAssetCopies);
            final int _tmpAppLaunchFrequencyDays;
            _tmpAppLaunchFrequencyDays = _cursor.getInt(_cursorIndexOfAppLaunchFrequencyDays);
            final int _tmpAppLaunchCount;
            _tmpAppLaunchCount = _cursor.getInt(_cursorIndexOfAppLaunchCount);
            final long _tmpAppLaunchLastTimestamp;
            _tmpAppLaunchLastTimestamp = _cursor.getLong(_cursorIndexOfAppLaunchLastTimestamp);
            final boolean _tmpPlaybackMetricsCollectionOptOut;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPlaybackMetricsCollectionOptOut);
            _tmpPlaybackMetricsCollectionOptOut = _tmp_3 != 0;
            final double _tmpABPlaybackPercentage;
            _tmpABPlaybackPercentage = _cursor.getDouble(_cursorIndexOfABPlaybackPercentage);
            final int _tmpLookAheadMaxSegmentCount;
            _tmpLookAheadMaxSegmentCount = _cursor.getInt(_cursorIndexOfLookAheadMaxSegmentCount);
            final int _tmpLookAheadBackupLevel;
            _tmpLookAheadBackupLevel = _cursor.getInt(_cursorIndexOfLookAheadBackupLevel);
            final int _tmpPlayerBackupLevel;
            _tmpPlayerBackupLevel = _cursor.getInt(_cursorIndexOfPlayerBackupLevel);
            final int _tmpPlayAssureProcessingMode;
            _tmpPlayAssureProcessingMode = _cursor.getInt(_cursorIndexOfPlayAssureProcessingMode);
            final int _tmpEventMaxDefer;
            _tmpEventMaxDefer = _cursor.getInt(_cursorIndexOfEventMaxDefer);
            final int _tmpEventMaxBuffer;
            _tmpEventMaxBuffer = _cursor.getInt(_cursorIndexOfEventMaxBuffer);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            final long _tmpLastEventTimestamp;
            _tmpLastEventTimestamp = _cursor.getLong(_cursorIndexOfLastEventTimestamp);
            final long _tmpDeviceCreated;
            _tmpDeviceCreated = _cursor.getLong(_cursorIndexOfDeviceCreated);
            final long _tmpUserCreated;
            _tmpUserCreated = _cursor.getLong(_cursorIndexOfUserCreated);
            _result = new ServerSettings(_tmpId,_tmpMaxDevicesAllowedForDownload,_tmpMaxOfflineTime,_tmpExpireAfterPlay,_tmpExpireAfterDownload,_tmpUsedDownloadQuota,_tmpDownloadEnabled,_tmpDeviceId,_tmpExternalDeviceId,_tmpDeviceUserId,_tmpDeviceNickname,_tmpDeviceNotificationToken,_tmpAuthenticationStatus,_tmpLastAuthentication,_tmpPublicKey,_tmpPrivateKey,_tmpServerUrl,_tmpServerDisabled,_tmpMaxPermittedDownloads,_tmpMaxAccountDownload,_tmpMaxAssetDownloads,_tmpStartupTime,_tmpRequirePermissionOnQueued,_tmpLicenseKey,_tmpLicenseSignature,_tmpMaxAssetCopies,_tmpAppLaunchFrequencyDays,_tmpAppLaunchCount,_tmpAppLaunchLastTimestamp,_tmpPlaybackMetricsCollectionOptOut,_tmpABPlaybackPercentage,_tmpLookAheadMaxSegmentCount,_tmpLookAheadBackupLevel,_tmpPlayerBackupLevel,_tmpPlayAssureProcessingMode,_tmpEventMaxDefer,_tmpEventMaxBuffer,_tmpModifiedAt,_tmpLastEventTimestamp,_tmpDeviceCreated,_tmpUserCreated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query object must outlive a single run because the
          // Flow may run it again.
          _cursor.close();
        }
      }

      // The shared query object is released when the callable is finalized by the garbage
      // collector, once no Flow run can use it again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the lastevent_timestamp of the first row the cursor yields, or 0 when the table is
   * empty. The SQL has no ORDER BY, so with several rows the row chosen is not fixed by this
   * query.
   */
  @Override
  public long getLastEventTimestamp() {
    // Only one column is selected, so the value is read at cursor index 0 without a name lookup.
    final String _sql = "SELECT lastevent_timestamp FROM common_server_settings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // A NULL in that column would come back as 0 from getLong, the same as the empty-table
      // result.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // 0 stands in for no row at all, so callers cannot tell an empty table from a stored 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps to a primitive, boolean, double or String handled directly
   * above, so no type converter class is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
