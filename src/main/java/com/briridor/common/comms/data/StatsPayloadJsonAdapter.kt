/*
 * Maps StatsPayload to and from a JSON object with keys stat and request_header. fromJson collects
 * both values, then builds the object through its primary constructor when stat was present, or
 * through the cached default-argument constructor when it was not. request_header is assigned
 * after construction because it is a property rather than a constructor parameter. toJson writes
 * both keys.
 */
package com.briridor.common.comms.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class StatsPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<StatsPayload>() {
    private val options = JsonReader.Options.of("stat", "request_header")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "stat")
    private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> =
            moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
                    Any::class.java), emptySet(), "request_header")

    @Volatile
    private var constructorRef: Constructor<StatsPayload>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("StatsPayload").append(')')
    }

    override fun fromJson(reader: JsonReader): StatsPayload {
        var stat: Int? = null
        var requestHeader: MutableMap<String, Any>? = null
        // Reading stat clears bit 0, so -2 means stat was present and -1 means it was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A present stat is kept even when it is null: {"stat":null} gives stat null,
                    // while {} gives the default of 0.
                    stat = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> requestHeader = this.mutableMapOfStringAnyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("request_header", "request_header",
                                reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == -2) {
            return StatsPayload(stat).apply {
                // At this point requestHeader is null only if the key was absent, because an
                // explicit null has already thrown, so the value set during construction is kept.
                this.request_header = requestHeader ?: this.request_header
            }
        } else {
            // With mask -1, the synthetic constructor ignores the null stat it is passed and
            // applies the default of 0.
            val localConstructor: Constructor<StatsPayload> = this.constructorRef ?:
            StatsPayload::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            val result = localConstructor.newInstance(stat, mask0, null)
            result.request_header = requestHeader ?: result.request_header
            return result
        }
    }

    override fun toJson(writer: JsonWriter, value: StatsPayload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("stat")
        this.nullableIntAdapter.toJson(writer, value.stat)
        writer.name("request_header")
        this.mutableMapOfStringAnyAdapter.toJson(writer, value.request_header)
        writer.endObject()
    }
}
