/*
 * Converts AssetExpireEvent to and from a JSON object with snake_case keys, using Moshi. fromJson
 * matches each key against a fixed options table and reads its value with one of four shared
 * delegate adapters. A bitmask records which defaulted constructor parameters were present. If all
 * of them were present, the constructor is called directly; otherwise the object is built through
 * a defaults constructor that is found by reflection once and then cached. toJson writes the same
 * sixteen keys in the same order, without any bitmask.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssetExpireEventJsonAdapter(moshi: Moshi) : JsonAdapter<AssetExpireEvent>() {
    /**
     * The order of these names fixes the index that selectName returns, so each when branch in
     * fromJson depends on its position; adding or moving a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid", "event", "uuid",
        "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer",
        "device_id", "external_device_id", "device_created", "user_created", "client_version",
        "platform")

    /**
     * Shared by every non-null string key; a JSON null read through it is turned into an
     * unexpectedNull error at each call site, not inside the adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetId")

    /**
     * Used for asset_uuid and external_device_id, whose JSON null values come through as Kotlin
     * null without any error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "assetUuid")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "event")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timestamp")

    @Volatile
    private var constructorRef: Constructor<AssetExpireEvent>? = null

    /**
     * The capacity 38 is the exact length of the result: 21 characters for the prefix with its
     * opening parenthesis, 16 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("AssetExpireEvent").append(')')
        }

    /**
     * Unknown keys are skipped, and a JSON null for any non-null property throws unexpectedNull
     * immediately. A missing asset_id throws missingProperty only after the object has ended.
     */
    override fun fromJson(reader: JsonReader): AssetExpireEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // These zero starting values are placeholders: if the key is absent, the value is still
        // handed to the defaults constructor, but its set mask bit makes that constructor use the
        // parameter's default instead.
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
        // Each cleared bit marks a parameter with a default value that was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // asset_id clears no mask bit because it is required, and its absence is only
                // detected after the loop, when assetId is still null.
                0 -> assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
                        "asset_id", reader)
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                        "event", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                        "uuid", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                4 -> {
                    timestamp = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                5 -> {
                    userId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                6 -> {
                    appState = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                7 -> {
                    deviceType = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 0x100.inv()
                }
                8 -> {
                    os = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                9 -> {
                    bearer = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0x400.inv()
                }
                10 -> {
                    deviceId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 0x800.inv()
                }
                11 -> {
                    // Unlike the other keys, a JSON null here is accepted and still clears the
                    // bit, so an explicit null overrides the parameter's default, while an absent
                    // key leaves the default in place.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                12 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                13 -> {
                    userCreated = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                14 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                15 -> {
                    platform = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 0x10000.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffe000b has bits 0, 1, 3 and 17 to 31 set, which is -1 with bits 2 and 4 through 16
        // cleared, meaning all fourteen defaulted keys were read; this is also why the casts and
        // !! below cannot fail. If only platform is missing, mask0 is 0xffff000b, the test fails,
        // and the reflective path supplies its default.
        if (mask0 == 0xfffe000b.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AssetExpireEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader)
                    ,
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
                platform = platform!!
            )
        }

        // The lookup lists the seventeen parameter types, then an Int for the mask and the
        // DefaultConstructorMarker, matching the synthetic constructor Kotlin generates for
        // default arguments. If these types drift from the class's real parameter list,
        // getDeclaredConstructor throws NoSuchMethodException.
        val localConstructor = this.constructorRef ?: AssetExpireEvent::class.java
            .getDeclaredConstructor(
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
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Arguments go in constructor order. The fourth is null because no JSON key maps to it,
        // and its bit 3 stays set, so the class default is used. mask0 follows the last parameter,
        // and the trailing null fills the marker slot.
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
     * Writes every property, including null assetUuid and externalDeviceId, through the same
     * delegate adapters used for reading, so the output keys match what fromJson accepts. A null
     * value_ is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: AssetExpireEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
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
}
