/*
 * Describes one report of ad beacons for an asset as a LogEvent that Moshi turns into JSON, with
 * event code 113 and the given provider code. Callers fill in the asset and beacon fields. The
 * shared user, device and client fields default to the values named _uuid, _timestamp and so on.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsBeaconsReportedEvent(
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "ads_provider") val adsProvider: Int,
    @Json(name = "ads_beacons") val adsBeacons: List<AdsBeacons>,

    @Json(name = "event") override val event: Int = 113,
    @Transient override val name:String = "ads_beacons_reported",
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
    companion object {
        /**
         * Equals the JSON key under which adsBeacons is written.
         */
        const val EVENT_DATA_KEY_ADS_BEACONS = "ads_beacons"
    }
}
