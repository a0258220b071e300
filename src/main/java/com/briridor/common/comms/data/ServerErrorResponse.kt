package com.briridor.common.comms.data

import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 *  Data class used to encapsulate the timestamp, response code and message
 *
 */
@JsonClass(generateAdapter = true)
class ServerErrorResponse {
    /**
     * Must stay equal to RESPONSE_HEADER_TAG, which names the same key.
     */
    @Json(name = "response_header")
    var responseData: ServerErrorPayload? = null

    companion object {
        const val RESPONSE_HEADER_TAG: String = "response_header"

        private val errorAdapter: JsonAdapter<ServerErrorResponse> by
        lazy { Moshi.Builder().build().adapter(ServerErrorResponse::class.java) }

        /**
         * Serialize a server error response
         * @param response the server error response
         * @return the string representing the response
         */
        fun jsonErrorString(response: ServerErrorResponse): String {
            return errorAdapter.toJson(response)
        }

        /**
         * Parse a server error response
         * @param json the json representation of the response
         * @return the data class representing the server error or null
         */
        fun responseFromString(json: String): ServerErrorResponse? {
            // Any parse failure, such as malformed JSON or a payload missing a required key, is
            // logged and turned into null instead of thrown.
            return try {
                errorAdapter.fromJson(json)
            } catch (e: Exception) {
                Logger.d(e)
                null
            }
        }

        /**
         * Create the errors response
         * @param code the error code
         * @param msg the error message
         * @param status the status code
         * @return the data class representing the server error
         */
        fun buildErrorResponse(code: Int, msg: String, status: Int): ServerErrorResponse {
            return ServerErrorResponse().apply {
                // The timestamp is wall-clock milliseconds taken when the response is built.
                responseData = ServerErrorPayload(System.currentTimeMillis(), code, msg, status)
            }
        }
    }
}
