/*
 * Holds one ads beacon report (beacon URL, request UUID, HTTP response code, beacon status,
 * request and report timestamps) and ties each property to a snake_case JSON key through the
 * companion constants, so the record can be read from and written to JSON with Moshi.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsBeacons(
        @Json(name = EVENT_DATA_KEY_ADS_BEACON_URL)
        val beaconURL: String,
        @Json(name = EVENT_DATA_KEY_OFFLINE_REQUEST_UUID)
        val requestUUID: String,
        @Json(name = EVENT_DATA_KEY_HTTP_RESPONSE_CODE)
        val httpResponseCode: Int,
        @Json(name = EVENT_DATA_KEY_ADS_BEACON_STATUS)
        val beaconStatus: Int,
        @Json(name = EVENT_DATA_KEY_REQUEST_TIMESTAMP)
        val requestTimestamp: Long,
        @Json(name = EVENT_DATA_KEY_REPORT_TIMESTAMP)
        val reportTimestamp: Long) {
    companion object {
        const val EVENT_DATA_KEY_ADS_BEACON_URL             = "ads_beacon_url"
        const val EVENT_DATA_KEY_OFFLINE_REQUEST_UUID       = "offline_request_uuid"
        const val EVENT_DATA_KEY_HTTP_RESPONSE_CODE         = "http_response_code"
        const val EVENT_DATA_KEY_ADS_BEACON_STATUS          = "ads_beacon_status"
        const val EVENT_DATA_KEY_REQUEST_TIMESTAMP          = "request_timestamp"
        const val EVENT_DATA_KEY_REPORT_TIMESTAMP           = "report_timestamp"
    }
}
