/*
 * Converts DownloadRequestedEventData to and from a JSON object through Moshi. fromJson reads the
 * object once, matching each key against the options table into a local variable. It then insists
 * on every non-null property and builds the result with the ordinary constructor, or, when any of
 * the four nullable properties was absent, with the defaults constructor looked up by reflection
 * and cached in constructorRef. toJson writes all twenty-one keys in options order. The per-type
 * adapters come from the supplied Moshi once, at construction, and both directions share them.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each instance holds its own adapters and constructor cache, so it is normally obtained from
 * Moshi rather than created per call.
 */
@Suppress("DEPRECATION")
class DownloadRequestedEventDataJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadRequestedEventData>() {

    /**
     * The position of each key here is the index that selectName returns in fromJson. That index
     * is also the property's bit in mask0 and its parameter position in the defaults constructor,
     * so inserting or reordering a key means updating all three together. Keys are matched
     * exactly, including the two that carry camel-case segments such as asset_expiryAfterDownload.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "ads_required",
            "ads_provider",
            "asset_audio_codecs",
            "asset_audio_languages",
            "asset_cc_languages",
            "asset_creation_reason",
            "asset_subscription_id",
            "asset_expiryAfterDownload",
            "asset_expiryAfterPlay",
            "asset_expiry_date",
            "asset_manifest_file_url",
            "asset_protection_type",
            "asset_request_audio_bitrate",
            "asset_request_video_bitrate",
            "asset_resolutions",
            "asset_selected_audio_bitrate",
            "asset_selected_video_bitrate",
            "asset_selected_video_bitrate_selection_type",
            "asset_type",
            "asset_selected_resolution",
            "asset_fastplay"
        )

    /**
     * Used for every required string property. The field name passed here only labels errors from
     * Moshi's adapter lookup. A JSON null is rejected by the explicit unexpectedNull checks in
     * fromJson, not by this adapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "adsRequired")

    /**
     * Used for the three optional string properties, where a JSON null is stored as-is and still
     * counts as present for the mask.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "adsProvider")

    /**
     * Used for the seven required numeric properties, which map to primitive long parameters in
     * the defaults constructor signature.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "assetExpiryAfterDownload")

    /**
     * Uses the boxed Long type so asset_expiry_date can hold null, matching the Long object
     * parameter in the reflective constructor signature.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "assetExpiryDate")

    /**
     * Caches the defaults constructor after the first slow-path call. Volatile makes a stored
     * reference visible to other threads. Concurrent first calls may each look it up, but any of
     * the stored results works the same.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadRequestedEventData>? = null

    /**
     * The initial capacity of 48 only pre-sizes the builder for the short fixed text.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(")
        append("DownloadRequestedEventData")
        append(')')
    }

    /**
     * Every local starts as null so that, after the loop, null means the key never appeared, or,
     * for the optional ones, that it appeared with a JSON null. If a key is repeated, the later
     * value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): DownloadRequestedEventData {
        var adsRequired: String? = null
        var adsProvider: String? = null
        var assetAudioCodecs: String? = null
        var assetAudioLanguages: String? = null
        var assetCCLanguages: String? = null
        var assetCreationReason: String? = null
        var assetSubscriptionId: String? = null
        var assetExpiryAfterDownload: Long? = null
        var assetExpiryAfterPlay: Long? = null
        var assetExpiryDate: Long? = null
        var assetManifestFileUrl: String? = null
        var assetProtectionType: String? = null
        var assetRequestAudioBitrate: Long? = null
        var assetRequestVideoBitrate: Long? = null
        var assetResolutions: String? = null
        var assetSelectedAudioBitrate: Long? = null
        var assetSelectedVideoBitrate: Long? = null
        var assetSelectedVideoBitrateSelectionType: String? = null
        var assetType: String? = null
        var assetSelectedResolution: String? = null
        var assetFastplay: String? = null

        // Starts with all 32 bits set. Reading one of the four optional keys clears that
        // property's bit: bit 1 for ads_provider, 6 for asset_subscription_id, 9 for
        // asset_expiry_date and 14 for asset_resolutions. Bits still set tell the defaults
        // constructor which parameters to fill from their declared defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the key is not in the
            // table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their whole value, including nested
                    // objects or arrays, so extra fields never stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // A present but null required value fails here with unexpectedNull. A key that is
                // missing entirely is caught only after the loop, with missingProperty.
                0 -> adsRequired = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsRequired", "ads_required", reader)
                1 -> {
                    adsProvider = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffd has only bit 1 clear, so ANDing removes just the ads_provider bit
                    // and leaves the others untouched.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> assetAudioCodecs = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetAudioCodecs", "asset_audio_codecs", reader)
                3 -> assetAudioLanguages = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetAudioLanguages", "asset_audio_languages", reader)
                4 -> assetCCLanguages = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetCCLanguages", "asset_cc_languages", reader)
                5 -> assetCreationReason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetCreationReason", "asset_creation_reason", reader)
                6 -> {
                    assetSubscriptionId = nullableStringAdapter.fromJson(reader)
                    // 0xffffffbf clears bit 6, the position of asset_subscription_id in options
                    // and in the constructor.
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    // Missing keys are not checked here. Only an explicit null for this required
                    // number is rejected at this point.
                    assetExpiryAfterDownload = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetExpiryAfterDownload", "asset_expiryAfterDownload", reader)
                }
                8 -> assetExpiryAfterPlay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetExpiryAfterPlay", "asset_expiryAfterPlay", reader)
                9 -> {
                    assetExpiryDate = nullableLongAdapter.fromJson(reader)
                    // 0xfffffdff clears bit 9, the asset_expiry_date position. A JSON null still
                    // clears it, so an explicit null overrides any declared default.
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> assetManifestFileUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetManifestFileUrl",
                        "asset_manifest_file_url",
                        reader
                )
                11 -> assetProtectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetProtectionType",
                        "asset_protection_type",
                        reader
                )
                12 -> assetRequestAudioBitrate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetRequestAudioBitrate",
                        "asset_request_audio_bitrate",
                        reader
                )
                13 -> assetRequestVideoBitrate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetRequestVideoBitrate",
                        "asset_request_video_bitrate",
                        reader
                )
                14 -> {
                    assetResolutions = nullableStringAdapter.fromJson(reader)
                    // 0xffffbfff clears bit 14, the asset_resolutions position, the last of the
                    // four optional bits.
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> assetSelectedAudioBitrate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetSelectedAudioBitrate",
                        "asset_selected_audio_bitrate",
                        reader
                )
                16 -> assetSelectedVideoBitrate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetSelectedVideoBitrate",
                        "asset_selected_video_bitrate",
                        reader
                )
                17 -> assetSelectedVideoBitrateSelectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetSelectedVideoBitrateSelectionType",
                        "asset_selected_video_bitrate_selection_type",
                        reader
                )
                18 -> assetType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetType", "asset_type", reader)
                19 -> assetSelectedResolution = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "assetSelectedResolution", "asset_selected_resolution", reader
                )
                // The last options entry, index 20. There are twenty-one parameters in total, so
                // every mask bit fits in one Int.
                20 -> assetFastplay = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetFastplay","asset_fastplay", reader
                )
            }
        }
        // The object is closed before the required-property checks, so a missing key is reported
        // only after the whole object has been consumed.
        reader.endObject()
        // All optional properties were present: use the primary constructor directly
        if (mask0 == 0xffffbdbd.toInt()) {
            // 0xffffbdbd is -1 with bits 1, 6, 9 and 14 cleared, since 2 + 64 + 512 + 16384 =
            // 0x4242 and its complement is 0xffffbdbd. Matching it means all four optional keys
            // were read, so no default is needed and no reflection is used. Each required value is
            // still null-checked, and the first missing one throws missingProperty.
            return DownloadRequestedEventData(
                adsRequired = adsRequired ?: throw Util.missingProperty(
                    "adsRequired",
                    "ads_required",
                    reader
                ),
                adsProvider = adsProvider,
                assetAudioCodecs = assetAudioCodecs ?: throw Util.missingProperty(
                    "assetAudioCodecs",
                    "asset_audio_codecs",
                    reader
                ),
                assetAudioLanguages = assetAudioLanguages ?: throw Util.missingProperty(
                    "assetAudioLanguages",
                    "asset_audio_languages",
                    reader
                ),
                assetCCLanguages = assetCCLanguages ?: throw Util.missingProperty(
                    "assetCCLanguages",
                    "asset_cc_languages",
                    reader
                ),
                assetCreationReason = assetCreationReason ?: throw Util.missingProperty(
                    "assetCreationReason",
                    "asset_creation_reason",
                    reader
                ),
                assetSubscriptionId = assetSubscriptionId,
                assetExpiryAfterDownload = assetExpiryAfterDownload ?: throw Util.missingProperty(
                    "assetExpiryAfterDownload",
                    "asset_expiryAfterDownload",
                    reader
                ),
                assetExpiryAfterPlay = assetExpiryAfterPlay ?: throw Util.missingProperty(
                    "assetExpiryAfterPlay",
                    "asset_expiryAfterPlay",
                    reader
                ),
                assetExpiryDate = assetExpiryDate,
                assetManifestFileUrl = assetManifestFileUrl ?: throw Util.missingProperty(
                    "assetManifestFileUrl",
                    "asset_manifest_file_url",
                    reader
                ),
                assetProtectionType = assetProtectionType ?: throw Util.missingProperty(
                    "assetProtectionType",
                    "asset_protection_type",
                    reader
                ),
                assetRequestAudioBitrate = assetRequestAudioBitrate ?: throw Util.missingProperty(
                    "assetRequestAudioBitrate",
                    "asset_request_audio_bitrate",
                    reader
                ),
                assetRequestVideoBitrate = assetRequestVideoBitrate ?: throw Util.missingProperty(
                    "assetRequestVideoBitrate",
                    "asset_request_video_bitrate",
                    reader
                ),
                assetResolutions = assetResolutions,
                assetSelectedAudioBitrate = assetSelectedAudioBitrate ?: throw Util.missingProperty(
                    "assetSelectedAudioBitrate",
                    "asset_selected_audio_bitrate",
                    reader
                ),
                assetSelectedVideoBitrate = assetSelectedVideoBitrate ?: throw Util.missingProperty(
                    "assetSelectedVideoBitrate",
                    "asset_selected_video_bitrate",
                    reader
                ),
                assetSelectedVideoBitrateSelectionType = assetSelectedVideoBitrateSelectionType
                    ?: throw Util.missingProperty(
                        "assetSelectedVideoBitrateSelectionType",
                        "asset_selected_video_bitrate_selection_type",
                        reader
                    ),
                assetType = assetType ?: throw Util.missingProperty(
                    "assetType",
                    "asset_type",
                    reader
                ),
                assetSelectedResolution = assetSelectedResolution ?: throw Util.missingProperty(
                    "assetSelectedResolution",
                    "asset_selected_resolution",
                    reader
                ),
                assetFastplay = assetFastplay ?: throw Util.missingProperty(
                    "assetFastplay",
                    "asset_fastplay",
                    reader
                )
            )
        }
        // Some optional properties are missing: use the synthetic defaults constructor
        val localConstructor: Constructor<DownloadRequestedEventData> = this.constructorRef
            ?: DownloadRequestedEventData::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Long::class.javaObjectType,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                String::class.java,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The constructor signature lists the twenty-one property types, then the Int mask and the
        // DEFAULT_CONSTRUCTOR_MARKER type. The call passes mask0 and null for those two trailing
        // slots. For example, if only ads_provider is absent, bits 6, 9 and 14 are cleared, mask0
        // is 0xffffbdbf, and bit 1 makes adsProvider take its declared default while the other
        // nullable values are used as read. Required values are checked here exactly as on the
        // fast path.
        val result: DownloadRequestedEventData = localConstructor.newInstance(
            adsRequired ?: throw Util.missingProperty("adsRequired", "ads_required", reader),
            adsProvider,
            assetAudioCodecs ?: throw Util.missingProperty(
                "assetAudioCodecs",
                "asset_audio_codecs",
                reader
            ),
            assetAudioLanguages ?: throw Util.missingProperty(
                "assetAudioLanguages",
                "asset_audio_languages",
                reader
            ),
            assetCCLanguages ?: throw Util.missingProperty(
                "assetCCLanguages",
                "asset_cc_languages",
                reader
            ),
            assetCreationReason ?: throw Util.missingProperty(
                "assetCreationReason",
                "asset_creation_reason",
                reader
            ),
            assetSubscriptionId,
            assetExpiryAfterDownload
                ?: throw Util.missingProperty(
                    "assetExpiryAfterDownload",
                    "asset_expiryAfterDownload",
                    reader
                ),
            assetExpiryAfterPlay
                ?: throw Util.missingProperty(
                    "assetExpiryAfterPlay",
                    "asset_expiryAfterPlay",
                    reader
                ),
            assetExpiryDate,
            assetManifestFileUrl ?: throw Util.missingProperty(
                "assetManifestFileUrl",
                "asset_manifest_file_url",
                reader
            ),
            assetProtectionType ?: throw Util.missingProperty(
                "assetProtectionType",
                "asset_protection_type",
                reader
            ),
            assetRequestAudioBitrate
                ?: throw Util.missingProperty(
                    "assetRequestAudioBitrate",
                    "asset_request_audio_bitrate",
                    reader
                ),
            assetRequestVideoBitrate
                ?: throw Util.missingProperty(
                    "assetRequestVideoBitrate",
                    "asset_request_video_bitrate",
                    reader
                ),
            assetResolutions,
            assetSelectedAudioBitrate
                ?: throw Util.missingProperty(
                    "assetSelectedAudioBitrate",
                    "asset_selected_audio_bitrate",
                    reader
                ),
            assetSelectedVideoBitrate
                ?: throw Util.missingProperty(
                    "assetSelectedVideoBitrate",
                    "asset_selected_video_bitrate",
                    reader
                ),
            assetSelectedVideoBitrateSelectionType
                ?: throw Util.missingProperty(
                    "assetSelectedVideoBitrateSelectionType",
                    "asset_selected_video_bitrate_selection_type",
                    reader
                ),
            assetType ?: throw Util.missingProperty("assetType", "asset_type", reader),
            assetSelectedResolution
                ?: throw Util.missingProperty(
                    "assetSelectedResolution",
                    "asset_selected_resolution",
                    reader
                ),
            assetFastplay ?: throw Util.missingProperty(
                "assetFastplay",
                "asset_fastplay",
                reader
            ),
            mask0,
            null
        )

        // Reached only through the reflective path. The fast path has already returned when all
        // optional keys were present.
        return result
    }

    /**
     * Writes keys in options order, so a round trip through fromJson sees the same names. value_
     * is mapped back to the snake_case keys explicitly, one property at a time.
     */
    override fun toJson(writer: JsonWriter, value_: DownloadRequestedEventData?) {
        // This adapter never writes a bare JSON null for the whole object. Callers that need that
        // must wrap it with nullSafe, as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ads_required")
        stringAdapter.toJson(writer, value_.adsRequired)
        writer.name("ads_provider")
        // A null ads_provider goes through the nullable adapter. Whether the key and null appear
        // in the output depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.adsProvider)
        writer.name("asset_audio_codecs")
        stringAdapter.toJson(writer, value_.assetAudioCodecs)
        writer.name("asset_audio_languages")
        stringAdapter.toJson(writer, value_.assetAudioLanguages)
        writer.name("asset_cc_languages")
        stringAdapter.toJson(writer, value_.assetCCLanguages)
        writer.name("asset_creation_reason")
        stringAdapter.toJson(writer, value_.assetCreationReason)
        writer.name("asset_subscription_id")
        // Same null handling as ads_provider. When the pair is dropped, a later fromJson leaves
        // bit 6 set and the property falls back to its declared default.
        nullableStringAdapter.toJson(writer, value_.assetSubscriptionId)
        writer.name("asset_expiryAfterDownload")
        longAdapter.toJson(writer, value_.assetExpiryAfterDownload)
        writer.name("asset_expiryAfterPlay")
        longAdapter.toJson(writer, value_.assetExpiryAfterPlay)
        writer.name("asset_expiry_date")
        // Uses the boxed-Long adapter, so a null expiry date is written as JSON null rather than
        // failing like the primitive adapter.
        nullableLongAdapter.toJson(writer, value_.assetExpiryDate)
        writer.name("asset_manifest_file_url")
        stringAdapter.toJson(writer, value_.assetManifestFileUrl)
        writer.name("asset_protection_type")
        stringAdapter.toJson(writer, value_.assetProtectionType)
        writer.name("asset_request_audio_bitrate")
        longAdapter.toJson(writer, value_.assetRequestAudioBitrate)
        writer.name("asset_request_video_bitrate")
        longAdapter.toJson(writer, value_.assetRequestVideoBitrate)
        writer.name("asset_resolutions")
        // The last of the nullable fields. The required fields around it always carry non-null
        // values, because the data class requires them.
        nullableStringAdapter.toJson(writer, value_.assetResolutions)
        writer.name("asset_selected_audio_bitrate")
        longAdapter.toJson(writer, value_.assetSelectedAudioBitrate)
        writer.name("asset_selected_video_bitrate")
        longAdapter.toJson(writer, value_.assetSelectedVideoBitrate)
        writer.name("asset_selected_video_bitrate_selection_type")
        stringAdapter.toJson(writer, value_.assetSelectedVideoBitrateSelectionType)
        writer.name("asset_type")
        stringAdapter.toJson(writer, value_.assetType)
        writer.name("asset_selected_resolution")
        stringAdapter.toJson(writer, value_.assetSelectedResolution)
        writer.name("asset_fastplay")
        stringAdapter.toJson(writer, value_.assetFastplay)
        // Closes the single object opened above. No trailing keys are written beyond the
        // twenty-one properties.
        writer.endObject()
    }
}
