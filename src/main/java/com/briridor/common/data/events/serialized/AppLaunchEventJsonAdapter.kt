/*
 * Converts AppLaunchEvent objects to and from a flat JSON object with snake_case keys, using
 * Moshi. fromJson matches each key by its index in options and reads the value with one of four
 * shared type adapters. It also tracks in a bitmask which defaulted constructor parameters were
 * actually seen. When all of them were seen it calls the constructor directly; otherwise it
 * reflectively calls the defaults constructor, looked up once and cached in constructorRef. toJson
 * writes the 25 keys in the same order as options.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The moshi parameter is only used while the fields below are initialised to obtain the delegate
 * adapters; the adapter does not keep it.
 */
class AppLaunchEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppLaunchEvent>() {
  /**
   * The position of each name is the index selectName returns and the when branches in fromJson
   * match on, so inserting or reordering a name means shifting those branches too. The first
   * eleven names are required; from "event" onward each has a constructor default and a mask bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "app_launch_app_id",
      "app_launch_app_version",
      "sdk_build",
      "sdk_build_date",
      "sdk_build_info",
      "sdk_build_version",
      "app_launch_count",
      "device_memory_available",
      "device_memory_total",
      "device_storage_available",
      "device_storage_total",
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
      "platform")

  /**
   * Shared by every non-null String property; the "appLaunchAppId" argument is only the property
   * name given to this lookup, not a limit on which fields use it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appLaunchAppId")

  /**
   * Shared by all Int properties, just as longAdapter below serves every Long property.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "sdkBuild")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "appLaunchCount")

  /**
   * Only used for external_device_id, the one property where a JSON null is stored instead of
   * raising an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "externalDeviceId")

  /**
   * Defaults constructor, null until the first fromJson call that leaves a defaulted property
   * unset. Volatile makes a constructor stored by one thread visible to others; threads racing on
   * the first lookup each perform it and the last write stays.
   */
  @Volatile
  private var constructorRef: Constructor<AppLaunchEvent>? = null

  /**
   * Capacity 36 is the exact length of "GeneratedJsonAdapter(AppLaunchEvent)": 21 + 14 + 1
   * characters.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AppLaunchEvent").append(')')
  }

  /**
   * Reads one JSON object in a single pass, then builds the event. Absent required keys and
   * explicit nulls for non-nullable keys both end in an exception instead of a partial object.
   */
  override fun fromJson(reader: JsonReader): AppLaunchEvent {
    // Null here means the key has not been seen yet; for the eleven required properties that null
    // later becomes a missingProperty error.
    var appLaunchAppId: String? = null
    var appLaunchAppVersion: String? = null
    // Required primitives are boxed as Int? and Long? so that null can mark them as not yet read.
    var sdkBuild: Int? = null
    var sdkBuildDate: String? = null
    var sdkBuildInfo: String? = null
    var sdkBuildVersion: String? = null
    var appLaunchCount: Long? = null
    var deviceMemoryAvailable: Long? = null
    var deviceMemoryTotal: Long? = null
    var deviceStorageAvailable: Long? = null
    var deviceStorageTotal: Long? = null
    // The 0 and 0L starting values of defaulted primitives are placeholders: if the key is absent
    // its mask bit stays set and the constructor's own default replaces whatever is passed.
    var event: Int? = 0
    var uuid: String? = null
    var timestamp: Long? = 0L
    var userId: String? = null
    var appState: Int? = 0
    var deviceType: String? = null
    var os: String? = null
    var bearer: Int? = 0
    var deviceId: String? = null
    var externalDeviceId: String? = null
    var deviceCreated: Long? = 0L
    var userCreated: Long? = 0L
    var clientVersion: String? = null
    var platform: Int? = 0
    // Each bit marks a constructor parameter still left at its default value.
    var mask0 = -1
    reader.beginObject()
    // A key that appears twice is read twice and the later value wins; clearing its bit again
    // changes nothing.
    while (reader.hasNext()) {
      // selectName returns the matching index in options, or -1 for a name not listed there.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects or arrays included, so the loop
          // stays aligned on the next name.
          reader.skipValue()
        }
        // Required properties only store the value; whether they appeared is decided after the
        // loop by testing for null. An explicit JSON null raises unexpectedNull here rather than
        // counting as absent.
        0 -> appLaunchAppId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appLaunchAppId", "app_launch_app_id", reader)
        1 -> appLaunchAppVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appLaunchAppVersion", "app_launch_app_version", reader)
        2 -> sdkBuild = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkBuild",
            "sdk_build", reader)
        3 -> sdkBuildDate = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("sdkBuildDate", "sdk_build_date", reader)
        4 -> sdkBuildInfo = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("sdkBuildInfo", "sdk_build_info", reader)
        5 -> sdkBuildVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("sdkBuildVersion", "sdk_build_version", reader)
        6 -> appLaunchCount = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appLaunchCount", "app_launch_count", reader)
        7 -> deviceMemoryAvailable = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceMemoryAvailable", "device_memory_available", reader)
        8 -> deviceMemoryTotal = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceMemoryTotal", "device_memory_total", reader)
        9 -> deviceStorageAvailable = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceStorageAvailable", "device_storage_available", reader)
        10 -> deviceStorageTotal = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceStorageTotal", "device_storage_total", reader)
        11 -> {
          event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
          // event clears bit 11 (0x800). Bit 12 is never cleared because constructor position 12
          // has no JSON key, so uuid uses bit 13 and each later key uses its option index plus
          // one, up to platform at bit 25.
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
          mask0 = mask0 and 0x00002000.inv()
        }
        13 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          mask0 = mask0 and 0x00004000.inv()
        }
        14 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id",
              reader)
          mask0 = mask0 and 0x00008000.inv()
        }
        15 -> {
          appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
              "application_state", reader)
          mask0 = mask0 and 0x00010000.inv()
        }
        16 -> {
          deviceType = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceType", "device_type", reader)
          mask0 = mask0 and 0x00020000.inv()
        }
        17 -> {
          os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system",
              reader)
          mask0 = mask0 and 0x00040000.inv()
        }
        18 -> {
          bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer",
              reader)
          mask0 = mask0 and 0x00080000.inv()
        }
        19 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceId", "device_id", reader)
          mask0 = mask0 and 0x00100000.inv()
        }
        20 -> {
          // A JSON null is accepted and stored, and the bit is still cleared, so an explicit null
          // overrides the constructor default while a missing key keeps it.
          externalDeviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00200000.inv()
        }
        21 -> {
          deviceCreated = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceCreated", "device_created", reader)
          mask0 = mask0 and 0x00400000.inv()
        }
        22 -> {
          userCreated = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("userCreated", "user_created", reader)
          mask0 = mask0 and 0x00800000.inv()
        }
        23 -> {
          clientVersion = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("clientVersion", "client_version", reader)
          mask0 = mask0 and 0x01000000.inv()
        }
        24 -> {
          platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform",
              reader)
          mask0 = mask0 and 0x02000000.inv()
        }
        else -> {
        }
      }
    }
    // Consumes the closing brace so the reader is positioned after this object for whatever the
    // caller reads next.
    reader.endObject()
    // 0xfc0017ff has bits 0–10, bit 12 and bits 26–31 set, which are exactly the bits no branch
    // clears, so it equals mask0 only when all fourteen defaulted keys were read. Example: if
    // "platform" is absent, bit 25 stays set, mask0 is 0xfe0017ff, and the reflective branch runs.
    // In the direct branch every defaulted variable was assigned, which is what lets the casts
    // below succeed.
    if (mask0 == 0xfc0017ff.toInt()) {
      // Every defaulted property except eventName was read; call the constructor directly.
      return AppLaunchEvent(
          appLaunchAppId = appLaunchAppId ?: throw Util.missingProperty("appLaunchAppId",
              "app_launch_app_id", reader),
          appLaunchAppVersion = appLaunchAppVersion ?: throw Util.missingProperty(
              "appLaunchAppVersion", "app_launch_app_version", reader),
          sdkBuild = sdkBuild?.toInt() ?: throw Util.missingProperty("sdkBuild", "sdk_build",
              reader),
          sdkBuildDate = sdkBuildDate ?: throw Util.missingProperty("sdkBuildDate",
              "sdk_build_date", reader),
          sdkBuildInfo = sdkBuildInfo ?: throw Util.missingProperty("sdkBuildInfo",
              "sdk_build_info", reader),
          sdkBuildVersion = sdkBuildVersion ?: throw Util.missingProperty("sdkBuildVersion",
              "sdk_build_version", reader),
          appLaunchCount = appLaunchCount?.toLong() ?: throw Util.missingProperty(
              "appLaunchCount", "app_launch_count", reader),
          deviceMemoryAvailable = deviceMemoryAvailable?.toLong() ?: throw
              Util.missingProperty("deviceMemoryAvailable", "device_memory_available", reader),
          deviceMemoryTotal = deviceMemoryTotal?.toLong() ?: throw Util.missingProperty(
              "deviceMemoryTotal", "device_memory_total", reader),
          deviceStorageAvailable = deviceStorageAvailable?.toLong() ?: throw
              Util.missingProperty("deviceStorageAvailable", "device_storage_available", reader),
          deviceStorageTotal = deviceStorageTotal?.toLong() ?: throw Util.missingProperty(
              "deviceStorageTotal", "device_storage_total", reader),
          event = event as Int,
          uuid = uuid as String,
          timestamp = timestamp as Long,
          userId = userId as String,
          appState = appState as Int,
          deviceType = deviceType as String,
          os = os as String,
          bearer = bearer as Int,
          deviceId = deviceId as String,
          externalDeviceId = externalDeviceId,
          deviceCreated = deviceCreated as Long,
          userCreated = userCreated as Long,
          clientVersion = clientVersion as String,
          platform = platform as Int
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: AppLaunchEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Integer.TYPE, String::class.java, String::class.java, String::class.java, Long::class.java, Long::class.java, Long::class.java, Long::class.java, Long::class.java, Integer.TYPE, String::class.java, String::class.java, Long::class.java, String::class.java, Integer.TYPE, String::class.java, String::class.java, Integer.TYPE, String::class.java, String::class.java, Long::class.java, Long::class.java, String::class.java, Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the defaults constructor's parameter order: the 25 property values with
      // null inserted at position 12, then mask0 telling it which positions to replace with
      // defaults, then null for the marker. Values at positions whose bit is set are ignored,
      // which is why unset nulls and placeholder zeros can be passed. Required properties are
      // still checked with missingProperty here, as in the direct branch.
      return localConstructor.newInstance(
          appLaunchAppId ?: throw Util.missingProperty("appLaunchAppId", "app_launch_app_id",
              reader),
          appLaunchAppVersion ?: throw Util.missingProperty("appLaunchAppVersion",
              "app_launch_app_version", reader),
          sdkBuild ?: throw Util.missingProperty("sdkBuild", "sdk_build", reader),
          sdkBuildDate ?: throw Util.missingProperty("sdkBuildDate", "sdk_build_date", reader),
          sdkBuildInfo ?: throw Util.missingProperty("sdkBuildInfo", "sdk_build_info", reader),
          sdkBuildVersion ?: throw Util.missingProperty("sdkBuildVersion", "sdk_build_version",
              reader),
          appLaunchCount ?: throw Util.missingProperty("appLaunchCount", "app_launch_count",
              reader),
          deviceMemoryAvailable ?: throw Util.missingProperty("deviceMemoryAvailable",
              "device_memory_available", reader),
          deviceMemoryTotal ?: throw Util.missingProperty("deviceMemoryTotal",
              "device_memory_total", reader),
          deviceStorageAvailable ?: throw Util.missingProperty("deviceStorageAvailable",
              "device_storage_available", reader),
          deviceStorageTotal ?: throw Util.missingProperty("deviceStorageTotal",
              "device_storage_total", reader),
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
          null
      )
    }
  }

  /**
   * Writes every property unconditionally, in options order; the constructor parameter at position
   * 12 has no key and is not written.
   */
  override fun toJson(writer: JsonWriter, value_: AppLaunchEvent?) {
    // A null value is rejected here; wrapping the adapter with nullSafe() makes null values write
    // as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_launch_app_id")
    stringAdapter.toJson(writer, value_.appLaunchAppId)
    writer.name("app_launch_app_version")
    stringAdapter.toJson(writer, value_.appLaunchAppVersion)
    writer.name("sdk_build")
    intAdapter.toJson(writer, value_.sdkBuild)
    writer.name("sdk_build_date")
    stringAdapter.toJson(writer, value_.sdkBuildDate)
    writer.name("sdk_build_info")
    stringAdapter.toJson(writer, value_.sdkBuildInfo)
    writer.name("sdk_build_version")
    stringAdapter.toJson(writer, value_.sdkBuildVersion)
    writer.name("app_launch_count")
    longAdapter.toJson(writer, value_.appLaunchCount)
    writer.name("device_memory_available")
    longAdapter.toJson(writer, value_.deviceMemoryAvailable)
    writer.name("device_memory_total")
    longAdapter.toJson(writer, value_.deviceMemoryTotal)
    writer.name("device_storage_available")
    longAdapter.toJson(writer, value_.deviceStorageAvailable)
    writer.name("device_storage_total")
    longAdapter.toJson(writer, value_.deviceStorageTotal)
    writer.name("event")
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
    // externalDeviceId may be null, so it goes through nullableStringAdapter; every other property
    // uses a non-null adapter.
    nullableStringAdapter.toJson(writer, value_.externalDeviceId)
    writer.name("device_created")
    longAdapter.toJson(writer, value_.deviceCreated)
    writer.name("user_created")
    longAdapter.toJson(writer, value_.userCreated)
    writer.name("client_version")
    stringAdapter.toJson(writer, value_.clientVersion)
    writer.name("platform")
    intAdapter.toJson(writer, value_.platform)
    // Closes the object opened by beginObject, so the writer's nesting balances before the caller
    // writes anything further.
    writer.endObject()
  }
}
