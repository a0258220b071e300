/*
 * Converts GeneralErrorEvent objects to and from JSON objects with snake_case keys, using Moshi's
 * streaming JsonReader and JsonWriter. fromJson matches each key to an index in options, reads the
 * value with the adapter for its type, and clears a bit in mask0 for each property whose
 * constructor parameter has a default. After the object closes, mask0 decides the path: call the
 * constructor directly, or call the synthetic defaults constructor through reflection so missing
 * properties get their Kotlin defaults. toJson writes every key in the same order, and the cached
 * constructor in constructorRef is the only state kept between calls.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GeneralErrorEventJsonAdapter(moshi: Moshi) : JsonAdapter<GeneralErrorEvent>() {
    /**
     * selectName returns a position in this list, and the when branches in fromJson depend on that
     * position, so adding or reordering keys means changing those branches and their mask bits
     * too. Bit positions follow constructor parameters, not key indexes: index 8 (uuid) clears
     * 0x200, because parameter nine (bit 0x100) has no key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("source_file",
            "source_line", "error_code", "error_message", "sub_error_code", "sub_error_message",
            "event_instances", "event", "uuid", "timestamp", "user_id", "application_state",
            "device_type", "operating_system", "bearer", "device_id", "external_device_id",
            "device_created", "user_created", "client_version", "platform")

    /**
     * The trailing name is passed to Moshi with the lookup; each adapter is then shared by every
     * property of its type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
		    moshi.adapter(String::class.java, emptySet(), "sourceFile")

    private val nullableIntAdapter: JsonAdapter<Int?> =
		    moshi.adapter(Int::class.javaObjectType, emptySet(), "sourceLine")

    /**
     * A Kotlin Int here resolves to the primitive class, but fromJson still checks its result with
     * an elvis throw, so a JSON null is reported as unexpectedNull instead of being unboxed.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
		    "errorCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
		    emptySet(), "uuid")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
		    "timestamp")

    /**
     * Resolved on the first fromJson call that needs defaults and reused afterwards; concurrent
     * first calls may each resolve it, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<GeneralErrorEvent>? = null

    override fun toString(): String {
        // The capacity 39 is the exact length of the result: 21 chars for "GeneratedJsonAdapter(",
        // 17 for the class name and 1 for ")".
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("GeneralErrorEvent").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): GeneralErrorEvent {
        var sourceFile: String? = null
        var sourceLine: Int? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        var subErrorCode: Int? = null
        var subErrorMessage: String? = null
        // Primitive locals start at 0 only as placeholders: if a key is absent its bit stays set,
        // and the synthetic constructor uses the class default instead of this 0.
        var eventDataInstances: Int = 0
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

        // Starts with every bit set; one bit per constructor parameter, and a bit still set at the
        // end means use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        // A repeated key is read again, so the later value wins; clearing its bit twice changes
        // nothing.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    sourceFile = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    sourceLine = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                // errorCode has no default, so it clears no bit and 0x4 stays set on both paths;
                // an explicit null fails here, and an absent key fails later via missingProperty.
                2 -> {
                    errorCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                            "error_code", reader)
                }
                3 -> {
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    subErrorCode = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    subErrorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    eventDataInstances = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("eventDataInstances",
                                    "event_instances", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    event = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("event", "event", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                            "uuid", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                9 -> {
                    timestamp = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 0x400.inv()
                }
                10 -> {
                    userId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0x800.inv()
                }
                11 -> {
                    appState = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                12 -> {
                    deviceType = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                13 -> {
                    os = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                14 -> {
                    bearer = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                15 -> {
                    deviceId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                16 -> {
                    // external_device_id accepts JSON null, yet still clears its bit, so an
                    // explicit null is kept rather than replaced by the default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                17 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and 0x40000.inv()
                }
                18 -> {
                    userCreated = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 0x80000.inv()
                }
                19 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 0x100000.inv()
                }
                20 -> {
                    platform = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 0x200000.inv()
                }
            }
        }
        // endObject must run before construction so the reader is left past this object even when
        // a missing property then throws.
        reader.endObject()
        // Example: all twenty keys with defaults present clears bits 0x1 through 0x200000 except
        // 0x4 and 0x100, leaving 0x104 plus the untouched high bits 0xffc00000, giving 0xffc00104;
        // if only sub_error_code is missing, 0x10 stays set, mask0 is 0xffc00114, and the else
        // branch runs.
        if (mask0 == 0xffc00104.toInt()) {
            // Every optional property was present; only the ninth parameter keeps its default
            return GeneralErrorEvent(
                sourceFile = sourceFile,
                sourceLine = sourceLine,
		            errorCode = errorCode ?: throw Util.missingProperty("errorCode", "error_code",
				            reader),
                errorMessage = errorMessage,
                subErrorCode = subErrorCode,
                subErrorMessage = subErrorMessage,
                eventDataInstances = eventDataInstances,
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
            // The parameter list mirrors the synthetic constructor Kotlin emits for default
            // arguments: the 22 declared parameters in order, then an int bit mask and the marker
            // type.
            val localConstructor: Constructor<GeneralErrorEvent> = this.constructorRef ?:
		            GeneralErrorEvent::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    String::class.java, Int::class.javaObjectType, String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments go in declaration order. The ninth slot gets null because its bit 0x100 is
            // always still set, so the default replaces it. mask0 tells the constructor which
            // other parameters to default, and the final null fills the marker slot.
            return localConstructor.newInstance(
                sourceFile,
                sourceLine,
	              errorCode ?: throw Util.missingProperty("errorCode", "error_code",
			              reader),
                errorMessage,
                subErrorCode,
                subErrorMessage,
                eventDataInstances,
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
     * Only non-null values are handled; wrapping with nullSafe() makes the adapter write a JSON
     * null instead of throwing.
     */
    override fun toJson(writer: JsonWriter, value_: GeneralErrorEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as options. The constructor's ninth parameter is
        // never written, so reading this output back always gives that parameter its default.
        // Whether null values appear as explicit nulls or are dropped with their names depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("source_file")
        nullableStringAdapter.toJson(writer, value_.sourceFile)
        writer.name("source_line")
        nullableIntAdapter.toJson(writer, value_.sourceLine)
        writer.name("error_code")
        intAdapter.toJson(writer, value_.errorCode)
        writer.name("error_message")
        nullableStringAdapter.toJson(writer, value_.errorMessage)
        writer.name("sub_error_code")
        nullableIntAdapter.toJson(writer, value_.subErrorCode)
        writer.name("sub_error_message")
        nullableStringAdapter.toJson(writer, value_.subErrorMessage)
        writer.name("event_instances")
        intAdapter.toJson(writer, value_.eventDataInstances)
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
