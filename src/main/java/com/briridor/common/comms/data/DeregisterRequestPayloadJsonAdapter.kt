/*
 * Converts a DeregisterRequestPayload to and from a JSON object with the keys "device_id" and
 * "request_header". Reading walks the object once and matches each key to an index in the options
 * list. It then builds the payload from the device id and copies the header onto it. Writing emits
 * both keys in a fixed order, and both directions use the string and map adapters obtained from
 * the Moshi instance passed in.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class DeregisterRequestPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeregisterRequestPayload>() {
  /**
   * The order here sets the index that selectName returns, so 0 means device_id and 1 means
   * request_header in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "request_header")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceIdVal")

  private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      Any::class.java), emptySet(), "request_header")

  /**
   * Capacity 46 is the exact length: 21 characters of prefix, 24 of the class name and one closing
   * parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("DeregisterRequestPayload").append(')') }

  override fun fromJson(reader: JsonReader): DeregisterRequestPayload {
    var deviceIdVal: String? = null
    var request_header: MutableMap<String, Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for device_id throws here; a key that is missing altogether is
        // caught after the loop instead.
        0 -> deviceIdVal = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("deviceIdVal", "device_id", reader)
        1 -> request_header = mutableMapOfStringAnyAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("request_header", "request_header", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DeregisterRequestPayload(
        deviceIdVal ?: throw Util.missingProperty("deviceIdVal", "device_id", reader)
    ).apply {
      // When the JSON has no request_header key, the header the new payload already holds is kept.
      this.request_header = request_header ?: this.request_header
    }
  }

  override fun toJson(writer: JsonWriter, value_: DeregisterRequestPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceIdVal)
    writer.name("request_header")
    mutableMapOfStringAnyAdapter.toJson(writer, value_.request_header)
    writer.endObject()
  }
}
