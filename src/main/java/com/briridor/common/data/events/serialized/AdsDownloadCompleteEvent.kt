/*
 * Describes an ads-download-complete log event that Moshi turns into JSON through a generated
 * adapter, with the two size and duration field names taken from the companion constants. Callers
 * supply only the asset, provider, byte total and duration values. The event code defaults to 112,
 * and the name is marked transient so it stays out of the JSON. Every other common field defaults
 * to a matching underscore-prefixed value, and Kotlin evaluates these defaults each time an event
 * is constructed without them.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *  Log event recorded when an ads download completes
 */
@JsonClass(generateAdapter = true)
data class AdsDownloadCompleteEvent(
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "ads_provider") val adsProvider: Int,
    @Json(name = EVENT_DATA_KEY_ADS_TOTAL_SIZE_IN_BYTES) val adsTotalBytes: Long,
    @Json(name = EVENT_DATA_KEY_ADS_TOTAL_DURATION_SECONDS) val adsTotalDurationSeconds: Double,

    @Json(name = "event") override val event: Int = 112,
    @Transient override val name: String = "ads_download_complete",
    @Json(name = "uuid") override val uuid: String = _uuid,
    @Json(name = "timestamp") override val timestamp: Long = _timestamp,
    @Json(name = "user_id") override val userId: String = _userId,
    @Json(name = "application_state") override val appState: Int = _appState,
    @Json(name = "device_type") override val deviceType: String = _deviceType,
    @Json(name = "operating_system") override val os: String = _os,
    @Json(name = "bearer") override val bearer: Int = _bearer,
    @Json(name = "device_id") override val deviceId: String = _deviceId,
    @Json(name = "external_device_id") override val externalDeviceId: String? = _externalDeviceId,
    @Json(name = "device_created") override val deviceCreated: Long = _deviceCreated,
    @Json(name = "user_created") override val userCreated: Long = _userCreated,
    @Json(name = "client_version") override val clientVersion: String = _clientVersion,
    @Json(name = "platform") override val platform: Int = _platform
) : LogEvent() {
    // These keys are const because the Json annotations above need compile-time constants, so
    // editing one also renames that field in the serialized output.
    companion object {
        /** The key in the map to use for the ads total size in bytes */
        const val EVENT_DATA_KEY_ADS_TOTAL_SIZE_IN_BYTES = "ads_total_size_in_bytes"
        /** The key in the map to use for the ads total duration in seconds */
        const val EVENT_DATA_KEY_ADS_TOTAL_DURATION_SECONDS = "ads_total_duration_seconds"
    }
}
