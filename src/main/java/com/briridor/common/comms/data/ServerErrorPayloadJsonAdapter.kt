/*
 * Converts between ServerErrorPayload and a JSON object with keys timestamp, response_code,
 * response_string and status_code. fromJson reads the keys in any order into local holders and
 * skips unknown ones. It then builds the payload through the primary constructor when status_code
 * was present, or otherwise through the default-argument constructor, which it finds by reflection
 * and caches in constructorRef. toJson writes all four keys in a fixed order.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ServerErrorPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<ServerErrorPayload>() {
    private val options = JsonReader.Options.of("timestamp", "response_code", "response_string",
        "status_code")
    /**
     * The third argument names the Kotlin property, which for code, message and status differs
     * from the JSON key the reader matches.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "timestamp")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "code")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "status")

    @Volatile
    private var constructorRef: Constructor<ServerErrorPayload>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ServerErrorPayload").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerErrorPayload {
        var timestamp: Long? = null
        var code: Int? = null
        var message: String? = null
        var status: Int? = null
        // Every bit starts set, and only reading status_code clears bit 3 (value 8), so the mask
        // ends as either -1 or -9.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for a required field throws unexpectedNull, while a key
                // that never appears is caught later by missingProperty.
                0 -> timestamp = this.longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp",
                                "timestamp", reader)
                1 -> code = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "response_code", reader)
                2 -> message = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("message",
                                "response_string", reader)
                // A present status_code that is null still clears the bit, so the null is kept
                // rather than replaced by the constructor default.
                3 -> {
                    status = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -9 means status_code appeared, so every argument is known and the primary constructor
        // can be called directly.
        if (mask0 == -9) {
            return ServerErrorPayload(
                    timestamp
                            ?: throw Util.missingProperty("timestamp", "timestamp",
                                    reader),
                    code
                            ?: throw Util.missingProperty("code", "response_code", reader),
                    message
                            ?: throw Util.missingProperty("message", "response_string",
                                    reader),
                    status
            )
        } else {
            // status_code was absent, so the synthetic constructor receives the mask with bit 3
            // still set and applies status's declared default in place of the null passed.
            val localConstructor: Constructor<ServerErrorPayload> = this.constructorRef ?:
            ServerErrorPayload::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                    timestamp
                            ?: throw Util.missingProperty("timestamp", "timestamp",
                                    reader),
                    code
                            ?: throw Util.missingProperty("code", "response_code", reader),
                    message
                            ?: throw Util.missingProperty("message", "response_string",
                                    reader),
                    status, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ServerErrorPayload?) {
        // Callers that need to write null wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        this.longAdapter.toJson(writer, value.timestamp)
        writer.name("response_code")
        this.intAdapter.toJson(writer, value.code)
        writer.name("response_string")
        this.stringAdapter.toJson(writer, value.message)
        writer.name("status_code")
        this.nullableIntAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
