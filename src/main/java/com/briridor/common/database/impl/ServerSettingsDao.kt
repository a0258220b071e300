/*
 * Reads and writes common_server_settings for Room, treating the row with the highest id as the
 * current settings. None of the single-field setters has a WHERE clause, so each rewrites that
 * field on every row and stamps modified_at. Reads of the full settings go through
 * getServerSettings or observeServerSettings. Full-object writes go through updateSettings, and
 * upsertDeviceId inserts the passed settings only when an update touched no row.
 */
package com.briridor.common.database.impl

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.briridor.common.data.ServerSettings
import kotlinx.coroutines.flow.Flow

@Dao
internal abstract class ServerSettingsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(settings : ServerSettings) : Unit

    /**
     * Returns the newest row by id, or null when the table is empty.
     */
    @Query("SELECT * FROM common_server_settings ORDER BY id DESC LIMIT 1")
    abstract fun getServerSettings() : ServerSettings?

    @Query("SELECT * FROM common_server_settings ORDER BY id DESC LIMIT 1")
    abstract fun observeServerSettings() : Flow<ServerSettings>

    /**
     * The modification time is written onto the caller's object before the REPLACE insert, so the
     * passed instance itself carries the new value afterwards.
     */
    fun updateSettings(settings : ServerSettings, modified : Long){
        settings.modifiedAt = modified
        insert(settings)
    }

    /**
     * Applies to every row in the table, not just the newest.
     */
    @Query("UPDATE common_server_settings SET lastevent_timestamp=:timestamp")
    abstract fun setLastEventTimestamp(timestamp: Long)

    /**
     * When more than one row exists, the value comes from whichever row SQLite returns first.
     */
    @Query("SELECT lastevent_timestamp FROM common_server_settings")
    abstract fun getLastEventTimestamp(): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertDeviceId(serverSettings: ServerSettings)

    // Updates the device id in place; inserts the settings row when no row was updated
    fun upsertDeviceId(settings: ServerSettings, devId: String){
        // The update returns how many rows it changed, so 0 means the table holds no settings row
        // yet. In that case the device id and time are copied onto the supplied settings, and that
        // object is inserted as the first row.
        val id =  setDeviceId(devId, System.currentTimeMillis())
        if (id <= 0) {
            settings.deviceId = devId
            settings.modifiedAt = System.currentTimeMillis()
            insertDeviceId(settings)
        }
    }

    @Query("UPDATE common_server_settings SET deviceId=:deviceId, modified_at=:modified")
    abstract fun setDeviceId(deviceId: String, modified: Long) : Int

    @Query("UPDATE common_server_settings SET externalDeviceId=:externalDeviceId, modified_at=:time")
    abstract fun setExternalDeviceId(externalDeviceId: String, time: Long)

    @Query("UPDATE common_server_settings SET deviceUserId=:userId, modified_at=:time")
    abstract fun setUserId(userId: String, time: Long)

    @Query("UPDATE common_server_settings SET privateKey=:privateKey, modified_at=:time")
    abstract fun setPrivateKey(privateKey: String, time: Long)

    @Query("UPDATE common_server_settings SET publicKey=:publicKey, modified_at=:time")
    abstract fun setPublicKey(publicKey: String, time: Long)

    @Query("UPDATE common_server_settings SET startupTime=:startupTime, modified_at=:time")
    abstract fun setStartupTime(startupTime: Long, time: Long)

    @Query("UPDATE common_server_settings SET downloadEnabled=:aEnabled, modified_at=:time")
    abstract fun setDownloadEnabled(aEnabled: Boolean, time: Long)

    @Query("UPDATE common_server_settings SET authenticationStatus=:aStatus, lastAuthentication=:lastAuth, modified_at=:time")
    abstract fun setAuthenticationStatus(aStatus : Int, lastAuth : Long, time: Long)

    @Query("UPDATE common_server_settings SET deviceNotificationToken=:pushToken, modified_at=:time")
    abstract fun setDevicePushToken(pushToken : String, time: Long)

    /**
     * Stores count exactly as given; the incremented value must be computed before this call.
     */
    @Query("UPDATE common_server_settings SET appLaunchCount=:count, modified_at=:time")
    abstract fun incrementAppLaunchCount(count : Int, time: Long)

    /**
     * Clears both launch fields together with the time stamp; resetAuthAppLaunchData does the same
     * and also sets the authentication status.
     */
    @Query("UPDATE common_server_settings SET appLaunchLastTimestamp=0 , appLaunchCount=0, modified_at=:time")
    abstract fun resetAppLaunchData(time: Long)

    @Query("UPDATE common_server_settings SET appLaunchLastTimestamp=:lastEventTimestamp, modified_at=:time")
    abstract fun setLastAppLaunchEventTime(lastEventTimestamp: Long, time: Long)

    /**
     * The returned row count lets a caller detect that no settings row existed to receive the
     * data.
     */
    @Query("UPDATE common_server_settings SET externalDeviceId=:aExternalDeviceID, deviceUserId=:aUser, privateKey=:privateKey, publicKey=:publicKey, startupTime=:startupTime, modified_at=:time")
    abstract fun saveBackplaneData(aExternalDeviceID : String?, aUser : String, privateKey : String, publicKey : String, startupTime : Long, time : Long) : Int

    @Query("UPDATE common_server_settings SET licenseKey=:licenseKey, licenseSignature=:licenseSignature, modified_at=:time")
    abstract fun saveLicenseValues(licenseKey : String, licenseSignature : String, time: Long)

    @Query("UPDATE common_server_settings SET authenticationStatus=:status, appLaunchLastTimestamp=0 , appLaunchCount=0, modified_at=:time")
    abstract fun resetAuthAppLaunchData(status : Int, time: Long)

    /**
     * The created value goes into the deviceCreated column, which was added by MIGRATION_2_3 with
     * a default of 0.
     */
    @Query("UPDATE common_server_settings SET downloadEnabled=:enabled, deviceNickname=:nickname, deviceCreated=:created, modified_at=:time")
    abstract fun saveDeviceInfo(enabled: Boolean, nickname: String, created: Long, time: Long)
}
