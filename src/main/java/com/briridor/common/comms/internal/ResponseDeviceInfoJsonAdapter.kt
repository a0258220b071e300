/*
 * Converts between JSON objects with snake_case keys and ResponseDeviceInfo values using Moshi.
 * fromJson walks the object once, matches each key to its index in the options table and reads its
 * value with a per-type adapter into a local nullable variable. After the object closes, it builds
 * the value and fails if a required key was absent. toJson writes all sixteen keys in a fixed
 * order with the same adapters. The adapters are created once from the given Moshi instance and
 * are shared by both directions.
 */
package com.briridor.common.comms.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [ResponseDeviceInfo]
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
internal class ResponseDeviceInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResponseDeviceInfo>() {
    /**
     * selectName returns a name's position in this list, so the numbered branches in fromJson
     * depend on this order; inserting a name shifts every later index and misroutes values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_id", "nick_name",
        "protocol_version", "client_version", "sdk_type", "device_model", "device_version",
        "download_enabled", "remote_wipe", "last_sync_date", "last_modified", "created",
        "push_token", "currentAssetCheckDate", "external_device_id", "user_created")

    /**
     * A single String adapter reads all seven required string fields; the name passed here is only
     * a label, not the field being read.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "deviceId")
    /**
     * Boolean::class.java and Long::class.java are the primitive types, so these adapters back the
     * required boolean and long fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "downloadEnabled")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "lastSyncDate")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "pushToken")
    /**
     * javaObjectType gives the boxed Long, whose Moshi adapter accepts JSON null, unlike
     * longAdapter above.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "userCreated")

    /**
     * Gives the label Moshi shows when it describes this adapter.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ResponseDeviceInfo").append(')')
    }

    /**
     * Every local starts as null so that an absent key can be told apart from a read value; a key
     * that appears twice keeps its last value because each branch overwrites.
     */
    override fun fromJson(reader: JsonReader): ResponseDeviceInfo {
        var deviceId: String? = null
        var nickName: String? = null
        var protocolVersion: String? = null
        var clientVersion: String? = null
        var sdkType: String? = null
        var deviceModel: String? = null
        var deviceVersion: String? = null
        var downloadEnabled: Boolean? = null
        var remoteWipe: Boolean? = null
        var lastSyncDate: Long? = null
        var lastModified: Long? = null
        var created: Long? = null
        var pushToken: String? = null
        var currentAssetCheckDate: String? = null
        var externalDeviceId: String? = null
        var userCreated: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the matching index into options, or -1 for any name not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well, or the next selectName would land on a
                    // value instead of a name.
                    reader.skipValue()
                }
                // A JSON null for a required field fails at once with unexpectedNull; an absent
                // key is caught only after the loop, by missingProperty.
                0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                1 -> nickName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickName", "nick_name", reader)
                2 -> protocolVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("protocolVersion", "protocol_version", reader)
                3 -> clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                4 -> sdkType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkType", "sdk_type", reader)
                5 -> deviceModel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceModel", "device_model", reader)
                6 -> deviceVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceVersion", "device_version", reader)
                7 -> downloadEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downloadEnabled", "download_enabled", reader)
                8 -> remoteWipe = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remoteWipe", "remote_wipe", reader)
                9 -> lastSyncDate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastSyncDate", "last_sync_date", reader)
                10 -> lastModified = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastModified", "last_modified", reader)
                11 -> created = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created", reader)
                // Optional keys take either JSON null or absence, and both leave the field null.
                12 -> pushToken = nullableStringAdapter.fromJson(reader)
                13 -> currentAssetCheckDate = nullableStringAdapter.fromJson(reader)
                14 -> externalDeviceId = nullableStringAdapter.fromJson(reader)
                15 -> userCreated = nullableLongAdapter.fromJson(reader)
            }
        }
        // Consumes the closing brace; required fields are checked only after the whole object has
        // been read.
        reader.endObject()
        // Example: an object with every key except "created" reads fully, then throws
        // missingProperty("created", "created") here; when several keys are missing, the first in
        // this argument order is the one reported.
        return ResponseDeviceInfo(
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
            nickName = nickName ?: throw Util.missingProperty("nickName", "nick_name", reader),
            protocolVersion = protocolVersion ?: throw Util.missingProperty(
                "protocolVersion",
                "protocol_version",
                reader
            ),
            clientVersion = clientVersion ?: throw Util.missingProperty(
                "clientVersion",
                "client_version",
                reader
            ),
            sdkType = sdkType ?: throw Util.missingProperty("sdkType", "sdk_type", reader),
            deviceModel = deviceModel ?: throw Util.missingProperty(
                "deviceModel",
                "device_model",
                reader
            ),
            deviceVersion = deviceVersion ?: throw Util.missingProperty(
                "deviceVersion",
                "device_version",
                reader
            ),
            downloadEnabled = downloadEnabled ?: throw Util.missingProperty(
                "downloadEnabled",
                "download_enabled", reader),
            remoteWipe = remoteWipe ?: throw Util.missingProperty(
                "remoteWipe",
                "remote_wipe",
                reader
            ),
            lastSyncDate = lastSyncDate ?: throw Util.missingProperty(
                "lastSyncDate",
                "last_sync_date",
                reader
            ),
            lastModified = lastModified ?: throw Util.missingProperty(
                "lastModified",
                "last_modified",
                reader
            ),
            created = created ?: throw Util.missingProperty("created", "created", reader),
            pushToken = pushToken,
            currentAssetCheckDate = currentAssetCheckDate,
            externalDeviceId = externalDeviceId,
            userCreated = userCreated
        )
    }

    /**
     * A null value throws rather than writing JSON null; wrapping the adapter with nullSafe()
     * handles null before this method runs.
     */
    override fun toJson(writer: JsonWriter, value_: ResponseDeviceInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("nick_name")
        stringAdapter.toJson(writer, value_.nickName)
        writer.name("protocol_version")
        stringAdapter.toJson(writer, value_.protocolVersion)
        writer.name("client_version")
        stringAdapter.toJson(writer, value_.clientVersion)
        writer.name("sdk_type")
        stringAdapter.toJson(writer, value_.sdkType)
        writer.name("device_model")
        stringAdapter.toJson(writer, value_.deviceModel)
        writer.name("device_version")
        stringAdapter.toJson(writer, value_.deviceVersion)
        writer.name("download_enabled")
        booleanAdapter.toJson(writer, value_.downloadEnabled)
        writer.name("remote_wipe")
        booleanAdapter.toJson(writer, value_.remoteWipe)
        writer.name("last_sync_date")
        longAdapter.toJson(writer, value_.lastSyncDate)
        writer.name("last_modified")
        longAdapter.toJson(writer, value_.lastModified)
        writer.name("created")
        longAdapter.toJson(writer, value_.created)
        writer.name("push_token")
        // Whether a null optional field is written as a null key or dropped depends on the
        // writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.pushToken)
        // This key keeps its camelCase form, matching options entry 13, so the value round-trips
        // through fromJson.
        writer.name("currentAssetCheckDate")
        nullableStringAdapter.toJson(writer, value_.currentAssetCheckDate)
        writer.name("external_device_id")
        nullableStringAdapter.toJson(writer, value_.externalDeviceId)
        writer.name("user_created")
        nullableLongAdapter.toJson(writer, value_.userCreated)
        writer.endObject()
    }
}
