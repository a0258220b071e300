/*
 * Models one play-session statistics log event as a Kotlin data class, which Moshi's generated
 * adapter turns into JSON under snake_case keys. An instance is built either by passing every
 * field to the primary constructor or through the secondary constructor, which copies the stats
 * from a PlayStatsEventData and adds the asset identifiers. The shared log fields, such as the
 * event code 110, uuid, timestamp, user, device and client details, default to get_* calls. Those
 * calls run when each instance is constructed, so every event records those values at creation
 * time rather than at send time.
 */
package com.briridor.common.data.events.serialized

import com.briridor.common.data.events.data.PlayStatsEventData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.jvm.Transient

@JsonClass(generateAdapter = true)
data class PlaySessionStatsEvent(
        @Json(name = "asset_id") val assetId: String? = null,
        @Json(name = "asset_uuid") override val assetUuid: String? = null,

        @Json(name = "play_session_id") val sessionId: String?,
        @Json(name = "play_session_finalized") val finalized: Int?,
        @Json(name = "play_start") val start: Int?,
        @Json(name = "play_duration") val duration: Int?,
        @Json(name = "play_session_duration") val sessionDuration: Int?,
        @Json(name = "play_asset_duration") val assetDuration: Int?,
        @Json(name = "play_perc_watched") val percentWatched: Double?,
        @Json(name = "play_rebuf_scrub_duration") val rebufScrubDuration: Double?,
        @Json(name = "play_rebuf_scrub_count") val rebufScrubCount: Int?,
        @Json(name = "play_rebuf_count") val rebufCount: Int?,
        @Json(name = "play_rebuf_duration") val rebufDuration: Double?,
        @Json(name = "play_stalled_count") val stalledCount: Int?,
        @Json(name = "play_stalled_duration") val stalledDuration: Double?,
        @Json(name = "play_stalled_times") val stalledTimes: String?,
        @Json(name = "play_finished_buffering_duration") val finishedBufferingDuration: Double?,
        @Json(name = "play_finished_buffering_state") val finishedBufferingState: Int?,
        @Json(name = "play_ttff") val timeToFirstFrame: Double?,
        @Json(name = "play_player_available_bitrates") val playerAvailableBitrates: String?,
        @Json(name = "play_player_avg_bitrate") val playerAvgBitrate: Int?,
        @Json(name = "play_player_avg_transfer_rate") val playerAvgTransferRate: Double?,
        @Json(name = "play_manifest_url") val manifestUrl: String? = null,
        @Json(name = "play_manifest_hash") val manifestHash: String? = null,
        @Json(name = "play_session_type") val sessionType: Int?,

        // PAM specific fields
        @Json(name = "play_pam_bitrate") val pamBitrate: Long? = null,
        @Json(name = "play_pam_bitrate_codecs") val pamBitrateCodecs: String? = null,
        @Json(name = "play_pam_bitrate_resolution") val pamBitrateResolution: String? = null,
        @Json(name = "play_pam_bytes") val pamBytes: Long? = null,
        @Json(name = "play_pam_cache_bytes_hit_count") val pamCacheBytesHitCount: Long? = null,
        @Json(name = "play_pam_cache_bytes_unused_count") val pamCacheBytesUnusedCount: Long? = null,
        @Json(name = "play_pam_cache_segment_hit_count") val pamCacheSegmentHitCount: Int? = null,
        @Json(name = "play_pam_cache_segment_unused_count") val pamCacheSegmentUnusedCount: Int? = null,
        @Json(name = "play_pam_cache_avg_resumption_duration") val pamCacheAvgResumeDuration: Double? = null,
        @Json(name = "play_pam_cache_avg_suspension_duration") val pamCacheAvgSuspendDuration: Double? = null,
        @Json(name = "play_pam_download_bitrate_count") val pamDownloadBitrateCount: Int? = null,
        @Json(name = "play_pam_download_bitrate_individual_lcl") val pamDownloadBitrateIndividualLcl: Double? = null,
        @Json(name = "play_pam_download_bitrate_individual_mean") val pamDownloadBitrateIndividualMean: Double? = null,
        @Json(name = "play_pam_download_bitrate_individual_sigma") val pamDownloadBitrateIndividualSigma: Double? = null,
        @Json(name = "play_pam_download_bitrate_individual_ucl") val pamDownloadBitrateIndividualUcl: Double? = null,
        @Json(name = "play_pam_download_bitrate_mr_lcl") val pamDownloadBitrateMRLcl: Double? = null,
        @Json(name = "play_pam_download_bitrate_mr_mean") val pamDownloadBitrateMRMean: Double? = null,
        @Json(name = "play_pam_download_bitrate_mr_sigma") val pamDownloadBitrateMRSigma: Double? = null,
        @Json(name = "play_pam_download_bitrate_mr_ucl") val pamDownloadBitrateMRUcl: Double? = null,
        @Json(name = "play_pam_download_bitrate_maximum") val pamDownloadBitrateMaximum: Double? = null,
        @Json(name = "play_pam_download_bitrate_minimum") val pamDownloadBitrateMinimum: Double? = null,
        @Json(name = "play_pam_download_bitrate_out_of_control") val pamDownloadBitrateOutOfControl: Int? = null,
        @Json(name = "play_pam_download_complete") val pamDownloadComplete: Int? = null,
        @Json(name = "play_pam_download_elapse") val pamDownloadElapse: Int? = null,
        @Json(name = "play_pam_cache_instance_uuid") val pamCacheInstanceUuid: String? = null,
        @Json(name = "play_pam_processing_mode") val pamProcessingMode: Int? = null,
        @Json(name = "play_pam_segment_count") val pamSegmentCount: Int? = null,
        @Json(name = "play_pam_segment_request_count") val pamSegmentRequestCount: Int? = null,

        // Common log event parameters
        @Json(name = "event") override val event: Int = 110,
        @Transient override val name: String = "play_session_stats",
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

) : LogEvent() {

    // Copies each PlayStatsEventData value one-to-one into the matching field. The only renamed
    // mapping is sessionFinalized to finalized. The common log fields are not passed, so their
    // get_* defaults run at the moment this constructor is called, event stays 110 and name stays
    // "play_session_stats". A new stats field added to the primary constructor without a default
    // makes this call fail to compile until it is mapped here. If the new field has a null
    // default, it stays silently null for events built this way.
    constructor(
            playStatsEventData: PlayStatsEventData,
            assetId: String?,
            assetUuid: String?
    ) : this(
            assetId = assetId,
            assetUuid = assetUuid,
            sessionId = playStatsEventData.sessionId,
            finalized = playStatsEventData.sessionFinalized,
            start = playStatsEventData.start,
            duration = playStatsEventData.duration,
            sessionDuration = playStatsEventData.sessionDuration,
            assetDuration = playStatsEventData.assetDuration,
            percentWatched = playStatsEventData.percentWatched,
            rebufScrubDuration = playStatsEventData.rebufScrubDuration,
            rebufScrubCount = playStatsEventData.rebufScrubCount,
            rebufCount = playStatsEventData.rebufCount,
            rebufDuration = playStatsEventData.rebufDuration,
            stalledCount = playStatsEventData.stalledCount,
            stalledDuration = playStatsEventData.stalledDuration,
            stalledTimes = playStatsEventData.stalledTimes,
            finishedBufferingDuration = playStatsEventData.finishedBufferingDuration,
            finishedBufferingState = playStatsEventData.finishedBufferingState,
            timeToFirstFrame = playStatsEventData.timeToFirstFrame,
            playerAvailableBitrates = playStatsEventData.playerAvailableBitrates,
            playerAvgBitrate = playStatsEventData.playerAvgBitrate,
            playerAvgTransferRate = playStatsEventData.playerAvgTransferRate,
            manifestUrl = playStatsEventData.manifestUrl,
            manifestHash = playStatsEventData.manifestHash,
            sessionType = playStatsEventData.sessionType,
            pamBitrate = playStatsEventData.pamBitrate,
            pamBitrateCodecs = playStatsEventData.pamBitrateCodecs,
            pamBitrateResolution = playStatsEventData.pamBitrateResolution,
            pamBytes = playStatsEventData.pamBytes,
            pamCacheBytesHitCount = playStatsEventData.pamCacheBytesHitCount,
            pamCacheBytesUnusedCount = playStatsEventData.pamCacheBytesUnusedCount,
            pamCacheSegmentHitCount = playStatsEventData.pamCacheSegmentHitCount,
            pamCacheSegmentUnusedCount = playStatsEventData.pamCacheSegmentUnusedCount,
            pamCacheAvgResumeDuration = playStatsEventData.pamCacheAvgResumeDuration,
            pamCacheAvgSuspendDuration = playStatsEventData.pamCacheAvgSuspendDuration,
            pamDownloadBitrateCount = playStatsEventData.pamDownloadBitrateCount,
            pamDownloadBitrateIndividualLcl = playStatsEventData.pamDownloadBitrateIndividualLcl,
            pamDownloadBitrateIndividualMean = playStatsEventData.pamDownloadBitrateIndividualMean,
            pamDownloadBitrateIndividualSigma = playStatsEventData.pamDownloadBitrateIndividualSigma,
            pamDownloadBitrateIndividualUcl = playStatsEventData.pamDownloadBitrateIndividualUcl,
            pamDownloadBitrateMRLcl = playStatsEventData.pamDownloadBitrateMRLcl,
            pamDownloadBitrateMRMean = playStatsEventData.pamDownloadBitrateMRMean,
            pamDownloadBitrateMRSigma = playStatsEventData.pamDownloadBitrateMRSigma,
            pamDownloadBitrateMRUcl = playStatsEventData.pamDownloadBitrateMRUcl,
            pamDownloadBitrateMaximum = playStatsEventData.pamDownloadBitrateMaximum,
            pamDownloadBitrateMinimum = playStatsEventData.pamDownloadBitrateMinimum,
            pamDownloadBitrateOutOfControl = playStatsEventData.pamDownloadBitrateOutOfControl,
            pamDownloadComplete = playStatsEventData.pamDownloadComplete,
            pamDownloadElapse = playStatsEventData.pamDownloadElapse,
            pamCacheInstanceUuid = playStatsEventData.pamCacheInstanceUuid,
            pamProcessingMode = playStatsEventData.pamProcessingMode,
            pamSegmentCount = playStatsEventData.pamSegmentCount,
            pamSegmentRequestCount = playStatsEventData.pamSegmentRequestCount
    )
}
