/*
 * Turns sync response JSON into a SyncResponse by trying three parses in turn, from strictest to
 * loosest. The strict parse reads every field straight into SyncResponse. If it fails, a defaults
 * parse and then a minimal parse read into looser shapes. Each of those then builds a full
 * SyncResponse, filling absent values with fixed fallbacks. Each shape has its own lazily built
 * Moshi adapter, and the caller gets null only when every parse yields nothing.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.briridor.common.utility.Logger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

/**
 * The universal sync response values
 */
@JsonClass(generateAdapter = true)
data class SyncResponse(
    @Json(name="response_header") val header: ResponseHeader,
    @Json(name="device_information") val deviceInfo: ResponseDeviceInfo,
    @Json(name ="delete_asset") val deletedAssetUuids: List<String>,
    @Json(name ="usedMddQuota") val usedMddQuota: Long,
    @Json(name ="mca") val maxCopiesAsset: Long,
    @Json(name ="mdd") val maxDownloadDevices: Long,
    @Json(name ="mpd") val maxDownloads: Long,
    @Json(name ="mda") val maxDownloadsAccount: Long,
    @Json(name ="mad") val maxAssetDownload: Long,
    @Json(name ="moff") val maxOfflineTime: Long,
    @Json(name ="ead") val expireAferDownload: Long,
    @Json(name ="eap") val expireAfterPlay: Long,
    @Json(name ="rpq") val requestPermissionOnQueue: Boolean,
    @Json(name ="app_launch_frequency") val appLaunchFrequency: Int,
    @Json(name ="license_key") val licenseKey: String,
    @Json(name ="license_signature") val licenseSignature: String,
    @Json(name ="playback_metrics_collection_opt_out") val playMetricsCollectOptOut: Boolean,
    @Json(name ="play_assure_ab_playback_percentage") val playAssureABPlaybackPct: Double,
    @Json(name ="play_assure_processing_mode") val playAssureProcessingMode: Int,
    @Json(name ="play_assure_lookahead_maximum_segment_download_count") val playAssureLookaheadMaxSegmentCount: Int,
    @Json(name = "play_assure_lookahead_backup_level") val playAssureLookaheadBackupLevel: Int,
    @Json(name = "play_assure_player_backup_level") val playAssurePlayerBackupLevel: Int,
    @Json(name ="cached") val cached: Boolean,
    @Json(name = "remote_wipe") val remoteWipe: Boolean?,

    @Json(name = "event_max_defer") val eventMaxDefer: Int = 30,
    @Json(name = "event_max_buffer") val eventMaxBuffer: Int = 40) {

    companion object {

        /**
         * Adapter for the strict parse, built on first use so no Moshi setup runs until a response
         * is parsed.
         */
        private val responseAdapter: JsonAdapter<SyncResponse> by lazy {
            Moshi.
            Builder().
            build().
            adapter(SyncResponse::class.java)
        }

        /**
         * Adapter for DefaultsSyncResponse, used only after the strict parse throws.
         */
        private val defaultsResponseAdapter: JsonAdapter<DefaultsSyncResponse> by lazy {
            Moshi.
            Builder().
            build().
            adapter(DefaultsSyncResponse::class.java)
        }

        /**
         * Adapter for MinimalSyncResponse, the last resort once the defaults parse also yields
         * null.
         */
        private val minimalResponseAdapter: JsonAdapter<MinimalSyncResponse> by lazy {
            Moshi.
            Builder().
            build().
            adapter(MinimalSyncResponse::class.java)
        }

        /**
         * Only JsonDataException starts the fallback chain; any other exception from an adapter
         * reaches the caller. If the strict adapter returns null without throwing, that null is
         * returned and no fallback runs.
         */
        fun responseFromJson(json : String) : SyncResponse? {
            var ret: SyncResponse?
            try {
                ret = responseAdapter.fromJson(json)
            } catch (e: JsonDataException) {
                Logger.Forest.d("Parse full sync response failed: $e")
                // The defaults parse goes first because it keeps whatever policy values the JSON
                // does carry, while the minimal parse fills almost everything with constants.
                ret = responseFromDefaults(json)
                // This null covers both a thrown JsonDataException in the defaults parse and an
                // adapter result of null.
                if (ret == null) {
                    ret = responseFromMinimal(json)
                }
            }
            return ret
        }

        /**
         * Keeps only header, device info and the remote wipe flag from the JSON and fills every
         * other field with a constant.
         */
        private fun responseFromMinimal(json: String): SyncResponse? {
            var ret : SyncResponse? = null
            try {
                minimalResponseAdapter.fromJson(json)?.let {  minimal ->
                    Logger.Forest.d("Parsed minimal sync response")
                    // The order of the arguments must match the SyncResponse constructor. The nine
                    // Long limits from usedMddQuota to expireAfterPlay become -1, and the license
                    // key and signature become empty strings. A missing remote wipe flag becomes
                    // false, and the event values 30 and 40 repeat the constructor defaults.
                    ret = SyncResponse(minimal.header,
                        minimal.deviceInfo,
                        emptyList(),
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        false,
                        1,
                        "",
                        "",
                        false,
                        0.0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        minimal.remoteWipe ?: false,
                        30,
                        40
                    )
                }
            } catch (e: JsonDataException) {
                Logger.Forest.d("Parse minimal sync response failed: $e")
            }
            return ret
        }

        /**
         * Keeps each value the JSON supplies and swaps each null for a per-field default; some of
         * these defaults differ from the minimal parse.
         */
        private fun responseFromDefaults(json: String): SyncResponse? {
            var ret : SyncResponse? = null
            try {
                defaultsResponseAdapter.fromJson(json)?.let {  defaults ->
                    Logger.Forest.d("Parsed sync response with defaults")
                    // Most absent limits become -1, but a missing "mad" gives Long.MAX_VALUE and a
                    // missing lookahead segment count gives Int.MAX_VALUE. A missing processing
                    // mode gives 1, where the minimal parse uses 0. The license key and signature
                    // are passed through with no substitute, and remoteWipe may stay null here.
                    // For example, JSON without "mad" but with "mca": 3 yields maxAssetDownload =
                    // Long.MAX_VALUE and maxCopiesAsset = 3.
                    ret = SyncResponse(defaults.header,
                        defaults.deviceInfo,
                        defaults.deletedAssetUuids ?: emptyList(),
                        defaults.usedMddQuota ?: -1,
                        defaults.maxCopiesAsset ?: -1,
                        defaults.maxDownloadDevices ?: -1,
                        defaults.maxDownloads ?: -1,
                        defaults.maxDownloadsAccount ?: -1,
                        defaults.maxAssetDownload ?: Long.MAX_VALUE,
                        defaults.maxOfflineTime ?: -1,
                        defaults.expireAferDownload ?: -1,
                        defaults.expireAfterPlay ?: -1,
                        defaults.requestPermissionOnQueue ?: false,
                        defaults.appLaunchFrequency ?: 1,
                        defaults.licenseKey,
                        defaults.licenseSignature,
                        defaults.playMetricsCollectOptOut ?: false,
                        defaults.playAssureABPlaybackPct ?: 0.0,
                        defaults.playAssureProcessingMode ?: 1,
                        defaults.playAssureLookaheadMaxSegmentCount ?: Int.MAX_VALUE,
                        defaults.playAssureLookaheadBackupLevel ?: 0,
                        defaults.playAssurePlayerBackupLevel ?: 0,
                        defaults.cached ?: false,
                        defaults.remoteWipe,
                        defaults.eventMaxDefer ?: 30,
                        defaults.eventMaxBuffer ?: 40
                        )
                }
            } catch (e: JsonDataException) {
                // After this is logged, ret stays null so that responseFromJson goes on to the
                // minimal parse.
                Logger.Forest.d("Parse defaults sync response failed: $e")
            }

            return ret
        }
    }
}
