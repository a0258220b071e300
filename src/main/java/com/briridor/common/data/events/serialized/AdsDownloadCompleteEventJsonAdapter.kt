/*
 * Converts AdsDownloadCompleteEvent to and from a JSON object with snake_case keys, handing each
 * value to a Moshi adapter for its type. Reading walks the object once, matches each key against a
 * fixed option table, keeps the values in locals and records in a bitmask which properties with
 * defaults appeared. If all of them appeared it calls the constructor directly; otherwise it looks
 * up Kotlin's default-argument constructor by reflection once, caches it, and passes the mask so
 * that absent properties take their declared defaults. Writing emits all nineteen keys in the
 * table's order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * One instance serves any number of reads and writes; the only mutable state is the cached
 * constructor.
 */
public class AdsDownloadCompleteEventJsonAdapter(moshi: Moshi) : JsonAdapter<AdsDownloadCompleteEvent>() {
    /**
     * selectName returns the position of a key in this list, so the order here must match the
     * numbered branches in fromJson and the mask bits they clear.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid",
            "ads_provider", "ads_total_size_in_bytes", "ads_total_duration_seconds", "event",
            "uuid", "timestamp", "user_id", "application_state", "device_type", "operating_system",
            "bearer", "device_id", "external_device_id", "device_created", "user_created",
            "client_version", "platform")

    /**
     * One adapter per value type is shared by every property of that type; the third argument only
     * names a property for Moshi's error reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "assetId")

    /**
     * Used for asset_uuid and external_device_id, the two string properties that may be null in
     * JSON.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "assetUuid")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "adsProvider")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "adsTotalBytes")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "adsTotalDurationSeconds")

    /**
     * Filled on the first read that lacks a defaulted property. Two threads may both look it up,
     * and each stores an equivalent constructor, so later reads skip the reflection.
     */
    @Volatile
    private var constructorRef: Constructor<AdsDownloadCompleteEvent>? = null

    /**
     * The capacity of 46 is the exact length of "GeneratedJsonAdapter(AdsDownloadCompleteEvent)":
     * 21 + 24 + 1 characters.
     */
    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("AdsDownloadCompleteEvent").append(')')
        }

    /**
     * Throws when a non-null property is given JSON null, or when a property without a default is
     * missing. Unknown keys are skipped, and if a key repeats, its last value wins.
     */
    override fun fromJson(reader: JsonReader): AdsDownloadCompleteEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var adsProvider: Int? = null
        var adsTotalBytes: Long? = null
        var adsTotalDurationSeconds: Double? = null
        // The starting 0 and 0L values are placeholders: they are ignored whenever the mask bit
        // for that property is still set.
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
        // All bits start set. Reading a property clears the bit at its constructor position, for
        // example event at position 5 clears 32, and platform at position 19 clears 524288.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Branches 0 to 4 set no bit: those properties either have no default or, for
            // assetUuid, are simply left null when absent.
            when (reader.selectName(options)) {
                0 -> {
                    assetId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("assetId", "asset_id", reader)
                }
                1 -> {
                    assetUuid = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    adsProvider = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("adsProvider", "ads_provider", reader)
                }
                3 -> {
                    adsTotalBytes = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("adsTotalBytes", "ads_total_size_in_bytes",
                            reader)
                }
                4 -> {
                    adsTotalDurationSeconds = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("adsTotalDurationSeconds",
                            "ads_total_duration_seconds", reader)
                }
                5 -> {
                    event = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("event", "event", reader)
                    // 32.inv() clears bit 5 and keeps every other bit, marking event as supplied.
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    uuid = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 128.inv()
                }
                7 -> {
                    timestamp = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 256.inv()
                }
                8 -> {
                    userId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 512.inv()
                }
                9 -> {
                    appState = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 1024.inv()
                }
                10 -> {
                    deviceType = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 2048.inv()
                }
                11 -> {
                    os = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 4096.inv()
                }
                12 -> {
                    bearer = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 8192.inv()
                }
                13 -> {
                    deviceId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 16384.inv()
                }
                14 -> {
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    // Explicit JSON null still clears the bit, so it overrides the default with
                    // null rather than counting as absent.
                    mask0 = mask0 and 32768.inv()
                }
                15 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and 65536.inv()
                }
                16 -> {
                    userCreated = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 131072.inv()
                }
                17 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 262144.inv()
                }
                18 -> {
                    platform = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 524288.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfff0005f has bits 0–4 and 6 set, bits 5 and 7–19 clear, and bits 20–31 set. It is
        // reached only when all fourteen mask-tracked keys were read. Bit 6 is never cleared
        // because constructor position 6 has no JSON key.
        if (mask0 == 0xfff0005f.toInt()) {
            // Every defaulted value is known here, so the casts and !! cannot fail; only the four
            // keys without defaults still need a missing-property check.
            return AdsDownloadCompleteEvent(
                    assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid = assetUuid,
                    adsProvider = adsProvider ?:
                            throw Util.missingProperty("adsProvider", "ads_provider", reader),
                    adsTotalBytes = adsTotalBytes ?:
                            throw Util.missingProperty("adsTotalBytes",
                            "ads_total_size_in_bytes", reader),
                    adsTotalDurationSeconds = adsTotalDurationSeconds ?:
                            throw Util.missingProperty("adsTotalDurationSeconds",
                            "ads_total_duration_seconds", reader),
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
                    platform = platform!!
            )
        } else {
            // Example: JSON with only asset_id, ads_provider, ads_total_size_in_bytes,
            // ads_total_duration_seconds and event leaves the mask at 0xffffffdf. That is not
            // equal to the constant, so this path runs, and the defaults for positions 6–19 are
            // applied.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AdsDownloadCompleteEvent> =
                    this.constructorRef ?:
            AdsDownloadCompleteEvent::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stored before newInstance, so the cache is kept even if a missing-property check
                // below throws.
                this.constructorRef = it
            }
            // The arguments follow the constructor's declared order: twenty values, with null at
            // position 6, then the mask, then null for the marker parameter. Values at positions
            // whose mask bit is still set are replaced by defaults.
            return localConstructor.newInstance(
                    assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                    assetUuid,
                    adsProvider ?: throw Util.missingProperty("adsProvider", "ads_provider", reader),
                    adsTotalBytes ?:
                            throw Util.missingProperty("adsTotalBytes",
                            "ads_total_size_in_bytes", reader),
                    adsTotalDurationSeconds ?:
                            throw Util.missingProperty("adsTotalDurationSeconds",
                            "ads_total_duration_seconds", reader),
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
                    null)
        }
    }

    /**
     * Rejects null instead of writing JSON null; callers that need nulls use nullSafe(), as the
     * message says.
     */
    override fun toJson(writer: JsonWriter, value_: AdsDownloadCompleteEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the option table. All nineteen are written even
        // when they equal their defaults, so the output reads back through the fast path above.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        // A null assetUuid is passed to the nullable adapter rather than being skipped here.
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("ads_provider")
        intAdapter.toJson(writer, value_.adsProvider)
        writer.name("ads_total_size_in_bytes")
        longAdapter.toJson(writer, value_.adsTotalBytes)
        writer.name("ads_total_duration_seconds")
        doubleAdapter.toJson(writer, value_.adsTotalDurationSeconds)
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
        // Closes the object opened by beginObject; the writer must see them as a pair to produce a
        // complete value.
        writer.endObject()
    }
}
