/*
 * Converts AppLaunchEventData to and from a flat JSON object with five whole-number fields stored
 * under snake_case keys. fromJson matches each key to an index through the shared options table
 * and reads every value with one Long adapter. The values are held in nullable locals and checked
 * only after the whole object is consumed. toJson writes the same five keys in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class AppLaunchEventDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppLaunchEventData>() {
    /**
     * The position of each name here is the index that selectName returns, 0 to 4. If this list is
     * reordered, the branches in fromJson must change to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_launch_count",
        "device_memory_available",
        "device_memory_total",
        "device_storage_available",
        "device_storage_total")

    /**
     * One Long adapter, resolved once at construction, serves all five fields, because every field
     * has the same primitive type.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "appLaunchCount")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("AppLaunchEventData").append(')')
    }

    override fun fromJson(reader: JsonReader): AppLaunchEventData {
        // Each local starts as null so that, after the loop, a key that never appeared can be told
        // apart from one that was read. If a key appears twice, the later value overwrites the
        // earlier one.
        var appLaunchCount: Long? = null
        var deviceMemoryAvailable: Long? = null
        var deviceMemoryTotal: Long? = null
        var deviceStorageAvailable: Long? = null
        var deviceStorageTotal: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with an explicit JSON null fails here, at once, instead of
                // being treated as absent.
                0 -> appLaunchCount = longAdapter.fromJson(reader) ?: throw unexpectedNull("appLaunchCount", "app_launch_count", reader)
                1 -> deviceMemoryAvailable = longAdapter.fromJson(reader) ?: throw unexpectedNull("deviceMemoryAvailable", "device_memory_available", reader)
                2 -> deviceMemoryTotal = longAdapter.fromJson(reader) ?: throw unexpectedNull("deviceMemoryTotal", "device_memory_total", reader)
                3 -> deviceStorageAvailable = longAdapter.fromJson(reader) ?: throw unexpectedNull("deviceStorageAvailable", "device_storage_available", reader)
                4 -> deviceStorageTotal = longAdapter.fromJson(reader) ?: throw unexpectedNull("deviceStorageTotal", "device_storage_total", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their values, so a payload with extra
                    // fields still parses.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any of the five keys never seen raises missingProperty. Arguments are evaluated in
        // order, so if device_memory_total and device_storage_total are both missing,
        // device_memory_total is the one reported.
        return AppLaunchEventData(
            appLaunchCount = appLaunchCount ?: throw missingProperty("appLaunchCount", "app_launch_count", reader),
            deviceMemoryAvailable = deviceMemoryAvailable ?: throw missingProperty("deviceMemoryAvailable", "device_memory_available", reader),
            deviceMemoryTotal = deviceMemoryTotal ?: throw missingProperty("deviceMemoryTotal", "device_memory_total", reader),
            deviceStorageAvailable = deviceStorageAvailable ?: throw missingProperty("deviceStorageAvailable", "device_storage_available", reader),
            deviceStorageTotal = deviceStorageTotal ?: throw missingProperty("deviceStorageTotal", "device_storage_total", reader)
        )
    }

    /**
     * A null value throws instead of writing JSON null, as the message says.
     */
    override fun toJson(writer: JsonWriter, value_: AppLaunchEventData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All five keys are always written, in the same order as the options table.
        writer.name("app_launch_count")
        longAdapter.toJson(writer, value_.appLaunchCount)
        writer.name("device_memory_available")
        longAdapter.toJson(writer, value_.deviceMemoryAvailable)
        writer.name("device_memory_total")
        longAdapter.toJson(writer, value_.deviceMemoryTotal)
        writer.name("device_storage_available")
        longAdapter.toJson(writer, value_.deviceStorageAvailable)
        writer.name("device_storage_total")
        longAdapter.toJson(writer, value_.deviceStorageTotal)
        writer.endObject()
    }
}
