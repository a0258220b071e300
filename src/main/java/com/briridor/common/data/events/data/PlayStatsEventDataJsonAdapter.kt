/*
 * Converts PlayStatsEventData to and from a flat JSON object of 51 named fields using Moshi.
 * Reading matches each known name to a slot in the options table, decodes the value with one of
 * four shared nullable adapters and records, in two bit masks, which defaulted constructor
 * parameters were seen. If every such parameter was present it calls the constructor directly;
 * otherwise it reflectively calls Kotlin's defaults constructor with the masks, so absent fields
 * get their declared defaults. Writing emits every field in the same fixed order. The reflective
 * constructor is looked up once and cached for later reads.
 */
package com.briridor.common.data.events.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the fields below are initialised, to obtain one adapter
 * per value type; it is not kept afterwards.
 */
internal class PlayStatsEventDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlayStatsEventData>() {
  /**
   * The position of each name here is the index selectName returns and the number each when branch
   * in fromJson matches, and it also equals the parameter position that the mask bits refer to;
   * inserting or reordering a name shifts every later index, so the branches, the masks and the
   * constructor parameter order must move with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sessionId",
      "sessionFinalized", "start", "duration", "sessionDuration", "assetDuration",
      "percentWatched", "rebufScrubDuration", "rebufScrubCount", "rebufCount", "rebufDuration",
      "stalledCount", "stalledDuration", "stalledTimes", "finishedBufferingDuration",
      "finishedBufferingState", "timeToFirstFrame", "playerAvailableBitrates", "playerAvgBitrate",
      "playerAvgTransferRate", "manifestUrl", "manifestHash", "sessionType", "pamBitrate",
      "pamBitrateCodecs", "pamBitrateResolution", "pamBytes", "pamCacheBytesHitCount",
      "pamCacheBytesUnusedCount", "pamCacheSegmentHitCount", "pamCacheSegmentUnusedCount",
      "pamCacheAvgResumeDuration", "pamCacheAvgSuspendDuration", "pamDownloadBitrateCount",
      "pamDownloadBitrateIndividualLcl", "pamDownloadBitrateIndividualMean",
      "pamDownloadBitrateIndividualSigma", "pamDownloadBitrateIndividualUcl", "pamDownloadBitrateMRLcl",
      "pamDownloadBitrateMRMean", "pamDownloadBitrateMRSigma", "pamDownloadBitrateMRUcl",
      "pamDownloadBitrateMaximum", "pamDownloadBitrateMinimum", "pamDownloadBitrateOutOfControl",
      "pamDownloadComplete", "pamDownloadElapse", "pamCacheInstanceUuid", "pamProcessingMode",
      "pamSegmentCount", "pamSegmentRequestCount")

  /**
   * One adapter per value type is shared by every field of that type; the name given is just the
   * first field that uses it, and all String? fields decode through this same instance.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "sessionId")

  /**
   * Int::class.javaObjectType asks for the boxed Integer adapter, so JSON null decodes to null
   * instead of failing as it would for a primitive int.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "sessionFinalized")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "percentWatched")

  /**
   * Used for the five Long fields, such as pamBytes and the cache byte counts, whose values may
   * exceed the Int range.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
      emptySet(), "pamBitrate")

  @Volatile
  private var constructorRef: Constructor<PlayStatsEventData>? = null

  /**
   * The 40 passed to buildString is only an initial capacity for the builder; the resulting text
   * is GeneratedJsonAdapter(PlayStatsEventData).
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PlayStatsEventData").append(')')
      }

  /**
   * Reads one JSON object and builds a PlayStatsEventData. beginObject throws if the next token is
   * not an object. Keys may arrive in any order, unknown keys are skipped, and a repeated key
   * overwrites the earlier value. The result comes from the plain constructor or from the
   * reflective defaults constructor, depending on the masks.
   */
  override fun fromJson(reader: JsonReader): PlayStatsEventData {
    // Every slot starts as null; a field that is absent from the JSON and has no mask bit, such as
    // sessionId, reaches the constructor as null.
    var sessionId: String? = null
    var sessionFinalized: Int? = null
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
    // Bit i of mask0 stands for constructor parameter i (0 to 31) and bit i of mask1 for parameter
    // 32 + i. A set bit tells the defaults constructor to use that parameter's default, so all
    // bits start set and each branch for a defaulted field clears its own bit; for example, index
    // 23 (pamBitrate) ANDs mask0 with 0xff7fffff, which clears bit 23.
    var mask0 = 0xffffffff.toInt()
    var mask1 = 0xffffffff.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the field's index in options, or -1 for a name not listed; the -1
      // branch skips the name and then the whole value, so nested objects or arrays under unknown
      // keys are consumed completely.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null and a missing key both leave sessionId null here, because this
        // field has no mask bit to tell them apart.
        0 -> sessionId = nullableStringAdapter.fromJson(reader)
        1 -> sessionFinalized = nullableIntAdapter.fromJson(reader)
        2 -> start = nullableIntAdapter.fromJson(reader)
        3 -> duration = nullableIntAdapter.fromJson(reader)
        4 -> sessionDuration = nullableIntAdapter.fromJson(reader)
        5 -> assetDuration = nullableIntAdapter.fromJson(reader)
        6 -> percentWatched = nullableDoubleAdapter.fromJson(reader)
        7 -> rebufScrubDuration = nullableDoubleAdapter.fromJson(reader)
        8 -> rebufScrubCount = nullableIntAdapter.fromJson(reader)
        9 -> rebufCount = nullableIntAdapter.fromJson(reader)
        10 -> rebufDuration = nullableDoubleAdapter.fromJson(reader)
        11 -> stalledCount = nullableIntAdapter.fromJson(reader)
        12 -> stalledDuration = nullableDoubleAdapter.fromJson(reader)
        13 -> stalledTimes = nullableStringAdapter.fromJson(reader)
        14 -> finishedBufferingDuration = nullableDoubleAdapter.fromJson(reader)
        15 -> finishedBufferingState = nullableIntAdapter.fromJson(reader)
        16 -> timeToFirstFrame = nullableDoubleAdapter.fromJson(reader)
        17 -> playerAvailableBitrates = nullableStringAdapter.fromJson(reader)
        18 -> playerAvgBitrate = nullableIntAdapter.fromJson(reader)
        19 -> playerAvgTransferRate = nullableDoubleAdapter.fromJson(reader)
        // The bit is cleared even when the JSON value is null, so "manifestUrl": null reaches the
        // constructor as null, and only a key that is absent altogether falls back to the declared
        // default.
        20 -> {
          manifestUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          manifestHash = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        // sessionType clears no mask bit, so bit 22 of mask0 stays set, which is why the
        // completeness check further down expects 0x004fffff rather than 0x000fffff.
        22 -> sessionType = nullableIntAdapter.fromJson(reader)
        23 -> {
          pamBitrate = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          pamBitrateCodecs = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          pamBitrateResolution = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          pamBytes = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          pamCacheBytesHitCount = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          pamCacheBytesUnusedCount = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          pamCacheSegmentHitCount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          pamCacheSegmentUnusedCount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        // Index 31 is the last bit of mask0; the mask 0x7fffffff clears only the sign bit, which
        // is why these hex literals are converted with toInt().
        31 -> {
          pamCacheAvgResumeDuration = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x7fffffff.toInt()
        }
        // Index 32 is the first parameter covered by mask1, so it clears bit 32 - 32 = 0 through
        // 0xfffffffe.
        32 -> {
          pamCacheAvgSuspendDuration = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          pamDownloadBitrateCount = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        34 -> {
          pamDownloadBitrateIndividualLcl = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffb.toInt()
        }
        35 -> {
          pamDownloadBitrateIndividualMean = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffff7.toInt()
        }
        36 -> {
          pamDownloadBitrateIndividualSigma = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffef.toInt()
        }
        37 -> {
          pamDownloadBitrateIndividualUcl = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffdf.toInt()
        }
        38 -> {
          pamDownloadBitrateMRLcl = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffbf.toInt()
        }
        39 -> {
          pamDownloadBitrateMRMean = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffff7f.toInt()
        }
        40 -> {
          pamDownloadBitrateMRSigma = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffeff.toInt()
        }
        41 -> {
          pamDownloadBitrateMRUcl = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffdff.toInt()
        }
        42 -> {
          pamDownloadBitrateMaximum = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffbff.toInt()
        }
        43 -> {
          pamDownloadBitrateMinimum = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffff7ff.toInt()
        }
        44 -> {
          pamDownloadBitrateOutOfControl = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffefff.toInt()
        }
        45 -> {
          pamDownloadComplete = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffdfff.toInt()
        }
        46 -> {
          pamDownloadElapse = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffbfff.toInt()
        }
        47 -> {
          pamCacheInstanceUuid = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xffff7fff.toInt()
        }
        48 -> {
          pamProcessingMode = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffeffff.toInt()
        }
        49 -> {
          pamSegmentCount = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffdffff.toInt()
        }
        // Index 50 maps to bit 50 - 32 = 18 of mask1; 0xfffbffff has exactly that bit (0x40000)
        // cleared.
        50 -> {
          pamSegmentRequestCount = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffbffff.toInt()
        }
        else -> {
          // Unknown name, skip it.
        }
      }
    }
    // endObject consumes the closing brace, so the reader ends up positioned after this object for
    // whoever called the adapter.
    reader.endObject()
    // Bits that no branch clears (0 to 19 and 22 in mask0, 19 to 31 in mask1) stay set, so these
    // two values mean every one of the 30 defaulted fields was present. For example, if only
    // pamBytes (index 26) is missing, bit 26 stays set, mask0 becomes 0x044fffff and the
    // reflective branch runs instead.
    if (mask0 == 0x004fffff && mask1 == 0xfff80000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PlayStatsEventData(
          sessionId = sessionId,
          sessionFinalized = sessionFinalized,
          start = start,
          duration = duration,
          sessionDuration = sessionDuration,
          assetDuration = assetDuration,
          percentWatched = percentWatched,
          rebufScrubDuration = rebufScrubDuration,
          rebufScrubCount = rebufScrubCount,
          rebufCount = rebufCount,
          rebufDuration = rebufDuration,
          stalledCount = stalledCount,
          stalledDuration = stalledDuration,
          stalledTimes = stalledTimes,
          finishedBufferingDuration = finishedBufferingDuration,
          finishedBufferingState = finishedBufferingState,
          timeToFirstFrame = timeToFirstFrame,
          playerAvailableBitrates = playerAvailableBitrates,
          playerAvgBitrate = playerAvgBitrate,
          playerAvgTransferRate = playerAvgTransferRate,
          manifestUrl = manifestUrl,
          manifestHash = manifestHash,
          sessionType = sessionType,
          pamBitrate = pamBitrate,
          pamBitrateCodecs = pamBitrateCodecs,
          pamBitrateResolution = pamBitrateResolution,
          pamBytes = pamBytes,
          pamCacheBytesHitCount = pamCacheBytesHitCount,
          pamCacheBytesUnusedCount = pamCacheBytesUnusedCount,
          pamCacheSegmentHitCount = pamCacheSegmentHitCount,
          pamCacheSegmentUnusedCount = pamCacheSegmentUnusedCount,
          pamCacheAvgResumeDuration = pamCacheAvgResumeDuration,
          pamCacheAvgSuspendDuration = pamCacheAvgSuspendDuration,
          pamDownloadBitrateCount = pamDownloadBitrateCount,
          pamDownloadBitrateIndividualLcl = pamDownloadBitrateIndividualLcl,
          pamDownloadBitrateIndividualMean = pamDownloadBitrateIndividualMean,
          pamDownloadBitrateIndividualSigma = pamDownloadBitrateIndividualSigma,
          pamDownloadBitrateIndividualUcl = pamDownloadBitrateIndividualUcl,
          pamDownloadBitrateMRLcl = pamDownloadBitrateMRLcl,
          pamDownloadBitrateMRMean = pamDownloadBitrateMRMean,
          pamDownloadBitrateMRSigma = pamDownloadBitrateMRSigma,
          pamDownloadBitrateMRUcl = pamDownloadBitrateMRUcl,
          pamDownloadBitrateMaximum = pamDownloadBitrateMaximum,
          pamDownloadBitrateMinimum = pamDownloadBitrateMinimum,
          pamDownloadBitrateOutOfControl = pamDownloadBitrateOutOfControl,
          pamDownloadComplete = pamDownloadComplete,
          pamDownloadElapse = pamDownloadElapse,
          pamCacheInstanceUuid = pamCacheInstanceUuid,
          pamProcessingMode = pamProcessingMode,
          pamSegmentCount = pamSegmentCount,
          pamSegmentRequestCount = pamSegmentRequestCount
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      var constructor = constructorRef
      // The lookup runs only on the first read that misses a defaulted field; later reads reuse
      // the cached constructor.
      if (constructor == null) {
        // The parameter list must match PlayStatsEventData's declared parameters in order and
        // boxed type, followed by the two primitive int masks and the marker type that Kotlin adds
        // to its defaults constructor. A mismatch makes getDeclaredConstructor throw
        // NoSuchMethodException at the first read that reaches this branch.
        constructor = PlayStatsEventData::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType,
            Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            Double::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType,
            String::class.java, Double::class.javaObjectType, Int::class.javaObjectType,
            Double::class.javaObjectType, String::class.java, Int::class.javaObjectType,
            Double::class.javaObjectType, String::class.java, String::class.java, Int::class.javaObjectType,
            Long::class.javaObjectType, String::class.java, String::class.java,
            Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType,
            Double::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType,
            Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
            Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
            Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        // Stored only after a successful lookup, so a failed lookup is retried on the next call
        // rather than cached.
        this.constructorRef = constructor
      }
      // Passes every decoded value in parameter order, then the masks. For each bit still set, the
      // constructor ignores the value passed and uses the declared default. The final null fills
      // the marker slot. A declared default is therefore applied only to keys that were absent
      // from the JSON.
      return constructor.newInstance(
          sessionId,
          sessionFinalized,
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
          mask0,
          mask1,
          null
      )
    }
  }

  /**
   * Writes one PlayStatsEventData as a JSON object. A null value is rejected here, and the caller
   * must use nullSafe() to get JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: PlayStatsEventData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All 51 names are written in the same order as options, each followed by its value through
    // the shared adapter for its type. For a null property, Moshi's writer emits "name": null only
    // when serializeNulls is on; otherwise it drops the name and the value together.
    writer.beginObject()
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.name("sessionFinalized")
    nullableIntAdapter.toJson(writer, value_.sessionFinalized)
    writer.name("start")
    nullableIntAdapter.toJson(writer, value_.start)
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value_.duration)
    writer.name("sessionDuration")
    nullableIntAdapter.toJson(writer, value_.sessionDuration)
    writer.name("assetDuration")
    nullableIntAdapter.toJson(writer, value_.assetDuration)
    writer.name("percentWatched")
    nullableDoubleAdapter.toJson(writer, value_.percentWatched)
    writer.name("rebufScrubDuration")
    nullableDoubleAdapter.toJson(writer, value_.rebufScrubDuration)
    writer.name("rebufScrubCount")
    nullableIntAdapter.toJson(writer, value_.rebufScrubCount)
    writer.name("rebufCount")
    nullableIntAdapter.toJson(writer, value_.rebufCount)
    writer.name("rebufDuration")
    nullableDoubleAdapter.toJson(writer, value_.rebufDuration)
    writer.name("stalledCount")
    nullableIntAdapter.toJson(writer, value_.stalledCount)
    writer.name("stalledDuration")
    nullableDoubleAdapter.toJson(writer, value_.stalledDuration)
    writer.name("stalledTimes")
    nullableStringAdapter.toJson(writer, value_.stalledTimes)
    writer.name("finishedBufferingDuration")
    nullableDoubleAdapter.toJson(writer, value_.finishedBufferingDuration)
    writer.name("finishedBufferingState")
    nullableIntAdapter.toJson(writer, value_.finishedBufferingState)
    writer.name("timeToFirstFrame")
    nullableDoubleAdapter.toJson(writer, value_.timeToFirstFrame)
    writer.name("playerAvailableBitrates")
    nullableStringAdapter.toJson(writer, value_.playerAvailableBitrates)
    writer.name("playerAvgBitrate")
    nullableIntAdapter.toJson(writer, value_.playerAvgBitrate)
    writer.name("playerAvgTransferRate")
    nullableDoubleAdapter.toJson(writer, value_.playerAvgTransferRate)
    // Unlike fromJson, writing does not consult any masks, so a property equal to its default is
    // written out like any other value.
    writer.name("manifestUrl")
    nullableStringAdapter.toJson(writer, value_.manifestUrl)
    writer.name("manifestHash")
    nullableStringAdapter.toJson(writer, value_.manifestHash)
    writer.name("sessionType")
    nullableIntAdapter.toJson(writer, value_.sessionType)
    writer.name("pamBitrate")
    nullableLongAdapter.toJson(writer, value_.pamBitrate)
    writer.name("pamBitrateCodecs")
    nullableStringAdapter.toJson(writer, value_.pamBitrateCodecs)
    writer.name("pamBitrateResolution")
    nullableStringAdapter.toJson(writer, value_.pamBitrateResolution)
    writer.name("pamBytes")
    nullableLongAdapter.toJson(writer, value_.pamBytes)
    writer.name("pamCacheBytesHitCount")
    nullableLongAdapter.toJson(writer, value_.pamCacheBytesHitCount)
    writer.name("pamCacheBytesUnusedCount")
    nullableLongAdapter.toJson(writer, value_.pamCacheBytesUnusedCount)
    writer.name("pamCacheSegmentHitCount")
    nullableIntAdapter.toJson(writer, value_.pamCacheSegmentHitCount)
    writer.name("pamCacheSegmentUnusedCount")
    nullableIntAdapter.toJson(writer, value_.pamCacheSegmentUnusedCount)
    writer.name("pamCacheAvgResumeDuration")
    nullableDoubleAdapter.toJson(writer, value_.pamCacheAvgResumeDuration)
    writer.name("pamCacheAvgSuspendDuration")
    nullableDoubleAdapter.toJson(writer, value_.pamCacheAvgSuspendDuration)
    writer.name("pamDownloadBitrateCount")
    nullableIntAdapter.toJson(writer, value_.pamDownloadBitrateCount)
    writer.name("pamDownloadBitrateIndividualLcl")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateIndividualLcl)
    writer.name("pamDownloadBitrateIndividualMean")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateIndividualMean)
    writer.name("pamDownloadBitrateIndividualSigma")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateIndividualSigma)
    writer.name("pamDownloadBitrateIndividualUcl")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateIndividualUcl)
    writer.name("pamDownloadBitrateMRLcl")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMRLcl)
    writer.name("pamDownloadBitrateMRMean")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMRMean)
    writer.name("pamDownloadBitrateMRSigma")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMRSigma)
    writer.name("pamDownloadBitrateMRUcl")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMRUcl)
    writer.name("pamDownloadBitrateMaximum")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMaximum)
    writer.name("pamDownloadBitrateMinimum")
    nullableDoubleAdapter.toJson(writer, value_.pamDownloadBitrateMinimum)
    writer.name("pamDownloadBitrateOutOfControl")
    nullableIntAdapter.toJson(writer, value_.pamDownloadBitrateOutOfControl)
    writer.name("pamDownloadComplete")
    nullableIntAdapter.toJson(writer, value_.pamDownloadComplete)
    writer.name("pamDownloadElapse")
    nullableIntAdapter.toJson(writer, value_.pamDownloadElapse)
    writer.name("pamCacheInstanceUuid")
    nullableStringAdapter.toJson(writer, value_.pamCacheInstanceUuid)
    writer.name("pamProcessingMode")
    nullableIntAdapter.toJson(writer, value_.pamProcessingMode)
    writer.name("pamSegmentCount")
    nullableIntAdapter.toJson(writer, value_.pamSegmentCount)
    writer.name("pamSegmentRequestCount")
    nullableIntAdapter.toJson(writer, value_.pamSegmentRequestCount)
    // Closes the object; the writer is left open for whatever the caller writes next.
    writer.endObject()
  }
}
