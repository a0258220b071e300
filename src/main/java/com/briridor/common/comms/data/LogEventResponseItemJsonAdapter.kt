/*
 * Converts LogEventResponseItem to and from JSON objects keyed event_uuid and error_reason, using
 * one String adapter from the supplied Moshi for both fields. Reading collects each field into a
 * nullable local and builds the item only after the object is closed. Writing always emits both
 * keys in the same fixed order.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LogEventResponseItemJsonAdapter(moshi: Moshi) : JsonAdapter<LogEventResponseItem>() {

    /**
     * The position of each name here is what selectName returns, so 0 means event_uuid and 1 means
     * error_reason.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("event_uuid", "error_reason")
    private val stringAdapter: JsonAdapter<String>

    init {
        val tempvar: Set<Nothing> = emptySet()
        stringAdapter = moshi.adapter<String>(String::class.java, tempvar, "eventUuid")
    }

    override fun toString(): String {
        val stringBuilder: StringBuilder = StringBuilder(42)
        stringBuilder.run { append("GeneratedJsonAdapter(") }.run { append("LogEventResponseItem") }.run { append(')') }
        return stringBuilder.toString()
    }

    override fun fromJson(reader: JsonReader): LogEventResponseItem {
        var eventUuid: String? = null
        var errorReason: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails at once here, while a key that never appears is only
                // reported after endObject. A repeated key overwrites the local, so its last value
                // wins.
                0 -> eventUuid = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("eventUuid", "event_uuid", reader)
                1 -> errorReason = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("errorReason", "error_reason", reader)

            }
        }
        reader.endObject()
        // Both fields are required, so an object lacking either key throws instead of producing an
        // item.
        return LogEventResponseItem(
                eventUuid = eventUuid ?: throw Util.missingProperty("eventUuid", "event_uuid", reader),
                errorReason = errorReason ?: throw Util.missingProperty("errorReason", "error_reason", reader))
    }

    override fun toJson(writer: JsonWriter, value_: LogEventResponseItem?) {
        if (value_ == null) {
            // A null item is rejected rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("event_uuid")
        stringAdapter.toJson(writer, value_.eventUuid)
        writer.name("error_reason")
        stringAdapter.toJson(writer, value_.errorReason)
        writer.endObject()
    }
}
