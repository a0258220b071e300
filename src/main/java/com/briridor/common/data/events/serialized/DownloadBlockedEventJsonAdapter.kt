/*
 * Reads and writes DownloadBlockedEvent as a JSON object with snake_case keys, using one Moshi
 * child adapter per value type. fromJson walks the object once and maps each key through the
 * options table to an index. It stores each decoded value in a local and clears one mask bit for
 * each defaulted property it sees. After the object ends, a fully cleared mask calls the primary
 * constructor directly; otherwise the cached synthetic constructor gets the mask, so Kotlin fills
 * absent properties with their declared defaults. toJson writes every property in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DownloadBlockedEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<DownloadBlockedEvent>() {
    /**
     * selectName returns a key's position in this list. That position picks the when branch and,
     * for positions 3 to 11, the mask bit that gets cleared, so reordering keys changes both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "asset_id",
        "asset_uuid",
        "event_data",
        "event_name",
        "event_custom",
        "uuid",
        "timestamp",
        "user_id",
        "application_state",
        "device_type",
        "operating_system",
        "bearer"
    )

    /**
     * Shared by every non-null String property; the third argument names the property for Moshi's
     * error reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "assetId"
    )

    /**
     * Used only for asset_uuid, the one property that may hold JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "assetUuid"
    )

    private val downloadBlockedEventDataAdapter: JsonAdapter<DownloadBlockedEventData> =
        moshi.adapter(
            DownloadBlockedEventData::class.java,
            emptySet(),
            "extraData"
        )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "custom"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(),
        "timestamp"
    )

    @Volatile
    private var constructorRef: Constructor<DownloadBlockedEvent>? = null

    /**
     * Produces GeneratedJsonAdapter(DownloadBlockedEvent); 42 is only the builder's initial
     * capacity.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("DownloadBlockedEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): DownloadBlockedEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        var extraData: DownloadBlockedEventData? = null
        var event: String? = null
        // custom and timestamp start at false and 0L rather than null because they are passed to
        // primitive constructor parameters even when absent, and reflection rejects null there;
        // the mask makes the constructor ignore these values.
        var custom: Boolean? = false
        var uuid: String? = null
        var timestamp: Long? = 0L
        var userId: String? = null
        var appState: String? = null
        var deviceType: String? = null
        var os: String? = null
        var bearer: String? = null
        // All 32 bits start set. Reading a defaulted property clears its bit, at positions 3
        // through 11, and a bit still set tells the synthetic constructor to use that property's
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and skipValue together drop both the key and its whole value,
                    // including nested objects or arrays.
                    reader.skipValue()
                }

                // asset_id has no mask bit: a JSON null throws here, and absence is only detected
                // after endObject.
                0 -> assetId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "assetId",
                        "asset_id",
                        reader
                    )

                // A JSON null is accepted; if the key is absent, assetUuid stays null and no bit
                // is cleared.
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)

                2 -> extraData = downloadBlockedEventDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("extraData", "event_data", reader)

                3 -> {
                    event = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("event", "event_name", reader)
                    // Clears bit 3 (value 8), so reading only event_name leaves mask0 at -9, that
                    // is 0xfffffff7.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    custom = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("custom", "event_custom", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    uuid = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    timestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    userId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    appState = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    deviceType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    os = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    bearer = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffff007 is the mask with bits 3 to 11 cleared, meaning every defaulted key appeared.
        // If only uuid was missing, bit 5 stays set and mask0 is 0xfffff027, so the reflective
        // branch runs. A missing asset_id or event_data throws in either branch.
        @Suppress("UNCHECKED_CAST")
        if (mask0 == 0xfffff007.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DownloadBlockedEvent(
                assetId = assetId
                    ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                extraData = extraData ?: throw Util.missingProperty(
                    "extraData",
                    "event_data",
                    reader
                ),
                event = event as String,
                custom = custom!!,
                uuid = uuid as String,
                timestamp = timestamp!!,
                userId = userId as String,
                appState = appState as String,
                deviceType = deviceType as String,
                os = os as String,
                bearer = bearer as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<DownloadBlockedEvent> =
                this.constructorRef ?: DownloadBlockedEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    DownloadBlockedEventData::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments follow the constructor's parameter order, then mask0 and a null marker.
            // Bits still set in mask0 make the constructor replace the matching placeholder, such
            // as custom = false, with the declared default.
            return localConstructor.newInstance(
                assetId
                    ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                extraData ?: throw Util.missingProperty("extraData", "event_data", reader),
                event,
                custom,
                uuid,
                timestamp,
                userId,
                appState,
                deviceType,
                os,
                bearer,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: DownloadBlockedEvent?
    ) {
        // Null is rejected rather than written as JSON null; callers who need null output must
        // wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including values that came from defaults when read; keys
        // appear in the same order as options.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        // A null assetUuid is written as JSON null, which Moshi's writer drops along with its name
        // unless serializeNulls is enabled.
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("event_data")
        downloadBlockedEventDataAdapter.toJson(writer, value_.extraData)
        writer.name("event_name")
        stringAdapter.toJson(writer, value_.event)
        writer.name("event_custom")
        booleanAdapter.toJson(writer, value_.custom)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("application_state")
        stringAdapter.toJson(writer, value_.appState)
        writer.name("device_type")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.name("operating_system")
        stringAdapter.toJson(writer, value_.os)
        writer.name("bearer")
        stringAdapter.toJson(writer, value_.bearer)
        writer.endObject()
    }

}
