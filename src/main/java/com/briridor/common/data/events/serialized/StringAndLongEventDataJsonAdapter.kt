/*
 * Converts StringAndLongEventData to and from a JSON object with the keys sData and lData, using
 * Moshi's String adapter and its primitive long adapter. fromJson walks the object's names, keeps
 * the last value seen for each key and skips any other key. Only after endObject does it check
 * that both keys were present. toJson writes both keys in a fixed order and rejects a null value.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StringAndLongEventDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StringAndLongEventData>() {
    /**
     * The index order here fixes the when branches below: 0 is sData, 1 is lData, and selectName
     * returns -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sData", "lData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
        "sData")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, setOf(),
        "lData")

    /**
     * The capacity of 44 is the exact length: 21 characters for the prefix, 22 for the class name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("StringAndLongEventData").append(')') }

    override fun fromJson(reader: JsonReader): StringAndLongEventData {
        var sData: String? = null
        var lData: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    sData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sData",
                        "sData", reader)
                }
                1 -> {
                    lData = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lData",
                        "lData", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // A missing key is reported only here, after the whole object has been consumed; an
        // explicit JSON null fails earlier, when the value is read.
        reader.endObject()
        return StringAndLongEventData(
            sData = sData ?: throw Util.missingProperty("sData", "sData", reader),
            lData = lData ?: throw Util.missingProperty("lData", "lData", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StringAndLongEventData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sData")
        stringAdapter.toJson(writer, value_.sData)
        writer.name("lData")
        longAdapter.toJson(writer, value_.lData)
        writer.endObject()
    }
}
