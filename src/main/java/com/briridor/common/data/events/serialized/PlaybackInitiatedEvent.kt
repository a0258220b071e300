package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter for this class. Every default is evaluated when the event is
 * constructed, so uuid, timestamp and the device and user fields record the moment of creation,
 * not of sending. Decoding JSON that lacks one of them fills it from the current state instead.
 * name is never written to JSON and relies on its default when read.
 */
@JsonClass(generateAdapter = true)
data class PlaybackInitiatedEvent(
    //The id of the content that has been initiated for playback.
    @Json(name = "asset_id")
    val assetId : String,
    //the individual asset rendition that had playback initiated
    @Json(name = "asset_uuid") override val assetUuid : String?,
    //The identifier for this event.
    @Json(name = "event")
    override val event: Int = 15,
    @Transient
    override val name: String = "playback_initiated",

    @Json(name = "uuid")
    override val uuid: String = get_uuid(),
    @Json(name = "timestamp")
    override val timestamp: Long = get_timestamp(),

    //base data
    @Json(name = "user_id")
    override val userId: String = get_userId(),
    //the current app state
    @Json(name = "application_state")
    override val appState: Int = get_appState(),
    //the type of the device
    @Json(name = "device_type")
    override val deviceType: String = get_deviceType(),
    //the operating system of the device
    @Json(name = "operating_system")
    override val os: String = get_os(),
    //how the device accesses the network - WiFi, 3G etc
    @Json(name = "bearer")
    override val bearer: Int = get_bearer(),
    //the id of the device
    @Json(name = "device_id")
    override val deviceId: String = get_deviceId(),
    //an external id to map a device to your internal data. Not required.
    @Json(name = "external_device_id")
    override val externalDeviceId: String? = get_externalDeviceId(),
    //when the device was first created
    @Json(name = "device_created")
    override val deviceCreated: Long = get_deviceCreated(),
    //when the user was first created
    @Json(name = "user_created")
    override val userCreated: Long = get_userCreated(),
    //client version
    @Json(name = "client_version")
    override val clientVersion: String = get_clientVersion(),
    @Json(name = "platform")
    override val platform: Int = get_platform()
) : LogEvent()
