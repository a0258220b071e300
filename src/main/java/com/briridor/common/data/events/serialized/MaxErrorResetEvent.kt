/*
 * Describes a log event for a max-error reset on one asset, written to and read from JSON by Moshi
 * under snake_case keys. Callers must pass assetId and assetUuid. Every other shared field
 * defaults to LogEvent's get_ functions, which run each time an instance is built without that
 * argument.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MaxErrorResetEvent(
    @Json(name = "asset_id")
    val assetId: String,
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    @Json(name = "event")
    override val event: Int = 8,
    @Transient
    override val name: String = "max_error_reset",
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
) : LogEvent()
