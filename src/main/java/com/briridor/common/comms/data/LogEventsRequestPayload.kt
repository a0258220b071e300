/*
 * Defines the request body for sending events, a list serialized under the events key. It also
 * supplies a write-only Event adapter that copies each Event's raw jsonData text straight into the
 * output instead of building the object field by field.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.RequestPayload
import com.briridor.common.data.events.Event
import com.squareup.moshi.FromJson
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Json payload for log request.
 * Contains an array of [Event].
 */
@JsonClass(generateAdapter = true)
class LogEventsRequestPayload (
        @Json(name = "events"                   ) var eventList : List<Event> = arrayListOf()
) : RequestPayload() {

    class EventAdapter: JsonAdapter<Event>() {

        @FromJson
        override fun fromJson(reader: JsonReader): Event? {
            // Reading is unsupported, so any attempt to parse an Event through this adapter
            // throws.
            throw UnsupportedOperationException("We only serialize events  to json")
        }

        @ToJson
        override fun toJson(writer: JsonWriter, value: Event?) {
            value?.let {
                it.jsonData?.apply {
                    // jsonData is emitted verbatim as the value, so it must already be one
                    // complete JSON value. use closes the sink once the write ends.
                    writer.valueSink().use { sink ->
                        sink.writeString(this, Charsets.UTF_8)
                    }
                }
            }
        }
    }
}
