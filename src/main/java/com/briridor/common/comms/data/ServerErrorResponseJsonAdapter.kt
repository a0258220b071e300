/*
 * Reads and writes ServerErrorResponse as a JSON object whose one recognised key, response_header,
 * is handed to Moshi's adapter for ServerErrorPayload. Unknown keys are skipped, and toJson always
 * writes response_header, even when responseData is null.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ServerErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ServerErrorResponse>() {
    private val options = JsonReader.Options.of("response_header")
    private val nullableServerErrorPayloadAdapter: JsonAdapter<ServerErrorPayload?> =
            moshi.adapter(ServerErrorPayload::class.java, emptySet(), "responseData")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ServerErrorResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerErrorResponse {
        var responseData: ServerErrorPayload? = null
        // This flag separates an absent key from an explicit null, so only a present
        // response_header assigns the property; an absent one leaves the declared default of null.
        var responseDataSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    responseData = this.nullableServerErrorPayloadAdapter.fromJson(reader)
                    responseDataSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ServerErrorResponse().apply {
            if (responseDataSet) {
                this.responseData = responseData
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: ServerErrorResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("response_header")
        this.nullableServerErrorPayloadAdapter.toJson(writer, value.responseData)
        writer.endObject()
    }
}
