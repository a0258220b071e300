/*
 * Converts DownloadStatusEvent objects to and from JSON objects whose snake_case keys map onto the
 * event's properties. Reading matches each key against a fixed option table and stores the value
 * in a local. For parameters with defaults, it also clears a bit in an int mask. After the object
 * closes, the mask decides between a direct constructor call and a cached reflective constructor
 * that fills in defaults for unread parameters. Writing emits all 28 keys in option-table order,
 * and the Moshi instance is used only at construction to fetch the shared per-type adapters.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Holds only adapters fetched once from the given Moshi plus a lazily cached constructor, so one
 * instance serves every event read or written.
 */
class DownloadStatusEventJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadStatusEvent>() {
    /**
     * Positions in this table are the values selectName returns, so each when-branch in fromJson
     * must match its key's index; reordering or inserting a key here shifts every branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
        "asset_uuid",
        "blocked_disk",
        "blocked_network",
        "blocked_account",
        "blocked_authentication",
        "blocked_device_limit",
        "blocked_low_memory",
        "blocked_cellular",
        "blocked_battery",
        "asset_permission_status",
        "asset_download_status",
        "fraction_complete",
        "engine_status",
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
     * Each adapter is shared by every property of its type; the trailing name only labels the
     * lookup, which is why the adapter named after assetId also reads uuid, userId and the other
     * strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "assetId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "assetUuid")

    /**
     * The boxed Integer type lets a JSON null through as a Kotlin null for the blocked_* keys,
     * whereas intAdapter below is requested for the primitive int type.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "blockedDisk")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "assetPermissionStatus")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "fractionComplete")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "timestamp")

    /**
     * Filled on the first read that misses a defaulted parameter; concurrent first reads may each
     * look it up and store it, and each uses the constructor it found.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadStatusEvent>? = null

    /**
     * The capacity 41 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 19
     * for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("DownloadStatusEvent").append(')')
    }

    /**
     * Throws when a non-nullable key holds null, or when assetId, asset_permission_status,
     * asset_download_status, fraction_complete or engine_status is absent; a repeated key
     * overwrites the earlier value, and its mask bit is already clear.
     */
    override fun fromJson(reader: JsonReader): DownloadStatusEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var blockedDisk: Int? = null
        var blockedNetwork: Int? = null
        var blockedAccount: Int? = null
        var blockedAuthentication: Int? = null
        var blockedDeviceLimit: Int? = null
        var blockedLowMemory: Int? = null
        var blockedCellular: Int? = null
        var blockedBattery: Int? = null
        var assetPermissionStatus: Int? = null
        var assetDownloadStatus: Int? = null
        var fractionComplete: Double? = null
        var engineStatus: Int? = null
        // Primitive locals start at 0 only as placeholders: if their key is missing, the mask bit
        // stays set and the constructor default replaces the 0 passed positionally below.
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
        // Starts with every bit set; bit n stands for constructor parameter n, and a branch clears
        // it once that value is read. Through event the bit equals the option index, but from uuid
        // onward it is the index plus one, because parameter 15 has no JSON key.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed to leave the reader on the next
                    // key; unknown keys never touch the mask.
                    reader.skipValue()
                }
                // No bit is cleared here, for asset_uuid, or for options 10 to 13, so bits 0, 1
                // and 10 to 13 stay set in every outcome and are part of the constant tested after
                // the loop.
                0 -> {
                    assetId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("assetId", "asset_id", reader)
                }
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    // Unlike the non-nullable branches, an explicit JSON null is accepted and
                    // still clears the bit, so a null here overrides the constructor default
                    // instead of falling back to it.
                    blockedDisk = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    blockedNetwork = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    blockedAccount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    blockedAuthentication = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    blockedDeviceLimit = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    blockedLowMemory = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    blockedCellular = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    blockedBattery = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    assetPermissionStatus = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("assetPermissionStatus",
                                "asset_permission_status", reader)
                }
                11 -> {
                    assetDownloadStatus = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("assetDownloadStatus", "asset_download_status",
                                reader)
                }
                12 -> {
                    fractionComplete = doubleAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("fractionComplete", "fraction_complete", reader)
                }
                13 -> {
                    engineStatus = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("engineStatus", "engine_status", reader)
                }
                14 -> {
                    event = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("event", "event", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                16 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                17 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                18 -> {
                    appState = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0x00080000.inv()
                }
                19 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 0x00100000.inv()
                }
                20 -> {
                    os = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 0x00200000.inv()
                }
                21 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0x00400000.inv()
                }
                22 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 0x00800000.inv()
                }
                23 -> {
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    // 0xfeffffff is 0x01000000.inv(), clearing bit 24; the literal exceeds
                    // Int.MAX_VALUE, so toInt() turns it into the negative Int with the same 32
                    // bits.
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                24 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                25 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                26 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                27 -> {
                    platform = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xe000bc03 has exactly bits 0, 1, 10 to 13, 15 and 29 to 31 set, meaning every defaulted
        // parameter was read. For example, an object without "bearer" leaves bit 22 (0x00400000)
        // set, giving 0xe040bc03, so control takes the reflective branch. On the direct path the
        // !! on uuid and the other strings cannot fail, because those bits are cleared only after
        // a non-null read.
        if (mask0 == 0xe000bc03.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return DownloadStatusEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                blockedDisk = blockedDisk,
                blockedNetwork = blockedNetwork,
                blockedAccount = blockedAccount,
                blockedAuthentication = blockedAuthentication,
                blockedDeviceLimit = blockedDeviceLimit,
                blockedLowMemory = blockedLowMemory,
                blockedCellular = blockedCellular,
                blockedBattery = blockedBattery,
                assetPermissionStatus = assetPermissionStatus ?: throw
                        Util.missingProperty("assetPermissionStatus", "asset_permission_status",
                            reader),
                assetDownloadStatus = assetDownloadStatus ?: throw
                        Util.missingProperty("assetDownloadStatus", "asset_download_status", reader),
                fractionComplete = fractionComplete ?: throw
                        Util.missingProperty("fractionComplete", "fraction_complete", reader),
                engineStatus = engineStatus ?: throw
                        Util.missingProperty("engineStatus", "engine_status", reader),
                event = event,
                uuid = uuid!!,
                timestamp = timestamp,
                userId = userId!!,
                appState = appState,
                deviceType = deviceType!!,
                os = os!!,
                bearer = bearer,
                deviceId = deviceId!!,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated,
                userCreated = userCreated,
                clientVersion = clientVersion!!,
                platform = platform
            )
        } else {
            // Looks up the constructor Kotlin generates for default arguments: every parameter,
            // then the mask int, then the DefaultConstructorMarker. The blocked_* slots use boxed
            // Integer to match their nullable types while the rest are primitives. If this list
            // stops matching DownloadStatusEvent's parameters, getDeclaredConstructor throws
            // NoSuchMethodException.
            val localConstructor = this.constructorRef ?:
            DownloadStatusEvent::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.java, Int::class.java, Double::class.java, Int::class.java,
                Int::class.java, String::class.java, String::class.java, Long::class.java,
                String::class.java, Int::class.java, String::class.java, String::class.java,
                Int::class.java, String::class.java, String::class.java, Long::class.java,
                Long::class.java, String::class.java, Int::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments are positional and must follow that parameter order; the required-value
            // checks throw while arguments are evaluated, before the constructor runs. mask0 tells
            // the constructor which slots to replace with defaults, and the final null fills the
            // marker slot.
            return localConstructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                blockedDisk,
                blockedNetwork,
                blockedAccount,
                blockedAuthentication,
                blockedDeviceLimit,
                blockedLowMemory,
                blockedCellular,
                blockedBattery,
                assetPermissionStatus ?: throw Util.missingProperty("assetPermissionStatus",
                    "asset_permission_status", reader),
                assetDownloadStatus ?: throw Util.missingProperty("assetDownloadStatus",
                    "asset_download_status", reader),
                fractionComplete ?: throw Util.missingProperty("fractionComplete",
                    "fraction_complete", reader),
                engineStatus ?: throw Util.missingProperty("engineStatus", "engine_status", reader),
                event,
                null, // not read from JSON; its mask bit stays set, so the default is used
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
     * Writes every value under the same keys fromJson accepts, in option-table order; constructor
     * parameter 15 gets no key, so after a round trip it takes its default.
     */
    override fun toJson(writer: JsonWriter, value_: DownloadStatusEvent?) {
        if (value_ == null) {
            // A null event is rejected rather than written as JSON null; wrapping the adapter with
            // nullSafe() handles null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        // Whether a null asset_uuid, blocked_* or external_device_id value appears as an explicit
        // null or is dropped together with its name depends on the writer's serializeNulls
        // setting.
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("blocked_disk")
        nullableIntAdapter.toJson(writer, value_.blockedDisk)
        writer.name("blocked_network")
        nullableIntAdapter.toJson(writer, value_.blockedNetwork)
        writer.name("blocked_account")
        nullableIntAdapter.toJson(writer, value_.blockedAccount)
        writer.name("blocked_authentication")
        nullableIntAdapter.toJson(writer, value_.blockedAuthentication)
        writer.name("blocked_device_limit")
        nullableIntAdapter.toJson(writer, value_.blockedDeviceLimit)
        writer.name("blocked_low_memory")
        nullableIntAdapter.toJson(writer, value_.blockedLowMemory)
        writer.name("blocked_cellular")
        nullableIntAdapter.toJson(writer, value_.blockedCellular)
        writer.name("blocked_battery")
        nullableIntAdapter.toJson(writer, value_.blockedBattery)
        writer.name("asset_permission_status")
        intAdapter.toJson(writer, value_.assetPermissionStatus)
        writer.name("asset_download_status")
        intAdapter.toJson(writer, value_.assetDownloadStatus)
        writer.name("fraction_complete")
        doubleAdapter.toJson(writer, value_.fractionComplete)
        writer.name("engine_status")
        intAdapter.toJson(writer, value_.engineStatus)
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
        // device_created and user_created go out as plain longs, and fromJson treats a null for
        // either as an error, so output from here always reads back for these keys.
        longAdapter.toJson(writer, value_.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, value_.userCreated)
        writer.name("client_version")
        stringAdapter.toJson(writer, value_.clientVersion)
        writer.name("platform")
        // platform is the last key, matching option 27 and mask bit 28; a key added after it needs
        // a new option, branch, mask bit and constant alike.
        intAdapter.toJson(writer, value_.platform)
        writer.endObject()
    }
}
