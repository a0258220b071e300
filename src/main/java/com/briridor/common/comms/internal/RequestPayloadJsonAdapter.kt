/*
 * Converts a RequestPayload to and from a JSON object holding only request_header. The other
 * properties are neither read nor written. Reading calls the no-argument constructor, so its init
 * runs and may store a new device id before the parsed map replaces the built one.
 */
package com.briridor.common.comms.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter that reads and writes a [RequestPayload] as a JSON object whose
 * `request_header` field holds a `MutableMap<String, Any>`.
 */
internal class RequestPayloadJsonAdapter(
        moshi: Moshi
) : JsonAdapter<RequestPayload>() {

    /**
     * Index 0 from selectName means the name matched request_header.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("request_header")

    private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> =
            moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java), emptySet(), "request_header")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("RequestPayload").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestPayload {
        var request_header: MutableMap<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for the header is rejected with an exception instead of
                // being kept.
                0 -> request_header = mutableMapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("request_header", "request_header", reader)
                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestPayload().apply {
            // When the JSON has no request_header, the header built by init is kept.
            this.request_header = request_header ?: this.request_header
        }
    }

    override fun toJson(writer: JsonWriter, value_: RequestPayload?) {
        // A null payload is refused.
        if (value_ == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("request_header")
        mutableMapOfStringAnyAdapter.toJson(writer, value_.request_header)
        writer.endObject()
    }
}
