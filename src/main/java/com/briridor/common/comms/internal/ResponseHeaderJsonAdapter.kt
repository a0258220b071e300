/*
 * Converts ResponseHeader objects to and from a JSON object with the keys timestamp,
 * response_code, response_string and x-sig. Reading walks the object's names, matches each against
 * a prebuilt options table by index, hands each value to a per-type Moshi adapter, and skips
 * unknown keys. After the object closes, the header is built, and it throws if any of the first
 * three keys was never seen. Writing emits all four keys in a fixed order.
 */
package com.briridor.common.comms.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ResponseHeaderJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseHeader>() {
    /**
     * selectName returns a name's index in this list, so the order here must match the branches of
     * the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "response_code",
            "response_string", "x-sig")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
            emptySet(), "timestamp")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "response")

    /**
     * x-sig is the only optional field: a JSON null for it is stored as-is instead of being
     * rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "xsig")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ResponseHeader").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseHeader {
        var timestamp: Long? = null
        var code: Int? = null
        var response: String? = null
        var xsig: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key throws at once, naming both the Kotlin
                // property and the JSON key.
                0 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                1 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "response_code", reader)
                2 -> response = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("response", "response_string", reader)
                3 -> xsig = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws here; for example,
        // {"timestamp":1,"response_code":200} fails on response. If a key repeats, the last value
        // wins.
        return ResponseHeader(
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                code = code ?: throw Util.missingProperty("code", "response_code", reader),
                response = response ?: throw Util.missingProperty("response", "response_string", reader),
                xsig = xsig
        )
    }

    override fun toJson(writer: JsonWriter, value_: ResponseHeader?) {
        if (value_ == null) {
            // Null headers are refused rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("response_code")
        intAdapter.toJson(writer, value_.code)
        writer.name("response_string")
        stringAdapter.toJson(writer, value_.response)
        // x-sig is always named, so the output has all four keys even when xsig is null.
        writer.name("x-sig")
        nullableStringAdapter.toJson(writer, value_.xsig)
        writer.endObject()
    }
}
