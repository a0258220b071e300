/*
 * Converts between JSON objects and AssetRemovedFromQueueEvent with Moshi, mapping snake_case keys
 * to the event's properties. fromJson reads keys in any order into locals and records in the bit
 * mask mask0 which defaulted properties were present. It then picks one of two construction paths:
 * a direct constructor call when every defaulted property was read, otherwise a cached reflective
 * call to the synthetic defaults constructor. toJson writes all seventeen keys in one fixed order.
 * The four per-type adapters are built once from the supplied Moshi and shared by both directions.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssetRemovedFromQueueEventJsonAdapter(moshi: Moshi) : JsonAdapter<AssetRemovedFromQueueEvent>() {
    /**
     * The index of each name is what selectName returns, so the order here must match the when
     * branches in fromJson (0 is asset_id, 16 is platform).
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("asset_id", "asset_uuid", "downloaded",
            "event", "uuid", "timestamp", "user_id", "application_state",
            "device_type", "operating_system", "bearer", "device_id",
            "external_device_id", "device_created", "user_created", "client_version",
            "platform")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "assetId")

    /**
     * Same String type as stringAdapter; used for the two keys whose properties accept null, so a
     * JSON null is kept rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assetUuid")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "downloaded")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "event")

    @Volatile
    private var constructorRef: Constructor<AssetRemovedFromQueueEvent>? = null

    override fun toString(): String =
        buildString(48) {
            append("GeneratedJsonAdapter(").append("AssetRemovedFromQueueEvent")
                .append(')')
        }

    /**
     * Missing asset_id or downloaded ends in Util.missingProperty, and a JSON null for any
     * non-nullable key ends in Util.unexpectedNull, so a returned event always has both required
     * values.
     */
    override fun fromJson(reader: JsonReader): AssetRemovedFromQueueEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var downloaded: Long? = null
        // These zeros are placeholders: if the key never appears, its mask bit stays set and the
        // defaults constructor ignores the value passed.
        var event: Int = 0
        var uuid: String? = null
        var timestamp: Long = 0L
        var userId: String? = null
        var appState: Int = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long = 0L
        var userCreated: Long = 0L
        var clientVersion: String? = null
        var platform: Int = 0
        // Starts with every bit set; each defaulted property read clears its own bit, for example
        // event clears bit 3 (value 8) and platform clears bit 17 (131072).
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required with no default, so it has no mask bit; its absence is caught only
                // after the loop.
                0 ->
                    assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetId", "asset_id", reader)
                // No bit is cleared for this key; a missing key and an explicit null both leave
                // assetUuid null.
                1 ->
                    assetUuid = nullableStringAdapter.fromJson(reader)
                2 ->
                    downloaded = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "downloaded", "downloaded", reader)
                3 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                        "event", reader)
                    // Bit 3 rather than bit 2 because bit 4 belongs to a constructor parameter
                    // that no JSON key fills.
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                        "uuid", reader)
                    mask0 = mask0 and 32.inv()
                }
                5 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timestamp", "timestamp", reader)
                    mask0 = mask0 and 64.inv()
                }
                6 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id", reader)
                    mask0 = mask0 and 128.inv()
                }
                7 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
                        "application_state", reader)
                    mask0 = mask0 and 256.inv()
                }
                8 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceType", "device_type", reader)
                    mask0 = mask0 and 512.inv()
                }
                9 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
                        "operating_system", reader)
                    mask0 = mask0 and 1024.inv()
                }
                10 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                        "bearer", reader)
                    mask0 = mask0 and 2048.inv()
                }
                11 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceId", "device_id", reader)
                    mask0 = mask0 and 4096.inv()
                }
                12 -> {
                    // An explicit JSON null still clears bit 8192, so the constructor receives
                    // null instead of applying its default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }
                13 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceCreated", "device_created", reader)
                    mask0 = mask0 and 16384.inv()
                }
                14 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userCreated", "user_created", reader)
                    mask0 = mask0 and 32768.inv()
                }
                15 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "clientVersion", "client_version", reader)
                    mask0 = mask0 and 65536.inv()
                }
                16 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                        "platform", reader)
                    mask0 = mask0 and 131072.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xFFFC0017 keeps bits 0, 1, 2 and 4 and bits 18 to 31 set and clears bits 3 and 5 to 17,
        // so it matches only when all fourteen defaulted keys were read. If platform is absent,
        // bit 17 stays set, mask0 is 0xFFFE0017, and the reflective branch runs.
        if (mask0 == 0xFFFC0017.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return AssetRemovedFromQueueEvent(
                 assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                 assetUuid = assetUuid,
                 downloaded = downloaded ?: throw Util.missingProperty("downloaded", "downloaded",
                    reader),
                 event = event,
                 uuid = uuid as String,
                 timestamp = timestamp,
                 userId = userId as String,
                 appState = appState,
                 deviceType = deviceType as String,
                 os = os as String,
                 bearer = bearer,
                 deviceId = deviceId as String,
                 externalDeviceId = externalDeviceId,
                 deviceCreated = deviceCreated,
                 userCreated = userCreated,
                 clientVersion = clientVersion as String,
                 platform = platform)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("RemoveExplicitSpreadCall")
            // we can't use a spread operator since we need to pass nulls through for primitive types.
            val localConstructorRef = this.constructorRef ?:
                AssetRemovedFromQueueEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                     String::class.java,
                     Long::class.javaPrimitiveType,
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
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the parameter types above: the null in fifth place fills the
            // parameter with no JSON key, whose mask bit 4 is still set so its default applies.
            // mask0 comes after the eighteen parameters and a null fills the constructor marker
            // slot.
            return localConstructorRef.newInstance(
                 assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                 assetUuid,
                 downloaded ?: throw Util.missingProperty("downloaded", "downloaded",
                    reader),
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
    }

    /**
     * Every property is written, including nulls for assetUuid and externalDeviceId through the
     * nullable adapter, so the output has the same key set that fromJson reads.
     */
    override fun toJson(writer: JsonWriter, value_: AssetRemovedFromQueueEvent?) {
        if (value_ == null) {
            // A null event is rejected here; writing one requires wrapping this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are emitted in the same order as the options table.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("downloaded")
        longAdapter.toJson(writer, value_.downloaded)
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
