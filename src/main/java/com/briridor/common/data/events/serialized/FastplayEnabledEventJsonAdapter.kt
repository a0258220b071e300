/*
 * Converts FastplayEnabledEvent objects to and from JSON objects with snake_case keys, passing
 * each value to a typed adapter obtained from the Moshi instance given to the constructor. Reading
 * walks the object once and matches each key against a fixed options table. Each value is kept in
 * a local, and a bit is cleared in a mask for every field whose constructor parameter has a
 * declared default. If every defaulted field arrived, the constructor is called directly;
 * otherwise the Kotlin default-argument constructor is found by reflection, cached in
 * constructorRef and given the mask so that absent fields take their defaults. Writing always
 * emits all eighteen keys in one fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Holds no per-read state apart from the cached constructor, so one instance can serve many
 * fromJson and toJson calls.
 */
class FastplayEnabledEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FastplayEnabledEvent>() {
    /**
     * The position of each name here is the index selectName returns, so the branch numbers in
     * fromJson must follow this order exactly; inserting a key shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
        "asset_uuid", "cache_size", "enable_time", "event", "uuid", "timestamp", "user_id",
        "application_state", "device_type", "operating_system", "bearer", "device_id",
        "external_device_id", "device_created", "user_created", "client_version", "platform")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "assetId")

    /**
     * Used only for asset_uuid and external_device_id, the two keys whose JSON null is stored
     * rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "assetUuid")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "cacheSize")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "enableTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "event")

    /**
     * Filled on the first read that needs the defaults path and reused afterwards; if two threads
     * race, each may look the constructor up, and the last write stays.
     */
    @Volatile
    private var constructorRef: Constructor<FastplayEnabledEvent>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("FastplayEnabledEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): FastplayEnabledEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var cacheSize: Long? = null
        var enableTime: Double? = null
        // Primitive locals start at zero, but that zero is never kept for a missing key: a
        // still-set mask bit makes the constructor use its declared default instead.
        var event: Int = 0
        var uuid: String? = null
        var timestamp: Long = 0L
        var userId: String? = null
        var appState: Int = 0
        var deviceType: String? = null
        var operatingSystem: String? = null
        var bearer: Int = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long = 0L
        var userCreated: Long = 0L
        var clientVersion: String? = null
        var platform: Int = 0

        // Starts with all 32 bits set; bit i stands for constructor parameter i, and clearing it
        // records that the JSON supplied that value.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // assetId, cacheSize and enableTime have no mask bit; they are required, so an
                // explicit JSON null fails here and a missing key fails at construction.
                0 -> assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
                    "asset_id", reader)
                // A missing or null asset_uuid both leave null, and no mask bit is tracked for it.
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> cacheSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cacheSize",
                    "cache_size", reader)
                3 -> enableTime = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enableTime",
                    "enable_time", reader)
                4 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                        "event", reader)
                    // If a key repeats, the later value overwrites the earlier one, and clearing
                    // the same bit again changes nothing.
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                        "uuid", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                6 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                7 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id", reader)
                    mask0 = mask0 and 0x100.inv()
                }
                8 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
                        "application_state", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                9 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
                        "device_type", reader)
                    mask0 = mask0 and 0x400.inv()
                }
                10 -> {
                    operatingSystem = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
                        "operating_system", reader)
                    mask0 = mask0 and 0x800.inv()
                }
                11 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                        "bearer", reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                12 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                        "device_id", reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                13 -> {
                    // A JSON null here is still stored and still clears bit 14, so the constructor
                    // receives null instead of its default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                14 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated",
                        "device_created", reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                15 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated",
                        "user_created", reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                16 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion",
                        "client_version", reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                17 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                        "platform", reader)
                    mask0 = mask0 and 0x40000.inv()
                }
            }
        }
        reader.endObject()
        // 0xfff8002f has bits 4 and 6 through 18 cleared, which are exactly the bits the branches
        // above can clear. Bits 0 to 3 never change, and bit 5 belongs to a parameter that no JSON
        // key sets. For example, an object without "uuid" leaves 0x40 set, giving 0xfff8006f, so
        // the defaults path runs.
        return if (mask0 == 0xfff8002f.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            FastplayEnabledEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid= assetUuid,
                cacheSize = cacheSize ?: throw Util.missingProperty("cacheSize", "cache_size", reader),
                enableTime = enableTime ?: throw Util.missingProperty("enableTime", "enable_time", reader),
                event = event,
                uuid = uuid!!,
                timestamp = timestamp,
                userId = userId!!,
                appState= appState,
                deviceType= deviceType!!,
                os= operatingSystem!!,
                bearer= bearer,
                deviceId= deviceId!!,
                externalDeviceId= externalDeviceId,
                deviceCreated= deviceCreated,
                userCreated=userCreated,
                clientVersion = clientVersion!!,
                platform = platform)
        } else {
            // Builds the parameter type list of the synthetic constructor: the nineteen declared
            // parameters, then an Int mask, then the marker type. Any change to
            // FastplayEnabledEvent's parameter list must be mirrored here and in the arguments
            // below, or the lookup fails.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?: FastplayEnabledEvent::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Long::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                Long::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, String::class.java,  String::class.java,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stores the resolved constructor so that later reads skip the reflective lookup.
                constructorRef = it
            }
            // The arguments follow parameter order: position 5 always receives null with its mask
            // bit set, so it is always defaulted, and values for absent fields are placeholders
            // that the mask overrides. The required fields are still checked here, so a missing
            // asset_id fails before construction.
            localConstructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                cacheSize ?: throw Util.missingProperty("cacheSize", "cache_size", reader),
                enableTime ?: throw Util.missingProperty("enableTime", "enable_time", reader),
                event,
                null, // parameter left to its default value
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
                null)
        }
    }

    /**
     * Writes exactly one object per call. A null value is rejected outright rather than written as
     * JSON null, so nullable values must go through nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: FastplayEnabledEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written in the same order as the options table, and each value goes through
        // the same adapter used when reading, so output read back by fromJson clears every mask
        // bit and takes the direct constructor path.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("cache_size")
        longAdapter.toJson(writer, value_.cacheSize)
        writer.name("enable_time")
        doubleAdapter.toJson(writer, value_.enableTime)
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
