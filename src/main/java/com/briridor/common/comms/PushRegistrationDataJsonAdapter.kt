/*
 * Converts PushRegistrationData to and from a JSON object with "service" and "token" keys.
 * fromJson matches each key against a prebuilt options table and records in a bit mask which
 * fields arrived. If every field arrived it calls the plain constructor; otherwise it reflectively
 * calls the defaults constructor, which it caches. toJson writes both fields in a fixed order.
 */
package com.briridor.common.comms

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

internal class PushRegistrationDataJsonAdapter(moshi: Moshi) : JsonAdapter<PushRegistrationData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("service", "token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "service")

    @Volatile
    private var constructorRef: Constructor<PushRegistrationData>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("PushRegistrationData").append(')')
    }

    override fun fromJson(reader: JsonReader): PushRegistrationData {
        var service: String? = null
        var token: String? = null
        // All bits start set; clearing a bit marks that parameter as supplied, so it will not take
        // its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a key it does not know.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    service = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("service",
                        "service",
                        reader)
                    // Clears bit 0, marking service as present.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                        "token",
                        reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means bits 0 and 1 are both cleared, so both keys were present. If only token
        // arrived, the mask is 0xfffffffd and the defaults path runs with bit 0 still set, so
        // service gets its default.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            PushRegistrationData(
                service = service as String,
                token = token as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<PushRegistrationData> = this.constructorRef ?:
            PushRegistrationData::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // A missing field is passed as null; its set mask bit makes the constructor substitute
            // the default instead.
            localConstructor.newInstance(
                service,
                token,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PushRegistrationData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("service")
        stringAdapter.toJson(writer, value_.service)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }
}
