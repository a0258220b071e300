/*
 * Holds one failed event from a log response, pairing the event's UUID with its error reason.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogEventResponseItem(@Json(name="event_uuid") val eventUuid : String, @Json(name="error_reason") val errorReason : String) {

}
