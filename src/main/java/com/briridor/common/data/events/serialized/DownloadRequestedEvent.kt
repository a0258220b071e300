/*
 * Defines a download-requested log event that Moshi serializes: the primary constructor holds the
 * flat JSON fields, and a secondary constructor builds the event from a DownloadRequestedEventData
 * plus the asset id and uuid. That constructor turns typed values into plain Ints through .value
 * or to052Value and leaves every event, device and user field at its default, which reads the
 * matching LogEvent member when the instance is created. Moshi's generated adapter writes each
 * property under its @Json name, or under the Kotlin property name where no @Json is given. The
 * companion holds the same key strings as constants.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadRequestedEvent(
    @Json(name = "asset_id")
    val assetId: String,
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    // this data is added via constructor
    @Json(name = "ads_required")
    val adsRequired: Int,
    @Json(name = "ads_provider")
    val adsProvider: Int,
    @Json(name = "asset_audio_languages")
    val assetAudioLanguages: String,
    @Json(name = "asset_audio_codecs")
    val assetAudioCodecs: String,
    @Json(name = "asset_cc_languages")
    val assetCCLanguages: String,
    @Json(name = "asset_create_reason")
    val assetCreateReason: Int,
    @Json(name = "asset_expiry_date")
    val assetExpiryDate: Long? = null,
    @Json(name = "asset_expiry_after_download")
    val assetExpiryAfterDownload: Long? = null,
    @Json(name = "asset_expiry_after_play")
    val assetExpiryAfterPlay: Long? = null,
    @Json(name = "asset_manifest_file_url")
    val assetManifestFileUrl: String,
    @Json(name = "asset_protection_type")
    val assetProtectionType: Int,
    @Json(name = "asset_request_audio_bitrate")
    val assetRequestAudioBitrate: Long? = null,
    @Json(name = "asset_request_video_bitrate")
    val assetRequestVideoBitrate: Long,
    @Json(name = "asset_selected_audio_bitrate")
    val assetSelectedAudioBitrate: Long? = null,
    @Json(name = "asset_selected_video_bitrate")
    val assetSelectedVideoBitrate: Long? = null,
    @Json(name = "asset_selected_video_bitrate_selection_type")
    val assetSelectedVideoBitrateSelectionType: Int?,
    @Json(name = "asset_type")
    val assetType: Int,
    @Json(name = "asset_resolutions")
    val assetResolutions: String? = null,
    @Json(name = "asset_selected_resolution")
    val assetSelectedResolution: String,
    @Json(name = "asset_fastplay")
    val assetFastplay: Int,
    /*fields are defaulted*/
    override val event: Int = 101,
    @Transient
    override val name: String = "download_requested",
    override val uuid: String  = LogEvent._uuid,
    override val timestamp: Long = LogEvent._timestamp,
    override val userId: String  = LogEvent._userId,
    override val appState: Int  = LogEvent._appState,
    override val deviceType: String  = LogEvent._deviceType,
    override val os: String  = LogEvent._os,
    override val bearer: Int  = LogEvent._bearer,
    override val deviceId: String  = LogEvent._deviceId,
    override val externalDeviceId: String? = LogEvent._externalDeviceId,
    override val deviceCreated: Long  = LogEvent._deviceCreated,
    override val userCreated: Long  = LogEvent._userCreated,
    override val clientVersion: String  = LogEvent._clientVersion,
    override val platform: Int  = LogEvent._platform
) : LogEvent() {
    // These strings repeat the @Json names above. A rename on either side must be made on both, or
    // the two key sets drift apart.
    companion object {
        /**
         * The secondary constructor fills ads_required with to052Value() rather than the raw
         * adsRequired of DownloadRequestedEventData, and it fills asset_fastplay the same way.
         */
        const val EVENT_DATA_KEY_ADS_REQUIRED             = "ads_required"
        const val EVENT_DATA_KEY_ADS_PROVIDER             = "ads_provider"
        const val EVENT_DATA_KEY_ASSET_AUDIO_LANGUAGES    = "asset_audio_languages"
        const val EVENT_DATA_KEY_ASSET_AUDIO_CODECS       = "asset_audio_codecs"
        const val EVENT_DATA_KEY_ASSET_CC_LANGUAGES       = "asset_cc_languages"
        /**
         * Like ads_provider, asset_protection_type and asset_type, this key holds the .value Int
         * of a typed field, not its name.
         */
        const val EVENT_DATA_KEY_ASSET_CREATE_REASON      = "asset_create_reason"
        /**
         * The three expiry keys map to nullable Longs. Moshi's default writer skips nulls unless
         * serializeNulls is set, so a null value leaves its key out of the output.
         */
        const val EVENT_DATA_KEY_ASSET_EXPIRY_DATE        = "asset_expiry_date"
        const val EVENT_DATA_KEY_ASSET_EXPIRY_AFTER_DOWNLOAD = "asset_expiry_after_download"
        const val EVENT_DATA_KEY_ASSET_EXPIRY_AFTER_PLAY  = "asset_expiry_after_play"
        const val EVENT_DATA_KEY_ASSET_MANIFEST_FILE_URL  = "asset_manifest_file_url"
        const val EVENT_DATA_KEY_ASSET_PROTECTION_TYPE    = "asset_protection_type"
        /**
         * Of the four bitrate keys, only the requested video bitrate is non-null. The requested
         * audio bitrate and both selected bitrates may be null.
         */
        const val EVENT_DATA_KEY_ASSET_REQUEST_AUDIO_BITRATE = "asset_request_audio_bitrate"
        const val EVENT_DATA_KEY_ASSET_REQUEST_VIDEO_BITRATE = "asset_request_video_bitrate"
        const val EVENT_DATA_KEY_ASSET_RESOLUTIONS        =  "asset_resolutions"
        const val EVENT_DATA_KEY_ASSET_SELECTED_AUDIO_BITRATE = "asset_selected_audio_bitrate"
        const val EVENT_DATA_KEY_ASSET_SELECTED_VIDEO_BITRATE = "asset_selected_video_bitrate"
        /**
         * The constructor writes a selection type here only when assetSelectedVideoBitrate is
         * non-null. With a selected video bitrate of 2000000, the key carries the selection type's
         * .value. With null, it carries null whatever the data's selection type is.
         */
        const val EVENT_DATA_KEY_SELECTED_VIDEO_BITRATE_SELECTION_TYPE = "asset_selected_video_bitrate_selection_type"
        const val EVENT_DATA_KEY_ASSET_TYPE               = "asset_type"
        /**
         * Unlike asset_resolutions, asset_selected_resolution is a non-null String, so it is
         * required on read.
         */
        const val EVENT_DATA_KEY_SELECTED_RESOLUTION      = "asset_selected_resolution"
        const val EVENT_DATA_KEY_ASSET_FASTPLAY           = "asset_fastplay"
    }


    // This builds the event from DownloadRequestedEventData and converts typed values to the plain
    // Ints stored above. Enum-like fields become their .value. adsRequired and assetFastplay go
    // through to052Value. Every field after assetFastplay keeps its default, so callers never pass
    // the event code or device and user fields here.
    constructor(assetId: String, assetUuid: String?, downloadRequestedEventData: DownloadRequestedEventData) : this (
        assetId = assetId,
        assetUuid = assetUuid,
        adsRequired = downloadRequestedEventData.adsRequired.to052Value(),
        adsProvider = downloadRequestedEventData.adsProvider.value,
        assetAudioLanguages = downloadRequestedEventData.assetAudioLanguages,
        assetAudioCodecs = downloadRequestedEventData.assetAudioCodecs,
        assetCCLanguages = downloadRequestedEventData.assetCCLanguages,
        assetCreateReason = downloadRequestedEventData.assetCreateReason.value,
        assetExpiryDate = downloadRequestedEventData.assetExpiryDate,
        assetExpiryAfterDownload = downloadRequestedEventData.assetExpiryAfterDownload,
        assetExpiryAfterPlay = downloadRequestedEventData.assetExpiryAfterPlay,
        assetManifestFileUrl = downloadRequestedEventData.assetManifestFileUrl,
        assetProtectionType = downloadRequestedEventData.assetProtectionType.value,
        assetRequestAudioBitrate = downloadRequestedEventData.assetRequestAudioBitrate,
        assetRequestVideoBitrate = downloadRequestedEventData.assetRequestVideoBitrate,
        assetSelectedAudioBitrate = downloadRequestedEventData.assetSelectedAudioBitrate,
        assetSelectedVideoBitrate = downloadRequestedEventData.assetSelectedVideoBitrate,
        assetSelectedVideoBitrateSelectionType = if (downloadRequestedEventData.assetSelectedVideoBitrate != null) downloadRequestedEventData.assetSelectedVideoBitrateSelectionType.value else null,
        assetType = downloadRequestedEventData.assetType.value,
        assetResolutions = downloadRequestedEventData.assetResolutions,
        assetSelectedResolution = downloadRequestedEventData.assetSelectedResolution,
        assetFastplay = downloadRequestedEventData.assetFastplay.to052Value()
    )
}
