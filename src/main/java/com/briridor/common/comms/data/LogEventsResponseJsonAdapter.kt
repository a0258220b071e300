/*
 * Converts LogEventsResponse to and from JSON with Moshi, mapping the keys response_header and
 * event_error onto the header and errors properties. fromJson reads the object key by key, hands
 * each value to a nested adapter built once in the constructor, and builds the model after the
 * object closes. toJson writes both keys in a fixed order.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseHeader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * This class is an adapter that is used when converting the json into the
 * model [LogEventsResponse]. Note this class is automatically generated.
 */
class LogEventsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LogEventsResponse>() {
  /**
   * Each name's position is the branch number matched in fromJson (0 is response_header, 1 is
   * event_error), so reordering this list means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("response_header", "event_error")
  private val responseHeaderAdapter: JsonAdapter<ResponseHeader> = moshi.adapter(ResponseHeader::class.java, emptySet(), "header")
  private val nullableListOfLogEventResponseItemAdapter:
      JsonAdapter<List<LogEventResponseItem>?> = moshi.adapter(Types.newParameterizedType(
      MutableList::class.java, LogEventResponseItem::class.java), emptySet(), "errors")
  /**
   * The capacity 39 is the exact result length: 21 characters of prefix, 17 of model name and 1
   * closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LogEventsResponse").append(')')
  }
  public override fun fromJson(reader: JsonReader): LogEventsResponse {
    var header_: ResponseHeader? = null
    var errors: List<LogEventResponseItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys not in options give -1; a repeated key overwrites the earlier value, so the last one
      // wins.
      when (reader.selectName(options)) {
        0 -> {
            header_ = responseHeaderAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("header_", "response_header", reader)
        }
        1 -> {
            // Unlike the header, event_error may be null or absent, leaving errors null.
            errors = nullableListOfLogEventResponseItemAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // header_ is still null here only if response_header never appeared, which throws rather than
    // building a partial model.
    return LogEventsResponse(
        header_ ?: throw Util.missingProperty("header_", "response_header", reader),
        errors)
  }
  public override fun toJson(writer: JsonWriter, value_: LogEventsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("response_header")
    responseHeaderAdapter.toJson(writer, value_.header)
    writer.name("event_error")
    nullableListOfLogEventResponseItemAdapter.toJson(writer, value_.errors)
    writer.endObject()
  }
}
