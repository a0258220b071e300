/*
 * Defines the common base of analytics log events that are serialized to JSON with Moshi, with
 * each property bound to a wire key from the companion's constants. The companion builds default
 * field values on demand from the settings repository, the clock, ActivityManager and network
 * helpers, all reached through GlobalAppContext, which must be set before any of them is read.
 * toJson turns any event into JSON. appStateString and bearerString turn the stored integer codes
 * back into labels.
 */
package com.briridor.common.data.events.serialized

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.CommonUtil
import com.briridor.common.utility.DeviceUidUtils
import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.util.UUID

/**
 * Subclasses must supply every abstract value; only assetUuid has a default.
 */
abstract class LogEvent {
    @Json(name = EVENT_DATA_KEY_052_EVENT_TYPE)
    abstract val event:Int

    @Json(name = EVENT_DATA_KEY_UUID)
    abstract val uuid:String

    @Json(name = EVENT_DATA_KEY_TIMESTAMP)
    abstract val timestamp:Long

    @Json(name = EVENT_DATA_KEY_USER_ID)
    abstract val userId:String

    @Json(name = EVENT_DATA_KEY_APP_STATE)
    abstract val appState:Int

    @Json(name = EVENT_DATA_KEY_DEVICE_TYPE)
    abstract val deviceType:String

    @Json(name = EVENT_DATA_KEY_OS)
    abstract val os:String

    @Json(name = EVENT_DATA_KEY_BEARER)
    abstract val bearer:Int

    abstract val name:String

    @Json(name = EVENT_DATA_KEY_DEVICE_ID)
    abstract val deviceId:String

    /**
     * Nullable because get_externalDeviceId passes on whatever the server settings hold, including
     * null.
     */
    @Json(name = EVENT_DATA_KEY_EXTERNAL_DEVICE_ID)
    abstract val externalDeviceId:String?

    @Json(name = EVENT_DATA_KEY_DEVICE_CREATED)
    abstract val deviceCreated:Long

    @Json(name = EVENT_DATA_KEY_USER_CREATED)
    abstract val userCreated:Long

    @Json(name = EVENT_DATA_KEY_CLIENT_VERSION)
    abstract val clientVersion:String

    @Json(name = EVENT_DATA_KEY_PLATFORM)
    abstract val platform:Int

    /**
     * Nothing in this class assigns it. Subclasses can override assetUuid to report a different
     * value.
     */
    @Json(name = EVENT_DATA_KEY_ASSET_UUID)
    open val assetUuid: String? = null

    // get our json; indented output only when debug logging is enabled
    fun <T> toJson(value: T): String {
        // The adapter comes from the runtime class of value, not from T, so a subclass's own
        // properties are covered; a null value throws at the !! before any lookup.
        val adapter: JsonAdapter<T> = moshi.adapter(value!!::class.java as Class<T>)
        // Indentation depends only on the debug log level, so the JSON text differs between debug
        // and release logging while the content stays the same.
        return if (Logger.Forest.shouldLog(Log.DEBUG)) {
            adapter.indent("  ").toJson(value)
        } else {
            adapter.toJson(value)
        }
    }

    /**
     * Codes come from getAppState: 0 and 1 get labels, and the -1 it returns when no process list
     * is available falls to "Unknown".
     */
    val appStateString: String get() {
            return when (appState) {
                0 -> "Background"
                1 -> "Active"
                else -> "Unknown"
            }
        }

    /**
     * Matches the BEARER_ constants; BEARER_UNKNOWN (-1) and any other value give "unknown",
     * though getBearer itself only yields 0, 1 or 2.
     */
    val bearerString: String get() {
        return when (bearer) {
            0 -> "none"
            1 -> "cellular"
            2 -> "wifi"
            else -> "unknown"
        }

    }

    companion object {

        /**
         * One shared instance with no added adapters, built once and handed out by getMoshi.
         */
        private val moshi:Moshi = Moshi.Builder()
            .build()

        fun getMoshi(): Moshi = moshi

        const val BEARER_UNKNOWN = -1
        const val BEARER_NONE = 0
        const val BEARER_CELL = 1
        const val BEARER_WIFI = 2

        /**
         * A new random UUID on every call, so two reads never agree.
         */
        fun  get_uuid(): String =  UUID.randomUUID().toString()
        /**
         * Reads the clock on every call, so each default taken at construction gets that moment's
         * time.
         */
        fun  get_timestamp(): Long =  IVirtuosoClock.getInstance(GlobalAppContext.getInstance().get()).time()
        fun  get_userId(): String {
            // A null deviceUserId in the server settings becomes the literal "empty_event_user",
            // so this never returns null.
            return ISettingsRepository.getInstance(GlobalAppContext.getInstance().get()).getServerSettings().deviceUserId ?: "empty_event_user"
        }
        fun  get_appState(): Int = getAppState()
        /**
         * For example a device whose Build.MODEL is "X" gives "Android(X)".
         */
        fun  get_deviceType(): String = "Android(" + Build.MODEL + ")"
        /**
         * Combines the release name with the SDK number, as "Android <release> (<sdk>)".
         */
        fun  get_os(): String = "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
        fun  get_bearer() = getBearer()
        fun  get_deviceId(): String = getDeviceId()
        fun  get_externalDeviceId(): String? = ISettingsRepository.getInstance(GlobalAppContext.getInstance().get()).getServerSettings().externalDeviceId
        fun  get_deviceCreated(): Long =  ISettingsRepository.getInstance(GlobalAppContext.getInstance().get()).getServerSettings().deviceCreated
        fun  get_userCreated(): Long =  ISettingsRepository.getInstance(GlobalAppContext.getInstance().get()).getServerSettings().userCreated
        fun  get_clientVersion(): String =  CommonUtil.getMajorMinorVersion(GlobalAppContext.getInstance().get())
        /**
         * Fixed at 1 here; no settings or device state change it.
         */
        fun  get_platform(): Int =  1
        // Defaults of the event classes read these; the JVM names keep them apart from the get_ functions.
        @get:JvmName("p_uuid") val _uuid get() = get_uuid()
        /**
         * These properties have no backing field: every read runs the matching get_ function again
         * and re-queries settings or system services.
         */
        @get:JvmName("p_timestamp") val _timestamp get() = get_timestamp()
        @get:JvmName("p_userId") val _userId get() = get_userId()
        @get:JvmName("p_appState") val _appState get() = get_appState()
        @get:JvmName("p_deviceType") val _deviceType get() = get_deviceType()
        @get:JvmName("p_os") val _os get() = get_os()
        @get:JvmName("p_bearer") val _bearer get() = get_bearer()
        @get:JvmName("p_deviceId") val _deviceId get() = get_deviceId()
        @get:JvmName("p_externalDeviceId") val _externalDeviceId get() = get_externalDeviceId()
        @get:JvmName("p_deviceCreated") val _deviceCreated get() = get_deviceCreated()
        @get:JvmName("p_userCreated") val _userCreated get() = get_userCreated()
        @get:JvmName("p_clientVersion") val _clientVersion get() = get_clientVersion()
        @get:JvmName("p_platform") val _platform get() = get_platform()


        /**
         * Prefers the deviceId stored in server settings and only asks DeviceUidUtils when that is
         * null.
         */
        private fun getDeviceId(): String {
            val currentVal = ISettingsRepository.getInstance(GlobalAppContext.getInstance().get()).getServerSettings().deviceId

            return if (currentVal == null) {
                DeviceUidUtils.getDeviceUUID(GlobalAppContext.getInstance().get())
            } else currentVal

        }


        /**
         * Returns -1 when the process list is null or empty, 1 if any foreground process lists
         * this app's package, and 0 otherwise. For example, one foreground process whose pkgList
         * holds our package name sets isInBackground to false, giving 1.
         */
        private fun getAppState(): Int {
            var ret = -1
            var isInBackground = true

            val am = GlobalAppContext.getInstance().get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = am.runningAppProcesses

            // Without a process list nothing can be decided, so ret keeps -1 and both flags go
            // unused.
            if (null != runningProcesses && runningProcesses.size > 0) {
                for (processInfo in runningProcesses) {
                    // Only IMPORTANCE_FOREGROUND counts; a process at any other importance leaves
                    // isInBackground true.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        val pkgList = processInfo.pkgList
                        for (activeProcess in pkgList) {
                            // The loop does not stop at the first match; later entries cannot set
                            // the flag back to true.
                            if (activeProcess == GlobalAppContext.getInstance().get().packageName) {
                                //If our app is the process in foreground, then it's not running in background
                                isInBackground = false
                            }
                        }
                    }
                }
                // Did we figure it out? Convert
                if (isInBackground) {
                    ret = 0
                } else {
                    ret = 1
                }
            }
            return ret
        }

        /**
         * Disconnected gives BEARER_NONE; when connected, isCell picks BEARER_CELL and every other
         * connection is reported as BEARER_WIFI.
         */
        private fun getBearer(): Int {

            return if (CommonUtil.NetworkHelpers.isConnected(GlobalAppContext.getInstance().get())) {
                if (CommonUtil.NetworkHelpers.isCell(GlobalAppContext.getInstance().get())) {
                    BEARER_CELL

                } else {
                    BEARER_WIFI
                }
            } else {
                BEARER_NONE
            }
        }

        const val EVENT_DATA_KEY_052_EVENT_TYPE = "event"
        const val EVENT_DATA_KEY_UUID = "uuid"
        const val EVENT_DATA_KEY_TIMESTAMP = "timestamp"
        const val EVENT_DATA_KEY_USER_ID = "user_id"
        const val EVENT_DATA_KEY_APP_STATE = "application_state"
        const val EVENT_DATA_KEY_DEVICE_TYPE = "device_type"
        const val EVENT_DATA_KEY_OS = "operating_system"
        const val EVENT_DATA_KEY_DEVICE_ID = "device_id"
        const val EVENT_DATA_KEY_EXTERNAL_DEVICE_ID = "external_device_id"
        const val EVENT_DATA_KEY_DEVICE_CREATED = "device_created"
        const val EVENT_DATA_KEY_USER_CREATED = "user_created"
        const val EVENT_DATA_KEY_CLIENT_VERSION = "client_version"
        const val EVENT_DATA_KEY_PLATFORM = "platform"
        const val EVENT_DATA_KEY_BEARER = "bearer"
        const val EVENT_DATA_KEY_SOURCE_FILE = "source_file"
        const val EVENT_DATA_KEY_SOURCE_LINE = "source_line"
        const val EVENT_DATA_KEY_ERROR_CODE = "error_code"
        const val EVENT_DATA_KEY_ERROR_MESSAGE = "error_message"
        const val EVENT_DATA_KEY_SUB_ERROR_CODE = "sub_error_code"
        const val EVENT_DATA_KEY_SUB_ERROR_MESSAGE = "sub_error_message"
        const val EVENT_DATA_KEY_EVENT_INSTANCES = "event_instances"
        const val EVENT_DATA_KEY_ASSET_ID = "asset_id"
        const val EVENT_DATA_KEY_ASSET_UUID = "asset_uuid"
        const val EVENT_DATA_KEY_CURRENT_SIZE = "current_size"
        const val EVENT_DATA_KEY_ASSET_DURATION = "asset_duration"
        const val EVENT_DATA_KEY_DOWNLOAD_ELAPSE = "download_elapse"
        const val EVENT_DATA_KEY_TTFF = "ttff"
        const val EVENT_DATA_KEY_FASTPLAY = "fastplay"

        /**
         * Event name strings for the name property.
         */
        const val EVENT_NAME_RESET = "reset"
        const val EVENT_NAME_GENERAL_ERROR = "general_error"
        const val EVENT_NAME_DOWNLOAD_ERROR = "download_error"
        const val EVENT_NAME_DOWNLOAD_START = "download_start"
        const val EVENT_NAME_DOWNLOAD_REQUESTED = "download_requested"
        const val EVENT_NAME_QUEUE_FOR_DOWNLOAD = "queue_for_download"
        const val EVENT_NAME_DOWNLOAD_COMPLETE = "download_complete"
        const val EVENT_NAME_ADS_DOWNLOAD_COMPLETE = "ads_download_complete"
        const val EVENT_NAME_ADS_REFRESH = "ads_download_refresh"
        const val EVENT_NAME_DOWNLOAD_WARNING = "download_warning"
        const val EVENT_NAME_PLAYBACK_INITIATED = "playback_initiated"
        const val EVENT_NAME_FASTPLAY_INITIATED = "fastplay_initiated"
        const val EVENT_NAME_FASTPLAY_TRIGGERED = "fastplay_triggered"
        const val EVENT_NAME_FASTPLAY_ENABLED = "fastplay_enabled"
        const val EVENT_NAME_ASSET_REMOVED_FROM_QUEUE = "asset_removed_from_queue"
        const val EVENT_NAME_DOWNLOAD_LIMIT_REACHED = "download_limit_reached"
        const val EVENT_NAME_DOWNLOAD_STATUS = "download_status"
        const val EVENT_NAME_PLAY_SESSION_STATS = "play_session_stats"
        const val EVENT_NAME_PLAY_START = "play_start"
        const val EVENT_NAME_PLAY_STOP = "play_stop"
        const val EVENT_NAME_ASSET_EXPIRE = "asset_expire"
        const val EVENT_NAME_ASSET_DELETE = "asset_delete"
        const val EVENT_NAME_ADS_BEACONS_REPORTED = "ads_beacons_reported"
        const val EVENT_NAME_MAX_ERROR_RESET = "max_error_reset"
        const val EVENT_NAME_APP_LAUNCH = "app_launch"

        /**
         * For a nullable Boolean, true gives 1 while false and null both give null, so the field
         * can be left out of the output instead of sent as 0.
         */
        fun Boolean?.to052Value() = if (this==true) 1 else null
        /**
         * The non-null overload keeps false as 0; for a non-null receiver Kotlin picks this more
         * specific overload over the nullable one.
         */
        fun Boolean.to052Value() = if (this) 1 else 0

    }
}
