package com.briridor.common.comms.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * timestamp, code and message have no defaults, so parsing fails if any is missing or null; status
 * may be absent and then stays null.
 */
@JsonClass(generateAdapter = true)
data class ServerErrorPayload (
        /**
         * time stamp
         */
        @Json(name = RESPONSE_TIMESTAMP)
        val timestamp : Long,
        /**
         * Code returned by the server
         */
        @Json(name = RESPONSE_CODE)
        val code : Int,
        /**
         * Message returned by the server
         */
        @Json(name = RESPONSE_STRING)
        val message : String,
        /**
         * Status code
         */
        @Json(name = RESPONSE_STATUS)
        var status : Int? = null
) {
    /**
     * Wire keys the annotations above bind each field to.
     */
    companion object {
        /**
         * tag used for json parsing server status
         */
        const val RESPONSE_TIMESTAMP = "timestamp"
        /**
         * tag used for json parsing server status code
         */
        const val RESPONSE_CODE = "response_code"
        /**
         * tag used for json parsing server status string
         */
        const val RESPONSE_STRING = "response_string"
        /**
         * tag used for json parsing the status code
         */
        const val RESPONSE_STATUS = "status_code"
    }
}
