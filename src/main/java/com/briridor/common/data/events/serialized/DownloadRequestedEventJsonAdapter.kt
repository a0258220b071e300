/*
 * Converts DownloadRequestedEvent to and from a JSON object with Moshi, mapping 36 snake_case keys
 * to its properties. fromJson reads each key into a local variable, chosen by the key's index in
 * the options list, and skips unknown keys. Two bitmasks record which properties that carry
 * constructor defaults were actually read. Once the object is closed, the constructor is called
 * directly if all of them were read; otherwise a reflective constructor that takes the masks is
 * looked up once, cached in constructorRef, and fills in defaults for the absent ones. toJson
 * writes the properties back under the same keys, in the same order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the field adapters are built; it is not kept after
 * construction.
 */
class DownloadRequestedEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DownloadRequestedEvent>() {
  /**
   * selectName returns a position in this list, so each branch number in fromJson is tied to a
   * key's place here. Inserting or reordering a key means renumbering those branches and shifting
   * the mask bits as well.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid",
      "ads_required", "ads_provider", "asset_audio_languages", "asset_audio_codecs",
      "asset_cc_languages", "asset_create_reason", "asset_expiry_date", "asset_expiry_after_download",
      "asset_expiry_after_play", "asset_manifest_file_url", "asset_protection_type",
      "asset_request_audio_bitrate", "asset_request_video_bitrate", "asset_selected_audio_bitrate",
      "asset_selected_video_bitrate", "asset_selected_video_bitrate_selection_type", "asset_type",
      "asset_resolutions", "asset_selected_resolution", "asset_fastplay", "event", "uuid",
      "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer",
      "device_id", "external_device_id", "device_created", "user_created", "client_version",
      "platform")

  /**
   * Each adapter is shared by every property of its type. The name passed here is simply the first
   * such property.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "assetId")

  /**
   * Reads and writes a JSON null as a Kotlin null, unlike stringAdapter, whose null result
   * fromJson treats as an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "assetUuid")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "adsRequired")

  /**
   * Uses the boxed Long type so that null values can be carried through.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "assetExpiryDate")

  /**
   * Uses the primitive long type; a null read through it is rejected by the callers in fromJson.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "assetRequestVideoBitrate")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "assetSelectedVideoBitrateSelectionType")

  /**
   * Looked up on first use and then reused. Volatile makes a constructor stored by one thread
   * visible to others; if two threads race, each looks it up and stores its own result.
   */
  @Volatile
  private var constructorRef: Constructor<DownloadRequestedEvent>? = null

  /**
   * The capacity of 44 is only a size hint for the builder.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DownloadRequestedEvent").append(')')
  }

  /**
   * A required key that is missing causes Util.missingProperty to throw. A required key that holds
   * null causes Util.unexpectedNull to throw. If a key appears twice, the later value wins and its
   * mask bit stays cleared.
   */
  override fun fromJson(reader: JsonReader): DownloadRequestedEvent {
    var assetId: String? = null
    var assetUuid: String? = null
    var adsRequired: Int? = null
    var adsProvider: Int? = null
    var assetAudioLanguages: String? = null
    var assetAudioCodecs: String? = null
    var assetCCLanguages: String? = null
    var assetCreateReason: Int? = null
    var assetExpiryDate: Long? = null
    var assetExpiryAfterDownload: Long? = null
    var assetExpiryAfterPlay: Long? = null
    var assetManifestFileUrl: String? = null
    var assetProtectionType: Int? = null
    var assetRequestAudioBitrate: Long? = null
    var assetRequestVideoBitrate: Long? = null
    var assetSelectedAudioBitrate: Long? = null
    var assetSelectedVideoBitrate: Long? = null
    var assetSelectedVideoBitrateSelectionType: Int? = null
    var assetType: Int? = null
    var assetResolutions: String? = null
    var assetSelectedResolution: String? = null
    var assetFastplay: Int? = null
    // Properties with defaults and non-null primitive or String types start as placeholders (0 or
    // null). A placeholder reaches the constructor only on the defaults path, where its set mask
    // bit tells the constructor to ignore it.
    var event_: Int = 0
    var uuid: String? = null
    var timestamp: Long = 0
    var userId: String? = null
    var appState: Int = 0
    var deviceType: String? = null
    var os: String? = null
    var bearer: Int = 0
    var deviceId: String? = null
    var externalDeviceId: String? = null
    var deviceCreated: Long = 0
    var userCreated: Long = 0
    var clientVersion: String? = null
    var platform: Int = 0
    // Each bit stands for one constructor parameter position, numbered from 0 in mask0 and from 32
    // in mask1. A set bit means "use the default". Starting at -1 marks every parameter as
    // defaulted until its key is read.
    var mask0 = -1
    var mask1 = -1
    // A value that is not a JSON object makes the reader throw here, before any property is read.
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means the name is not in options. Every other result is that key's index, so the branch
      // numbers follow the list order.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped even when it is a nested object or array, which keeps the reader
          // aligned on the next name.
          reader.skipValue()
        }
        0 -> {
          // Properties with no default leave the masks untouched. If their key is absent, the
          // missingProperty checks after the loop catch it.
          assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
              "asset_id", reader)
        }
        1 -> {
          // Nullable and without a default, so both a JSON null and an absent key leave assetUuid
          // null, with no error.
          assetUuid = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          adsRequired = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsRequired",
              "ads_required", reader)
        }
        3 -> {
          adsProvider = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsProvider",
              "ads_provider", reader)
        }
        4 -> {
          assetAudioLanguages = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "assetAudioLanguages", "asset_audio_languages", reader)
        }
        5 -> {
          assetAudioCodecs = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "assetAudioCodecs", "asset_audio_codecs", reader)
        }
        6 -> {
          assetCCLanguages = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "assetCCLanguages", "asset_cc_languages", reader)
        }
        7 -> {
          assetCreateReason = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "assetCreateReason", "asset_create_reason", reader)
        }
        8 -> {
          assetExpiryDate = nullableLongAdapter.fromJson(reader)
          // Clears bit 8, the position of assetExpiryDate among the constructor parameters. For
          // example, -1 becomes 0xfffffeff.
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          assetExpiryAfterDownload = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          assetExpiryAfterPlay = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          assetManifestFileUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "assetManifestFileUrl", "asset_manifest_file_url", reader)
        }
        12 -> {
          assetProtectionType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "assetProtectionType", "asset_protection_type", reader)
        }
        13 -> {
          assetRequestAudioBitrate = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000.inv()
        }
        14 -> {
          // Required and non-null, so it clears no mask bit, unlike the neighbouring bitrates,
          // which are nullable and have defaults.
          assetRequestVideoBitrate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "assetRequestVideoBitrate", "asset_request_video_bitrate", reader)
        }
        15 -> {
          assetSelectedAudioBitrate = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x8000.inv()
        }
        16 -> {
          assetSelectedVideoBitrate = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x10000.inv()
        }
        // Clears no mask bit, so whether this key is present has no effect on which constructor
        // path is taken.
        17 -> assetSelectedVideoBitrateSelectionType = nullableIntAdapter.fromJson(reader)
        18 -> {
          assetType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetType",
              "asset_type", reader)
        }
        19 -> {
          assetResolutions = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80000.inv()
        }
        20 -> {
          assetSelectedResolution = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "assetSelectedResolution", "asset_selected_resolution", reader)
        }
        21 -> {
          assetFastplay = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetFastplay",
              "asset_fastplay", reader)
        }
        22 -> {
          event_ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event",
              reader)
          // Clears bit 22. Bit 23 is never cleared, because the parameter at that position has no
          // JSON key and is passed as null on the defaults path.
          mask0 = mask0 and 0x400000.inv()
        }
        23 -> {
          uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
              reader)
          // Clears bit 24 (uuid's parameter position), written as an inverted constant because
          // bits 24 to 31 fall in the sign range of Int.
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        24 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        25 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id",
              reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        26 -> {
          appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
              "application_state", reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        27 -> {
          deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
              "device_type", reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        28 -> {
          os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system", reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        29 -> {
          bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer",
              reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        30 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
          // Bit 31 is the sign bit, so clearing it is an AND with 0x7fffffff. Later positions
          // continue in mask1.
          mask0 = mask0 and 0x7fffffff
        }
        31 -> {
          externalDeviceId = nullableStringAdapter.fromJson(reader)
          // externalDeviceId is parameter 32, which maps to bit 0 of mask1. The remaining keys use
          // bits 1 to 4.
          mask1 = mask1 and 1.inv()
        }
        32 -> {
          deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated",
              "device_created", reader)
          mask1 = mask1 and 2.inv()
        }
        33 -> {
          userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated",
              "user_created", reader)
          mask1 = mask1 and 4.inv()
        }
        34 -> {
          clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "clientVersion", "client_version", reader)
          mask1 = mask1 and 8.inv()
        }
        35 -> {
          platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
          mask1 = mask1 and 0x10.inv()
        }
      }
    }
    reader.endObject()
    // 0xb658ff is all ones with bits 8, 9, 10, 13, 15, 16, 19, 22 and 24 to 31 cleared, and
    // 0xffffffe0 has bits 0 to 4 cleared. The two match only when every defaulted key was read. If
    // asset_expiry_date is absent, for example, bit 8 stays set, mask0 becomes 0xb659ff, and the
    // reflective path is taken.
    if (mask0 == 0xb658ff && mask1 == 0xffffffe0.toInt()) {
      // All parameters except the defaults have guaranteed non-null value types, so we can
      // call the constructor directly.
      return DownloadRequestedEvent(
          assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
          assetUuid = assetUuid,
          adsRequired = adsRequired ?: throw Util.missingProperty("adsRequired", "ads_required",
              reader),
          adsProvider = adsProvider ?: throw Util.missingProperty("adsProvider", "ads_provider",
              reader),
          assetAudioLanguages = assetAudioLanguages ?: throw
              Util.missingProperty("assetAudioLanguages", "asset_audio_languages", reader),
          assetAudioCodecs = assetAudioCodecs ?: throw
              Util.missingProperty("assetAudioCodecs", "asset_audio_codecs", reader),
          assetCCLanguages = assetCCLanguages ?: throw
              Util.missingProperty("assetCCLanguages", "asset_cc_languages", reader),
          assetCreateReason = assetCreateReason ?: throw
              Util.missingProperty("assetCreateReason", "asset_create_reason", reader),
          assetExpiryDate = assetExpiryDate,
          assetExpiryAfterDownload = assetExpiryAfterDownload,
          assetExpiryAfterPlay = assetExpiryAfterPlay,
          assetManifestFileUrl = assetManifestFileUrl ?: throw
              Util.missingProperty("assetManifestFileUrl", "asset_manifest_file_url", reader),
          assetProtectionType = assetProtectionType ?: throw
              Util.missingProperty("assetProtectionType", "asset_protection_type", reader),
          assetRequestAudioBitrate = assetRequestAudioBitrate,
          assetRequestVideoBitrate = assetRequestVideoBitrate ?: throw
              Util.missingProperty("assetRequestVideoBitrate", "asset_request_video_bitrate",
              reader),
          assetSelectedAudioBitrate = assetSelectedAudioBitrate,
          assetSelectedVideoBitrate = assetSelectedVideoBitrate,
          assetSelectedVideoBitrateSelectionType = assetSelectedVideoBitrateSelectionType,
          assetType = assetType ?: throw Util.missingProperty("assetType", "asset_type", reader),
          assetResolutions = assetResolutions,
          assetSelectedResolution = assetSelectedResolution ?: throw
              Util.missingProperty("assetSelectedResolution", "asset_selected_resolution", reader),
          assetFastplay = assetFastplay ?: throw Util.missingProperty("assetFastplay",
              "asset_fastplay", reader),
          event = event_,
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
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val constructor = this.constructorRef ?:
          DownloadRequestedEvent::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Long::class.javaObjectType, Long::class.javaObjectType,
              Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
              Long::class.javaObjectType, Long::class.javaPrimitiveType, Long::class.javaObjectType,
              Long::class.javaObjectType, Int::class.javaObjectType,
              Int::class.javaPrimitiveType, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java,
              Int::class.javaPrimitiveType, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, String::class.java, String::class.java,
              Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The lookup result is stored so later calls skip the reflective search. Required non-null
        // properties are still checked below, so a missing one throws missingProperty rather than
        // reaching the constructor.
        this.constructorRef = it
      }
      // Arguments follow the parameter order given to getDeclaredConstructor. The null after
      // event_ fills parameter 23, whose mask bit is still set. mask0 and mask1 tell the
      // constructor which placeholder arguments to replace with defaults, and the final null fills
      // the marker slot.
      return constructor.newInstance(
          assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
          assetUuid,
          adsRequired ?: throw Util.missingProperty("adsRequired", "ads_required", reader),
          adsProvider ?: throw Util.missingProperty("adsProvider", "ads_provider", reader),
          assetAudioLanguages ?: throw Util.missingProperty("assetAudioLanguages",
              "asset_audio_languages", reader),
          assetAudioCodecs ?: throw Util.missingProperty("assetAudioCodecs", "asset_audio_codecs",
              reader),
          assetCCLanguages ?: throw Util.missingProperty("assetCCLanguages", "asset_cc_languages",
              reader),
          assetCreateReason ?: throw Util.missingProperty("assetCreateReason",
              "asset_create_reason", reader),
          assetExpiryDate,
          assetExpiryAfterDownload,
          assetExpiryAfterPlay,
          assetManifestFileUrl ?: throw Util.missingProperty("assetManifestFileUrl",
              "asset_manifest_file_url", reader),
          assetProtectionType ?: throw Util.missingProperty("assetProtectionType",
              "asset_protection_type", reader),
          assetRequestAudioBitrate,
          assetRequestVideoBitrate ?: throw Util.missingProperty("assetRequestVideoBitrate",
              "asset_request_video_bitrate", reader),
          assetSelectedAudioBitrate,
          assetSelectedVideoBitrate,
          assetSelectedVideoBitrateSelectionType,
          assetType ?: throw Util.missingProperty("assetType", "asset_type", reader),
          assetResolutions,
          assetSelectedResolution ?: throw Util.missingProperty("assetSelectedResolution",
              "asset_selected_resolution", reader),
          assetFastplay ?: throw Util.missingProperty("assetFastplay", "asset_fastplay", reader),
          event_,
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
          null
      )
    }
  }

  /**
   * The output contains the same 36 keys as options, in the same order. The parameter at position
   * 23 has no key and is not written.
   */
  override fun toJson(writer: JsonWriter, value_: DownloadRequestedEvent?) {
    // A null event is rejected rather than written as JSON null; callers that need nulls must use
    // the nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("asset_id")
    stringAdapter.toJson(writer, value_.assetId)
    writer.name("asset_uuid")
    // With the nullable adapters, whether a null value appears in the output depends on the
    // writer's null-serialization setting.
    nullableStringAdapter.toJson(writer, value_.assetUuid)
    writer.name("ads_required")
    intAdapter.toJson(writer, value_.adsRequired)
    writer.name("ads_provider")
    intAdapter.toJson(writer, value_.adsProvider)
    writer.name("asset_audio_languages")
    stringAdapter.toJson(writer, value_.assetAudioLanguages)
    writer.name("asset_audio_codecs")
    stringAdapter.toJson(writer, value_.assetAudioCodecs)
    writer.name("asset_cc_languages")
    stringAdapter.toJson(writer, value_.assetCCLanguages)
    writer.name("asset_create_reason")
    intAdapter.toJson(writer, value_.assetCreateReason)
    writer.name("asset_expiry_date")
    nullableLongAdapter.toJson(writer, value_.assetExpiryDate)
    writer.name("asset_expiry_after_download")
    nullableLongAdapter.toJson(writer, value_.assetExpiryAfterDownload)
    writer.name("asset_expiry_after_play")
    nullableLongAdapter.toJson(writer, value_.assetExpiryAfterPlay)
    writer.name("asset_manifest_file_url")
    stringAdapter.toJson(writer, value_.assetManifestFileUrl)
    writer.name("asset_protection_type")
    intAdapter.toJson(writer, value_.assetProtectionType)
    writer.name("asset_request_audio_bitrate")
    nullableLongAdapter.toJson(writer, value_.assetRequestAudioBitrate)
    writer.name("asset_request_video_bitrate")
    longAdapter.toJson(writer, value_.assetRequestVideoBitrate)
    writer.name("asset_selected_audio_bitrate")
    nullableLongAdapter.toJson(writer, value_.assetSelectedAudioBitrate)
    writer.name("asset_selected_video_bitrate")
    nullableLongAdapter.toJson(writer, value_.assetSelectedVideoBitrate)
    writer.name("asset_selected_video_bitrate_selection_type")
    nullableIntAdapter.toJson(writer, value_.assetSelectedVideoBitrateSelectionType)
    writer.name("asset_type")
    intAdapter.toJson(writer, value_.assetType)
    writer.name("asset_resolutions")
    nullableStringAdapter.toJson(writer, value_.assetResolutions)
    writer.name("asset_selected_resolution")
    stringAdapter.toJson(writer, value_.assetSelectedResolution)
    writer.name("asset_fastplay")
    intAdapter.toJson(writer, value_.assetFastplay)
    writer.name("event")
    // The event property is written under the "event" key, matching the key fromJson reads into
    // event_.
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
    // The os property is written under the "operating_system" key, which fromJson maps back to os.
    stringAdapter.toJson(writer, value_.os)
    writer.name("bearer")
    intAdapter.toJson(writer, value_.bearer)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("external_device_id")
    nullableStringAdapter.toJson(writer, value_.externalDeviceId)
    writer.name("device_created")
    longAdapter.toJson(writer, value_.deviceCreated)
    writer.name("user_created")
    longAdapter.toJson(writer, value_.userCreated)
    writer.name("client_version")
    stringAdapter.toJson(writer, value_.clientVersion)
    writer.name("platform")
    intAdapter.toJson(writer, value_.platform)
    // Closing the object here mirrors beginObject above. If the two are unbalanced, the writer
    // throws when it is closed or flushed.
    writer.endObject()
  }
}
