package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Log saved when a download limit for a particular asset or collection is reached.
 */
@JsonClass(generateAdapter = true)
data class DownloadLimitReachedEvent(
        /** Id within the asset collection of the asset that reached its limit **/
        @Json(name = "asset_id")
        val assetId: String,
        /** If this is !=null, it is the uuid of the asset that has exceeded a limit**/
        @Json(name = "asset_uuid")
        override val assetUuid: String?,
        /** Specifies which limit has been exceeded. @see [EVENT_DATA_KEY_LIMIT_TYPE]  **/
        @Json(name = "limit_type")
        val limitType: Int,
        @Json(name = "event")
        override val event: Int = 14,
        @Transient
        override val name: String = "download_limit_reached",
        @Json(name = "uuid")
        override val uuid: String = get_uuid(),
        @Json(name = "timestamp")
        override val timestamp: Long = get_timestamp(),
        @Json(name = "user_id")
        override val userId: String = get_userId(),
        @Json(name = "application_state")
        override val appState: Int = get_appState(),
        @Json(name = "device_type")
        override val deviceType: String = get_deviceType(),
        @Json(name = "operating_system")
        override val os: String = get_os(),
        @Json(name = "bearer")
        override val bearer: Int = get_bearer(),
        @Json(name = "device_id")
        override val deviceId: String = get_deviceId(),
        @Json(name = "external_device_id")
        override val externalDeviceId: String? = get_externalDeviceId(),
        @Json(name = "device_created")
        override val deviceCreated: Long = get_deviceCreated(),
        @Json(name = "user_created")
        override val userCreated: Long = get_userCreated(),
        @Json(name = "client_version")
        override val clientVersion: String = get_clientVersion(),
        @Json(name = "platform")
        override val platform: Int = get_platform()
) : LogEvent() {
    // The key constant holds the same string as the limitType JSON field name, and the limitType
    // doc points here, so renaming either one alone would leave code that looks up this key out of
    // step with the serialized field.
    companion object {
        const val EVENT_DATA_KEY_LIMIT_TYPE = "limit_type"
    }
}
