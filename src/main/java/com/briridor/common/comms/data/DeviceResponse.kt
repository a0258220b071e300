/*
 * Models a device reply made of a header, a device list and one separate device entry. It decodes
 * that reply from JSON text through DeviceResponseJsonAdapter and turns any decoding failure into
 * null.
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
data class DeviceResponse(
    @Json(name = "response_header") val header: ResponseHeader,
    @Json(name = "devices") val devices: List<ResponseDeviceInfo>,
    @Json(name = "device_information") val deviceInfo: ResponseDeviceInfo
) {

    companion object {
        private val responseAdapter by lazy { Moshi.Builder().build().adapter(DeviceResponse::class.java) }

        /**
         * Returns null when the text is the JSON literal null and also when decoding throws, for
         * example on a missing device_information key; the exception is logged before returning.
         */
        fun responseFromJson(json: String): DeviceResponse? {
            var ret: DeviceResponse? = null
            try {
                ret = responseAdapter.fromJson(json)
            } catch (ex: Exception) {
                Logger.Forest.e(ex)
                ret = null
            }
            return ret
        }
    }
}
