/*
 * Converts a DeviceRequestPayload to and from JSON with the keys "download_settings", "nick_name"
 * and "request_header". While reading, a bit mask records whether the defaulted download settings
 * appeared, and a flag records the nickname. The adapter then picks a constructor so that absent
 * fields keep the class defaults. Nickname and header are assigned after construction, and only
 * when the JSON supplied them. The reflective defaults constructor is looked up once and cached
 * for later reads.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DeviceRequestPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceRequestPayload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("download_settings", "nick_name",
      "request_header")

  private val nullableDownloadSettingsRequestInfoAdapter: JsonAdapter<DownloadSettingsRequestInfo?> = moshi.adapter(DownloadSettingsRequestInfo::class.java, emptySet(), "downloadSettings")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nickname")

  private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      Any::class.java), emptySet(), "request_header")

  /**
   * Volatile so that a constructor cached by one thread is seen by others; a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DeviceRequestPayload>? = null

  /**
   * Capacity 42 matches the 21-character prefix, the 20-character class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DeviceRequestPayload").append(')') }

  override fun fromJson(reader: JsonReader): DeviceRequestPayload {
    var downloadSettings: DownloadSettingsRequestInfo? = null
    var nickname: String? = null
    var nicknameSet: Boolean = false
    var request_header: MutableMap<String, Any>? = null
    // Starts with every bit set, so every constructor parameter takes its default; bit 1 belongs
    // to downloadSettings.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here is kept as null rather than replaced by the default, because the bit
          // is cleared either way.
          downloadSettings = nullableDownloadSettingsRequestInfoAdapter.fromJson(reader)
          // Clear the default-value bit of downloadSettings.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        1 -> {
          nickname = nullableStringAdapter.fromJson(reader)
          // The flag tells an explicit JSON null apart from a missing key, since both leave
          // nickname null.
          nicknameSet = true
        }
        2 -> request_header = mutableMapOfStringAnyAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("request_header", "request_header", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result: DeviceRequestPayload
    // The mask equals 0xfffffffd only when download_settings was present, so the plain constructor
    // is used and nickName falls back to its null default.
    if (mask0 == 0xfffffffd.toInt()) {
      result = DeviceRequestPayload(
          downloadSettings = downloadSettings
      )
    } else {
      // Use the synthetic defaults constructor so absent values get their default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeviceRequestPayload> = this.constructorRef ?:
          DeviceRequestPayload::class.java.getDeclaredConstructor(String::class.java,
          DownloadSettingsRequestInfo::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // With mask -1, both parameters take their defaults: nickName becomes null and
      // downloadSettings a fresh DownloadSettingsRequestInfo(null, null). The nulls passed in are
      // ignored.
      result = localConstructor.newInstance(
          null,
          downloadSettings,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
    if (nicknameSet) {
      result.nickname = nickname
    }
    // Keeps the instance's existing header when the JSON had none.
    result.request_header = request_header ?: result.request_header
    return result
  }

  override fun toJson(writer: JsonWriter, value_: DeviceRequestPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("download_settings")
    nullableDownloadSettingsRequestInfoAdapter.toJson(writer, value_.downloadSettings)
    writer.name("nick_name")
    nullableStringAdapter.toJson(writer, value_.nickname)
    writer.name("request_header")
    mutableMapOfStringAnyAdapter.toJson(writer, value_.request_header)
    writer.endObject()
  }
}
