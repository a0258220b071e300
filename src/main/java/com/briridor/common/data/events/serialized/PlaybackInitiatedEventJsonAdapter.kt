/*
 * Converts a `PlaybackInitiatedEvent` to and from a flat JSON object with snake_case keys, using
 * one shared Moshi adapter for each value type. `fromJson` matches keys by their position in
 * `options`, stores each value in a local variable, and records which constructor parameters were
 * read as cleared bits in `mask0`. If every tracked parameter arrived, it calls the primary
 * constructor directly. Otherwise it looks up the synthetic defaults constructor once, caches it
 * in `constructorRef`, and lets Kotlin fill in the missing values. `toJson` writes every property
 * back in the same key order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter that reads and writes [PlaybackInitiatedEvent] as JSON.
 */
class PlaybackInitiatedEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlaybackInitiatedEvent>() {
    /**
     * `selectName` returns the position of the matched key in this list, and the `when` branches
     * in `fromJson` rely on that order, so reordering these names without renumbering the branches
     * puts values into the wrong variables.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
        "asset_uuid", "event", "uuid", "timestamp", "user_id", "application_state",
        "device_type", "operating_system", "bearer", "device_id", "external_device_id",
        "device_created", "user_created", "client_version", "platform")

    /**
     * One non-null String adapter serves every required string property, not just the one named
     * here. A JSON null it returns makes `fromJson` throw `unexpectedNull`.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "assetId")

    /**
     * Used for `asset_uuid` and `external_device_id`, the only two properties that may hold JSON
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assetUuid")

    /**
     * Primitive int adapter shared by `event`, `application_state`, `bearer` and `platform`.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "event")

    /**
     * Primitive long adapter shared by `timestamp`, `device_created` and `user_created`.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "timestamp")

    /**
     * Caches the reflective defaults constructor, and is volatile so other threads see it once it
     * is stored. Two threads racing here may each look it up, which only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PlaybackInitiatedEvent>? = null

    /**
     * Always yields `GeneratedJsonAdapter(PlaybackInitiatedEvent)`; the 44 is only the initial
     * buffer capacity.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("PlaybackInitiatedEvent")
        append(')')
    }

    /**
     * Throws if `asset_id` is absent or if any non-nullable key holds JSON null, and skips keys it
     * does not know.
     */
    override fun fromJson(reader: JsonReader): PlaybackInitiatedEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // Non-null placeholders let the casts on the fast path succeed; a placeholder only reaches
        // the object when its mask bit stays set, so the default replaces it.
        var event: Int? = 0
        var uuid: String? = null
        var timestamp: Long? = 0L
        var userId: String? = null
        var appState: Int? = 0
        var deviceType: String? = null
        var operatingSystem: String? = null
        var bearer: Int? = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = 0L
        var userCreated: Long? = 0L
        var clientVersion: String? = null
        var platform: Int? = 0
        // Each bit stands for a constructor parameter; a cleared bit means the value was read
        var mask0 = -1
        // Keys may come in any order, and a repeated key overwrites the earlier value.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> assetId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetId",
                        "asset_id", reader)

                // `assetUuid` clears no bit in `mask0`, so an absent key and an explicit JSON null
                // both leave it null here.
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    event =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event",
                            reader)
                    // Bits follow constructor parameter positions, not `options` indexes. `event`
                    // is parameter 2 and parameter 3 has no key, so from `uuid` onward the bit is
                    // the option index plus one, for example `timestamp` at index 4 clears bit 5.
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    uuid =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
                            reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }

                4 -> {
                    timestamp =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                            "timestamp", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }

                5 -> {
                    userId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "user_id", reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }

                6 -> {
                    appState =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
                            "application_state", reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }

                7 -> {
                    deviceType =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
                            "device_type", reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }

                8 -> {
                    operatingSystem =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "os", "operating_system", reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }

                9 -> {
                    bearer =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer",
                            reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }

                10 -> {
                    deviceId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                            "device_id", reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }

                11 -> {
                    // The bit is cleared even when the value read is null, so an explicit JSON
                    // null is kept rather than replaced by the default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }

                12 -> {
                    deviceCreated =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated",
                            "device_created", reader)
                    mask0 = mask0 and (1 shl 13).inv()
                }

                13 -> {
                    userCreated =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated",
                            "user_created", reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }

                14 -> {
                    clientVersion =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("clientVersion",
                                "client_version", reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }

                15 -> {
                    platform =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                            "platform", reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the reader is positioned after this object for any caller
        // that continues reading.
        reader.endObject()
        // All parameters with defaults were read, except parameter 3 which always keeps its default
        if (mask0 == -131061) {
            // This path is taken only when bits 2 and 4 through 16 are all cleared. Bit 2 is 4 and
            // bits 4 to 16 sum to 131056, so -1 - 131060 = -131061. If `platform` is missing, bit
            // 16 stays set, `mask0` becomes -65525, and control falls through to the defaults
            // constructor.
            return PlaybackInitiatedEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                event = event as Int,
                uuid = uuid as String,
                timestamp = timestamp as Long,
                userId = userId as String,
                appState = appState as Int,
                deviceType = deviceType as String,
                os = operatingSystem as String,
                bearer = bearer as Int,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated as Long,
                userCreated = userCreated as Long,
                clientVersion = clientVersion as String,
                platform = platform as Int
            )
        }
        // Otherwise call the synthetic defaults constructor so missing values get their defaults
        val localConstructor: Constructor<PlaybackInitiatedEvent> = this.constructorRef
            ?: PlaybackInitiatedEvent::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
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
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The synthetic constructor takes the 17 parameters, then `mask0`, then the marker. For
        // each set bit it ignores the passed argument and uses the declared default, which is why
        // the null in position 3 and the zero placeholders are harmless. Cleared bits take the
        // passed values.
        return localConstructor.newInstance(
            assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
            assetUuid,
            event,
            null,
            uuid,
            timestamp,
            userId,
            appState,
            deviceType,
            operatingSystem,
            bearer,
            deviceId,
            externalDeviceId,
            deviceCreated,
            userCreated,
            clientVersion,
            platform,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Writes every property in `options` order, sending nullable strings through
     * `nullableStringAdapter` and the rest through the shared typed adapters.
     */
    override fun toJson(writer: JsonWriter, value_: PlaybackInitiatedEvent?) {
        // Writing a null event needs the `.nullSafe()` wrapper, which writes JSON null instead of
        // calling this method.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        // A null `assetUuid` is handed to the writer as a null value, and the writer's
        // serializeNulls setting decides whether the name and null appear in the output.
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
        // Closes the object started above; an exception thrown mid-way leaves the writer with an
        // unclosed object.
        writer.endObject()
    }
}
