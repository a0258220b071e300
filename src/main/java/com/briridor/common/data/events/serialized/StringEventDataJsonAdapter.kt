/*
 * Reads and writes StringEventData as a JSON object with a single sData string, handing the value
 * to Moshi's String adapter. fromJson ignores unknown keys, keeps the last sData if the key
 * repeats, and throws if the value is null or absent; toJson throws on a null value.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StringEventDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StringEventData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("sData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
        "sData")

    /**
     * The capacity of 37 is the exact length: a 21-character prefix, the 15-character class name
     * and the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("StringEventData").append(')') }

    override fun fromJson(reader: JsonReader): StringEventData {
        var sData: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // This overwrites any earlier sData, so with duplicate keys the last one wins;
                    // a JSON null throws instead of leaving the field unset.
                    sData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sData",
                        "sData", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StringEventData(
            sData = sData ?: throw Util.missingProperty("sData", "sData", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StringEventData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sData")
        stringAdapter.toJson(writer, value_.sData)
        writer.endObject()
    }
}
