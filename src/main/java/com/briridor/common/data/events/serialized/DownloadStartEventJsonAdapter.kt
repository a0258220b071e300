/*
 * Converts DownloadStartEvent objects to and from JSON objects with Moshi, mapping sixteen
 * snake_case keys to constructor properties. fromJson matches each key against a fixed options
 * table and decodes its value with one of four shared type adapters. It rejects JSON nulls for
 * non-nullable properties and clears one bit in a mask for each defaultable parameter it reads. If
 * the mask shows that every such key was present, the regular constructor builds the event;
 * otherwise a constructor that also takes the mask is found once by reflection, cached, and
 * invoked so that missing values take their defaults. toJson writes the same sixteen keys back in
 * table order.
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
 * The four type adapters are resolved once from the given Moshi when the adapter is created;
 * fromJson keeps its parsing state in locals, and the cached constructor is the only field it
 * writes.
 */
class DownloadStartEventJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadStartEvent>() {
    /**
     * The position of each name is the index that selectName returns and that the when branches in
     * fromJson switch on, so inserting or reordering a name here means renumbering those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "asset_id",
            "asset_uuid",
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
            "platform"
        )

    /**
     * One adapter serves every non-null String property; a JSON null comes back as null, and each
     * call site turns that into an unexpectedNull error naming both the property and the key.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "assetId")

    /**
     * This is looked up for the same String type, but callers store its null results as they are,
     * for asset_uuid and external_device_id.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assetUuid")

    /**
     * This uses the primitive int class so that results match the Int constructor parameters; the
     * null check after each read still guards against a JSON null.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "event")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "timestamp")

    @Volatile
    private var constructorRef: Constructor<DownloadStartEvent>? = null

    override fun fromJson(reader: JsonReader): DownloadStartEvent {
        // Primitive locals start at zero and the rest at null; when a key is missing, its bit
        // stays set, and fromJson either rejects the missing value or lets the mask make the
        // constructor apply the default.
        var assetId: String? = null
        var assetUuid: String? = null
        var event: Int = 0
        var uuid: String? = null
        var timestamp: Long = 0
        var userId: String? = null
        var appState: Int = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long = 0
        var userCreated: Long = 0
        var clientVersion: String? = null
        var platform: Int = 0
        // A set bit means the constructor parameter at that index keeps its default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the key in options, or -1 when the key is not in
            // the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                // asset_id has no mask bit, so a missing value is not defaulted; it is caught
                // later by missingProperty.
                0 -> {
                    assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetId",
                        "asset_id",
                        reader
                    )
                }

                // asset_uuid accepts null and clears no bit.
                1 -> {
                    assetUuid = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "event",
                        "event",
                        reader
                    )
                    // Key index 2 matches constructor parameter index 2, so bit 2 is cleared.
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "uuid",
                        "uuid",
                        reader
                    )
                    // From here on, the constructor index is one more than the key index, because
                    // parameter 3 has no JSON key; uuid is key 3 and parameter 4.
                    mask0 = mask0 and (1 shl 4).inv()
                }

                4 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timestamp",
                        "timestamp",
                        reader
                    )
                    mask0 = mask0 and (1 shl 5).inv()
                }

                5 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userId",
                        "user_id",
                        reader
                    )
                    mask0 = mask0 and (1 shl 6).inv()
                }

                6 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "appState",
                        "application_state",
                        reader
                    )
                    mask0 = mask0 and (1 shl 7).inv()
                }

                7 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceType",
                        "device_type",
                        reader
                    )
                    mask0 = mask0 and (1 shl 8).inv()
                }

                8 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "os",
                        "operating_system",
                        reader
                    )
                    mask0 = mask0 and (1 shl 9).inv()
                }

                9 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "bearer",
                        "bearer",
                        reader
                    )
                    mask0 = mask0 and (1 shl 10).inv()
                }

                10 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceId",
                        "device_id",
                        reader
                    )
                    mask0 = mask0 and (1 shl 11).inv()
                }

                11 -> {
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    // Unlike asset_uuid, an explicit null here still counts as read and clears bit
                    // 12, so the null is passed instead of the default.
                    mask0 = mask0 and (1 shl 12).inv()
                }

                12 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceCreated",
                        "device_created",
                        reader
                    )
                    mask0 = mask0 and (1 shl 13).inv()
                }

                13 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userCreated",
                        "user_created",
                        reader
                    )
                    mask0 = mask0 and (1 shl 14).inv()
                }

                14 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "clientVersion",
                        "client_version",
                        reader
                    )
                    mask0 = mask0 and (1 shl 15).inv()
                }

                15 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "platform",
                        "platform",
                        reader
                    )
                    // platform is key 15 and parameter 16, the highest bit that fromJson clears.
                    mask0 = mask0 and (1 shl 16).inv()
                }

            }
        }
        // This consumes the closing brace so that the reader is left positioned after this object.
        reader.endObject()
        // -131061 is -1 with bits 2 and 4 through 16 cleared (4 + 131056 = 131060 taken away from
        // -1), so it matches only when all fourteen of those keys were read, with bits 0, 1 and 3
        // still set; that also guarantees the String casts below see non-null values.
        if (mask0 == -131061) {
            // Every defaulted parameter was read except the one at index 3, so the regular constructor suffices.
            return DownloadStartEvent(
                assetId = assetId ?: throw Util.missingProperty(
                    "assetId",
                    "asset_id",
                    reader
                ),
                assetUuid = assetUuid,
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
                platform = platform
            )
        }
        // The volatile field is read once into a local, so the null check and the later
        // newInstance use the same reference.
        var localConstructorRef = constructorRef
        if (localConstructorRef == null) {
            // The types list the seventeen constructor parameters, then the Int mask and the
            // marker type; if this list differs from a constructor the class declares,
            // getDeclaredConstructor throws NoSuchMethodException.
            localConstructorRef =
                DownloadStartEvent::class.java.getDeclaredConstructor(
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
                    String::class.java, // constructor param External Device ID
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            // The constructor is cached, so later reads that have missing keys skip the reflective
            // lookup.
            this.constructorRef = localConstructorRef
        }

        // There are nineteen slots: seventeen parameters, the mask at index 17 and a null marker
        // at index 18.
        val args = arrayOfNulls<Any>(19)
        // asset_id is still required on this path, so a missing asset_id throws here even when
        // other values could take defaults.
        args[0] = assetId ?: throw Util.missingProperty(
            "assetId",
            "asset_id",
            reader
        )
        args[1] = assetUuid
        args[2] = event
        // Parameter 3 is never read from JSON; its bit stays set, so the constructor uses its
        // default and ignores this null.
        args[3] = null
        args[4] = uuid
        args[5] = timestamp
        args[6] = userId
        args[7] = appState
        args[8] = deviceType
        args[9] = os
        args[10] = bearer
        args[11] = deviceId
        args[12] = externalDeviceId
        args[13] = deviceCreated
        args[14] = userCreated
        args[15] = clientVersion
        args[16] = platform
        // For example, if only platform was missing, bit 16 stays set and mask0 is -131061 + 65536
        // = -65525, so platform takes its default and every value that was read is used.
        args[17] = mask0
        args[18] = null
        // Reflection boxes the primitive values, and an exception thrown by the constructor
        // reaches the caller wrapped in an InvocationTargetException.
        return localConstructorRef.newInstance(*args)
    }

    /**
     * Writes all sixteen keys in the same order as options; parameter 3 has no key, so it is not
     * written.
     */
    override fun toJson(writer: JsonWriter, `value_`: DownloadStartEvent?) {
        // A null event is refused here rather than written as JSON null; nullSafe is the wrapper
        // that handles that case.
        if (`value_` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, `value_`.assetId)
        writer.name("asset_uuid")
        // The nullable adapter passes a null assetUuid on to the writer instead of throwing.
        nullableStringAdapter.toJson(writer, `value_`.assetUuid)
        writer.name("event")
        intAdapter.toJson(writer, `value_`.event)
        writer.name("uuid")
        stringAdapter.toJson(writer, `value_`.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, `value_`.timestamp)
        writer.name("user_id")
        stringAdapter.toJson(writer, `value_`.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, `value_`.appState)
        writer.name("device_type")
        stringAdapter.toJson(writer, `value_`.deviceType)
        writer.name("operating_system")
        stringAdapter.toJson(writer, `value_`.os)
        writer.name("bearer")
        intAdapter.toJson(writer, `value_`.bearer)
        writer.name("device_id")
        stringAdapter.toJson(writer, `value_`.deviceId)
        writer.name("external_device_id")
        // external_device_id is written through the nullable adapter for the same reason.
        nullableStringAdapter.toJson(writer, `value_`.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, `value_`.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, `value_`.userCreated)
        writer.name("client_version")
        stringAdapter.toJson(writer, `value_`.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, `value_`.platform)
        writer.endObject()
    }

    override fun toString(): String {
        // Returns a fixed label naming the adapted type, for use when the adapter is printed.
        return buildString(40) {
            append("GeneratedJsonAdapter(")
            append("DownloadStartEvent")
            append(')')
        }
    }
}
