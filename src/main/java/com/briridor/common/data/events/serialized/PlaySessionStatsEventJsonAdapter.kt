/*
 * Converts PlaySessionStatsEvent objects to and from JSON objects with snake_case keys through
 * Moshi. Reading walks the object's keys and matches each one by index against a fixed name table.
 * It stores each value in a local variable, and for each parameter that has a default it clears
 * one bit in one of three int masks. After the object closes, the masks decide the next step. If
 * every defaulted parameter was present, the constructor is called directly; otherwise a
 * reflectively found Kotlin default-argument constructor fills in defaults for the absent keys,
 * and that constructor is cached in a volatile field. Writing emits the 67 keys in the same order
 * as the name table.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Builds its child adapters once from the given Moshi, and reuses them for every read and write.
 * After construction the only state that changes is the cached reflective constructor, so one
 * instance can be shared across calls.
 */
public class PlaySessionStatsEventJsonAdapter(
        moshi: Moshi
) : JsonAdapter<PlaySessionStatsEvent>() {
    /**
     * The position of each name is the index that selectName returns, and the when branches in
     * fromJson and the mask bits are keyed to those positions. Inserting, removing or reordering a
     * name therefore shifts every later branch and bit, and fromJson and the fast-path mask
     * constants must change with it. Index 0 is asset_id and index 66 is platform.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "asset_id",
            "asset_uuid",
            "play_session_id",
            "play_session_finalized",
            "play_start",
            "play_duration",
            "play_session_duration",
            "play_asset_duration",
            "play_perc_watched",
            "play_rebuf_scrub_duration",
            "play_rebuf_scrub_count",
            "play_rebuf_count",
            "play_rebuf_duration",
            "play_stalled_count",
            "play_stalled_duration",
            "play_stalled_times",
            "play_finished_buffering_duration",
            "play_finished_buffering_state",
            "play_ttff",
            "play_player_available_bitrates",
            "play_player_avg_bitrate",
            "play_player_avg_transfer_rate",
            "play_manifest_url",
            "play_manifest_hash",
            "play_session_type",
            "play_pam_bitrate",
            "play_pam_bitrate_codecs",
            "play_pam_bitrate_resolution",
            "play_pam_bytes",
            "play_pam_cache_bytes_hit_count",
            "play_pam_cache_bytes_unused_count",
            "play_pam_cache_segment_hit_count",
            "play_pam_cache_segment_unused_count",
            "play_pam_cache_avg_resumption_duration",
            "play_pam_cache_avg_suspension_duration",
            "play_pam_download_bitrate_count",
            "play_pam_download_bitrate_individual_lcl",
            "play_pam_download_bitrate_individual_mean",
            "play_pam_download_bitrate_individual_sigma",
            "play_pam_download_bitrate_individual_ucl",
            "play_pam_download_bitrate_mr_lcl",
            "play_pam_download_bitrate_mr_mean",
            "play_pam_download_bitrate_mr_sigma",
            "play_pam_download_bitrate_mr_ucl",
            "play_pam_download_bitrate_maximum",
            "play_pam_download_bitrate_minimum",
            "play_pam_download_bitrate_out_of_control",
            "play_pam_download_complete",
            "play_pam_download_elapse",
            "play_pam_cache_instance_uuid",
            "play_pam_processing_mode",
            "play_pam_segment_count",
            "play_pam_segment_request_count",
            "event",
            "uuid",
            "timestamp",
            "user_id",
            "application_state",
            "device_type",
            "operating_system",
            "bearer",
            "device_id",
            "external_device_id",
            "device_created",
            "user_created",
            "client_version",
            "platform"
    )

    /**
     * One adapter serves every nullable String property. The third argument only names the first
     * property that needs it, for Moshi's lookup error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "assetId")
    /**
     * Uses the boxed Integer type, so a JSON null can be returned as a Kotlin null. The primitive
     * intAdapter below is used for the properties that may not be null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "finalized")
    /**
     * Shared by every nullable Double property, such as the buffering durations and the bitrate
     * statistics.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "percentWatched")
    /**
     * Shared by the nullable Long properties: pamBitrate, pamBytes and the two cache byte counts.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "pamBitrate")
    /**
     * Uses the primitive int type and backs the non-null Int properties: event, appState, bearer
     * and platform. A null result from it is turned into an error in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "event")
    /**
     * Backs the non-null String properties: uuid, userId, deviceType, os, deviceId and
     * clientVersion.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "uuid")
    /**
     * Backs the non-null Long properties: timestamp, deviceCreated and userCreated.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "timestamp")

    /**
     * Holds the default-argument constructor once fromJson has first needed it. Volatile makes a
     * stored reference visible to other threads. Two threads may still both look it up and both
     * store it, and each stores a constructor for the same signature.
     */
    @Volatile
    private var constructorRef: Constructor<PlaySessionStatsEvent>? = null

    /**
     * The capacity of 43 is the exact result length: 21 characters for the prefix with its
     * parenthesis, 21 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("PlaySessionStatsEvent").append(')')
    }

    /**
     * Reads one JSON object and returns an event. Unknown keys are skipped, and when a key
     * repeats, the later value overwrites the earlier one. An explicit JSON null for a non-null
     * property throws. A missing key for a property with a default leaves that property's mask bit
     * set, so the default is used. The reader must be positioned at the start of an object.
     */
    override fun fromJson(reader: JsonReader): PlaySessionStatsEvent {
        // Each nullable local starts as null. For parameters that have no mask bit (indexes 2 to
        // 21 and 24), a missing key means null is passed as the argument.
        var assetId: String? = null
        var assetUuid: String? = null
        var sessionId: String? = null
        var finalized: Int? = null
        var start: Int? = null
        var duration: Int? = null
        var sessionDuration: Int? = null
        var assetDuration: Int? = null
        var percentWatched: Double? = null
        var rebufScrubDuration: Double? = null
        var rebufScrubCount: Int? = null
        var rebufCount: Int? = null
        var rebufDuration: Double? = null
        var stalledCount: Int? = null
        var stalledDuration: Double? = null
        var stalledTimes: String? = null
        var finishedBufferingDuration: Double? = null
        var finishedBufferingState: Int? = null
        var timeToFirstFrame: Double? = null
        var playerAvailableBitrates: String? = null
        var playerAvgBitrate: Int? = null
        var playerAvgTransferRate: Double? = null
        var manifestUrl: String? = null
        var manifestHash: String? = null
        var sessionType: Int? = null
        var pamBitrate: Long? = null
        var pamBitrateCodecs: String? = null
        var pamBitrateResolution: String? = null
        var pamBytes: Long? = null
        var pamCacheBytesHitCount: Long? = null
        var pamCacheBytesUnusedCount: Long? = null
        var pamCacheSegmentHitCount: Int? = null
        var pamCacheSegmentUnusedCount: Int? = null
        var pamCacheAvgResumeDuration: Double? = null
        var pamCacheAvgSuspendDuration: Double? = null
        var pamDownloadBitrateCount: Int? = null
        var pamDownloadBitrateIndividualLcl: Double? = null
        var pamDownloadBitrateIndividualMean: Double? = null
        var pamDownloadBitrateIndividualSigma: Double? = null
        var pamDownloadBitrateIndividualUcl: Double? = null
        var pamDownloadBitrateMRLcl: Double? = null
        var pamDownloadBitrateMRMean: Double? = null
        var pamDownloadBitrateMRSigma: Double? = null
        var pamDownloadBitrateMRUcl: Double? = null
        var pamDownloadBitrateMaximum: Double? = null
        var pamDownloadBitrateMinimum: Double? = null
        var pamDownloadBitrateOutOfControl: Int? = null
        var pamDownloadComplete: Int? = null
        var pamDownloadElapse: Int? = null
        var pamCacheInstanceUuid: String? = null
        var pamProcessingMode: Int? = null
        var pamSegmentCount: Int? = null
        var pamSegmentRequestCount: Int? = null
        // The zero values for the primitive locals are placeholders. If the key is missing, its
        // mask bit stays set, and the default-argument constructor ignores the 0 and uses the
        // class default instead.
        var event: Int = 0
        var uuid: String? = null
        var timestamp: Long = 0L
        var userId: String? = null
        var appState: Int = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long = 0L
        var userCreated: Long = 0L
        var clientVersion: String? = null
        var platform: Int = 0
        // All bits start at 1, meaning "use the default". mask0 covers constructor parameters 0 to
        // 31, mask1 covers 32 to 63, and mask2 covers 64 and up, one bit per parameter in order.
        var mask0 = -1
        var mask1 = -1
        var mask2 = -1
        // Throws if the next token is not the start of an object.
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index of the matching name in options, or -1 if the name is not in the
            // table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its whole value are consumed, including any nested object
                    // or array, so the next loop pass starts at the following key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    assetId = nullableStringAdapter.fromJson(reader)
                    // Clears bit 0 for parameter 0. If the value is an explicit null, assetId is
                    // still marked as provided, so null overrides any default instead of falling
                    // back to it.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // Bit 1 for parameter 1, written as 0xfffffffd, the complement of 1 shifted
                    // left by 1.
                    assetUuid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                // Indexes 2 to 21 and 24 touch no mask, so their mask0 bits stay 1 through the
                // whole read. The fast-path check expects exactly that.
                2 -> sessionId = nullableStringAdapter.fromJson(reader)
                3 -> finalized = nullableIntAdapter.fromJson(reader)
                4 -> start = nullableIntAdapter.fromJson(reader)
                5 -> duration = nullableIntAdapter.fromJson(reader)
                6 -> sessionDuration = nullableIntAdapter.fromJson(reader)
                7 -> assetDuration = nullableIntAdapter.fromJson(reader)
                8 -> percentWatched = nullableDoubleAdapter.fromJson(reader)
                9 -> rebufScrubDuration = nullableDoubleAdapter.fromJson(reader)
                10 -> rebufScrubCount = nullableIntAdapter.fromJson(reader)
                11 -> rebufCount = nullableIntAdapter.fromJson(reader)
                12 -> rebufDuration = nullableDoubleAdapter.fromJson(reader)
                13 -> stalledCount = nullableIntAdapter.fromJson(reader)
                14 -> stalledDuration = nullableDoubleAdapter.fromJson(reader)
                15 -> stalledTimes = nullableStringAdapter.fromJson(reader)
                16 -> finishedBufferingDuration = nullableDoubleAdapter.fromJson(reader)
                17 -> finishedBufferingState = nullableIntAdapter.fromJson(reader)
                18 -> timeToFirstFrame = nullableDoubleAdapter.fromJson(reader)
                19 -> playerAvailableBitrates = nullableStringAdapter.fromJson(reader)
                20 -> playerAvgBitrate = nullableIntAdapter.fromJson(reader)
                21 -> playerAvgTransferRate = nullableDoubleAdapter.fromJson(reader)
                22 -> {
                    manifestUrl = nullableStringAdapter.fromJson(reader)
                    // Bit 22 for parameter 22. The mask bit always equals the constructor position
                    // minus 32 times the mask number.
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    manifestHash = nullableStringAdapter.fromJson(reader)
                    // Bit 23 for manifestHash. Bit 24 stays set because sessionType (index 24) has
                    // no mask update.
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> sessionType = nullableIntAdapter.fromJson(reader)
                25 -> {
                    pamBitrate = nullableLongAdapter.fromJson(reader)
                    // Bit 25 for pamBitrate. The branches from here to index 31 clear the
                    // remaining high bits of mask0.
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    pamBitrateCodecs = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    pamBitrateResolution = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    pamBytes = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    pamCacheBytesHitCount = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    pamCacheBytesUnusedCount = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    pamCacheSegmentHitCount = nullableIntAdapter.fromJson(reader)
                    // Clears bit 31, the sign bit. 0x7fffffff already fits in Int, so it needs no
                    // toInt like the other literals do.
                    mask0 = mask0 and 0x7fffffff
                }
                32 -> {
                    pamCacheSegmentUnusedCount = nullableIntAdapter.fromJson(reader)
                    // Index 32 begins mask1 at bit 0 (32 minus 32).
                    mask1 = mask1 and 0xfffffffe.toInt()
                }
                33 -> {
                    pamCacheAvgResumeDuration = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                34 -> {
                    pamCacheAvgSuspendDuration = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                35 -> {
                    pamDownloadBitrateCount = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffff7.toInt()
                }
                36 -> {
                    pamDownloadBitrateIndividualLcl = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffef.toInt()
                }
                37 -> {
                    pamDownloadBitrateIndividualMean = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffdf.toInt()
                }
                38 -> {
                    pamDownloadBitrateIndividualSigma = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffbf.toInt()
                }
                39 -> {
                    pamDownloadBitrateIndividualUcl = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffff7f.toInt()
                }
                40 -> {
                    pamDownloadBitrateMRLcl = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffeff.toInt()
                }
                41 -> {
                    pamDownloadBitrateMRMean = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffdff.toInt()
                }
                42 -> {
                    pamDownloadBitrateMRSigma = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffbff.toInt()
                }
                43 -> {
                    pamDownloadBitrateMRUcl = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffff7ff.toInt()
                }
                44 -> {
                    pamDownloadBitrateMaximum = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffefff.toInt()
                }
                45 -> {
                    pamDownloadBitrateMinimum = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffdfff.toInt()
                }
                46 -> {
                    pamDownloadBitrateOutOfControl = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffbfff.toInt()
                }
                47 -> {
                    pamDownloadComplete = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffff7fff.toInt()
                }
                48 -> {
                    pamDownloadElapse = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffeffff.toInt()
                }
                49 -> {
                    pamCacheInstanceUuid = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffdffff.toInt()
                }
                50 -> {
                    pamProcessingMode = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffbffff.toInt()
                }
                51 -> {
                    pamSegmentCount = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfff7ffff.toInt()
                }
                52 -> {
                    pamSegmentRequestCount = nullableIntAdapter.fromJson(reader)
                    // Bit 20 for index 52, the last of the nullable pam fields.
                    mask1 = mask1 and 0xffefffff.toInt()
                }
                53 -> {
                    // Reading a JSON null for event throws, and the exception names both the
                    // Kotlin property and the JSON key. A missing key, by contrast, is allowed and
                    // leaves bit 21 set so the default applies.
                    event = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("event", "event", reader)
                    mask1 = mask1 and 0xffdfffff.toInt()
                }
                54 -> {
                    // uuid clears bit 23, not 22. Constructor position 54, between event and uuid,
                    // has no JSON key, so mask1 bit 22 is never cleared and that parameter always
                    // gets its default.
                    uuid = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask1 = mask1 and 0xff7fffff.toInt()
                }
                55 -> {
                    // Bit 24 of mask1, for constructor position 56. Every key from uuid onward
                    // sits one constructor position past its options index because of the keyless
                    // parameter at 54.
                    timestamp = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask1 = mask1 and 0xfeffffff.toInt()
                }
                56 -> {
                    userId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask1 = mask1 and 0xfdffffff.toInt()
                }
                57 -> {
                    appState = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask1 = mask1 and 0xfbffffff.toInt()
                }
                58 -> {
                    deviceType = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask1 = mask1 and 0xf7ffffff.toInt()
                }
                59 -> {
                    os = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask1 = mask1 and 0xefffffff.toInt()
                }
                60 -> {
                    bearer = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask1 = mask1 and 0xdfffffff.toInt()
                }
                61 -> {
                    deviceId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask1 = mask1 and 0xbfffffff.toInt()
                }
                62 -> {
                    // externalDeviceId is the only nullable property after event, so an explicit
                    // null is accepted here and still counts as provided.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    // Clears bit 31 of mask1, which is constructor position 63.
                    mask1 = mask1 and 0x7fffffff
                }
                63 -> {
                    deviceCreated = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    // mask2 starts at constructor position 64. deviceCreated, userCreated,
                    // clientVersion and platform use bits 0 to 3.
                    mask2 = mask2 and 0xfffffffe.toInt()
                }
                64 -> {
                    userCreated = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask2 = mask2 and 0xfffffffd.toInt()
                }
                65 -> {
                    clientVersion = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask2 = mask2 and 0xfffffffb.toInt()
                }
                66 -> {
                    platform = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("platform", "platform", reader)
                    // Bit 3 is the last bit used. Bits 4 to 31 of mask2 stay set for the whole
                    // read.
                    mask2 = mask2 and 0xfffffff7.toInt()
                }
            }
        }
        // Throws if the object has not ended. Any skipped or consumed values are already behind
        // the reader at this point.
        reader.endObject()
        // Worked numbers for this check. 0x013ffffc has only bits 2 to 21 and bit 24 set, which
        // are the positions with no default, so every defaulted mask0 parameter must have been
        // read. 0x400000 is bit 22 alone, the keyless slot. 0xfffffff0 means bits 0 to 3 were all
        // cleared. A JSON object missing only asset_uuid leaves mask0 at 0x013ffffe, and the code
        // takes the reflective branch.
        if (mask0 == 0x013ffffc && mask1 == 0x400000 && mask2 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return PlaySessionStatsEvent(
                    assetId,
                    assetUuid,
                    sessionId,
                    finalized,
                    start,
                    duration,
                    sessionDuration,
                    assetDuration,
                    percentWatched,
                    rebufScrubDuration,
                    rebufScrubCount,
                    rebufCount,
                    rebufDuration,
                    stalledCount,
                    stalledDuration,
                    stalledTimes,
                    finishedBufferingDuration,
                    finishedBufferingState,
                    timeToFirstFrame,
                    playerAvailableBitrates,
                    playerAvgBitrate,
                    playerAvgTransferRate,
                    manifestUrl,
                    manifestHash,
                    sessionType,
                    pamBitrate,
                    pamBitrateCodecs,
                    pamBitrateResolution,
                    pamBytes,
                    pamCacheBytesHitCount,
                    pamCacheBytesUnusedCount,
                    pamCacheSegmentHitCount,
                    pamCacheSegmentUnusedCount,
                    pamCacheAvgResumeDuration,
                    pamCacheAvgSuspendDuration,
                    pamDownloadBitrateCount,
                    pamDownloadBitrateIndividualLcl,
                    pamDownloadBitrateIndividualMean,
                    pamDownloadBitrateIndividualSigma,
                    pamDownloadBitrateIndividualUcl,
                    pamDownloadBitrateMRLcl,
                    pamDownloadBitrateMRMean,
                    pamDownloadBitrateMRSigma,
                    pamDownloadBitrateMRUcl,
                    pamDownloadBitrateMaximum,
                    pamDownloadBitrateMinimum,
                    pamDownloadBitrateOutOfControl,
                    pamDownloadComplete,
                    pamDownloadElapse,
                    pamCacheInstanceUuid,
                    pamProcessingMode,
                    pamSegmentCount,
                    pamSegmentRequestCount,
                    event,
                    uuid = uuid as String,
                    timestamp = timestamp,
                    userId = userId as String,
                    appState = appState,
                    deviceType = deviceType as String,
                    os = os as String,
                    bearer = bearer,
                    deviceId = deviceId as String,
                    externalDeviceId = externalDeviceId,
                    deviceCreated = deviceCreated,
                    userCreated = userCreated,
                    clientVersion = clientVersion as String,
                    platform = platform
            )
        } else {
            // This branch runs when at least one defaulted key was absent. It passes the masks so
            // that the constructor substitutes defaults for exactly the parameters whose bits are
            // still set.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<PlaySessionStatsEvent>? = this.constructorRef
            // The constructor is looked up only on the first call that reaches this branch. Later
            // calls reuse the cached reference.
            if (localConstructor == null) {
                // The type list must match the default-argument constructor exactly, or the lookup
                // throws NoSuchMethodException. It has 68 parameter types: boxed types for
                // nullable parameters, primitive types for non-null Int and Long, and a String
                // slot for position 54. After those come three Int masks and the
                // default-constructor marker class.
                localConstructor = PlaySessionStatsEvent::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Double::class.javaObjectType,
                        Int::class.javaObjectType,
                        Double::class.javaObjectType,
                        String::class.java,
                        Double::class.javaObjectType,
                        Int::class.javaObjectType,
                        Double::class.javaObjectType,
                        String::class.java,
                        Int::class.javaObjectType,
                        Double::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        Long::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Int::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        String::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.java,
                        String::class.java,
                        Int::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.java,
                        Long::class.java,
                        String::class.java,
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                // Cached only after a successful lookup. A failed lookup throws and leaves the
                // field null, so the next call tries again.
                this.constructorRef = localConstructor
            }
            // Arguments go in the same positional order as the type list. The null after event
            // fills keyless position 54, whose bit is always set. The three masks follow the last
            // parameter, and the final null fills the marker parameter. An exception thrown inside
            // the constructor reaches the caller wrapped in InvocationTargetException.
            return localConstructor.newInstance(
                    assetId,
                    assetUuid,
                    sessionId,
                    finalized,
                    start,
                    duration,
                    sessionDuration,
                    assetDuration,
                    percentWatched,
                    rebufScrubDuration,
                    rebufScrubCount,
                    rebufCount,
                    rebufDuration,
                    stalledCount,
                    stalledDuration,
                    stalledTimes,
                    finishedBufferingDuration,
                    finishedBufferingState,
                    timeToFirstFrame,
                    playerAvailableBitrates,
                    playerAvgBitrate,
                    playerAvgTransferRate,
                    manifestUrl,
                    manifestHash,
                    sessionType,
                    pamBitrate,
                    pamBitrateCodecs,
                    pamBitrateResolution,
                    pamBytes,
                    pamCacheBytesHitCount,
                    pamCacheBytesUnusedCount,
                    pamCacheSegmentHitCount,
                    pamCacheSegmentUnusedCount,
                    pamCacheAvgResumeDuration,
                    pamCacheAvgSuspendDuration,
                    pamDownloadBitrateCount,
                    pamDownloadBitrateIndividualLcl,
                    pamDownloadBitrateIndividualMean,
                    pamDownloadBitrateIndividualSigma,
                    pamDownloadBitrateIndividualUcl,
                    pamDownloadBitrateMRLcl,
                    pamDownloadBitrateMRMean,
                    pamDownloadBitrateMRSigma,
                    pamDownloadBitrateMRUcl,
                    pamDownloadBitrateMaximum,
                    pamDownloadBitrateMinimum,
                    pamDownloadBitrateOutOfControl,
                    pamDownloadComplete,
                    pamDownloadElapse,
                    pamCacheInstanceUuid,
                    pamProcessingMode,
                    pamSegmentCount,
                    pamSegmentRequestCount,
                    event,
                    null,
                    uuid,
                    timestamp,
                    userId,
                    appState,
                    deviceType,
                    os,
                    bearer,
                    deviceId,
                    externalDeviceId,
                    deviceCreated,
                    userCreated,
                    clientVersion,
                    platform,
                    mask0,
                    mask1,
                    mask2,
                    null
            )
        }
    }

    /**
     * Writes one event as a JSON object. A null value is rejected up front; callers that need to
     * write null must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: PlaySessionStatsEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, so a written object reads back with the
        // same indexes. Position 54 has no key and is not written.
        writer.beginObject()
        writer.name("asset_id")
        // A null property is passed on as a JSON null. Unless the writer is set to serialize
        // nulls, Moshi then drops both the name and the null, so the key is missing from the
        // output.
        nullableStringAdapter.toJson(writer, value_.assetId)

        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value_.assetUuid)

        writer.name("play_session_id")
        nullableStringAdapter.toJson(writer, value_.sessionId)

        writer.name("play_session_finalized")
        nullableIntAdapter.toJson(writer, value_.finalized)

        writer.name("play_start")
        nullableIntAdapter.toJson(writer, value_.start)

        writer.name("play_duration")
        nullableIntAdapter.toJson(writer, value_.duration)

        writer.name("play_session_duration")
        nullableIntAdapter.toJson(writer, value_.sessionDuration)

        writer.name("play_asset_duration")
        nullableIntAdapter.toJson(writer, value_.assetDuration)

        writer.name("play_perc_watched")
        nullableDoubleAdapter.toJson(writer, value_.percentWatched)

        writer.name("play_rebuf_scrub_duration")
        nullableDoubleAdapter.toJson(writer, value_.rebufScrubDuration)

        writer.name("play_rebuf_scrub_count")
        nullableIntAdapter.toJson(writer, value_.rebufScrubCount)

        writer.name("play_rebuf_count")
        nullableIntAdapter.toJson(writer, value_.rebufCount)

        writer.name("play_rebuf_duration")
        nullableDoubleAdapter.toJson(writer, value_.rebufDuration)

        writer.name("play_stalled_count")
        nullableIntAdapter.toJson(writer, value_.stalledCount)

        writer.name("play_stalled_duration")
        nullableDoubleAdapter.toJson(writer, value_.stalledDuration)

        writer.name("play_stalled_times")
        nullableStringAdapter.toJson(writer, value_.stalledTimes)

        writer.name("play_finished_buffering_duration")
        nullableDoubleAdapter.toJson(writer, value_.finishedBufferingDuration)

        writer.name("play_finished_buffering_state")
        nullableIntAdapter.toJson(writer, value_.finishedBufferingState)

        writer.name("play_ttff")
        nullableDoubleAdapter.toJson(writer, value_.timeToFirstFrame)

        writer.name("play_player_available_bitrates")
        nullableStringAdapter.toJson(writer, value_.playerAvailableBitrates)

        writer.name("play_player_avg_bitrate")
        nullableIntAdapter.toJson(writer, value_.playerAvgBitrate)

        writer.name("play_player_avg_transfer_rate")
        nullableDoubleAdapter.toJson(writer, value_.playerAvgTransferRate)

        writer.name("play_manifest_url")
        nullableStringAdapter.toJson(writer, value_.manifestUrl)

        writer.name("play_manifest_hash")
        nullableStringAdapter.toJson(writer, value_.manifestHash)

        writer.name("play_session_type")
        nullableIntAdapter.toJson(writer, value_.sessionType)

        writer.name("play_pam_bitrate")
        nullableLongAdapter.toJson(writer, value_.pamBitrate)

        writer.name("play_pam_bitrate_codecs")
        nullableStringAdapter.toJson(writer, value_.pamBitrateCodecs)

        writer.name("play_pam_bitrate_resolution")
        nullableStringAdapter.toJson(writer, value_.pamBitrateResolution)

        writer.name("play_pam_bytes")
        nullableLongAdapter.toJson(writer, value_.pamBytes)

        writer.name("play_pam_cache_bytes_hit_count")
        nullableLongAdapter.toJson(writer, value_.pamCacheBytesHitCount)

        writer.name("play_pam_cache_bytes_unused_count")
        nullableLongAdapter.toJson(writer, value_.pamCacheBytesUnusedCount)

        writer.name("play_pam_cache_segment_hit_count")
        nullableIntAdapter.toJson(writer, value_.pamCacheSegmentHitCount)

        writer.name("play_pam_cache_segment_unused_count")
        nullableIntAdapter.toJson(writer, value_.pamCacheSegmentUnusedCount)

        writer.name("play_pam_cache_avg_resumption_duration")
        nullableDoubleAdapter.toJson(writer, value_.pamCacheAvgResumeDuration)

        writer.name("play_pam_cache_avg_suspension_duration")
        nullableDoubleAdapter.toJson(writer, value_.pamCacheAvgSuspendDuration)

        writer.name("play_pam_download_bitrate_count")
        nullableIntAdapter.toJson(writer, value_.pamDownloadBitrateCount)

        writer.name("play_pam_download_bitrate_individual_lcl")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateIndividualLcl)

        writer.name("play_pam_download_bitrate_individual_mean")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateIndividualMean)

        writer.name("play_pam_download_bitrate_individual_sigma")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateIndividualSigma)

        writer.name("play_pam_download_bitrate_individual_ucl")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateIndividualUcl)

        writer.name("play_pam_download_bitrate_mr_lcl")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMRLcl)

        writer.name("play_pam_download_bitrate_mr_mean")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMRMean)

        writer.name("play_pam_download_bitrate_mr_sigma")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMRSigma)

        writer.name("play_pam_download_bitrate_mr_ucl")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMRUcl)

        writer.name("play_pam_download_bitrate_maximum")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMaximum)

        writer.name("play_pam_download_bitrate_minimum")
        nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMinimum)

        writer.name("play_pam_download_bitrate_out_of_control")
        nullableIntAdapter.toJson(writer, value_.pamDownloadBitrateOutOfControl)

        writer.name("play_pam_download_complete")
        nullableIntAdapter.toJson(writer, value_.pamDownloadComplete)

        writer.name("play_pam_download_elapse")
        nullableIntAdapter.toJson(writer, value_.pamDownloadElapse)

        writer.name("play_pam_cache_instance_uuid")
        nullableStringAdapter.toJson(writer, value_.pamCacheInstanceUuid)

        writer.name("play_pam_processing_mode")
        nullableIntAdapter.toJson(writer, value_.pamProcessingMode)

        writer.name("play_pam_segment_count")
        nullableIntAdapter.toJson(writer, value_.pamSegmentCount)

        writer.name("play_pam_segment_request_count")
        nullableIntAdapter.toJson(writer, value_.pamSegmentRequestCount)

        writer.name("event")
        // From here on, the non-null properties always produce a value. They are interleaved with
        // externalDeviceId, the one remaining nullable property.
        intAdapter.toJson(writer, value_.event)

        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)

        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)

        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)

        writer.name("application_state")
        intAdapter.toJson(writer, value_.appState)

        writer.name("device_type")
        stringAdapter.toJson(writer, value_.deviceType)

        writer.name("operating_system")
        stringAdapter.toJson(writer, value_.os)

        writer.name("bearer")
        intAdapter.toJson(writer, value_.bearer)

        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)

        writer.name("external_device_id")
        // Can be null, unlike deviceId above, so it uses the nullable adapter and may be dropped
        // from the output as described for asset_id.
        nullableStringAdapter.toJson(writer, value_.externalDeviceId)

        writer.name("device_created")
        longAdapter.toJson(writer, value_.deviceCreated)

        writer.name("user_created")
        longAdapter.toJson(writer, value_.userCreated)

        writer.name("client_version")
        stringAdapter.toJson(writer, value_.clientVersion)

        writer.name("platform")
        intAdapter.toJson(writer, value_.platform)

        // Closes the object opened at the start of toJson. Each name written since then has been
        // followed by exactly one value.
        writer.endObject()
    }
}
