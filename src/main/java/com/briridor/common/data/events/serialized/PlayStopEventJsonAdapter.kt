/*
 * Converts PlayStopEvent to and from a flat JSON object with snake_case keys, using the Moshi
 * adapters for String, Long and Int. fromJson matches each key against a fixed list of names,
 * reads the value into a local variable and records in a bitmask which of the properties that have
 * defaults were present. If all of them were present it calls the Kotlin constructor directly.
 * Otherwise it reflectively calls the synthetic default-argument constructor, passing the mask,
 * and caches that constructor. toJson writes all 17 keys in the same order the list gives them.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only at construction to get the String, Long and Int adapters; no
 * other state is kept besides the cached constructor.
 */
internal class PlayStopEventJsonAdapter(moshi: Moshi) : JsonAdapter<PlayStopEvent>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson must stay in step with this order.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of(
          *arrayOf(
              "asset_id",
              "asset_uuid",
              "played",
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
      )

  /**
   * One instance serves every non-null String property, so a JSON null on any of them is reported
   * as an unexpected null.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "assetId")

  /**
   * Used for assetUuid and externalDeviceId, the String properties that accept JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "assetUuid")

  /**
   * Shared by played, timestamp, deviceCreated and userCreated.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "played")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "event")

  @Volatile
  private var constructorRef: Constructor<PlayStopEvent>? = null

  /**
   * The capacity of 35 fits the fixed text appended below.
   */
  override fun toString(): String =
      buildString(35) {
        append("GeneratedJsonAdapter(").append("PlayStopEvent").append(')')
      }

  /**
   * Throws if a required key is missing, or if a key for a non-null property holds JSON null;
   * unknown keys are skipped along with their values.
   */
  override fun fromJson(reader: JsonReader): PlayStopEvent {
    var assetId: String? = null
    var assetUuid: String? = null
    var played: Long? = null
    // Int and Long locals start at 0 rather than null so that, on the reflective path, a property
    // that was never read can still be unboxed into its primitive parameter; the constructor then
    // replaces it with its default.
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
    // A bit is cleared for each parameter with a default value that was read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Keys 0 and 2 clear no bit: assetId and played have no default and are checked again
          // after the loop.
          assetId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("assetId", "asset_id", reader)
        }
        1 -> {
          assetUuid = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          played = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("played", "played", reader)
        }
        3 -> {
          event = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("event", "event", reader)
          // Each bit index matches the parameter's position in the constructor; event is parameter
          // 3, so 0xfffffff7 clears bit 3.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          uuid = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("uuid", "uuid", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        5 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("timestamp", "timestamp", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        6 -> {
          userId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("userId", "user_id", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        7 -> {
          appState = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("appState", "application_state", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        8 -> {
          deviceType = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceType", "device_type", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        9 -> {
          os = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("os", "operating_system", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        10 -> {
          bearer = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("bearer", "bearer", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        11 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceId", "device_id", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        12 -> {
          externalDeviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        13 -> {
          deviceCreated = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceCreated", "device_created", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        14 -> {
          userCreated = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("userCreated", "user_created", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        15 -> {
          clientVersion = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("clientVersion", "client_version", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        16 -> {
          platform = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("platform", "platform", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xfffc0017 leaves set only bits 0, 1, 2 and 4 plus 18 and up, so equality means bits 3 and 5
    // through 17 were all cleared. For example, a missing platform key leaves bit 17 set, the test
    // fails and the reflective path runs.
    if (mask0 == 0xfffc0017.toInt()) {
      // Every property with a default value was read, so the Kotlin constructor can be used.
      return PlayStopEvent(
          assetId = assetId ?: throw Util.missingProperty("assetId",
              "asset_id", reader),
          assetUuid = assetUuid,
          played = played ?: throw Util.missingProperty("played", "played", reader),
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
    }
    // The lookup names 18 property types, then an int for the mask and the marker type, and must
    // follow the constructor's parameter order exactly.
    val localConstructor: Constructor<PlayStopEvent> = this.constructorRef ?:
        PlayStopEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
            String::class.java, Long::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, String::class.java, String::class.java,
            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The null after event fills parameter 4, which has no JSON key; its bit is never cleared, so
    // the constructor uses that parameter's default. The trailing null fills the marker slot.
    return localConstructor.newInstance(
        assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
        assetUuid,
        played ?: throw Util.missingProperty("played", "played", reader),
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

  /**
   * Moshi calls this only for non-null values unless the adapter is wrapped with nullSafe, so a
   * null here is treated as an error.
   */
  override fun toJson(writer: JsonWriter, value_: PlayStopEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including default values, so a round trip through fromJson always
    // takes the direct constructor path.
    writer.beginObject()
    writer.name("asset_id")
    stringAdapter.toJson(writer, value_.assetId)
    writer.name("asset_uuid")
    nullableStringAdapter.toJson(writer, value_.assetUuid)
    writer.name("played")
    longAdapter.toJson(writer, value_.played)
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
    nullableStringAdapter.toJson(writer, value_.externalDeviceId)
    writer.name("device_created")
    longAdapter.toJson(writer, value_.deviceCreated)
    writer.name("user_created")
    longAdapter.toJson(writer, value_.userCreated)
    writer.name("client_version")
    stringAdapter.toJson(writer, value_.clientVersion)
    writer.name("platform")
    intAdapter.toJson(writer, value_.platform)
    writer.endObject()
  }
}
