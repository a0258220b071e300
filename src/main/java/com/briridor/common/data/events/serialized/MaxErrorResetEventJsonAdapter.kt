/*
 * Converts MaxErrorResetEvent to and from a JSON object with snake_case keys, using Moshi's
 * streaming reader and writer. fromJson matches each key against a fixed option table and decodes
 * its value with one of four shared value adapters. For each parameter that has a default, it
 * clears one bit in an Int mask. If every such parameter was present, it calls the primary
 * constructor directly. Otherwise it reflectively calls the defaults constructor with the mask,
 * caching that constructor in a volatile field. toJson writes the properties back in the same key
 * order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MaxErrorResetEventJsonAdapter(moshi: Moshi) : JsonAdapter<MaxErrorResetEvent>() {

    /**
     * Position in this list is the index selectName returns, so the order must match the when
     * branches in fromJson; inserting a name shifts every later case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid", "event", "uuid", "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer", "device_id", "external_device_id", "device_created", "user_created", "client_version", "platform")
    /**
     * Each adapter is reused for every property of its value type; a null result from the non-null
     * ones is turned into an error by the ?: throw in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "assetId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "assetUuid")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "event")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(), "timestamp")
    /**
     * Filled by the first call that needs defaults and reused afterwards; two threads racing on
     * that first call may both look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<MaxErrorResetEvent>? = null

    /**
     * Each numeric local starts at 0 only as a placeholder for a primitive constructor slot; its
     * mask bit decides whether that value or the declared default is used.
     */
    override fun fromJson(reader: JsonReader): MaxErrorResetEvent {
        // All 32 bits start set; bit n stands for constructor parameter n, counting assetId as 0
        // and sessionId as 3.
        var mask0 = -1
        var assetId: String? = null
        var assetUuid: String? = null
        var event: Int? = 0
        // sessionId has no entry in options, so it is never read, stays null, and its bit 3 is
        // never cleared.
        val sessionId: String? = null
        var uuid: String? = null
        var timestamp: Long? = 0L
        var userId: String? = null
        var appState: Int? = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int? = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = 0L
        var userCreated: Long? = 0L
        var clientVersion: String? = null
        var platform: Int? = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are consumed, both name and value, so the loop stays aligned
                    // with the stream.
                    reader.skipName()
                    reader.skipValue()
                }
                // assetId and assetUuid clear no bit, so their presence does not change which
                // constructor path runs; a missing assetId is caught after the loop by
                // missingProperty.
                0 -> assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId", "asset_id", reader)
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    // A repeated key overwrites the earlier value; its bit is already clear, so
                    // the mask is unchanged.
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                4 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                5 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                6 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                7 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                8 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                9 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                10 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                11 -> {
                    // JSON null is accepted here and still clears the bit, so the constructor
                    // receives null instead of the parameter's default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                12 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                13 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                14 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                15 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
            }
        }
        reader.endObject()
        // All defaultable properties were present in the JSON
        if (mask0 == 0xfffe000b.toInt()) {
            // Every defaultable local now holds a decoded value, so the !! and casts cannot fail;
            // sessionId is not passed and is left to the constructor.
            return MaxErrorResetEvent(
                    assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid = assetUuid,
                    event = event!!,
                    uuid = uuid as String,
                    timestamp = timestamp!!,
                    userId = userId as String,
                    appState = appState!!,
                    deviceType = deviceType as String,
                    os = os as String,
                    bearer = bearer!!,
                    deviceId = deviceId as String,
                    externalDeviceId = externalDeviceId,
                    deviceCreated = deviceCreated!!,
                    userCreated = userCreated!!,
                    clientVersion = clientVersion as String,
                    platform = platform!!)
        } else {
            // The parameter types are the seventeen properties in constructor order, then the Int
            // mask and the marker type used for Kotlin's defaults constructor.
            val localConstructor: Constructor<MaxErrorResetEvent> = this.constructorRef ?: MaxErrorResetEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.java, String::class.java, String::class.java, Long::class.java, String::class.java, Int::class.java, String::class.java, String::class.java, Int::class.java, String::class.java, String::class.java, Long::class.java, Long::class.java, String::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // A set mask bit makes the constructor use that parameter's default instead of the
            // placeholder passed here; the final null fills the marker slot.
            return localConstructor.newInstance(assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid,
                    event,
                    sessionId,
                    uuid,
                    timestamp,
                    userId,
                    appState,
                    deviceType,
                    os,
                    bearer,
                    deviceId,
                    externalDeviceId,
                    deviceCreated,
                    userCreated,
                    clientVersion,
                    platform,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MaxErrorResetEvent?) {
        if (value_ == null) {
            // Null values are rejected rather than written; callers that need them wrap the
            // adapter with nullSafe, as the message says.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in the same order as options; sessionId is not written, matching
        // fromJson, which never reads it.
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("event")
        intAdapter.toJson(writer, value_.event)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, value_.appState)
        writer.name("device_type")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.name("operating_system")
        stringAdapter.toJson(writer, value_.os)
        writer.name("bearer")
        intAdapter.toJson(writer, value_.bearer)
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("external_device_id")
        nullableStringAdapter.toJson(writer, value_.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, value_.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, value_.userCreated)
        writer.name("client_version")
        stringAdapter.toJson(writer, value_.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, value_.platform)
        writer.endObject()
    }

    override fun toString(): String {
        // The result names the adapter and its target type for logs and error messages.
        return buildString(40) {
            append("GeneratedJsonAdapter(")
                    .append("MaxErrorResetEvent")
                    .append(')')
        }
    }
}
