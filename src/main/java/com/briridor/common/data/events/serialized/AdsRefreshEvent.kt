/*
 * Describes one ads refresh result as a Moshi-serializable log event: the asset, the provider, a
 * status code, the duration in seconds and the media count. The event code and the shared device,
 * user and session fields come from defaults, most of them read through LogEvent's getters when an
 * instance is built. The name is marked transient, so it stays out of the JSON.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Default arguments are evaluated for each construction that omits them, so the timestamp, bearer
 * and other shared fields reflect state when the event is created, not when it is sent.
 */
@JsonClass(generateAdapter = true)
data class AdsRefreshEvent(
        @Json(name = "asset_id")
        val assetId: String,
        @Json(name = "asset_uuid")
        override val assetUuid: String?,
        @Json(name = "ads_provider")
        val adsProvider: Int,
        @Json(name = "ads_refresh_status")
        val adsRefreshStatus: Int,
        @Json(name = "ads_refresh_duration_seconds")
        val adsRefreshDurationSeconds: Double,
        @Json(name = "ads_refresh_media_count")
        val adsRefreshMediaCount: Int,

        @Json(name = "event")
        override val event: Int = 111,
        @Transient
        override val name: String = "ads_download_refresh",
        @Json(name = "uuid")
        override val uuid: String = LogEvent.get_uuid(),
        @Json(name = "timestamp")
        override val timestamp: Long = LogEvent.get_timestamp(),
        @Json(name = "user_id")
        override val userId: String = LogEvent.get_userId(),
        @Json(name = "application_state")
        override val appState: Int = LogEvent.get_appState(),
        @Json(name = "device_type")
        override val deviceType: String = LogEvent.get_deviceType(),
        @Json(name = "operating_system")
        override val os: String = LogEvent.get_os(),
        @Json(name = "bearer")
        override val bearer: Int = LogEvent.get_bearer(),
        @Json(name = "device_id")
        override val deviceId: String = LogEvent.get_deviceId(),
        @Json(name = "external_device_id")
        override val externalDeviceId: String? = LogEvent.get_externalDeviceId(),
        @Json(name = "device_created")
        override val deviceCreated: Long = LogEvent.get_deviceCreated(),
        @Json(name = "user_created")
        override val userCreated: Long = LogEvent.get_userCreated(),
        @Json(name = "client_version")
        override val clientVersion: String = LogEvent.get_clientVersion(),
        @Json(name = "platform")
        override val platform: Int = LogEvent.get_platform()
) : LogEvent() {
    // These keys repeat the JSON names given in the Json annotations above, so renaming a field
    // there means changing the matching key here.
    companion object {
        const val EVENT_DATA_KEY_ADS_REFRESH_STATUS = "ads_refresh_status"
        const val EVENT_DATA_KEY_ADS_REFRESH_DURATION_SECONDS = "ads_refresh_duration_seconds"
        const val EVENT_DATA_KEY_ADS_REFRESH_MEDIA_COUNT = "ads_refresh_media_count"
    }
}
