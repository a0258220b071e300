/*
 * Models the reply to a log-events request: a required response header plus an optional list of
 * per-event errors. The companion parses that reply from a JSON string with a shared, lazily built
 * adapter.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseHeader
import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * Json response data for logging events.
 * Contains a [ResponseHeader] and the [LogEventResponseItem].
 */
@JsonClass(generateAdapter = true)
data class LogEventsResponse (

    @Json(name = "response_header" ) val header : ResponseHeader,
    @Json(name = "event_error" ) var errors : List<LogEventResponseItem>?


) {
    companion object {

        /**
         * Built on first use from a plain Moshi instance, then shared by every later call.
         */
        private val responseAdapter: JsonAdapter<LogEventsResponse> by lazy {
            val moshi = Moshi.Builder().build()
            moshi.adapter(LogEventsResponse::class.java)
        }

        /**
         * Returns null either when parsing throws, after the exception is logged, or when the
         * adapter itself yields null. Callers must therefore treat null as a failed parse.
         */
        fun responseFromJson(json: String): LogEventsResponse? {
            var ret : LogEventsResponse?
            try {
                ret = responseAdapter.fromJson(json)
            } catch (e: Exception) {
                Logger.e(e)
                ret = null
            }
            return ret
        }


    }
}
