/*
 * Converts DownloadCompleteEvent to and from a JSON object with snake_case keys, using Moshi.
 * fromJson matches each key against a fixed options table and reads its value with one of five
 * per-type adapters into a local. It also keeps a bit mask of which defaulted properties appeared,
 * and that mask chooses between the plain constructor and a defaults constructor found by
 * reflection and cached in constructorRef. toJson writes the same nineteen keys in the table's
 * order. Unknown keys are skipped, while a null for a non-nullable property or a missing required
 * one ends in a thrown exception.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class DownloadCompleteEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DownloadCompleteEvent>() {
    /**
     * The position of each name here is the case number selectName returns in fromJson, so
     * inserting or reordering a name shifts every case below and must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id",
            "asset_uuid", "current_size", "asset_duration", "download_elapse", "event", "uuid",
            "timestamp", "user_id", "application_state", "device_type", "operating_system",
            "bearer", "device_id", "external_device_id", "device_created", "user_created",
            "client_version", "platform")

    /**
     * Shared by every non-null String property; the last argument only names a property for
     * Moshi's messages, and a null read through it is rejected by the callers below with
     * unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "assetId")

    /**
     * Used for asset_uuid and external_device_id, the only keys whose JSON null is kept as null
     * instead of raising unexpectedNull.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "assetUuid")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "currentSize")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "assetDuration")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "downloadElapse")

    /**
     * Filled by the first fromJson call that needs defaults and reused afterwards; threads racing
     * on that first call may each look the constructor up, and whichever write lands is kept.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadCompleteEvent>? = null

    /**
     * Identifies the adapter in debug output; 43 is only the builder's starting capacity.
     */
    override fun toString(): String = StringBuilder(43)
            .append("GeneratedJsonAdapter(").append("DownloadCompleteEvent").append(')')
            .toString()

    /**
     * Returns a fully built event or throws; keys may come in any order, and a repeated key simply
     * overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): DownloadCompleteEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var currentSize: Long? = null
        var assetDuration: Double? = null
        var downloadElapse: Int? = null
        // Properties from here on carry mask bits; their starting values are placeholders, since
        // the defaults constructor replaces any argument whose mask bit is still set.
        var event: Int? = 0
        var uuid: String? = null
        var timestamp: Long? = 0
        var userId: String? = null
        var applicationState: Int? = 0
        var deviceType: String? = null
        var operatingSystem: String? = null
        var bearer: Int? = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = 0L
        var userCreated: Long? = 0L
        var clientVersion: String? = null
        var platform: Int? = 0
        // Bit n stands for constructor parameter n; all bits start set, meaning use the default,
        // and each case below clears its own bit: event clears bit 5, uuid bit 7, and so on up to
        // platform at bit 19.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options, for example "extra", is dropped together with its
                    // value, so unknown fields never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // The first five properties carry no mask bit; a missing one is caught only after
                // the loop by missingProperty, while an explicit JSON null fails here at once.
                0 -> assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetId", "asset_id", reader)

                1 -> assetUuid = nullableStringAdapter.fromJson(reader)

                2 -> currentSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "currentSize", "current_size", reader)

                3 -> assetDuration = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetDuration", "asset_duration", reader)

                4 -> downloadElapse = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "downloadElapse", "download_elapse", reader)

                5 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                            "event", reader)
                    // Each constant is the all-ones mask with a single bit zero, so and-ing clears
                    // just that property's bit and leaves the others as they were.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                            "uuid", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                7 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "timestamp", "timestamp", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                8 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "user_id", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                9 -> {
                    applicationState = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                10 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceType", "device_type", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                11 -> {
                    operatingSystem = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "os", "operating_system", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                12 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                            "bearer", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }

                13 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceId", "device_id", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                14 -> {
                    // A JSON null here is accepted and still clears bit 15, so an explicit null is
                    // passed through instead of externalDeviceId's default.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                15 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceCreated", "device_created", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                16 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userCreated", "user_created", reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }

                17 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "clientVersion", "client_version", reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }

                18 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "platform", "platform", reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
            }
        }
        reader.endObject()
        // The target has bits 0–4 and bit 6 set and bits 5 and 7–19 clear, which is the state
        // after all fourteen masked keys were read; for example JSON lacking only platform leaves
        // bit 19 set, giving 0xfff8005f, which falls to the reflective branch below.
        return if (mask0 == 0xfff0005f.toInt()) {
            // Every property with a default was read from JSON, so the constructor is called directly.
            @Suppress("UNCHECKED_CAST")
            DownloadCompleteEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                currentSize = currentSize ?: throw Util.missingProperty("currentSize", "current_size", reader),
                assetDuration = assetDuration ?: throw Util.missingProperty("assetDuration", "asset_duration", reader),
                downloadElapse = downloadElapse ?: throw Util.missingProperty("downloadElapse", "download_elapse", reader),
                event = event!!,
                uuid = uuid!!,
                timestamp = timestamp!!,
                userId = userId!!,
                appState = applicationState!!,
                deviceType = deviceType!!,
                os = operatingSystem!!,
                bearer = bearer!!,
                deviceId = deviceId!!,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated!!,
                userCreated = userCreated!!,
                clientVersion = clientVersion!!,
                platform = platform!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<DownloadCompleteEvent>? = this.constructorRef
            if (localConstructor == null) {
                // The parameter list mirrors DownloadCompleteEvent's twenty constructor parameters
                // in declaration order, followed by the Int mask and the marker type; any change
                // to those parameters must be mirrored here or the lookup throws
                // NoSuchMethodException.
                localConstructor = DownloadCompleteEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // Arguments follow the lookup's order; the null after event fills parameter 6, which
            // no JSON key reaches, so its mask bit stays set and that parameter takes its default.
            // Wherever a bit of mask0 is clear the passed value is used, and wherever it is set
            // the default is used.
            localConstructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                currentSize ?: throw Util.missingProperty("currentSize", "current_size", reader),
                assetDuration ?: throw Util.missingProperty("assetDuration", "asset_duration", reader),
                downloadElapse ?: throw Util.missingProperty("downloadElapse", "download_elapse", reader),
                event,
                null,
                uuid,
                timestamp,
                userId,
                applicationState,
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
                // DefaultConstructorMarker
                null
            )
        }
    }

    /**
     * Output keys and their order come from the writes below, not from the options table, so a
     * renamed key must be changed in both places.
     */
    override fun toJson(writer: JsonWriter, value: DownloadCompleteEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, defaulted ones included, so JSON produced here and read back by
        // fromJson clears all fourteen masked bits and takes the direct constructor path.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value.assetUuid)
        writer.name("current_size")
        longAdapter.toJson(writer, value.currentSize)
        writer.name("asset_duration")
        doubleAdapter.toJson(writer, value.assetDuration)
        writer.name("download_elapse")
        intAdapter.toJson(writer, value.downloadElapse)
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
