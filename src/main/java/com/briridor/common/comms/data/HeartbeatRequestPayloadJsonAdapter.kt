/*
 * Converts between JSON objects and HeartbeatRequestPayload, covering its delay and the
 * request_header map it inherits from RequestPayload. The class has a no-argument constructor, so
 * reading first collects whatever keys appear. It then creates a default instance and overwrites
 * only the properties that were present.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class HeartbeatRequestPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HeartbeatRequestPayload>() {
    private val options: JsonReader.Options = JsonReader.Options.of("delay",
            "request_header")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "delay")

    private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "request_header")

    override fun toString(): String = "GeneratedJsonAdapter(HeartbeatRequestPayload)"

    override fun fromJson(reader: JsonReader): HeartbeatRequestPayload {
        var delay: Int? = null
        var requestHeader: MutableMap<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key present with a null value throws, whereas an absent key is tolerated and
                // falls back to the default below.
                0 -> delay = intAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("delay", "delay", reader)
                1 -> requestHeader = mutableMapOfStringAnyAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("request_header", "request_header", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HeartbeatRequestPayload().apply {
            // The elvis fallback keeps the constructor defaults: with {"delay":5} the result has
            // delay 5 and request_header as on a fresh instance.
            this.delay = delay ?: this.delay
            this.request_header = requestHeader ?: this.request_header
        }
    }

    override fun toJson(writer: JsonWriter, value: HeartbeatRequestPayload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, and request_header goes through the map adapter with
        // whatever entries the payload holds.
        writer.beginObject()
        writer.name("delay")
        intAdapter.toJson(writer, value.delay)
        writer.name("request_header")
        mutableMapOfStringAnyAdapter.toJson(writer, value.request_header)
        writer.endObject()
    }
}
