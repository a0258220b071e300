/*
 * Converts DownloadBlockedEventData to and from a JSON object with Moshi, using one Int adapter
 * for all eight fields. fromJson matches each key against a fixed options table and collects the
 * values into nullable locals. It builds the data class only after the whole object has been read.
 * toJson writes the eight keys in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DownloadBlockedEventDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<DownloadBlockedEventData>() {
  /**
   * The order of these names sets the index that selectName returns, from 0 for account_limits to
   * 7 for network_limits, so reordering them would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("account_limits",
      "authentication", "battery_limits", "cellular_limits", "device_limits", "disk_limits",
      "engine_status", "network_limits")

  /**
   * This one adapter instance is reused for every property, not just accountLimits.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "accountLimits")

  /**
   * The capacity of 46 is 21 characters for the prefix, 24 for the class name and 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("DownloadBlockedEventData").append(')')
    }

  /**
   * Each local starts as null so that an absent key can be told apart from a present one. A JSON
   * null value throws at once through unexpectedNull. A repeated key keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): DownloadBlockedEventData {
    var accountLimits: Int? = null
    var authentication: Int? = null
    var batteryLimits: Int? = null
    var cellularLimits: Int? = null
    var deviceLimits: Int? = null
    var diskLimits: Int? = null
    var engineStatus: Int? = null
    var networkLimits: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 when the key is not listed.
      when (reader.selectName(options)) {
        0 -> accountLimits = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("accountLimits", "account_limits", reader)
        1 -> authentication = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("authentication", "authentication", reader)
        2 -> batteryLimits = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("batteryLimits", "battery_limits", reader)
        3 -> cellularLimits = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("cellularLimits", "cellular_limits", reader)
        4 -> deviceLimits = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("deviceLimits", "device_limits", reader)
        5 -> diskLimits = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("diskLimits", "disk_limits", reader)
        6 -> engineStatus = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("engineStatus", "engine_status", reader)
        7 -> networkLimits = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("networkLimits", "network_limits", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the value after skipName so that the reader lands on the next key.
          // For example, {"extra":[1,2],"disk_limits":3} drops the array and still reads
          // disk_limits.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If an object has every key except engine_status, engineStatus is still null here and
    // missingProperty throws, naming both engineStatus and engine_status.
    return DownloadBlockedEventData(
        accountLimits = accountLimits ?: throw Util.missingProperty("accountLimits",
            "account_limits", reader),
        authentication = authentication ?: throw Util.missingProperty("authentication",
            "authentication", reader),
        batteryLimits = batteryLimits ?: throw Util.missingProperty("batteryLimits",
            "battery_limits", reader),
        cellularLimits = cellularLimits ?: throw Util.missingProperty("cellularLimits",
            "cellular_limits", reader),
        deviceLimits = deviceLimits ?: throw Util.missingProperty("deviceLimits", "device_limits",
            reader),
        diskLimits = diskLimits ?: throw Util.missingProperty("diskLimits", "disk_limits", reader),
        engineStatus = engineStatus ?: throw Util.missingProperty("engineStatus", "engine_status",
            reader),
        networkLimits = networkLimits ?: throw Util.missingProperty("networkLimits",
            "network_limits", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DownloadBlockedEventData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Output always holds all eight keys in this order, although fromJson accepts them in any
    // order.
    writer.beginObject()
    writer.name("account_limits")
    intAdapter.toJson(writer, value_.accountLimits)
    writer.name("authentication")
    intAdapter.toJson(writer, value_.authentication)
    writer.name("battery_limits")
    intAdapter.toJson(writer, value_.batteryLimits)
    writer.name("cellular_limits")
    intAdapter.toJson(writer, value_.cellularLimits)
    writer.name("device_limits")
    intAdapter.toJson(writer, value_.deviceLimits)
    writer.name("disk_limits")
    intAdapter.toJson(writer, value_.diskLimits)
    writer.name("engine_status")
    intAdapter.toJson(writer, value_.engineStatus)
    writer.name("network_limits")
    intAdapter.toJson(writer, value_.networkLimits)
    writer.endObject()
  }
}
