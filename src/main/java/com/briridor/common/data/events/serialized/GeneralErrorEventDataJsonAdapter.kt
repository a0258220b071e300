/*
 * Converts GeneralErrorEventData to and from a JSON object keyed by the five snake_case names in
 * options. Reading stores each field in a local and records which optional keys appeared in a bit
 * mask. It then builds the object with the plain constructor, or with a reflectively found
 * constructor that also receives the mask. Writing always emits all five keys in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeneralErrorEventDataJsonAdapter(moshi: Moshi) : JsonAdapter<GeneralErrorEventData>() {
    /**
     * selectName returns a key's position in this list, so the order here fixes the cases in
     * fromJson: 0 is the category and 4 the instance count. Any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("general_error_cause_category",
            "general_error_cause_code",
            "general_error_cause_description",
            "general_error_sample_data",
            "event_instances")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "causeCategory")
    /**
     * The primitive Int adapter rejects JSON null. The boxed type used below accepts null, so
     * instances can be left null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "causeCode")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "sampleData")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "instances")

    /**
     * Holds the constructor after its first reflective lookup. Concurrent first calls may each
     * look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<GeneralErrorEventData>? = null

    /**
     * Capacity 43 is the exact text length: 21 for the prefix, 21 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("GeneralErrorEventData").append(')')
        }

    override fun fromJson(reader: JsonReader): GeneralErrorEventData {
        var causeCategory: String? = null
        var causeCode: Int? = null
        var causeDescription: String? = null
        var sampleData: String? = null
        var instances: Int? = null
        // All bits start set. Reading an optional key clears its bit, even when the value is null:
        // bit 3 for sample data and bit 4 for instances.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required field fails here. A key that never
                    // appears fails only after the loop.
                    causeCategory = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("causeCategory", "general_error_cause_category", reader)
                }
                1 -> {
                    causeCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("causeCode", "general_error_cause_code", reader)
                }
                2 -> {
                    causeDescription = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("causeDescription", "general_error_cause_description", reader)
                }
                3 -> {
                    sampleData = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    instances = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe7 is -1 with bits 3 and 4 cleared, so only objects containing both optional
        // keys take this branch. An object without event_instances leaves 0xfffffff7 and goes to
        // the reflective path.
        if (mask0 == 0xffffffe7.toInt()) {
            causeCategory = causeCategory ?: throw Util.missingProperty("causeCategory", "general_error_cause_category", reader)
            causeCode = causeCode ?: throw Util.missingProperty("causeCode", "general_error_cause_code", reader)
            causeDescription = causeDescription ?: throw Util.missingProperty("causeDescription", "general_error_cause_description", reader)
            return GeneralErrorEventData(
                    causeCategory,
                    causeCode,
                    causeDescription,
                    sampleData,
                    instances
            )
        } else {
            // The signature matches Kotlin's defaults constructor: the five properties, then the
            // mask and a marker. Arguments whose bit is still set get the defaults declared for
            // them.
            val localConstructor = constructorRef
                    ?: GeneralErrorEventData::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            return localConstructor.newInstance(
                    causeCategory ?: throw Util.missingProperty("causeCategory", "general_error_cause_category", reader),
                    causeCode ?: throw Util.missingProperty("causeCode", "general_error_cause_code", reader),
                    causeDescription ?: throw Util.missingProperty("causeDescription", "general_error_cause_description", reader),
                    sampleData,
                    instances,
                    mask0,
                    null
                    )
        }
    }

    /**
     * A null value throws instead of being written as JSON null. Wrapping the adapter with
     * nullSafe() lets it accept null.
     */
    override fun toJson(writer: JsonWriter, value_: GeneralErrorEventData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("general_error_cause_category")
        stringAdapter.toJson(writer, value_.causeCategory)
        writer.name("general_error_cause_code")
        intAdapter.toJson(writer, value_.causeCode)
        writer.name("general_error_cause_description")
        stringAdapter.toJson(writer, value_.causeDescription)
        writer.name("general_error_sample_data")
        nullableStringAdapter.toJson(writer, value_.sampleData)
        writer.name("event_instances")
        nullableIntAdapter.toJson(writer, value_.instances)
        writer.endObject()
    }
}
