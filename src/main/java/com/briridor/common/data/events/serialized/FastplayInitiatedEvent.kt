/*
 * Moshi-serializable log event that reports the fastplay counters (bytes and segments downloaded,
 * filled, expected and total), the DRM status and the play manifest for one asset. Every fastplay
 * property is written under its own snake_case JSON key, and the shared LogEvent fields get their
 * defaults from LogEvent getters when the object is built. The secondary constructor is the short
 * path: it takes an asset id, an optional asset UUID and a FastplayInitiatedEventData, and copies
 * the counters out of that data object.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FastplayInitiatedEvent(
        @Json(name = "asset_id")
        val assetId: String,
        @Json(name = "asset_uuid")
        override val assetUuid: String?,
        @Json(name = "downloaded_fastplay_bytes")
        val downloadedFastplayBytes: Long,
        @Json(name = "downloaded_fastplay_seg")
        val downloadedFastplaySeg: Long,
        @Json(name = "drm_status")
        val drmStatus: Int,
        @Json(name = "expected_fastplay_bytes")
        val expectedFastplayBytes: Long,
        @Json(name = "filled_fastplay_bytes")
        val filledFastplayBytes: Long,
        @Json(name = "filled_fastplay_seg")
        val filledFastplaySeg: Long,
        @Json(name = "play_manifest_hash")
        val playManifestHash: String,
        @Json(name = "play_manifest_url")
        val playManifestUrl: String,
        @Json(name = "total_fastplay_seg")
        val totalFastplaySeg: Long,
        @Json(name = "event")
        override val event: Int = 107,
        @Transient
        override val name: String = "fastplay_initiated",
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
    // These keys are the same strings as the matching @Json names above, so changing a field's
    // JSON name means changing its constant too, or the two will differ.
    companion object{
        const val EVENT_DATA_KEY_DOWNLOADED_FASTPLAY_BYTES = "downloaded_fastplay_bytes"
        const val EVENT_DATA_KEY_DOWNLOADED_FASTPLAY_SEG = "downloaded_fastplay_seg"
        const val EVENT_DATA_KEY_DRM_STATUS = "drm_status"
        const val EVENT_DATA_KEY_EXPECTED_FASTPLAY_BYTES = "expected_fastplay_bytes"
        const val EVENT_DATA_KEY_FILLED_FASTPLAY_BYTES = "filled_fastplay_bytes"
        const val EVENT_DATA_KEY_FILLED_FASTPLAY_SEG = "filled_fastplay_seg"
        const val EVENT_DATA_KEY_PLAY_MANIFEST_HASH = "play_manifest_hash"
        const val EVENT_DATA_KEY_PLAY_MANIFEST_URL = "play_manifest_url"
        const val EVENT_DATA_KEY_TOTAL_FASTPLAY_SEG = "total_fastplay_seg"
    }

    // The drmStatus object is reduced to its Int value, so only that number is serialized. Event
    // (107), name and all the shared LogEvent fields are not passed here, so they take their
    // defaults.
    constructor(assetId: String, assetUuid: String?, fastplayInitiatedEventData: FastplayInitiatedEventData) :
            this(
                    assetId,
                    assetUuid,
                    fastplayInitiatedEventData.downloadedFastplayBytes,
                    fastplayInitiatedEventData.downloadedFastplaySeg,
                    fastplayInitiatedEventData.drmStatus.value,
                    fastplayInitiatedEventData.expectedFastplayBytes,
                    fastplayInitiatedEventData.filledFastplayBytes,
                    fastplayInitiatedEventData.filledFastplaySeg,
                    fastplayInitiatedEventData.playManifestHash,
                    fastplayInitiatedEventData.playManifestUrl,
                    fastplayInitiatedEventData.totalFastplaySeg,
            )
}
