/*
 * Defines the fastplay_triggered log event that Moshi turns into JSON with snake_case keys. A
 * caller has to supply only the asset id and asset UUID; every other field has a default.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class FastplayTriggeredEvent(
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    @Json(name = "event") override val event: Int = 105,
    @Transient override val name: String = "fastplay_triggered",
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
) : LogEvent()
