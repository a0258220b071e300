/*
 * Converts DownloadErrorEvent to and from a JSON object whose snake_case names are listed in
 * options. fromJson reads each property through one of five delegate adapters and rejects an
 * explicit null for non-null properties. Each property with a default value that is read clears
 * its bit in a 32-bit mask. If every such property was present, the constructor is called
 * directly; otherwise a reflectively looked-up constructor receives the mask so the absent
 * properties take their defaults. toJson writes all properties back in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The delegate adapters are resolved once from the given Moshi instance when the adapter is built,
 * then reused for every read and write.
 */
class DownloadErrorEventJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadErrorEvent>() {
    /**
     * Returns the adapter name in a fixed format, sized at 40 characters up front.
     */
    override fun toString(): kotlin.String {
        return buildString(40) { append("GeneratedJsonAdapter("); append("DownloadErrorEvent"); append(')') }
    }

    /**
     * JSON names read by this adapter, in the order used by selectName.
     */
    private val options:JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid", "source_file",
        "source_line", "error_code", "error_message", "sub_error_code", "sub_error_message", "event_instances",
        "fastplay", "event", "uuid", "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer",
        "device_id", "external_device_id", "device_created", "user_created", "client_version", "platform")

   /**
    * Used for properties that may be null or absent, such as asset_id and external_device_id; a
    * JSON null simply leaves the local null.
    */
   private val nullableStringAdapter:JsonAdapter<kotlin.String?> =
       moshi.adapter(String::class.java, emptySet(), "assetId")
    /**
     * Boxed Int type, so a JSON null for source_line, sub_error_code or fastplay can come back as
     * null instead of failing.
     */
    private val nullableIntAdapter:JsonAdapter<kotlin.Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "sourceLine")
   /**
    * Non-null Int properties; a null result is turned into Util.unexpectedNull at each call site.
    */
   private val intAdapter:JsonAdapter<kotlin.Int> =
       moshi.adapter(Int::class.java, emptySet(), "errorCode")
   /**
    * Non-null String properties such as uuid and user_id; a JSON null is rejected at each call
    * site.
    */
   private val stringAdapter:JsonAdapter<kotlin.String> =
       moshi.adapter(String::class.java, emptySet(), "uuid")
    /**
     * Shared by timestamp, device_created and user_created.
     */
    private val longAdapter:JsonAdapter<kotlin.Long> =
       moshi.adapter(Long::class.java, emptySet(), "timestamp")

    /**
     * Caches the defaults constructor after its first lookup. Volatile makes a stored value
     * visible to other threads; concurrent first calls may each look it up and store an equivalent
     * result.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadErrorEvent>? = null

    /**
     * Fields may arrive in any order, and unknown names are skipped. A repeated name overwrites
     * the earlier value.
     */
    override fun fromJson(reader:JsonReader): DownloadErrorEvent {
        // Starts with all 32 bits set, and each read property with a default clears its own bit.
        // For example, reading "sub_error_code" clears bit 6 (value 64).
        var mask0 = -1
        var assetId:kotlin.String? = null
        var assetUuid:kotlin.String? = null
        var sourceFile:kotlin.String? = null
        var sourceLine:kotlin.Int? = null
        var errorCode:kotlin.Int? = null
        var errorMessage:kotlin.String? = null
        var subErrorCode:kotlin.Int? = null
        var subErrorMessage:kotlin.String? = null
        // Primitive locals start at zero only as placeholders; if the JSON omits them, their mask
        // bit stays set and the constructor uses its own default instead of this zero.
        var eventDataInstances:kotlin.Int = 0
        var fastplay:kotlin.Int? = null
        var event:kotlin.Int = 0
        var uuid:kotlin.String? = null
        var timestamp:kotlin.Long = 0L
        var userId:kotlin.String? = null
        var appState:kotlin.Int = 0
        var deviceType:kotlin.String? = null
        var os:kotlin.String? = null
        var bearer:kotlin.Int = 0
        var deviceId:kotlin.String? = null
        var externalDeviceId:kotlin.String? = null
        var deviceCreated:kotlin.Long = 0L
        var userCreated:kotlin.Long = 0L
        var clientVersion:kotlin.String? = null
        var platform:kotlin.Int = 0
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the name in options, or -1 if the name is not
            // listed.
            when (reader.selectName(options)) {
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
             }
                0 -> assetId = nullableStringAdapter.fromJson(reader)
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    sourceFile = nullableStringAdapter.fromJson(reader)
                    // 4.inv() is every bit except bit 2, so only the sourceFile bit is cleared and
                    // all others keep their state.
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    sourceLine = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // errorCode has no default, so it clears no mask bit; its absence is caught
                    // only when the constructor arguments are built.
                    errorCode = intAdapter.fromJson(reader)
                    if (errorCode == null) {
                        throw Util.unexpectedNull("errorCode", "error_code", reader)
                    }
                }
                5 -> {
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    subErrorCode = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    subErrorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    // An explicit JSON null here throws, while an absent key keeps the constructor
                    // default.
                    eventDataInstances = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventDataInstances", "event_instances", reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> fastplay = nullableIntAdapter.fromJson(reader)
                10 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    // From this name onward, the bit is one higher than the options index, because
                    // constructor parameter 11 is never read from JSON. For example, "uuid" is
                    // index 11 but clears bit 12 (4096).
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 4096.inv()
                }
                12 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 8192.inv()
                }
                13 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 16384.inv()
                }
                14 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 32768.inv()
                }
                15 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 65536.inv()
                }
                16 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 131072.inv()
                }
                17 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 262144.inv()
                }
                18 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 524288.inv()
                }
                19 -> {
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1048576.inv()
                }
                20 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and 2097152.inv()
                }
                21 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 4194304.inv()
                }
                22 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 8388608.inv()
                }
                23 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 16777216.inv()
                }
        }
    }
    reader.endObject()
        // 0xFE000A13 keeps bits 0, 1, 4 and 9 set (assetId, assetUuid, errorCode and fastplay,
        // which never clear a bit), bit 11 (the parameter never read) and bits 25 to 31 (there are
        // only 25 parameters). Any other value means a defaulted property was missing. For
        // example, without "source_line", bit 3 stays set and the reflective path is taken.
        if (mask0 == 0xFE000A13.toInt()) {
        // All parameters with defaults are set, invoke the constructor directly.
        return DownloadErrorEvent(
            assetId,
            assetUuid,
            sourceFile,
            sourceLine,
            errorCode ?: throw Util.missingProperty("errorCode", "error_code", reader),
            errorMessage,
            subErrorCode,
            subErrorMessage,
            eventDataInstances,
            fastplay,
            event,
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
        // Some parameters with default values were not read, so the synthetic
        // defaults constructor is called reflectively with the bit mask.
        @Suppress("UNCHECKED_CAST")
        var localConstructor = this.constructorRef
        // The lookup runs only until a constructor has been cached; later calls reuse
        // constructorRef.
        if (localConstructor == null) {
            // The parameter types must match the declared order exactly: the 25 properties, with
            // boxed types where nullable Ints are allowed, then the Int mask, then the marker
            // type.
            localConstructor = DownloadErrorEvent::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaPrimitiveType, String::class.java,
                Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaObjectType, Int::class.javaPrimitiveType, String::class.java,
                String::class.java, Long::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
         }
        }
        // Arguments follow the same order as the looked-up types. A local whose mask bit is still
        // set is ignored in favour of its default. Nullable locals such as uuid are passed as
        // read, and a missing error_code still throws before the call.
        return localConstructor!!.newInstance(
            assetId,
            assetUuid,
            sourceFile,
            sourceLine,
            errorCode ?: throw Util.missingProperty("errorCode", "error_code", reader),
            errorMessage,
            subErrorCode,
            subErrorMessage,
             eventDataInstances,
             fastplay,
             event,
             null, // parameter that always takes its default value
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
            null // default constructor marker
            )
    }

    /**
     * A null value is rejected, so callers needing nullable output must wrap this adapter with
     * nullSafe.
     */
    override fun toJson(writer:JsonWriter, value:DownloadErrorEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including nullable ones, whose null is handed to the nullable
        // adapter rather than skipped here. The names match options, so the output can be read
        // back by fromJson.
        writer.beginObject()
        writer.name("asset_id")
        nullableStringAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value.assetUuid)
        writer.name("source_file")
        nullableStringAdapter.toJson(writer, value.sourceFile)
        writer.name("source_line")
        nullableIntAdapter.toJson(writer, value.sourceLine)
        writer.name("error_code")
        intAdapter.toJson(writer, value.errorCode)
        writer.name("error_message")
        nullableStringAdapter.toJson(writer, value.errorMessage)
        writer.name("sub_error_code")
        nullableIntAdapter.toJson(writer, value.subErrorCode)
       writer.name("sub_error_message")
       nullableStringAdapter.toJson(writer, value.subErrorMessage)
        writer.name("event_instances")
        intAdapter.toJson(writer, value.eventDataInstances)
        writer.name("fastplay")
        nullableIntAdapter.toJson(writer, value.fastplay)
        writer.name("event")
        intAdapter.toJson(writer, value.event)
        writer.name("uuid")
        stringAdapter.toJson(writer, value.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, value.appState)
        writer.name("device_type")
        stringAdapter.toJson(writer, value.deviceType)
        writer.name("operating_system")
        stringAdapter.toJson(writer, value.os)
        writer.name("bearer")
        intAdapter.toJson(writer, value.bearer)
        writer.name("device_id")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("external_device_id")
        nullableStringAdapter.toJson(writer, value.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, value.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, value.userCreated)
        writer.name("client_version")
        stringAdapter.toJson(writer, value.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, value.platform)
        writer.endObject()
    }
}
