package com.briridor.common.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id defaults to 1, an instance built without an id always maps to row 1. Room only
 * generates a key when id is 0.
 */
@Entity(tableName = ServerSettings.SERVER_SETTING_TABLE_NAME)
data class ServerSettings(
	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(name = SERVER_SETTINGS_ID_COLUMN)
	val id: Int = 1,
	val maxDevicesAllowedForDownload: Long = Long.MAX_VALUE,
	val maxOfflineTime: Long = 60,
	val expireAfterPlay: Long = Long.MAX_VALUE,
	val expireAfterDownload: Long = Long.MAX_VALUE,
	val usedDownloadQuota: Long = 0,
	var downloadEnabled: Boolean = false,
	var deviceId: String? = null,
	var externalDeviceId: String? = null,
	var deviceUserId: String? = null,
	var deviceNickname: String? = null,
	var deviceNotificationToken: String? = null,

	var authenticationStatus: Int = 0,

	var lastAuthentication: Long = 0L,
	var publicKey: String? = null,
	var privateKey: String? = null,
	var serverUrl: String? = null,
	val serverDisabled: Boolean = false,
	val maxPermittedDownloads: Long = 100,
	val maxAccountDownload: Long = Long.MAX_VALUE,
	val maxAssetDownloads: Long = Long.MAX_VALUE,
	var startupTime: Long = 0L,
	val requirePermissionOnQueued: Boolean = false,

	// device sdk key license
	var licenseKey: String? = null,

	// device sdk license
	var licenseSignature: String? = null,

	val maxAssetCopies: Long = Long.MAX_VALUE,
	val appLaunchFrequencyDays: Int = 14,
	var appLaunchCount: Int = 0,
	var appLaunchLastTimestamp: Long = 0L,

	// opt out of collecting and sending playback metrics
	val playbackMetricsCollectionOptOut: Boolean = true,

	// percentage used to send AB playback metrics
	val ABPlaybackPercentage: Double = 0.0,

	// The maximum number of segments to be pre-cached by the Lookahead backup system
	val lookAheadMaxSegmentCount: Int = Int.MAX_VALUE,

	// Level in the saved viewings where the lookahead manager will start it's backup process
	val lookAheadBackupLevel: Int = 0,

	// Level in the saved viewings where the player will start it's backup process
	val playerBackupLevel: Int = 0,

	// Processing mode used for PlayAssure
	@Suppress("unused", "UNUSED_PROPERTY")
	val playAssureProcessingMode: Int = 1,

	@ColumnInfo(name = SERVER_SETTINGS_MAXDEFER_COLUMN)
	var eventMaxDefer: Int = 30,
	@ColumnInfo(name = SERVER_SETTINGS_MAXBUFFER_COLUMN)
	var eventMaxBuffer: Int = 40,

	@ColumnInfo(name = "modified_at")
	var modifiedAt: Long = System.currentTimeMillis(),
	@ColumnInfo(name = SERVER_SETTINGS_COLUMN_LASTEVENTTIMESTAMP)
	var lastEventTimestamp: Long = System.currentTimeMillis(),
	var deviceCreated: Long = 0L,
	val userCreated: Long = 0L
) {
	// Unlike the generated copy, this overload changes this instance in place and returns nothing.
	// A positional copy(status, time) call resolves here, so no new object is made.
	@Suppress("unused")
	fun copy(authStatus: Int, authTime: Long) {
		authenticationStatus = authStatus
		lastAuthentication = authTime
	}
	// These names feed the entity and @ColumnInfo annotations, so they must stay const. Changing a
	// value renames a stored table or column.
	companion object {
		const val SERVER_SETTING_TABLE_NAME = "common_server_settings"
		const val SERVER_SETTINGS_ID_COLUMN = "id"
		const val SERVER_SETTINGS_COLUMN_LASTEVENTTIMESTAMP = "lastevent_timestamp"
		const val SERVER_SETTINGS_MAXDEFER_COLUMN = "eventMaxDefer"
		const val SERVER_SETTINGS_MAXBUFFER_COLUMN = "eventMaxBuffer"
	}
}
