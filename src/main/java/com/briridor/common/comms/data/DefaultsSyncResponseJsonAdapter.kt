/*
 * Converts a DefaultsSyncResponse to and from a JSON object with Moshi. The constructor builds a
 * table of the 26 JSON key names and gets one delegate adapter per value type from the given Moshi
 * instance. fromJson walks the object once, maps each key to its table index and stores the
 * decoded value in a local variable, then builds the response from those variables. toJson writes
 * the same keys back in table order. Four fields are required: response_header,
 * device_information, license_key and license_signature; all the others may be absent or null.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Class that converts a [DefaultsSyncResponse] from JSON to Kotlin and from Kotlin into JSON.
 */
class DefaultsSyncResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DefaultsSyncResponse>() {
    /**
     * The position of each name in this table is the index that selectName returns, and fromJson's
     * when branches 0 to 25 depend on it, so adding, removing or reordering a name means
     * renumbering those branches to match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("response_header", "device_information", "delete_asset", "usedMddQuota", "mca", "mdd", "mpd", "mda",
            "mad", "moff", "ead", "eap", "rpq", "app_launch_frequency", "license_key", "license_signature",
            "playback_metrics_collection_opt_out", "play_assure_ab_playback_percentage",
            "play_assure_processing_mode", "play_assure_lookahead_maximum_segment_download_count",
            "play_assure_lookahead_backup_level", "play_assure_player_backup_level", "cached", "remote_wipe",
            "event_max_defer", "event_max_buffer")
    /**
     * Each delegate adapter is looked up once when the adapter is built and then reused for every
     * call, and one adapter serves all fields of the same value type.
     */
    private val responseHeaderAdapter: JsonAdapter<ResponseHeader> = moshi.adapter(ResponseHeader::class.java, emptySet(), "header")
    private val responseDeviceInfoAdapter: JsonAdapter<ResponseDeviceInfo> = moshi.adapter(ResponseDeviceInfo::class.java, emptySet(), "deviceInfo")
    /**
     * Decodes the delete_asset array; a JSON null or an absent key both leave the list null.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "deletedAssetUuids")
    /**
     * javaObjectType requests the boxed type, so this adapter and the Boolean, Int and Double ones
     * below can return null for a JSON null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "usedMddQuota")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "requestPermissionOnQueue")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "appLaunchFrequency")
    /**
     * Shared by license_key and license_signature; its type is non-null, so fromJson turns a null
     * result into an error itself.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "licenseKey")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "playAssureABPlaybackPct")

    /**
     * Every local starts as null, meaning the key has not been seen yet. If a key appears twice,
     * the later value overwrites the earlier one. Keys may arrive in any order.
     */
    override fun fromJson(reader: JsonReader): DefaultsSyncResponse {
        var header_: ResponseHeader? =
            null
        var deviceInfo: ResponseDeviceInfo? =
            null
        var deletedAssetUuids: List<String>? =
            null
        var usedMddQuota: Long? =
            null
        var maxCopiesAsset: Long? =
            null
        var maxDownloadDevices: Long? =
            null
        var maxDownloads: Long? =
            null
        var maxDownloadsAccount: Long? =
            null
        var maxAssetDownload: Long? =
            null
        var maxOfflineTime: Long? =
            null
        var expireAferDownload: Long? =
            null
        var expireAfterPlay: Long? =
            null
        var requestPermissionOnQueue: Boolean? =
            null
        var appLaunchFrequency: Int? =
            null
        var licenseKey: String? =
            null
        var licenseSignature: String? =
            null
        var playMetricsCollectOptOut: Boolean? =
            null
        var playAssureABPlaybackPct: Double? =
            null
        var playAssureProcessingMode: Int? =
            null
        var playAssureLookaheadMaxSegmentCount: Int? =
            null
        var playAssureLookaheadBackupLevel: Int? =
            null
        var playAssurePlayerBackupLevel: Int? =
            null
        var cached: Boolean? =
            null
        var remoteWipe: Boolean? =
            null
        var eventMaxDefer: Int? =
            null
        var eventMaxBuffer: Int? =
            null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against the options table and returns its index, or
            // -1 when the key is not in the table.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails at once with unexpectedNull. A
                // key that is absent is only caught after the loop, by missingProperty.
                0 -> header_ = responseHeaderAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("header_", "response_header", reader)
                1 -> deviceInfo = responseDeviceInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceInfo", "device_information", reader)
                // For optional fields, an explicit null and an absent key give the same result, so
                // the response cannot tell the two apart.
                2 -> deletedAssetUuids = nullableListOfStringAdapter.fromJson(reader)
                3 -> usedMddQuota = nullableLongAdapter.fromJson(reader)
                4 -> maxCopiesAsset = nullableLongAdapter.fromJson(reader)
                5 -> maxDownloadDevices = nullableLongAdapter.fromJson(reader)
                6 -> maxDownloads = nullableLongAdapter.fromJson(reader)
                7 -> maxDownloadsAccount = nullableLongAdapter.fromJson(reader)
                8 -> maxAssetDownload = nullableLongAdapter.fromJson(reader)
                9 -> maxOfflineTime = nullableLongAdapter.fromJson(reader)
                10 -> expireAferDownload = nullableLongAdapter.fromJson(reader)
                11 -> expireAfterPlay = nullableLongAdapter.fromJson(reader)
                12 -> requestPermissionOnQueue =
                    nullableBooleanAdapter.fromJson(reader)
                13 -> appLaunchFrequency = nullableIntAdapter.fromJson(reader)
                // Same rule as the header: "license_key": null throws here, while an absent
                // license_key throws when the response is built.
                14 -> licenseKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("licenseKey", "license_key", reader)
                15 -> licenseSignature = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("licenseSignature", "license_signature", reader)
                16 -> playMetricsCollectOptOut = nullableBooleanAdapter.fromJson(reader)
                17 -> playAssureABPlaybackPct = nullableDoubleAdapter.fromJson(reader)
                18 -> playAssureProcessingMode = nullableIntAdapter.fromJson(reader)
                19 -> playAssureLookaheadMaxSegmentCount = nullableIntAdapter.fromJson(reader)
                20 -> playAssureLookaheadBackupLevel = nullableIntAdapter.fromJson(reader)
                21 -> playAssurePlayerBackupLevel = nullableIntAdapter.fromJson(reader)
                22 -> cached = nullableBooleanAdapter.fromJson(reader)
                23 -> remoteWipe =
                    nullableBooleanAdapter.fromJson(reader)
                24 -> eventMaxDefer = nullableIntAdapter.fromJson(reader)
                25 -> eventMaxBuffer = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // A -1 from selectName does not consume the name, so it must be skipped before
                    // its value. Without both skips, the reader would fall out of step with the
                    // object and the loop would misread the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Reading stops at the closing brace; trailing content after this object is left to the
        // caller's reader.
        reader.endObject()
        // Arguments are passed by position, so their order must match the DefaultsSyncResponse
        // constructor. For example,
        // {"license_key":"k","license_signature":"s","device_information":{}} throws
        // missingProperty for response_header before any other check, because the first argument
        // is evaluated first.
        return DefaultsSyncResponse(
            header_
                ?: throw Util.missingProperty("header_", "response_header", reader),
            deviceInfo
                ?: throw Util.missingProperty("deviceInfo", "device_information", reader),
            deletedAssetUuids,
            usedMddQuota,
            maxCopiesAsset,
            maxDownloadDevices,
            maxDownloads,
            maxDownloadsAccount,
            maxAssetDownload,
            maxOfflineTime,
            expireAferDownload,
            expireAfterPlay,
            requestPermissionOnQueue,
            appLaunchFrequency,
            licenseKey
                ?: throw Util.missingProperty("licenseKey", "license_key", reader),
            licenseSignature
                ?: throw Util.missingProperty("licenseSignature", "license_signature", reader),
            playMetricsCollectOptOut,
            playAssureABPlaybackPct,
            playAssureProcessingMode,
            playAssureLookaheadMaxSegmentCount,
            playAssureLookaheadBackupLevel,
            playAssurePlayerBackupLevel,
            cached,
            remoteWipe,
            eventMaxDefer,
            eventMaxBuffer
        )
    }

    /**
     * Writes all 26 keys in table order, whatever their values. For a null optional field the
     * delegate adapter writes a JSON null; whether that name and value appear in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: DefaultsSyncResponse?) {
        // The value being written cannot itself be null; callers that need to write null should
        // use the adapter from nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("response_header")
        // The header and device info properties are non-null on the response, so their adapters
        // always receive a value here.
        responseHeaderAdapter.toJson(writer, value_.header)
        writer.name("device_information")
        responseDeviceInfoAdapter.toJson(writer, value_.deviceInfo)
        writer.name("delete_asset")
        nullableListOfStringAdapter.toJson(writer, value_.deletedAssetUuids)
        writer.name("usedMddQuota")
        nullableLongAdapter.toJson(writer, value_.usedMddQuota)
        writer.name("mca")
        nullableLongAdapter.toJson(writer, value_.maxCopiesAsset)
        writer.name("mdd")
        nullableLongAdapter.toJson(writer, value_.maxDownloadDevices)
        writer.name("mpd")
        nullableLongAdapter.toJson(writer, value_.maxDownloads)
        writer.name("mda")
        nullableLongAdapter.toJson(writer, value_.maxDownloadsAccount)
        writer.name("mad")
        nullableLongAdapter.toJson(writer, value_.maxAssetDownload)
        writer.name("moff")
        nullableLongAdapter.toJson(writer, value_.maxOfflineTime)
        writer.name("ead")
        nullableLongAdapter.toJson(writer, value_.expireAferDownload)
        writer.name("eap")
        nullableLongAdapter.toJson(writer, value_.expireAfterPlay)
        writer.name("rpq")
        nullableBooleanAdapter.toJson(writer, value_.requestPermissionOnQueue)
        writer.name("app_launch_frequency")
        nullableIntAdapter.toJson(writer, value_.appLaunchFrequency)
        writer.name("license_key")
        // Both license strings are non-null properties, so they are always written as strings,
        // which keeps toJson output readable by fromJson's required checks.
        stringAdapter.toJson(writer, value_.licenseKey)
        writer.name("license_signature")
        stringAdapter.toJson(writer, value_.licenseSignature)
        writer.name("playback_metrics_collection_opt_out")
        nullableBooleanAdapter.toJson(writer, value_.playMetricsCollectOptOut)
        writer.name("play_assure_ab_playback_percentage")
        nullableDoubleAdapter.toJson(writer, value_.playAssureABPlaybackPct)
        writer.name("play_assure_processing_mode")
        nullableIntAdapter.toJson(writer, value_.playAssureProcessingMode)
        writer.name("play_assure_lookahead_maximum_segment_download_count")
        nullableIntAdapter.toJson(writer, value_.playAssureLookaheadMaxSegmentCount)
        writer.name("play_assure_lookahead_backup_level")
        nullableIntAdapter.toJson(writer, value_.playAssureLookaheadBackupLevel)
        writer.name("play_assure_player_backup_level")
        nullableIntAdapter.toJson(writer, value_.playAssurePlayerBackupLevel)
        writer.name("cached")
        nullableBooleanAdapter.toJson(writer, value_.cached)
        writer.name("remote_wipe")
        nullableBooleanAdapter.toJson(writer, value_.remoteWipe)
        writer.name("event_max_defer")
        nullableIntAdapter.toJson(writer, value_.eventMaxDefer)
        writer.name("event_max_buffer")
        nullableIntAdapter.toJson(writer, value_.eventMaxBuffer)
        // Closes the object opened above. An exception from any delegate partway through leaves
        // the writer with an open object.
        writer.endObject()
    }

    /**
     * Gives a readable name for this adapter in logs and debugging; the 42 passed to buildString
     * is only the starting capacity of the buffer.
     */
    override fun toString(): String {
        return buildString(42) {
            append("GeneratedJsonAdapter(")
            append("DefaultsSyncResponse")
            append(')')
        }
    }
}
