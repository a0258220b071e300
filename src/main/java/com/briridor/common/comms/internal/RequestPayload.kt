/*
 * Builds the common header carried by outgoing request bodies, filling a string-keyed map at
 * construction from the app context, the stored server settings, build info and a clock. The class
 * is open, so subclasses inherit the filled header, and the setters overwrite single entries after
 * construction. Only the map is written to JSON, under the request_header name.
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

// We need to disable these warnings while we have constants and codegen for the
// json conversion
@Suppress("MemberVisibilityCanBePrivate", "RemoveExplicitTypeArguments")
@JsonClass(generateAdapter = true)
open class RequestPayload {
    /**
     * Resolved during construction, so the global context must be available before any payload is
     * created.
     */
    val ctx: Context = GlobalAppContext.getInstance().get()
    /**
     * A snapshot taken per instance, so settings changed after construction are not seen by this
     * payload.
     */
    val serverSettings: ServerSettings = ISettingsRepository.getInstance(ctx).getServerSettings()

    @Json(name = REQUEST_HEADER)
    var request_header : MutableMap<String, Any> = mutableMapOf()

    init {
        with(request_header) {
            put(APP_STORE_ID, ctx.packageName)
            put(CLIENT_VERSION, CommonUtil.getMajorMinorVersion(ctx))
            // With no stored device id, one is generated and saved, so later payloads, which read
            // fresh settings, reuse the same id instead of making a new one.
            var devId = serverSettings.deviceId
            if (devId == null) {
                devId = DeviceUidUtils.getDeviceUUID(ctx)
                ISettingsRepository.getInstance(ctx).setDeviceId(devId)
            }
            put(DEVICE_ID, devId)
            put(DEVICE_MODEL, Build.MODEL)
            // Release name followed by the SDK level in parentheses, for example "14 (34)".
            put(DEVICE_VERSION, "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})")
            // Optional values are only put when non-null, so an absent setting leaves the key out
            // of the header rather than writing a null.
            serverSettings.externalDeviceId?.let {
                put(EXTERNAL_DEVICE_ID, it)
            }
            serverSettings.publicKey?.let {
                // The public key string's bytes are Base64-encoded with NO_WRAP, so the value has
                // no line breaks inside the JSON string.
                put(KEY, Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP))
            }
            put(MAGIC_NUMBER, DEFAULT_MAGIC_NUMBER)
            put(PROTOCOL_VERSION, DEFAULT_PROTOCOL_VERSION)
            put(TIMESTAMP, IVirtuosoClock.getInstance(ctx).timeInSeconds())
            serverSettings.deviceUserId?.let {
                put(USER_ID, it)
            }
            // A new random UUID is made for every instance, so two payloads never share this
            // entry.
            put(UUID, java.util.UUID.randomUUID().toString())
        }
    }

    /**
     * A later put on the same key replaces the value set in init, so these calls override what
     * construction chose.
     */
    fun setDeviceId(deviceId:String) {
        request_header[DEVICE_ID] = deviceId
    }

    fun setProtocolVersion(protocol: String) {
        request_header[PROTOCOL_VERSION] = protocol
    }

    fun setDeviceVersion(version: String) {
        request_header[DEVICE_VERSION] = version
    }

    fun setDeviceModel(model: String) {
        request_header[DEVICE_MODEL] = model
    }

    companion object {
        const val REQUEST_HEADER = "request_header"
        const val APP_STORE_ID = "app_store_id"
        const val CLIENT_VERSION = "client_version"
        const val DEVICE_ID = "device_id"
        const val DEVICE_MODEL = "device_model"
        const val DEVICE_VERSION = "device_version"
        const val EXTERNAL_DEVICE_ID = "external_device_id"
        const val KEY = "key"
        const val MAGIC_NUMBER = "magic_number"
        const val PROTOCOL_VERSION = "protocol_version"
        const val TIMESTAMP = "timestamp"
        const val USER_ID = "user_id"
        const val UUID = "uuid"
        const val DEFAULT_PROTOCOL_VERSION = "0.5.2"
        const val DEFAULT_MAGIC_NUMBER = "70b3ee562e77dee7"
    }

}
