/*
 * Parses the server's JSON reply to a register request into its header and device information,
 * returning null instead of throwing when the text cannot be decoded.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class RegisterResponse(
        @Json(name = "response_header") val header : ResponseHeader,
        @Json(name = "device_information") val deviceInfo : ResponseDeviceInfo

) {
    companion object {
        /**
         * Built once on first use, then shared by every call.
         */
        private val responseAdapter : JsonAdapter<RegisterResponse> by lazy { Moshi.Builder().build().adapter(RegisterResponse::class.java) }
        fun responseFromJson(json: String) : RegisterResponse? {
            var ret : RegisterResponse?
            try {
                ret = responseAdapter.fromJson(json)
            } catch (e: Exception) {
                // Malformed JSON or a missing required field ends up here, so callers only ever
                // see null, never an exception.
                Logger.Forest.d(e)
                ret = null
            }

            return ret
        }
    }
}
