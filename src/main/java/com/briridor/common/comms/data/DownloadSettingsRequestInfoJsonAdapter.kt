/*
 * Converts between JSON objects and DownloadSettingsRequestInfo, mapping devices_enabled and
 * devices_disabled to the two list properties. Unlike the other adapters here, neither key is
 * required and either may be null. A missing or null key therefore leaves that list null instead
 * of throwing.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DownloadSettingsRequestInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DownloadSettingsRequestInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("devices_enabled",
            "devices_disabled")

    /**
     * One nullable list-of-strings adapter serves both keys, since they share the same type.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "devicesEnabled")

    override fun toString(): String = "GeneratedJsonAdapter(DownloadSettingsRequestInfo)"

    override fun fromJson(reader: JsonReader): DownloadSettingsRequestInfo {
        var devicesEnabled: List<String>? = null
        var devicesDisabled: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check, so {"devices_enabled":["a"]} yields devicesEnabled ["a"]
                // and devicesDisabled null.
                0 -> devicesEnabled = nullableListOfStringAdapter.fromJson(reader)
                1 -> devicesDisabled = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DownloadSettingsRequestInfo(
                devicesEnabled,
                devicesDisabled
        )
    }

    override fun toJson(writer: JsonWriter, value: DownloadSettingsRequestInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are passed to the writer in the same order as options, each through the shared
        // list adapter.
        writer.name("devices_enabled")
        nullableListOfStringAdapter.toJson(writer, value.devicesEnabled)
        writer.name("devices_disabled")
        nullableListOfStringAdapter.toJson(writer, value.devicesDisabled)
        writer.endObject()
    }
}
