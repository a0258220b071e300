/*
 * Describes a play-stop log event for a LogEvent base, carrying the asset id, optional asset UUID
 * and played value, with Moshi mapping each property to a snake_case JSON key. Every context field
 * not passed in is filled by its get_ helper each time an instance is constructed without that
 * argument.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayStopEvent(
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "played") val played: Long,
    @Json(name = "event") override val event: Int = 0x0c,
    @Transient override val name: String = "play_stop",
    @Json(name = "uuid") override val uuid: String = get_uuid(),
    @Json(name = "timestamp") override val timestamp: Long = get_timestamp(),
    @Json(name = "user_id") override val userId: String = get_userId(),
    @Json(name = "application_state") override val appState: Int = get_appState(),
    @Json(name = "device_type") override val deviceType: String = get_deviceType(),
    @Json(name = "operating_system") override val os: String = get_os(),
    @Json(name = "bearer") override val bearer: Int = get_bearer(),
    @Json(name = "device_id") override val deviceId: String = get_deviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = get_externalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = get_deviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = get_userCreated(),
    @Json(name = "client_version") override val clientVersion: String = get_clientVersion(),
    @Json(name = "platform") override val platform: Int = get_platform()
):  LogEvent() {
    companion object {
        /**
         * Same string as the JSON key of the played property.
         */
        const val EVENT_DATA_KEY_PLAYED = "played"
    }
}
