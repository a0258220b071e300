/*
 * Converts DownloadLimitReachedEvent to and from a flat JSON object with snake_case keys, using
 * Moshi. fromJson matches each key by its position in the options table and hands the value to a
 * String, nullable String, Int or Long adapter. It also records in a bitmask which defaultable
 * fields were seen. When all of them arrive it calls the constructor directly; otherwise it looks
 * up a defaults-aware constructor once, caches it, and passes the mask so absent fields take their
 * declared defaults. toJson writes the same keys in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DownloadLimitReachedEventJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadLimitReachedEvent>() {
    /**
     * selectName returns the index of the matched name in this table, so the when branches in
     * fromJson depend on this order; inserting or reordering a name shifts every branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
        "asset_uuid",
        "limit_type",
        "event",
        "uuid",
        "timestamp",
        "user_id",
        "application_state",
        "device_type",
        "operating_system",
        "bearer",
        "device_id",
        "external_device_id",
        "device_created",
        "user_created",
        "client_version",
        "platform")

    /**
     * Each delegate adapter is looked up once, at construction, and shared by every field of its
     * type; the last argument only labels the lookup.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "assetId")

    /**
     * Used for asset_uuid and external_device_id, the only two fields that accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assetUuid")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "limitType")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "timestamp")

    /**
     * Filled on first need with the reflective constructor used when some defaultable fields are
     * absent; volatile so a thread sees a constructor another thread stored. Two threads racing
     * may each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadLimitReachedEvent>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("DownloadLimitReachedEvent").append(')')
    }

    /**
     * Non-null fields that arrive as JSON null fail at once with unexpectedNull; assetId and
     * limitType fail with missingProperty if never seen. When a key repeats, the later value
     * overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): DownloadLimitReachedEvent {
        var assetId: String? = null

        var assetUuid: String? = null
        var limitType: Int? = null
        // Zero placeholders keep primitive slots non-null for the reflective call; the constructor
        // ignores them wherever the matching mask bit stays set.
        var event: Int? = 0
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

        // Starts as all ones. Each defaultable field clears the bit equal to its constructor
        // parameter index: event is parameter 3, so and -9 clears bit 3 (value 8). assetId,
        // assetUuid and limitType never touch the mask.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its whole value, including nested objects, leaves
                    // the reader positioned at the next name.
                    reader.skipValue()
                }
                0 -> {
                    assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
                        "asset_id", reader)
                }
                1 -> {
                    // An explicit null is stored as is, so a missing asset_uuid and a null one end
                    // up the same.
                    assetUuid = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    limitType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limitType", "limit_type", reader)
                }
                3 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
                    mask0 = mask0 and -9
                }
                4 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and -33
                }
                5 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and -65
                }
                6 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and -129
                }
                7 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and -257
                }
                8 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and -513
                }
                9 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and -1025
                }
                10 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and -2049
                }
                11 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and -4097
                }
                12 -> {
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 13 marks the key as present even when its value was null, so
                    // the constructor receives null rather than its default.
                    mask0 = mask0 and -8193
                }
                13 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and -16385
                }
                14 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and -32769
                }
                15 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and -65537
                }
                16 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and -131073
                }
            }
        }
        reader.endObject()
        // -262121 is -1 with bits 3 and 5 through 17 cleared (8 + 262112 = 262120 removed),
        // meaning every defaultable JSON field was seen. Bit 4 stays set because no JSON key fills
        // that parameter.
        if (mask0 == -262121) {
            // Named arguments let the constructor supply its own default for the fifth parameter.
            // The !! assertions hold because each of these fields got a non-null value when its
            // bit was cleared.
            return DownloadLimitReachedEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                limitType = limitType ?: throw Util.missingProperty("limitType", "limit_type", reader),
                event = event!!,
                uuid = uuid!!,
                timestamp = timestamp!!,
                userId = userId!!,
                appState = appState!!,
                deviceType = deviceType!!,
                os = os!!,
                bearer = bearer!!,
                deviceId = deviceId!!,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated!!,
                userCreated = userCreated!!,
                clientVersion = clientVersion!!,
                platform = platform!!
            )
        }
        // The parameter list is the 18 property types followed by an Int mask and the marker type.
        // The lookup runs only on the first call that takes this path.
        val localConstructor = constructorRef ?:
                DownloadLimitReachedEvent::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }

        // Arguments follow constructor order. The null fifth argument gets its default because bit
        // 4 of mask0 is never cleared; the trailing null fills the marker slot.
        return localConstructor.newInstance(
            assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
            assetUuid,
            limitType ?: throw Util.missingProperty("limitType", "limit_type", reader),
            event,
            null,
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
            null
        )
    }

    /**
     * Writes all 17 keys on every call, in the same order as the options table; the fifth
     * constructor parameter has no key and is not written.
     */
    override fun toJson(writer: JsonWriter, value_: DownloadLimitReachedEvent?) {
        writer.run {
            // Null is rejected rather than written as JSON null; callers needing nullable values
            // wrap the adapter with nullSafe, as the message says.
            if (value_ == null) {
                throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            }
            beginObject()
            name("asset_id")
            stringAdapter.toJson(writer, value_.assetId)
            name("asset_uuid")
            // A null assetUuid goes to the nullable adapter; whether the name and null are emitted
            // depends on the writer's serializeNulls setting.
            nullableStringAdapter.toJson(writer, value_.assetUuid)
            name("limit_type")
            intAdapter.toJson(writer, value_.limitType)
            name("event")
            intAdapter.toJson(writer, value_.event)
            name("uuid")
            stringAdapter.toJson(writer, value_.uuid)
            name("timestamp")
            longAdapter.toJson(writer, value_.timestamp)
            name("user_id")
            stringAdapter.toJson(writer, value_.userId)
            name("application_state")
            intAdapter.toJson(writer, value_.appState)
            name("device_type")
            stringAdapter.toJson(writer, value_.deviceType)
            name("operating_system")
            stringAdapter.toJson(writer, value_.os)
            name("bearer")
            intAdapter.toJson(writer, value_.bearer)
            name("device_id")
            stringAdapter.toJson(writer, value_.deviceId)
            name("external_device_id")
            nullableStringAdapter.toJson(writer, value_.externalDeviceId)
            name("device_created")
            longAdapter.toJson(writer, value_.deviceCreated)
            name("user_created")
            longAdapter.toJson(writer, value_.userCreated)
            name("client_version")
            stringAdapter.toJson(writer, value_.clientVersion)
            name("platform")
            intAdapter.toJson(writer, value_.platform)
            endObject()
        }
    }
}
