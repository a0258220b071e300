/*
 * Converts PlayStartEvent objects to and from JSON with Moshi, mapping seventeen snake_case names
 * such as asset_id and application_state to the class's properties. Reading walks the object once.
 * It matches each name against a prebuilt options table and fills local variables through five
 * shared type adapters, while a bitmask records which defaulted properties were present. When
 * every defaulted property was seen, the Kotlin constructor is called directly; otherwise a
 * reflectively found synthetic constructor receives the mask, so absent values take their Kotlin
 * defaults. Writing emits all seventeen names in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

/**
 * Built from a Moshi instance that supplies the per-type adapters once, at construction; the same
 * adapter instance then reads and writes any number of events.
 */
class PlayStartEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayStartEvent>() {
    /**
     * Order matters: selectName returns the position in this list, so index 0 is asset_id and 16
     * is platform, matching the when branches in fromJson. Reordering one without the other would
     * store values in the wrong variables.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
            "asset_uuid", "ttff", "event", "uuid", "timestamp", "user_id", "application_state",
            "device_type", "operating_system", "bearer", "device_id", "external_device_id",
            "device_created", "user_created", "client_version", "platform")

    /**
     * One adapter serves every non-null String property; the last argument is only a hint for
     * adapter lookup error messages, so reusing this adapter for uuid or os does not change
     * parsing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "assetId")

    /**
     * Shared by asset_uuid and external_device_id, the two String properties that may hold null,
     * so a JSON null reaches the object as null instead of raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "assetUuid")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "ttff")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "event")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "timestamp")

    /**
     * Capacity 36 is the exact length of GeneratedJsonAdapter(PlayStartEvent): 21 + 14 + 1
     * characters.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PlayStartEvent").append(')')
    }

    /**
     * Holds the synthetic defaults constructor, looked up on the first read that lacks a defaulted
     * property; volatile so other threads see the stored reference. Threads racing here may each
     * look it up, and either stored result works.
     */
    @Volatile
    private var constructorRef: Constructor<PlayStartEvent>? = null

    /**
     * Locals without a default start as null, the others as zero placeholders; a placeholder never
     * reaches the object as a real value, because the mask tells the constructor to use the
     * default for any bit still set.
     */
    override fun fromJson(reader: JsonReader): PlayStartEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var ttff: Double? = null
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
        // Bit n stands for constructor parameter n, and a set bit means use the default. Starting
        // at -1 sets every bit, and each defaulted property clears its own bit when read; for
        // example, event at parameter 3 clears 0x8.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names outside options are skipped together with their value, so extra keys
                    // in the input are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // asset_id has no default and so no mask bit; a JSON null fails here, and a
                    // missing key fails later with missingProperty.
                    assetId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("assetId", "asset_id", reader)
                }

            // No mask bit: this property is nullable without a default, so an absent key leaves it
            // null.
            1 -> assetUuid = nullableStringAdapter.fromJson(reader)
            2 -> {
                ttff = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttff",
                        "ttff", reader)
            }
            3 -> {
                event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                        "event", reader)
                mask0 = mask0 and 0x00000008.inv()
            }
            4 -> {
                uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                        "uuid", reader)
                // uuid is parameter 5 because parameter 4 is never read from JSON, so its bit is
                // 0x20, not 0x10.
                mask0 = mask0 and 0x00000020.inv()
            }
            5 -> {
                timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                mask0 = mask0 and 0x00000040.inv()
            }
            6 -> {
                userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id", reader)
                mask0 = mask0 and 0x00000080.inv()
            }
            7 -> {
                appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
                        "application_state", reader)
                mask0 = mask0 and 0x00000100.inv()
            }
            8 -> {
                deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceType", "device_type", reader)
                mask0 = mask0 and 0x00000200.inv()
            }
            9 -> {
                os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
                        "operating_system", reader)
                mask0 = mask0 and 0x00000400.inv()
            }
            10 -> {
                bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                        "bearer", reader)
                mask0 = mask0 and 0x00000800.inv()
            }
            11 -> {
                deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                        "device_id", reader)
                mask0 = mask0 and 0x00001000.inv()
            }
            12 -> {
                // Nullable yet defaulted, so the bit is cleared even when the value read is null;
                // an explicit null therefore replaces the default.
                externalDeviceId = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0x00002000.inv()
            }
            13 -> {
                deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceCreated", "device_created", reader)
                mask0 = mask0 and 0x00004000.inv()
            }
            14 -> {
                userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userCreated", "user_created", reader)
                mask0 = mask0 and 0x00008000.inv()
            }
            15 -> {
                clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "clientVersion", "client_version", reader)
                mask0 = mask0 and 0x00010000.inv()
            }
            16 -> {
                platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                        "platform", reader)
                mask0 = mask0 and 0x00020000.inv()
            }
            else -> {
                // Unknown name, skip.
            }
            }
        }
        // Presence is checked only after the whole object is consumed, so key order in the input
        // does not matter.
        reader.endObject()
        // 0xfffc0017 keeps bits 0, 1, 2 and 4 plus every bit from 18 up. These are exactly the
        // bits this method never clears: parameters without defaults, and parameter 4. Equality
        // therefore means all fourteen defaulted properties were present. Missing only platform
        // would leave 0x20000 set, giving 0xfffe0017 and the reflective path below.
        if (mask0 == 0xfffc0017.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PlayStartEvent(
                    assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid = assetUuid,
                    ttff = ttff ?: throw Util.missingProperty("ttff", "ttff", reader),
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
        // The lookup lists all 18 property parameter types in constructor order, then the Int mask
        // and the DefaultConstructorMarker. Primitive types must match exactly, or
        // getDeclaredConstructor throws NoSuchMethodException.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?: PlayStartEvent::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Double::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Long::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Long::class.javaPrimitiveType,
            Long::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
        }

        // Arguments follow the same order. The null in fifth position fills parameter 4, whose bit
        // stays set so the constructor substitutes its default, and the trailing null is the
        // marker. Unread defaulted fields still carry placeholders, which are ignored for the same
        // reason.
        return localConstructor.newInstance(
            assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
            assetUuid,
            ttff ?: throw Util.missingProperty("ttff", "ttff", reader),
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
     * Writes every property, including the two nullable ones, under the same names that options
     * reads.
     */
    override fun toJson(writer: JsonWriter, value_: PlayStartEvent?) {
        if (value_ == null) {
            // Null is refused here; wrapping the adapter with nullSafe() handles null before this
            // method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("ttff")
        doubleAdapter.toJson(writer, value_.ttff)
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
}
