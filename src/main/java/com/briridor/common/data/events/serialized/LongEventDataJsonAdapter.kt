/*
 * Maps LongEventData to and from a one-key JSON object holding lData. Reading keeps the value in a
 * local until the object ends, then builds the instance, and writing emits the same key.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LongEventDataJsonAdapter(moshi: Moshi) : JsonAdapter<LongEventData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("lData")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "lData")

    /**
     * Capacity 35 is the exact text length: 21 for the prefix, 13 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("LongEventData").append(')')
        }

    override fun fromJson(reader: JsonReader): LongEventData {
        var lData: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails at once. An absent key fails after endObject, and a
                    // repeated key keeps its last value.
                    lData = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lData", "lData", reader)
                }
            }
        }
        reader.endObject()
        return LongEventData(
                lData ?: throw Util.missingProperty("lData", "lData", reader)
        )
    }

    /**
     * A null value throws. Wrapping the adapter with nullSafe() is needed to write null.
     */
    override fun toJson(writer: JsonWriter, value_: LongEventData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("lData")
        longAdapter.toJson(writer, value_.lData)
        writer.endObject()
    }
}
