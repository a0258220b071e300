/*
 * Builds the request_header map sent with stats-tracking calls, and fills it entirely in the
 * constructor from the app context, stored server settings, the device clock and build
 * information. The device id comes from the settings; if none is set, a new one is created and
 * saved back, so later payloads reuse it. The user id, external device id and key are added only
 * when they are present. Construction reads global singletons, so GlobalAppContext must be ready
 * before any instance is made.
 */
package com.briridor.common.comms.internal

import android.content.Context
import android.os.Build
import android.util.Base64
import com.briridor.common.data.ServerSettings
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.CommonUtil
import com.briridor.common.utility.DeviceUidUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class StatsTrackingPayload {

    val ctx: Context = GlobalAppContext.getInstance().get()

    val serverSettings: ServerSettings =
            ISettingsRepository.getInstance(ctx).getServerSettings()

    @Json(name = REQUEST_HEADER)
    var request_header: MutableMap<String, Any> = mutableMapOf()

    init {
        // The timestamp is taken in seconds when the payload is constructed, not when it is sent.
        request_header[TIMESTAMP] = (IVirtuosoClock.getInstance(ctx).timeInSeconds())
        // Generate and store a device id if none has been assigned yet
        val deviceId: String = if (serverSettings.deviceId == null) {
            val id = DeviceUidUtils.getDeviceUUID(ctx)
            // The id is saved so that the next payload finds it in the settings instead of making
            // a new one.
            ISettingsRepository.getInstance(ctx).setDeviceId(id)
            id
        } else {
            serverSettings.deviceId!!
        }

        request_header[DEVICE_ID] = deviceId

        serverSettings.deviceUserId?.let {
            request_header[USER_ID] = it
        }

        serverSettings.externalDeviceId?.let {
            request_header[EXTERNAL_DEVICE_ID] = it
        }

        // The key is the public key's bytes in Base64 with no line breaks; it is left out when no
        // settings helper or key exists.
        CommonUtil.settingsHelper?.publicKey?.let { key ->
            val payloadAuthToken: String = Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP)
            request_header[KEY] = payloadAuthToken
        }

        request_header[CLIENT_VERSION] = CommonUtil.getMajorMinorVersion(ctx)
        request_header[PROTOCOL_VERSION] = DEFAULT_PROTOCOL_VERSION
        // The value joins the release name and SDK level, for example "14 (34)".
        request_header[DEVICE_VERSION] = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ')'
        request_header[DEVICE_MODEL] = Build.MODEL
        request_header[MAGIC_NUMBER] = DEFAULT_MAGIC_NUMBER
    }

    /**
     * This replaces the id only in this header; the stored settings are not changed.
     */
    fun setDeviceId(deviceId: String) {
        request_header[DEVICE_ID] = deviceId
    }

    companion object {
        internal const val REQUEST_HEADER = "request_header"
        internal const val TIMESTAMP = "timestamp"
        internal const val DEVICE_ID = "device_id"
        internal const val EXTERNAL_DEVICE_ID = "external_device_id"
        internal const val USER_ID = "user_id"
        internal const val KEY = "key"
        internal const val CLIENT_VERSION = "client_version"
        internal const val PROTOCOL_VERSION = "protocol_version"
        internal const val DEVICE_MODEL = "device_model"
        internal const val DEVICE_VERSION = "device_version"
        internal const val MAGIC_NUMBER = "magic_number"
        /**
         * These constants are sent unchanged in every header.
         */
        internal const val DEFAULT_PROTOCOL_VERSION = "0.5.2"
        internal const val DEFAULT_MAGIC_NUMBER = "70b3ee562e77dee7"
    }
}
