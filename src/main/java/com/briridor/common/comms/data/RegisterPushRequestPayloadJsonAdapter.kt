/*
 * Converts RegisterPushRequestPayload to and from JSON with Moshi. fromJson reads
 * push_registration into the constructor argument and request_header into the request_header
 * property inherited from RequestPayload, which is set on the built object afterwards because it
 * is not a constructor parameter. A flag records whether request_header was read, so an absent key
 * keeps the object's own value. toJson always writes both keys.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.PushRegistrationData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * This class is an adapter that is used when converting the json into the
 * model [RegisterPushRequestPayload]. Note this class is automatically generated.
 */
class RegisterPushRequestPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterPushRequestPayload>() {
  /**
   * Position 0 is push_registration and 1 is request_header, matching the branch numbers in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("push_registration",
      "request_header")
  private val pushRegistrationDataAdapter: JsonAdapter<PushRegistrationData> = moshi.adapter(PushRegistrationData::class.java, emptySet(), "pushRegistrationData")
  private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java), emptySet(), "request_header")

  /**
   * The capacity 48 is the exact result length: 21 characters of prefix, 26 of model name and 1
   * parenthesis.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RegisterPushRequestPayload").append(')')
  }
  public override fun fromJson(reader: JsonReader): RegisterPushRequestPayload {
    var pushRegistrationData: PushRegistrationData? = null
    var requestHeader: MutableMap<String, Any>? = null
    // This flag tells an absent request_header apart from one that was read, so an absent key
    // leaves the inherited value unchanged.
    var request_header_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            pushRegistrationData = pushRegistrationDataAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("pushRegistrationData", "push_registration", reader)
        }
        1 -> {
            val tmp = mutableMapOfStringAnyAdapter.fromJson(reader)
            if (tmp == null) {
              // A JSON null header is rejected, not stored.
              throw Util.unexpectedNull("request_header", "request_header", reader)
            }
            requestHeader = tmp
            request_header_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only pushRegistrationData passes through the constructor; a missing push_registration throws
    // here.
    val result: RegisterPushRequestPayload = RegisterPushRequestPayload(
        pushRegistrationData ?: throw Util.missingProperty("pushRegistrationData", "push_registration", reader))
    return result.apply{
      // The flag is set only after a non-null map is stored, so the !! cannot fail.
      this.request_header = if (request_header_set) requestHeader!! else this.request_header
    }
  }
  public override fun toJson(writer: JsonWriter, value_: RegisterPushRequestPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("push_registration")
    pushRegistrationDataAdapter.toJson(writer, value_.pushRegistrationData)
    writer.name("request_header")
    mutableMapOfStringAnyAdapter.toJson(writer, value_.request_header)
    writer.endObject()
  }
}
