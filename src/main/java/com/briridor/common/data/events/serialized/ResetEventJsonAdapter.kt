/*
 * Decodes and encodes ResetEvent objects as JSON objects with snake_case keys, in the shape of a
 * Moshi generated adapter. fromJson matches each key against the options table, reads the value
 * with one of four shared adapters chosen by type, and clears a bit in mask0 for each optional
 * field it finds. The final mask decides whether ResetEvent is built by a direct constructor call
 * or through its defaults constructor, which is looked up by reflection once and kept in
 * constructorRef. toJson writes all fifteen keys back in one fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every child adapter is fetched from the given Moshi instance once, here, and reused for every
 * read and write.
 */
class ResetEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetEvent>() {

    /**
     * selectName returns a key's position in this list, so the order of these names must match the
     * branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reset_type", "event", "uuid",
        "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer",
        "device_id", "external_device_id", "device_created", "user_created", "client_version",
        "platform")

    /**
     * One adapter serves every Int field, and stringAdapter and longAdapter likewise serve every
     * String and Long field; the name passed as the last argument is just the one Moshi records
     * for the lookup.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "resetType")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "uuid")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "timestamp")

    /**
     * Only external_device_id is read and written through this adapter, so it is the one field
     * where a JSON null is accepted instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "externalDeviceId")

    /**
     * This holds the reflective constructor lookup; being volatile, a thread that sees it set uses
     * it, and two threads that race only look it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<ResetEvent>? = null

    /**
     * The capacity of 32 covers the fixed text that is built here.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ResetEvent").append(')')
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): ResetEvent {
        // resetType starts as null because it has no default: if the key never appears it stays
        // null and construction throws missingProperty. The zeros below are placeholders that the
        // defaults constructor ignores while their mask bits stay set.
        var resetType: Int? = null
        var event = 0
        var uuid: String? = null
        var timestamp = 0L
        var userId: String? = null
        var appState = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated = 0L
        var userCreated = 0L
        var clientVersion: String? = null
        var platform = 0
        // Bit n stands for constructor parameter n, and a set bit makes the defaults constructor
        // use that parameter's default. Starting at -1 sets every bit, and each field branch
        // clears its own bit once read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // The non-null adapters return null for a JSON null, which is turned into an
                    // unexpectedNull error naming both the Kotlin property and the JSON key.
                    resetType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resetType",
                        "reset_type", reader)
                }
                1 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                        "event", reader)
                    // Bit 1 is event's parameter slot. Bit 0, for resetType, is never cleared, and
                    // neither is bit 2, the third parameter, which no JSON key fills.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                        "uuid", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                3 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                4 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                5 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
                        "application_state", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                6 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                7 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
                        "operating_system", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                8 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                        "bearer", reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                9 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                        "device_id", reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                10 -> {
                    // A JSON null is kept here as a null value, yet the bit is still cleared, so
                    // the null overrides any default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                11 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceCreated","device_created",
                                reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                12 -> {
                    userCreated = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                13 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                14 -> {
                    platform = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
            }
        }
        reader.endObject()
        // 0xffff0005 leaves only bits 0 and 2 of the low sixteen bits set, which happens only when
        // all fourteen optional keys were present. For example, if event is missing, bit 1 stays
        // set, the mask becomes 0xffff0007, and the reflective branch below runs.
        if (mask0 == 0xffff0005.toInt()) {
            // All parameters with defaults except syncId are set, invoke the constructor directly
            return ResetEvent(
                resetType = resetType ?: throw Util.missingProperty("resetType", "reset_type",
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
                platform = platform
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("RemoveExplicitTypeArguments")
            val localConstructor: Constructor<ResetEvent> = constructorRef ?:
                    ResetEvent::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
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
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // The arguments follow the declared parameter order, including the null in the third
            // slot, followed by mask0 and a null marker. This order and the type list above must
            // both match ResetEvent's defaults constructor exactly.
            return localConstructor.newInstance(
                resetType ?: throw Util.missingProperty("resetType", "reset_type", reader),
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
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResetEvent?) {
        // A null value is refused here. Nullable callers must wrap this adapter with nullSafe,
        // which writes JSON null itself.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on every call, using the same names as the options table, so output
        // read back by fromJson takes the direct-constructor branch.
        writer.beginObject()
        writer.name("reset_type")
        intAdapter.toJson(writer, value_.resetType)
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
        // external_device_id is written even when the value is null, so the object always carries
        // all fifteen keys.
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
