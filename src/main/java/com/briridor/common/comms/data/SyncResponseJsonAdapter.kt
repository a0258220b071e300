/*
 * Converts between JSON objects and SyncResponse in both directions, using Moshi. fromJson walks
 * the object's keys once, matching each key by its position in the options list and storing its
 * value in a local. It then builds SyncResponse through the primary constructor when both
 * event_max_defer and event_max_buffer were present, or otherwise through a reflective constructor
 * that takes a bit mask and fills in defaults for whichever of the two was absent. toJson writes
 * every property back under the same keys, so its output takes the primary-constructor path when
 * read again. The child adapters are resolved once per instance and reused on every call, and the
 * cached constructor is the only mutable state.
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
import java.lang.reflect.Constructor

/**
 * Moshi is used only to resolve the child adapters in the field initializers below; the instance
 * itself is not kept.
 */
class SyncResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SyncResponse>() {
    /**
     * selectName returns the matched key's position in this list, so entry N must be handled by
     * case N in fromJson's when, and inserting or reordering a key shifts every later case. The
     * positions also equal SyncResponse's constructor parameter positions, from response_header at
     * 0 to event_max_buffer at 25, and the mask bits in fromJson rely on that.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "response_header",
            "device_information",
            "delete_asset",
            "usedMddQuota",
            "mca",
            "mdd",
            "mpd",
            "mda",
            "mad",
            "moff",
            "ead",
            "eap",
            "rpq",
            "app_launch_frequency",
            "license_key",
            "license_signature",
            "playback_metrics_collection_opt_out",
            "play_assure_ab_playback_percentage",
            "play_assure_processing_mode",
            "play_assure_lookahead_maximum_segment_download_count",
            "play_assure_lookahead_backup_level",
            "play_assure_player_backup_level",
            "cached",
            "remote_wipe",
            "event_max_defer",
            "event_max_buffer",
        )

    /**
     * The third argument only labels this lookup in Moshi's error messages and has no effect on
     * reading or writing.
     */
    private val responseHeaderAdapter: JsonAdapter<ResponseHeader> =
        moshi.adapter(
            ResponseHeader::class.java,
            emptySet(),
            "header",
        )

    /**
     * The nested device_information object is read and written entirely by this adapter, which
     * consumes exactly one JSON value per call.
     */
    private val responseDeviceInfoAdapter: JsonAdapter<ResponseDeviceInfo> =
        moshi.adapter(
            ResponseDeviceInfo::class.java,
            emptySet(),
            "deviceInfo",
        )

    /**
     * Reads delete_asset as a List of String; fromJson rejects a JSON null for the whole list.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "deletedAssetUuids",
        )

    /**
     * Shared by all nine Long properties, from usedMddQuota through eap; the label names only the
     * first of them.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java,
            emptySet(),
            "usedMddQuota",
        )

    /**
     * Serves rpq, playback_metrics_collection_opt_out and cached; remote_wipe uses
     * nullableBooleanAdapter instead, because it may be null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.java,
            emptySet(),
            "requestPermissionOnQueue",
        )

    /**
     * Shared by app_launch_frequency, the four play_assure Int properties and both event_max keys.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "appLaunchFrequency",
        )

    /**
     * Used for license_key and license_signature, both of which must arrive as non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "licenseKey",
        )

    /**
     * Only play_assure_ab_playback_percentage is read as a Double.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(
            Double::class.java,
            emptySet(),
            "playAssureABPlaybackPct",
        )

    /**
     * Built for the boxed Boolean type, so a JSON null becomes Kotlin null instead of an error;
     * remote_wipe is the only key read with a null-tolerant adapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "remoteWipe",
        )

    /**
     * Looked up on the first fromJson call that needs defaults and reused afterwards. Volatile
     * makes the stored value visible to other threads; if two threads race here, each at worst
     * performs the same lookup and stores an equal constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SyncResponse>? = null

    /**
     * The capacity 34 is the exact length of the three appended pieces (21 plus 12 plus 1), so the
     * builder never has to grow.
     */
    override fun toString(): String =
        buildString(34) {
            append("GeneratedJsonAdapter(").append("SyncResponse").append(')')
        }

    /**
     * Reads one JSON object. Unknown keys are skipped, and a repeated key keeps its last value. A
     * JSON null for any property except remote_wipe throws through Util.unexpectedNull at the
     * moment it is read. After the object closes, any required property that is still unset throws
     * through Util.missingProperty. The two event_max values may be absent, and then receive their
     * constructor defaults.
     */
    override fun fromJson(reader: JsonReader): SyncResponse {
        // Each local stays null until its key is seen, which is how absence is told apart from a
        // value once the loop ends.
        var header: ResponseHeader? = null
        var deviceInfo: ResponseDeviceInfo? = null
        var deletedAssetUuids: List<String>? = null
        var usedMddQuota: Long? = null
        var maxCopiesAsset: Long? = null
        var maxDownloadDevices: Long? = null
        var maxDownloads: Long? = null
        var maxDownloadsAccount: Long? = null
        var maxAssetDownload: Long? = null
        var maxOfflineTime: Long? = null
        var expireAferDownload: Long? = null
        var expireAfterPlay: Long? = null
        var requestPermissionOnQueue: Boolean? = null
        var appLaunchFrequency: Int? = null
        var licenseKey: String? = null
        var licenseSignature: String? = null
        var playMetricsCollectOptOut: Boolean? = null
        var playAssureABPlaybackPct: Double? = null
        var playAssureProcessingMode: Int? = null
        var playAssureLookaheadMaxSegmentCount: Int? = null
        var playAssureLookaheadBackupLevel: Int? = null
        var playAssurePlayerBackupLevel: Int? = null
        var cached: Boolean? = null
        var remoteWipe: Boolean? = null
        // These are plain Ints starting at 0 because their absence is tracked in mask0 rather than
        // by null; while a value's mask bit stays set, the defaulting constructor ignores the 0
        // passed for it.
        var eventMaxDefer = 0
        var eventMaxBuffer = 0
        // A set bit marks a parameter whose constructor default is used
        var mask0 = -1
        // Throws if the next token does not start an object, so a top-level array or null fails
        // here before any field is read.
        reader.beginObject()
        // The loop ends at the object's closing brace. An empty object {} falls straight through
        // and then fails on the first required argument, response_header.
        while (reader.hasNext()) {
            // Returns -1 when the current name is not one of the options entries.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its value must be consumed so that the reader sits at the
                    // next key; skipping only the name would leave the value to be read as if it
                    // were a name.
                    reader.skipName()
                    reader.skipValue()
                }
                // The child adapter consumes exactly one value. A null result means the JSON value
                // was null, and it is rejected with both the property name and the JSON key in the
                // message.
                0 ->
                    header =
                        responseHeaderAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "header_",
                                "response_header",
                                reader,
                            )
                // Errors raised inside the nested object come from the device-info adapter itself,
                // before this null check runs.
                1 ->
                    deviceInfo =
                        responseDeviceInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "deviceInfo",
                                "device_information",
                                reader,
                            )
                2 ->
                    deletedAssetUuids =
                        listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "deletedAssetUuids",
                                "delete_asset",
                                reader,
                            )
                // This JSON key is camelCase usedMddQuota, unlike the snake_case and short keys
                // around it, and the options entry must match it exactly.
                3 ->
                    usedMddQuota =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "usedMddQuota",
                                "usedMddQuota",
                                reader,
                            )
                4 ->
                    maxCopiesAsset =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "maxCopiesAsset",
                                "mca",
                                reader,
                            )
                5 ->
                    maxDownloadDevices =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "maxDownloadDevices",
                                "mdd",
                                reader,
                            )
                6 ->
                    maxDownloads =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "maxDownloads",
                                "mpd",
                                reader,
                            )
                7 ->
                    maxDownloadsAccount =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "maxDownloadsAccount",
                                "mda",
                                reader,
                            )
                8 ->
                    maxAssetDownload =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "maxAssetDownload",
                                "mad",
                                reader,
                            )
                9 ->
                    maxOfflineTime =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "maxOfflineTime",
                                "moff",
                                reader,
                            )
                10 ->
                    expireAferDownload =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "expireAferDownload",
                                "ead",
                                reader,
                            )
                11 ->
                    expireAfterPlay =
                        longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "expireAfterPlay",
                                "eap",
                                reader,
                            )
                // rpq is read as a boolean; the Boolean adapter rejects a value of the wrong type
                // before this null check is reached.
                12 ->
                    requestPermissionOnQueue =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "requestPermissionOnQueue",
                                "rpq",
                                reader,
                            )
                13 ->
                    appLaunchFrequency =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "appLaunchFrequency",
                                "app_launch_frequency",
                                reader,
                            )
                14 ->
                    licenseKey =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "licenseKey",
                                "license_key",
                                reader,
                            )
                15 ->
                    licenseSignature =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "licenseSignature",
                                "license_signature",
                                reader,
                            )
                16 ->
                    playMetricsCollectOptOut =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "playMetricsCollectOptOut",
                                "playback_metrics_collection_opt_out",
                                reader,
                            )
                // Read as a Double, so an integer such as 50 in the JSON is accepted and becomes
                // 50.0.
                17 ->
                    playAssureABPlaybackPct =
                        doubleAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "playAssureABPlaybackPct",
                                "play_assure_ab_playback_percentage",
                                reader,
                            )
                18 ->
                    playAssureProcessingMode =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "playAssureProcessingMode",
                                "play_assure_processing_mode",
                                reader,
                            )
                19 ->
                    playAssureLookaheadMaxSegmentCount =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "playAssureLookaheadMaxSegmentCount",
                                "play_assure_lookahead_maximum_segment_download_count",
                                reader,
                            )
                20 ->
                    playAssureLookaheadBackupLevel =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "playAssureLookaheadBackupLevel",
                                "play_assure_lookahead_backup_level",
                                reader,
                            )
                21 ->
                    playAssurePlayerBackupLevel =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "playAssurePlayerBackupLevel",
                                "play_assure_player_backup_level",
                                reader,
                            )
                // This is the last non-null key in options order; every key after it is either
                // nullable or defaulted.
                22 ->
                    cached =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "cached",
                                "cached",
                                reader,
                            )
                // There is no null check here: a JSON null leaves remoteWipe null, exactly as an
                // absent key does, so the two cases cannot be told apart after parsing.
                23 -> remoteWipe = nullableBooleanAdapter.fromJson(reader)
                // Besides storing the value, each event_max case clears its own bit in mask0 to
                // record that the constructor default is not needed.
                24 -> {
                    eventMaxDefer =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "eventMaxDefer",
                                "event_max_defer",
                                reader,
                            )
                    // 0xfeffffff has only bit 24 clear, and 24 is eventMaxDefer's constructor
                    // parameter position. The first time this key is seen, mask0 goes from -1 (all
                    // bits set) to 0xfeffffff; a repeated key clears the same bit again and
                    // changes nothing.
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    eventMaxBuffer =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "eventMaxBuffer",
                                "event_max_buffer",
                                reader,
                            )
                    // 0xfdffffff clears bit 25, eventMaxBuffer's position. With both keys seen,
                    // mask0 is -1 and 0xfeffffff and 0xfdffffff, which equals the 0xfcffffff
                    // tested below.
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                else -> {}
            }
        }
        // Consumes the closing brace. All required-property checks happen after this point, so a
        // missing key is reported only once the whole object has been read.
        reader.endObject()
        // Both defaulted properties were read, so the primary constructor can be used
        if (mask0 == 0xfcffffff.toInt()) {
            // Each required value is checked in argument order and the first missing one throws,
            // so an object lacking both mca and mdd reports only mca. remoteWipe is passed through
            // as it is, null included.
            return SyncResponse(
                header =
                    header ?: throw Util.missingProperty(
                        "header_",
                        "response_header",
                        reader,
                    ),
                deviceInfo =
                    deviceInfo ?: throw Util.missingProperty(
                        "deviceInfo",
                        "device_information",
                        reader,
                    ),
                deletedAssetUuids =
                    deletedAssetUuids ?: throw Util.missingProperty(
                        "deletedAssetUuids",
                        "delete_asset",
                        reader,
                    ),
                usedMddQuota =
                    usedMddQuota ?: throw Util.missingProperty(
                        "usedMddQuota",
                        "usedMddQuota",
                        reader,
                    ),
                maxCopiesAsset =
                    maxCopiesAsset ?: throw Util.missingProperty(
                        "maxCopiesAsset",
                        "mca",
                        reader,
                    ),
                maxDownloadDevices =
                    maxDownloadDevices ?: throw Util.missingProperty(
                        "maxDownloadDevices",
                        "mdd",
                        reader,
                    ),
                maxDownloads =
                    maxDownloads ?: throw Util.missingProperty(
                        "maxDownloads",
                        "mpd",
                        reader,
                    ),
                maxDownloadsAccount =
                    maxDownloadsAccount ?: throw Util.missingProperty(
                        "maxDownloadsAccount",
                        "mda",
                        reader,
                    ),
                maxAssetDownload =
                    maxAssetDownload ?: throw Util.missingProperty(
                        "maxAssetDownload",
                        "mad",
                        reader,
                    ),
                maxOfflineTime =
                    maxOfflineTime ?: throw Util.missingProperty(
                        "maxOfflineTime",
                        "moff",
                        reader,
                    ),
                expireAferDownload =
                    expireAferDownload ?: throw Util.missingProperty(
                        "expireAferDownload",
                        "ead",
                        reader,
                    ),
                expireAfterPlay =
                    expireAfterPlay ?: throw Util.missingProperty(
                        "expireAfterPlay",
                        "eap",
                        reader,
                    ),
                requestPermissionOnQueue =
                    requestPermissionOnQueue ?: throw Util.missingProperty(
                        "requestPermissionOnQueue",
                        "rpq",
                        reader,
                    ),
                appLaunchFrequency =
                    appLaunchFrequency ?: throw Util.missingProperty(
                        "appLaunchFrequency",
                        "app_launch_frequency",
                        reader,
                    ),
                licenseKey =
                    licenseKey ?: throw Util.missingProperty(
                        "licenseKey",
                        "license_key",
                        reader,
                    ),
                licenseSignature =
                    licenseSignature ?: throw Util.missingProperty(
                        "licenseSignature",
                        "license_signature",
                        reader,
                    ),
                playMetricsCollectOptOut =
                    playMetricsCollectOptOut ?: throw Util.missingProperty(
                        "playMetricsCollectOptOut",
                        "playback_metrics_collection_opt_out",
                        reader,
                    ),
                playAssureABPlaybackPct =
                    playAssureABPlaybackPct ?: throw Util.missingProperty(
                        "playAssureABPlaybackPct",
                        "play_assure_ab_playback_percentage",
                        reader,
                    ),
                playAssureProcessingMode =
                    playAssureProcessingMode ?: throw Util.missingProperty(
                        "playAssureProcessingMode",
                        "play_assure_processing_mode",
                        reader,
                    ),
                playAssureLookaheadMaxSegmentCount =
                    playAssureLookaheadMaxSegmentCount ?: throw Util.missingProperty(
                        "playAssureLookaheadMaxSegmentCount",
                        "play_assure_lookahead_maximum_segment_download_count",
                        reader,
                    ),
                playAssureLookaheadBackupLevel =
                    playAssureLookaheadBackupLevel ?: throw Util.missingProperty(
                        "playAssureLookaheadBackupLevel",
                        "play_assure_lookahead_backup_level",
                        reader,
                    ),
                playAssurePlayerBackupLevel =
                    playAssurePlayerBackupLevel ?: throw Util.missingProperty(
                        "playAssurePlayerBackupLevel",
                        "play_assure_player_backup_level",
                        reader,
                    ),
                cached =
                    cached ?: throw Util.missingProperty(
                        "cached",
                        "cached",
                        reader,
                    ),
                remoteWipe = remoteWipe,
                eventMaxDefer = eventMaxDefer,
                eventMaxBuffer = eventMaxBuffer,
            )
        }
        // Missing properties get their defaults through the synthetic constructor
        val localConstructor: Constructor<SyncResponse> =
            this.constructorRef ?: SyncResponse::class.java
                .getDeclaredConstructor(
                    ResponseHeader::class.java,
                    ResponseDeviceInfo::class.java,
                    List::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
        // Arguments must follow the getDeclaredConstructor signature above: the 26 properties,
        // then mask0, then null for the marker parameter. For example, if only event_max_defer was
        // read, mask0 is 0xfeffffff; bit 24 is clear, so the read eventMaxDefer is kept, while bit
        // 25 is still set, so eventMaxBuffer takes its default instead of the 0 passed here. The
        // required-property checks are repeated because this path must also reject any missing
        // required key.
        return localConstructor.newInstance(
            header ?: throw Util.missingProperty(
                "header_",
                "response_header",
                reader,
            ),
            deviceInfo ?: throw Util.missingProperty(
                "deviceInfo",
                "device_information",
                reader,
            ),
            deletedAssetUuids ?: throw Util.missingProperty(
                "deletedAssetUuids",
                "delete_asset",
                reader,
            ),
            usedMddQuota ?: throw Util.missingProperty(
                "usedMddQuota",
                "usedMddQuota",
                reader,
            ),
            maxCopiesAsset ?: throw Util.missingProperty(
                "maxCopiesAsset",
                "mca",
                reader,
            ),
            maxDownloadDevices ?: throw Util.missingProperty(
                "maxDownloadDevices",
                "mdd",
                reader,
            ),
            maxDownloads ?: throw Util.missingProperty(
                "maxDownloads",
                "mpd",
                reader,
            ),
            maxDownloadsAccount ?: throw Util.missingProperty(
                "maxDownloadsAccount",
                "mda",
                reader,
            ),
            maxAssetDownload ?: throw Util.missingProperty(
                "maxAssetDownload",
                "mad",
                reader,
            ),
            maxOfflineTime ?: throw Util.missingProperty(
                "maxOfflineTime",
                "moff",
                reader,
            ),
            expireAferDownload ?: throw Util.missingProperty(
                "expireAferDownload",
                "ead",
                reader,
            ),
            expireAfterPlay ?: throw Util.missingProperty(
                "expireAfterPlay",
                "eap",
                reader,
            ),
            requestPermissionOnQueue ?: throw Util.missingProperty(
                "requestPermissionOnQueue",
                "rpq",
                reader,
            ),
            appLaunchFrequency ?: throw Util.missingProperty(
                "appLaunchFrequency",
                "app_launch_frequency",
                reader,
            ),
            licenseKey ?: throw Util.missingProperty(
                "licenseKey",
                "license_key",
                reader,
            ),
            licenseSignature ?: throw Util.missingProperty(
                "licenseSignature",
                "license_signature",
                reader,
            ),
            playMetricsCollectOptOut ?: throw Util.missingProperty(
                "playMetricsCollectOptOut",
                "playback_metrics_collection_opt_out",
                reader,
            ),
            playAssureABPlaybackPct ?: throw Util.missingProperty(
                "playAssureABPlaybackPct",
                "play_assure_ab_playback_percentage",
                reader,
            ),
            playAssureProcessingMode ?: throw Util.missingProperty(
                "playAssureProcessingMode",
                "play_assure_processing_mode",
                reader,
            ),
            playAssureLookaheadMaxSegmentCount ?: throw Util.missingProperty(
                "playAssureLookaheadMaxSegmentCount",
                "play_assure_lookahead_maximum_segment_download_count",
                reader,
            ),
            playAssureLookaheadBackupLevel ?: throw Util.missingProperty(
                "playAssureLookaheadBackupLevel",
                "play_assure_lookahead_backup_level",
                reader,
            ),
            playAssurePlayerBackupLevel ?: throw Util.missingProperty(
                "playAssurePlayerBackupLevel",
                "play_assure_player_backup_level",
                reader,
            ),
            cached ?: throw Util.missingProperty(
                "cached",
                "cached",
                reader,
            ),
            remoteWipe,
            eventMaxDefer,
            eventMaxBuffer,
            mask0,
            null,
        )
    }

    /**
     * Writes all 26 properties in options order, including both event_max values, whether they
     * were read or came from defaults.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: SyncResponse?,
    ) {
        // The parameter is nullable to match the JsonAdapter signature, but a null SyncResponse is
        // refused; the message points to nullSafe(), whose wrapper writes JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each name is written immediately before its value. Keeping the same order as options
        // means the output lists keys in the order fromJson expects, though fromJson accepts any
        // order.
        writer.name("response_header")
        responseHeaderAdapter.toJson(writer, value_.header)
        writer.name("device_information")
        responseDeviceInfoAdapter.toJson(writer, value_.deviceInfo)
        writer.name("delete_asset")
        listOfStringAdapter.toJson(writer, value_.deletedAssetUuids)
        writer.name("usedMddQuota")
        longAdapter.toJson(writer, value_.usedMddQuota)
        writer.name("mca")
        longAdapter.toJson(writer, value_.maxCopiesAsset)
        writer.name("mdd")
        longAdapter.toJson(writer, value_.maxDownloadDevices)
        writer.name("mpd")
        longAdapter.toJson(writer, value_.maxDownloads)
        writer.name("mda")
        longAdapter.toJson(writer, value_.maxDownloadsAccount)
        writer.name("mad")
        longAdapter.toJson(writer, value_.maxAssetDownload)
        writer.name("moff")
        longAdapter.toJson(writer, value_.maxOfflineTime)
        writer.name("ead")
        longAdapter.toJson(writer, value_.expireAferDownload)
        writer.name("eap")
        longAdapter.toJson(writer, value_.expireAfterPlay)
        writer.name("rpq")
        booleanAdapter.toJson(writer, value_.requestPermissionOnQueue)
        writer.name("app_launch_frequency")
        intAdapter.toJson(writer, value_.appLaunchFrequency)
        writer.name("license_key")
        stringAdapter.toJson(writer, value_.licenseKey)
        writer.name("license_signature")
        stringAdapter.toJson(writer, value_.licenseSignature)
        writer.name("playback_metrics_collection_opt_out")
        booleanAdapter.toJson(writer, value_.playMetricsCollectOptOut)
        writer.name("play_assure_ab_playback_percentage")
        doubleAdapter.toJson(writer, value_.playAssureABPlaybackPct)
        writer.name("play_assure_processing_mode")
        intAdapter.toJson(writer, value_.playAssureProcessingMode)
        writer.name("play_assure_lookahead_maximum_segment_download_count")
        intAdapter.toJson(writer, value_.playAssureLookaheadMaxSegmentCount)
        writer.name("play_assure_lookahead_backup_level")
        intAdapter.toJson(writer, value_.playAssureLookaheadBackupLevel)
        writer.name("play_assure_player_backup_level")
        intAdapter.toJson(writer, value_.playAssurePlayerBackupLevel)
        writer.name("cached")
        booleanAdapter.toJson(writer, value_.cached)
        writer.name("remote_wipe")
        // A null remoteWipe is written as a JSON null; whether the remote_wipe name then appears
        // depends on the writer's serializeNulls setting.
        nullableBooleanAdapter.toJson(writer, value_.remoteWipe)
        writer.name("event_max_defer")
        // The event_max values are always written, so reading this output back clears both mask
        // bits and takes the primary-constructor path.
        intAdapter.toJson(writer, value_.eventMaxDefer)
        writer.name("event_max_buffer")
        intAdapter.toJson(writer, value_.eventMaxBuffer)
        // Closes the object only; flushing or closing the writer is left to the caller.
        writer.endObject()
    }
}
