package com.briridor.common.comms.internal

import android.content.Context
import com.briridor.common.comms.data.LogEventsRequestPayload
import com.briridor.common.data.events.Event
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Used to log events, such as time played, time cached etc.
 */
class LogEventRequest(val events: List<Event>, val context : Context) : Request() {
    /**
     * The url endpoint.
     */
    override fun getUrlEndpoint(): String = "Analytics/client/logevents/2"
    /**
     * The content to be sent with this request.
     */
    override fun getPayload(): String? {
            // A new payload object is built on every read, so the JSON follows the current events.
            val logEventsRequestPayload = LogEventsRequestPayload()
            logEventsRequestPayload.eventList = events
            return eventPayloadAdapter.toJson(logEventsRequestPayload)
        }

    companion object {
        val eventPayloadAdapter: JsonAdapter<LogEventsRequestPayload> by lazy {
            // EventAdapter is registered so each Event in eventList is written through it rather
            // than through Moshi's default handling.
            val moshi = Moshi.Builder().add(LogEventsRequestPayload.EventAdapter()).build()
            moshi.adapter(LogEventsRequestPayload::class.java)
        }
    }
}
