/*
 * Maps PlayStartEventData to and from a one-key JSON object holding ttff as a double. Reading
 * skips unknown keys, keeps the last ttff seen and builds the instance once the object closes, and
 * writing emits only that key.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlayStartEventDataJsonAdapter(moshi: Moshi) : JsonAdapter<PlayStartEventData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ttff")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "ttff")

    /**
     * Capacity 40 is the exact text length: 21 for the prefix, 18 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("PlayStartEventData").append(')')
        }

    override fun fromJson(reader: JsonReader): PlayStartEventData {
        var ttff: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails here, and an object with no ttff key fails after endObject
                    // below.
                    ttff = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttff", "ttff", reader)
                }
            }
        }
        reader.endObject()
        return PlayStartEventData(
                ttff ?: throw Util.missingProperty("ttff", "ttff", reader)
        )
    }

    /**
     * A null value throws rather than writing JSON null. Wrapping the adapter with nullSafe()
     * allows null.
     */
    override fun toJson(writer: JsonWriter, value_: PlayStartEventData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ttff")
        doubleAdapter.toJson(writer, value_.ttff)
        writer.endObject()
    }
}
