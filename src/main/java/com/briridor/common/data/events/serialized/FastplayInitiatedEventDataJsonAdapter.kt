/*
 * Converts FastplayInitiatedEventData to and from a JSON object with snake_case keys through
 * Moshi. fromJson reads the keys in any order, matches each against the options table by index,
 * decodes its value with a delegate adapter into a nullable local, and builds the object only
 * after the whole object is read. toJson writes all nine keys in a fixed order through the same
 * delegates. The delegate adapters are looked up once, in the constructor, and reused for every
 * call.
 */
package com.briridor.common.data.events.serialized

import com.briridor.common.repository.interfaces.IEventRepository
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FastplayInitiatedEventDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FastplayInitiatedEventData>() {
  /**
   * The position of each name is the index selectName returns, and the branches in fromJson depend
   * on it. For example, "drm_status" is third, so index 2 fills drmStatus. Reordering this list
   * without reordering the branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("downloaded_fastplay_bytes",
      "downloaded_fastplay_seg", "drm_status", "expected_fastplay_bytes", "filled_fastplay_bytes",
      "filled_fastplay_seg", "play_manifest_hash", "play_manifest_url", "total_fastplay_seg")

  /**
   * One Long adapter is shared by all six numeric fields, and the String adapter below by both
   * text fields.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "downloadedFastplayBytes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "playManifestHash")

  /**
   * drm_status is decoded and encoded by whatever adapter Moshi has for the DRMStatus type, so
   * this class does not fix its JSON form.
   */
  private val dRMStatusAdapter: JsonAdapter<IEventRepository.DRMStatus> =
      moshi.adapter(IEventRepository.DRMStatus::class.java, emptySet(), "drmStatus")

  public override fun toString(): String = "GeneratedJsonAdapter(FastplayInitiatedEventData)"

  public override fun fromJson(reader: JsonReader): FastplayInitiatedEventData {
    // Each local starts as null, so a key that never appeared can be told apart from one that did.
    // A numeric value of 0 counts as present.
    var downloadedFastplayBytes: Long? = null
    var downloadedFastplaySeg: Long? = null
    var drmStatus: IEventRepository.DRMStatus? = null
    var expectedFastplayBytes: Long? = null
    var filledFastplayBytes: Long? = null
    var filledFastplaySeg: Long? = null
    var playManifestHash: String? = null
    var playManifestUrl: String? = null
    var totalFastplaySeg: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here instead of leaving the field unset. If a key appears
        // twice, the later value overwrites the earlier one.
        0 -> downloadedFastplayBytes = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("downloadedFastplayBytes", "downloaded_fastplay_bytes", reader)
        1 -> downloadedFastplaySeg = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("downloadedFastplaySeg", "downloaded_fastplay_seg", reader)
        2 -> drmStatus = dRMStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("drmStatus",
            "drm_status", reader)
        3 -> expectedFastplayBytes = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("expectedFastplayBytes", "expected_fastplay_bytes", reader)
        4 -> filledFastplayBytes = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("filledFastplayBytes", "filled_fastplay_bytes", reader)
        5 -> filledFastplaySeg = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("filledFastplaySeg", "filled_fastplay_seg", reader)
        6 -> playManifestHash = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("playManifestHash", "play_manifest_hash", reader)
        7 -> playManifestUrl = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("playManifestUrl", "play_manifest_url", reader)
        8 -> totalFastplaySeg = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("totalFastplaySeg", "total_fastplay_seg", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // On a miss, selectName returns -1 without consuming the name. Both the name and its
          // value must be skipped to reach the next key, so unknown keys are ignored rather than
          // rejected.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is checked only after endObject, so a missing key is reported once the object is
    // fully read. Only the first missing property in argument order is reported.
    return FastplayInitiatedEventData(
        downloadedFastplayBytes = downloadedFastplayBytes ?: throw
            Util.missingProperty("downloadedFastplayBytes", "downloaded_fastplay_bytes", reader),
        downloadedFastplaySeg = downloadedFastplaySeg ?: throw
            Util.missingProperty("downloadedFastplaySeg", "downloaded_fastplay_seg", reader),
        drmStatus = drmStatus ?: throw Util.missingProperty("drmStatus", "drm_status", reader),
        expectedFastplayBytes = expectedFastplayBytes ?: throw
            Util.missingProperty("expectedFastplayBytes", "expected_fastplay_bytes", reader),
        filledFastplayBytes = filledFastplayBytes ?: throw
            Util.missingProperty("filledFastplayBytes", "filled_fastplay_bytes", reader),
        filledFastplaySeg = filledFastplaySeg ?: throw
            Util.missingProperty("filledFastplaySeg", "filled_fastplay_seg", reader),
        playManifestHash = playManifestHash ?: throw
            Util.missingProperty("playManifestHash", "play_manifest_hash", reader),
        playManifestUrl = playManifestUrl ?: throw
            Util.missingProperty("playManifestUrl", "play_manifest_url", reader),
        totalFastplaySeg = totalFastplaySeg ?: throw
            Util.missingProperty("totalFastplaySeg", "total_fastplay_seg", reader)
    )
  }

  /**
   * A null value is refused here, so a nullable field of this type needs the adapter wrapped with
   * nullSafe(). Every write emits all nine keys, and fromJson accepts that output back.
   */
  public override fun toJson(writer: JsonWriter, value_: FastplayInitiatedEventData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("downloaded_fastplay_bytes")
    longAdapter.toJson(writer, value_.downloadedFastplayBytes)
    writer.name("downloaded_fastplay_seg")
    longAdapter.toJson(writer, value_.downloadedFastplaySeg)
    writer.name("drm_status")
    dRMStatusAdapter.toJson(writer, value_.drmStatus)
    writer.name("expected_fastplay_bytes")
    longAdapter.toJson(writer, value_.expectedFastplayBytes)
    writer.name("filled_fastplay_bytes")
    longAdapter.toJson(writer, value_.filledFastplayBytes)
    writer.name("filled_fastplay_seg")
    longAdapter.toJson(writer, value_.filledFastplaySeg)
    writer.name("play_manifest_hash")
    stringAdapter.toJson(writer, value_.playManifestHash)
    writer.name("play_manifest_url")
    stringAdapter.toJson(writer, value_.playManifestUrl)
    writer.name("total_fastplay_seg")
    longAdapter.toJson(writer, value_.totalFastplaySeg)
    writer.endObject()
  }
}
