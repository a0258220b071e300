/*
 * Converts MinimalSyncResponse to and from JSON with Moshi, matching the keys response_header,
 * device_information and remote_wipe to header, deviceInfo and remoteWipe. fromJson loops over the
 * object's keys, delegates each value to a nested adapter resolved once in the constructor, and
 * then builds the model. Header and device information must be present and non-null, while
 * remote_wipe may be null or missing. toJson writes all three keys in a fixed order.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MinimalSyncResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MinimalSyncResponse>() {
  /**
   * The index of each name is the branch number in fromJson: 0 header, 1 device information, 2
   * remote wipe.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("response_header",
      "device_information", "remote_wipe")
  private val responseHeaderAdapter: JsonAdapter<ResponseHeader> = moshi.adapter(ResponseHeader::class.java, emptySet(), "header")
  private val responseDeviceInfoAdapter: JsonAdapter<ResponseDeviceInfo> = moshi.adapter(ResponseDeviceInfo::class.java, emptySet(), "deviceInfo")
  /**
   * javaObjectType asks for boxed Boolean, so a JSON null can be read as null instead of failing
   * as a primitive.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "remoteWipe")
  /**
   * The capacity 41 is the exact result length: 21 characters of prefix, 19 of model name and 1
   * parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MinimalSyncResponse").append(')')
  }
  public override fun fromJson(reader: JsonReader): MinimalSyncResponse {
    var header_: ResponseHeader? = null
    var deviceInfo: ResponseDeviceInfo? = null
    var remoteWipe: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped; a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
            // An explicit null fails here with unexpectedNull, while an absent key fails after the
            // loop with missingProperty.
            header_ = responseHeaderAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("header_", "response_header", reader)
        }
        1 -> {
            deviceInfo = responseDeviceInfoAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("deviceInfo", "device_information", reader)
        }
        2 -> {
            remoteWipe = nullableBooleanAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The two required values are checked in declaration order, so when both are missing the
    // header is reported.
    return MinimalSyncResponse(
        header_ ?: throw Util.missingProperty("header_", "response_header", reader),
        deviceInfo ?: throw Util.missingProperty("deviceInfo", "device_information", reader),
        remoteWipe)
  }
  public override fun toJson(writer: JsonWriter, value_: MinimalSyncResponse?) {
    // Null models are rejected rather than written as JSON null; nullSafe wraps this adapter to
    // allow them.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("response_header")
    responseHeaderAdapter.toJson(writer, value_.header)
    writer.name("device_information")
    responseDeviceInfoAdapter.toJson(writer, value_.deviceInfo)
    writer.name("remote_wipe")
    nullableBooleanAdapter.toJson(writer, value_.remoteWipe)
    writer.endObject()
  }
}
