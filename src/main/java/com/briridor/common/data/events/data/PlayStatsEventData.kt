/*
 * Holds one session segment's playback statistics as nullable fields and can overlay values from a
 * reporter registered for a player URL. Moshi's generated adapter is declared for the class.
 * registerReporter and unregisterReporter maintain one registry in the companion object, so every
 * caller in the process shares it. mergePlayAssureData looks up that registry, calls the
 * reporter's report(), turns the returned map into an instance through the secondary constructor,
 * and merges field by field. In the merge, each non-null reported value replaces the player's
 * value. A reporter must be registered before the merge runs, or the player's data comes back
 * unmerged with a warning.
 */
package com.briridor.common.data.events.data

import com.briridor.common.utility.Logger
import com.squareup.moshi.JsonClass

/**
 * DAO object representing the event.
 */
@JsonClass(generateAdapter = true)
data class PlayStatsEventData (

    /** The unique player session Identifier */
    var sessionId: String?,

    /**
     * Whether this session has been finalized.
     */
    var sessionFinalized: Int?,

    /** The time within the parent session at which this segment took place */
    var start: Int?,

    /** The total duration of stats collection in seconds */
    var duration: Int?,

    /**
     * The total duration of a single play session.
     */
    var sessionDuration: Int?,

    /**
     * The total duration of the asset that was streamed
     */
    var assetDuration: Int?,

    /**
     * The percentage of the length of the content that was watched.
     */
    var percentWatched: Double?,

    /**
     * Total rebuffering from user-initiated scrubbing, in seconds
     */
    var rebufScrubDuration: Double?,

    /**
     * The number of times the video has rebuffered due to user initiated scrubbing
     */
    var rebufScrubCount: Int?,

    /**
     * The number of times the video has rebuffered due to non-user initiated events
     */
    var rebufCount: Int?,

    /**
     * Total buffering from non-user-initiated scrubbing, in seconds
     */
    var rebufDuration: Double?,

    /**
     * The number of times playback was stalled and not attempting to rebuffer
     */
    var stalledCount: Int?,

    /**
     * Total number of seconds playback was stalled while not rebuffering
     */
    var stalledDuration: Double?,

    /**
     * CSV string of integers representing playback positions of stalls.
     */
    var stalledTimes: String?,

    /**
     * Duration of time spent waiting for last buffer to finish.
     */
    var finishedBufferingDuration: Double?,

    /**
     * Buffer time remaining when content plays out.
     */
    var finishedBufferingState: Int?,

    /**
     * Time until playback begins in milliseconds.
     */
    var timeToFirstFrame: Double?,

    /**
     * List of supported bitrates for the player, comma separated. This does not include PAM bitrates.
     */
    var playerAvailableBitrates: String?,

    /**
     * The running average player bitrate over time in kbps.
     */
    var playerAvgBitrate: Int?,

    /**
     * The player measured transfer rate over the time range the metric was summarized, in kpbs.
     */
    var playerAvgTransferRate: Double?,

    /** The original manifest URL for this play session **/
    var manifestUrl: String? = null,

    /** The content identifier hash for this play session. */
    var manifestHash:String? = null,

    /** Represents whether we are streaming content or this is a download session. */
    var sessionType:Int?,

    var pamBitrate:Long? = null,
    var pamBitrateCodecs:String?=null,
    var pamBitrateResolution:String?=null,
    var pamBytes:Long?=null,
    var pamCacheBytesHitCount:Long?=null,
    var pamCacheBytesUnusedCount:Long?=null,
    var pamCacheSegmentHitCount:Int?=null,
    var pamCacheSegmentUnusedCount:Int?=null,
    var pamCacheAvgResumeDuration:Double?=null,
    var pamCacheAvgSuspendDuration:Double?=null,
    var pamDownloadBitrateCount:Int?=null,
    var pamDownloadBitrateIndividualLcl:Double?=null,
    var pamDownloadBitrateIndividualMean:Double?=null,
    var pamDownloadBitrateIndividualSigma:Double?=null,
    var pamDownloadBitrateIndividualUcl:Double?=null,
    var pamDownloadBitrateMRLcl:Double?=null,
    var pamDownloadBitrateMRMean:Double?=null,
    var pamDownloadBitrateMRSigma:Double?=null,
    var pamDownloadBitrateMRUcl:Double?=null,
    var pamDownloadBitrateMaximum:Double?=null,
    var pamDownloadBitrateMinimum:Double?=null,
    var pamDownloadBitrateOutOfControl:Int?=null,
    var pamDownloadComplete:Int?=null,
    var pamDownloadElapse:Int?=null,
    var pamCacheInstanceUuid:String?=null,
    var pamProcessingMode:Int?=null,
    var pamSegmentCount:Int?=null,
    var pamSegmentRequestCount:Int?=null

) {

    // Supplies the values that mergePlayAssureData overlays. The map from report() should use the
    // companion's key constants. Each value's runtime type must match the cast in the map
    // constructor: for example Int for play_start, Long for play_pam_bitrate and Double for
    // play_ttff.
    interface PlayStatsEventDataReporter {
        /**
         * This is called anew on every merge for the matching URL. The map constructor reads only
         * the known keys, so extra keys are never read, and missing keys become null fields that
         * fall back to the player's value.
         */
        fun report(): Map<String, Any>
    }

    companion object {
        /**
         * The registry is keyed by player URL. It lives in the companion, so one map serves every
         * caller, and a registered reporter stays referenced and visible to all merges until it is
         * unregistered.
         */
        private var reporters:MutableMap<String, PlayStatsEventDataReporter> = mutableMapOf()

        /**
         * A null URL makes this call do nothing and log nothing. Registering a URL that is already
         * present replaces its reporter, so registering the same URL twice still leaves a single
         * entry.
         */
        fun registerReporter(playerUrl:String?, playStatsEventDataReporter: PlayStatsEventDataReporter) {
            playerUrl?.also {
                reporters[it] = playStatsEventDataReporter
                Logger.v("PlayStatsEventData registered reporter for url $it")
                // This check runs after insertion, so it fires when a second distinct URL is
                // added. For example, registering "a" then "b" leaves size 2 and logs the error,
                // yet both stay registered, because the check only logs.
                if(reporters.size != 1) {
                    Logger.e("PlayStatsEventData registered with more than 1 reporter!")
                }
            }
        }

        /**
         * A null URL is ignored. Removing a URL that was never registered changes nothing, but the
         * verbose message is still logged.
         */
        fun unregisterReporter(playerUrl: String?) {
            playerUrl?.also {
                reporters.remove(it)
                Logger.v("PlayStatsEventData unregistered reporter for url $it")
                // Any entry left after removal triggers the error log. For example, with "a" and
                // "b" registered, unregistering "a" leaves size 1 and logs, while "b" still serves
                // merges.
                if(reporters.size != 0) {
                    Logger.e("PlayStatsEventData unregistered the reporter, but other reporters remain!")
                }
            }
        }

        /**
         * With a reporter registered for playerUrl, this returns a new merged instance; otherwise
         * it returns playerData itself rather than a copy. The lookup uses String equality, so
         * playerUrl must match the registered key exactly.
         */
        fun mergePlayAssureData(playerData:PlayStatsEventData, playerUrl:String): PlayStatsEventData {
            if(reporters.containsKey(playerUrl)) {
                // The non-null assertion holds because containsKey was checked just before. The
                // return inside this inline lambda exits mergePlayAssureData directly, so the code
                // after the if-else is never reached on this path.
                reporters[playerUrl]!!.also {
                    // build data from the PlayAssure report
                    val paInstanceData = it.report()
                    // The raw map goes through the secondary constructor. A value whose runtime
                    // type differs from its cast, such as a Long under play_start, throws
                    // ClassCastException here, and the exception propagates out of the merge.
                    val paData = PlayStatsEventData(paInstanceData)
                    // Each field calls its type's resolver with the player value first and the
                    // report value second, so the report wins wherever it is non-null. A defaulted
                    // field left out of this list would get null, dropping even the player's
                    // value. New fields therefore need an entry here, in the map constructor and
                    // in the key constants.
                    return PlayStatsEventData(
                        sessionId = resolveStringValue(playerData.sessionId, paData.sessionId),
                        sessionFinalized = resolveIntValue(playerData.sessionFinalized, paData.sessionFinalized),
                        start = resolveIntValue(playerData.start, paData.start),
                        duration = resolveIntValue(playerData.duration, paData.duration),
                        sessionDuration = resolveIntValue(playerData.sessionDuration, paData.sessionDuration),
                        assetDuration = resolveIntValue(playerData.assetDuration, paData.assetDuration),
                        percentWatched = resolveDoubleValue(playerData.percentWatched, paData.percentWatched),
                        rebufScrubDuration = resolveDoubleValue(playerData.rebufScrubDuration, paData.rebufScrubDuration),
                        rebufScrubCount = resolveIntValue(playerData.rebufScrubCount, paData.rebufScrubCount),
                        rebufCount = resolveIntValue(playerData.rebufCount, paData.rebufCount),
                        rebufDuration = resolveDoubleValue(playerData.rebufDuration, paData.rebufDuration),
                        stalledCount = resolveIntValue(playerData.stalledCount, paData.stalledCount),
                        stalledDuration = resolveDoubleValue(playerData.stalledDuration, paData.stalledDuration),
                        stalledTimes = resolveStringValue(playerData.stalledTimes, paData.stalledTimes),
                        finishedBufferingDuration = resolveDoubleValue(playerData.finishedBufferingDuration, paData.finishedBufferingDuration),
                        finishedBufferingState = resolveIntValue(playerData.finishedBufferingState, paData.finishedBufferingState),
                        timeToFirstFrame = resolveDoubleValue(playerData.timeToFirstFrame, paData.timeToFirstFrame),
                        playerAvailableBitrates = resolveStringValue(playerData.playerAvailableBitrates, paData.playerAvailableBitrates),
                        playerAvgBitrate = resolveIntValue(playerData.playerAvgBitrate, paData.playerAvgBitrate),
                        playerAvgTransferRate = resolveDoubleValue(playerData.playerAvgTransferRate, paData.playerAvgTransferRate),
                        manifestUrl = resolveStringValue(playerData.manifestUrl, paData.manifestUrl),
                        manifestHash = resolveStringValue(playerData.manifestHash, paData.manifestHash),
                        sessionType = resolveIntValue(playerData.sessionType, paData.sessionType),
                        pamBitrate = resolveLongValue(playerData.pamBitrate, paData.pamBitrate),
                        pamBitrateCodecs = resolveStringValue(playerData.pamBitrateCodecs, paData.pamBitrateCodecs),
                        pamBitrateResolution = resolveStringValue(playerData.pamBitrateResolution, paData.pamBitrateResolution),
                        pamBytes = resolveLongValue(playerData.pamBytes, paData.pamBytes),
                        pamCacheBytesHitCount = resolveLongValue(playerData.pamCacheBytesHitCount, paData.pamCacheBytesHitCount),
                        pamCacheBytesUnusedCount = resolveLongValue(playerData.pamCacheBytesUnusedCount, paData.pamCacheBytesUnusedCount),
                        pamCacheSegmentHitCount = resolveIntValue(playerData.pamCacheSegmentHitCount, paData.pamCacheSegmentHitCount),
                        pamCacheSegmentUnusedCount = resolveIntValue(playerData.pamCacheSegmentUnusedCount, paData.pamCacheSegmentUnusedCount),
                        pamCacheAvgResumeDuration = resolveDoubleValue(playerData.pamCacheAvgResumeDuration, paData.pamCacheAvgResumeDuration),
                        pamCacheAvgSuspendDuration = resolveDoubleValue(playerData.pamCacheAvgSuspendDuration, paData.pamCacheAvgSuspendDuration),
                        pamDownloadBitrateCount = resolveIntValue(playerData.pamDownloadBitrateCount, paData.pamDownloadBitrateCount),
                        pamDownloadBitrateIndividualLcl = resolveDoubleValue(playerData.pamDownloadBitrateIndividualLcl, paData.pamDownloadBitrateIndividualLcl),
                        pamDownloadBitrateIndividualMean = resolveDoubleValue(playerData.pamDownloadBitrateIndividualMean, paData.pamDownloadBitrateIndividualMean),
                        pamDownloadBitrateIndividualSigma = resolveDoubleValue(playerData.pamDownloadBitrateIndividualSigma, paData.pamDownloadBitrateIndividualSigma),
                        pamDownloadBitrateIndividualUcl = resolveDoubleValue(playerData.pamDownloadBitrateIndividualUcl, paData.pamDownloadBitrateIndividualUcl),
                        pamDownloadBitrateMRLcl = resolveDoubleValue(playerData.pamDownloadBitrateMRLcl, paData.pamDownloadBitrateMRLcl),
                        pamDownloadBitrateMRMean = resolveDoubleValue(playerData.pamDownloadBitrateMRMean, paData.pamDownloadBitrateMRMean),
                        pamDownloadBitrateMRSigma = resolveDoubleValue(playerData.pamDownloadBitrateMRSigma, paData.pamDownloadBitrateMRSigma),
                        pamDownloadBitrateMRUcl = resolveDoubleValue(playerData.pamDownloadBitrateMRUcl, paData.pamDownloadBitrateMRUcl),
                        pamDownloadBitrateMaximum = resolveDoubleValue(playerData.pamDownloadBitrateMaximum, paData.pamDownloadBitrateMaximum),
                        pamDownloadBitrateMinimum = resolveDoubleValue(playerData.pamDownloadBitrateMinimum, paData.pamDownloadBitrateMinimum),
                        pamDownloadBitrateOutOfControl = resolveIntValue(playerData.pamDownloadBitrateOutOfControl, paData.pamDownloadBitrateOutOfControl),
                        pamDownloadComplete = resolveIntValue(playerData.pamDownloadComplete, paData.pamDownloadComplete),
                        pamDownloadElapse = resolveIntValue(playerData.pamDownloadElapse, paData.pamDownloadElapse),
                        pamCacheInstanceUuid = resolveStringValue(playerData.pamCacheInstanceUuid, paData.pamCacheInstanceUuid),
                        pamProcessingMode = resolveIntValue(playerData.pamProcessingMode, paData.pamProcessingMode),
                        pamSegmentCount = resolveIntValue(playerData.pamSegmentCount, paData.pamSegmentCount),
                        pamSegmentRequestCount = resolveIntValue(playerData.pamSegmentRequestCount, paData.pamSegmentRequestCount),
                    )
                }
            } else {
                // This runs only when no reporter matches. The message interpolates the registry
                // map, so it prints every registered URL alongside its reporter's toString.
                Logger.w("Expected PlayAssure instance for url $playerUrl not found. Current reporters registered: $reporters")
            }
            // Only the no-reporter path reaches this line, so the caller gets back the very object
            // it passed in, with nothing merged.
            return playerData
        }

        /**
         * The result is val2 when it is non-null, else val1, else null; the null check plus the
         * two branches amount to val2 ?: val1. For example, (120.0, 95.5) gives 95.5, (120.0,
         * null) gives 120.0 and (null, null) gives null.
         */
        private fun resolveDoubleValue(val1:Double?, val2:Double?) : Double? {
            if(val1 == null && val2 == null) {
                return null
            }
            return if(val1 != null) {
                // Both values may be non-null here, and the reported val2 is chosen over the
                // player's val1.
                val2 ?: val1
            } else {
                val2
            }
        }

        /**
         * The same precedence applies to Int fields. Only null falls through to val1, so (3, 5)
         * gives 5, (3, null) gives 3, and a reported 0 still replaces a player value of 7.
         */
        private fun resolveIntValue(val1:Int?, val2:Int?) : Int? {
            if(val1 == null && val2 == null) {
                return null
            }
            return if(val1 != null) {
                val2 ?: val1
            } else {
                val2
            }
        }

        /**
         * The same precedence applies to Long fields such as pamBytes. For example, (4096, null)
         * gives 4096 and (4096, 8192) gives 8192.
         */
        private fun resolveLongValue(val1:Long?, val2:Long?) : Long? {
            if(val1 == null && val2 == null) {
                return null
            }
            return if(val1 != null) {
                val2 ?: val1
            } else {
                val2
            }
        }

        /**
         * The same precedence applies to String fields: a reported string replaces the player's
         * whenever it is non-null. For example, player "1,2" with report "3" gives "3", and player
         * "1,2" with report null keeps "1,2".
         */
        private fun resolveStringValue(val1:String?, val2:String?) : String? {
            if(val1 == null && val2 == null) {
                return null
            }
            return if(val1 != null) {
                val2 ?: val1
            } else {
                val2
            }
        }

        /**
         * These are the keys the secondary constructor reads from a report map, each feeding one
         * field through a fixed cast. A reporter must use these exact strings; a misspelled key
         * leaves its field null, so the player's value survives the merge.
         */
        const val SESSION_ID = "play_session_id"
        /**
         * This key is read with an Int cast, so the finalized flag must be supplied as an Int, not
         * a Boolean.
         */
        const val SESSION_FINALIZED = "play_session_finalized"
        const val START = "play_start"
        const val DURATION = "play_duration"
        const val SESSION_DURATION = "play_session_duration"
        const val ASSET_DURATION = "play_asset_duration"
        /**
         * This key is read with a Double cast: an Int such as 50 under it throws, so the value
         * must be given as 50.0.
         */
        const val PERCENT_WATCHED = "play_perc_watched"
        const val REBUF_SCRUB_DURATION = "play_rebuf_scrub_duration"
        const val REBUF_SCRUB_COUNT = "play_rebuf_scrub_count"
        const val REBUF_COUNT = "play_rebuf_count"
        const val REBUF_DURATION = "play_rebuf_duration"
        const val STALLED_COUNT = "play_stalled_count"
        const val STALLED_DURATION = "play_stalled_duration"
        /**
         * This key is read as a single String, so stall positions must arrive already joined
         * rather than as a list.
         */
        const val STALLED_TIMES = "play_stalled_times"
        const val FINISHED_BUFFERING_DURATION = "play_finished_buffering_duration"
        const val FINISHED_BUFFERING_STATE = "play_finished_buffering_state"
        /**
         * The key string is abbreviated even though it feeds timeToFirstFrame; its value is read
         * as Double.
         */
        const val TIME_TO_FIRST_FRAME = "play_ttff"
        const val PLAYER_AVAILABLE_BITRATES = "play_player_available_bitrates"
        const val PLAYER_AVERAGE_BITRATE = "play_player_avg_bitrate"
        const val PLAYER_AVERAGE_TRANSFER_RATE = "play_player_avg_transfer_rate"
        const val MANIFEST_URL = "play_manifest_url"
        const val MANIFEST_HASH = "play_manifest_hash"
        /**
         * sessionType is read with an Int cast, like the other count and flag keys above.
         */
        const val SESSION_TYPE = "play_session_type"
        /**
         * The keys from here on feed the pam fields. This one and the two byte-count keys below
         * are read as Long, so an Int value under them throws.
         */
        const val PAM_BITRATE = "play_pam_bitrate"
        const val PAM_BITRATE_CODECS = "play_pam_bitrate_codecs"
        const val PAM_BITRATE_RESOLUTION = "play_pam_bitrate_resolution"
        const val PAM_BYTES = "play_pam_bytes"
        const val PAM_CACHE_BYTES_HIT_COUNT = "play_pam_cache_bytes_hit_count"
        const val PAM_CACHE_BYTES_UNUSED_COUNT = "play_pam_cache_bytes_unused_count"
        const val PAM_CACHE_SEGMENT_HIT_COUNT = "play_pam_cache_segment_hit_count"
        const val PAM_CACHE_SEGMENT_UNUSED_COUNT = "play_pam_cache_segment_unused_count"
        /**
         * This key says resumption while its field is pamCacheAvgResumeDuration; the suspension
         * key below likewise feeds pamCacheAvgSuspendDuration. Both are read as Double.
         */
        const val PAM_CACHE_AVG_RESUMPTION_DURATION = "play_pam_cache_avg_resumption_duration"
        const val PAM_CACHE_AVG_SUSPENSION_DURATION = "play_pam_cache_avg_suspension_duration"
        /**
         * This key and the two segment cache counts above are read as Int, unlike the byte counts,
         * which are read as Long.
         */
        const val PAM_DOWNLOAD_BITRATE_COUNT = "play_pam_download_bitrate_count"
        const val PAM_DOWNLOAD_BITRATE_INDIVIDUAL_LCL = "play_pam_download_bitrate_individual_lcl"
        const val PAM_DOWNLOAD_BITRATE_INDIVIDUAL_MEAN = "play_pam_download_bitrate_individual_mean"
        const val PAM_DOWNLOAD_BITRATE_INDIVIDUAL_SIGMA = "play_pam_download_bitrate_individual_sigma"
        const val PAM_DOWNLOAD_BITRATE_INDIVIDUAL_UCL = "play_pam_download_bitrate_individual_ucl"
        const val PAM_DOWNLOAD_BITRATE_MR_LCL = "play_pam_download_bitrate_mr_lcl"
        const val PAM_DOWNLOAD_BITRATE_MR_MEAN = "play_pam_download_bitrate_mr_mean"
        const val PAM_DOWNLOAD_BITRATE_MR_SIGMA = "play_pam_download_bitrate_mr_sigma"
        const val PAM_DOWNLOAD_BITRATE_MR_UCL = "play_pam_download_bitrate_mr_ucl"
        const val PAM_DOWNLOAD_BITRATE_MAXIMUM = "play_pam_download_bitrate_maximum"
        const val PAM_DOWNLOAD_BITRATE_MINIMUM = "play_pam_download_bitrate_minimum"
        const val PAM_DOWNLOAD_BITRATE_OUT_OF_CONTROL = "play_pam_download_bitrate_out_of_control"
        const val PAM_DOWNLOAD_COMPLETE = "play_pam_download_complete"
        /**
         * The constant's name says ELAPSED, but the key string and its field both use elapse; the
         * value is read as Int.
         */
        const val PAM_DOWNLOAD_ELAPSED = "play_pam_download_elapse"
        /**
         * This key is read as a String and passed through unchanged, like the codec and resolution
         * keys.
         */
        const val PAM_CACHE_INSTANCE_UUID = "play_pam_cache_instance_uuid"
        const val PAM_PROCESSING_MODE = "play_pam_processing_mode"
        const val PAM_SEGMENT_COUNT = "play_pam_segment_count"
        /**
         * This is the last key the map constructor reads; it feeds pamSegmentRequestCount with an
         * Int cast.
         */
        const val PAM_SEGMENT_REQUEST_COUNT = "play_pam_segment_request_count"
    }

    /**
     * Second constructor to take a map keyed by the companion's key constants and map the fields.
     */
    constructor(dataMap: Map<String, Any>) : this(
        sessionId = dataMap[SESSION_ID] as String?,
        sessionFinalized = dataMap[SESSION_FINALIZED] as Int?,
        start = dataMap[START] as Int?,
        duration = dataMap[DURATION] as Int?,
        sessionDuration = dataMap[SESSION_DURATION] as Int?,
        assetDuration = dataMap[ASSET_DURATION] as Int?,
        percentWatched = dataMap[PERCENT_WATCHED] as Double?,
        rebufScrubDuration = dataMap[REBUF_SCRUB_DURATION] as Double?,
        rebufScrubCount = dataMap[REBUF_SCRUB_COUNT] as Int?,
        rebufCount = dataMap[REBUF_COUNT] as Int?,
        rebufDuration = dataMap[REBUF_DURATION] as Double?,
        stalledCount = dataMap[STALLED_COUNT] as Int?,
        stalledDuration = dataMap[STALLED_DURATION] as Double?,
        stalledTimes = dataMap[STALLED_TIMES] as String?,
        finishedBufferingDuration = dataMap[FINISHED_BUFFERING_DURATION] as Double?,
        finishedBufferingState = dataMap[FINISHED_BUFFERING_STATE] as Int?,
        timeToFirstFrame  = dataMap[TIME_TO_FIRST_FRAME] as Double?,
        playerAvailableBitrates  = dataMap[PLAYER_AVAILABLE_BITRATES] as String?,
        playerAvgBitrate = dataMap[PLAYER_AVERAGE_BITRATE] as Int?,
        playerAvgTransferRate = dataMap[PLAYER_AVERAGE_TRANSFER_RATE] as Double?,
        manifestUrl = dataMap[MANIFEST_URL] as String?,
        manifestHash = dataMap[MANIFEST_HASH] as String?,
        sessionType = dataMap[SESSION_TYPE] as Int?,
        pamBitrate = dataMap[PAM_BITRATE] as Long?,
        pamBitrateCodecs = dataMap[PAM_BITRATE_CODECS] as String?,
        pamBitrateResolution = dataMap[PAM_BITRATE_RESOLUTION] as String?,
        pamBytes = dataMap[PAM_BYTES] as Long?,
        pamCacheBytesHitCount = dataMap[PAM_CACHE_BYTES_HIT_COUNT] as Long?,
        pamCacheBytesUnusedCount = dataMap[PAM_CACHE_BYTES_UNUSED_COUNT] as Long?,
        pamCacheSegmentHitCount = dataMap[PAM_CACHE_SEGMENT_HIT_COUNT] as Int?,
        pamCacheSegmentUnusedCount = dataMap[PAM_CACHE_SEGMENT_UNUSED_COUNT] as Int?,
        pamCacheAvgResumeDuration = dataMap[PAM_CACHE_AVG_RESUMPTION_DURATION] as Double?,
        pamCacheAvgSuspendDuration = dataMap[PAM_CACHE_AVG_SUSPENSION_DURATION] as Double?,
        pamDownloadBitrateCount = dataMap[PAM_DOWNLOAD_BITRATE_COUNT] as Int?,
        pamDownloadBitrateIndividualLcl = dataMap[PAM_DOWNLOAD_BITRATE_INDIVIDUAL_LCL] as Double?,
        pamDownloadBitrateIndividualMean = dataMap[PAM_DOWNLOAD_BITRATE_INDIVIDUAL_MEAN] as Double?,
        pamDownloadBitrateIndividualSigma = dataMap[PAM_DOWNLOAD_BITRATE_INDIVIDUAL_SIGMA] as Double?,
        pamDownloadBitrateIndividualUcl = dataMap[PAM_DOWNLOAD_BITRATE_INDIVIDUAL_UCL] as Double?,
        pamDownloadBitrateMRLcl = dataMap[PAM_DOWNLOAD_BITRATE_MR_LCL] as Double?,
        pamDownloadBitrateMRMean = dataMap[PAM_DOWNLOAD_BITRATE_MR_MEAN] as Double?,
        pamDownloadBitrateMRSigma = dataMap[PAM_DOWNLOAD_BITRATE_MR_SIGMA] as Double?,
        pamDownloadBitrateMRUcl = dataMap[PAM_DOWNLOAD_BITRATE_MR_UCL] as Double?,
        pamDownloadBitrateMaximum = dataMap[PAM_DOWNLOAD_BITRATE_MAXIMUM] as Double?,
        pamDownloadBitrateMinimum = dataMap[PAM_DOWNLOAD_BITRATE_MINIMUM] as Double?,
        pamDownloadBitrateOutOfControl = dataMap[PAM_DOWNLOAD_BITRATE_OUT_OF_CONTROL] as Int?,
        pamDownloadComplete = dataMap[PAM_DOWNLOAD_COMPLETE] as Int?,
        pamDownloadElapse = dataMap[PAM_DOWNLOAD_ELAPSED] as Int?,
        pamCacheInstanceUuid = dataMap[PAM_CACHE_INSTANCE_UUID] as String?,
        pamProcessingMode = dataMap[PAM_PROCESSING_MODE] as Int?,
        pamSegmentCount = dataMap[PAM_SEGMENT_COUNT] as Int?,
        pamSegmentRequestCount = dataMap[PAM_SEGMENT_REQUEST_COUNT] as Int?,
    )
}
