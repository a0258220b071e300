/*
 * Converts LogEventsRequestPayload to and from JSON with two keys. events goes through a
 * List<Event> adapter. request_header is a map property that is set after construction rather than
 * passed to the constructor. While reading, a bit mask records whether events was present: if it
 * was, the one-argument constructor is called; if not, a reflectively found default-argument
 * constructor lets the class fill in its default list. request_header is then assigned only if it
 * was read, and writing always emits both keys.
 */
package com.briridor.common.comms.data

import com.briridor.common.data.events.Event
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LogEventsRequestPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<LogEventsRequestPayload>() {

    /**
     * selectName returns 0 for events and 1 for request_header, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("events", "request_header")

    /**
     * Event elements are handled by whatever adapter the supplied Moshi resolves for Event.
     */
    private val listOfEventAdapter = moshi.adapter<List<Event>>(Types.newParameterizedType(List::class.java, Event::class.java), emptySet(), "eventList")
    private val mutableMapOfStringAnyAdapter = moshi.adapter<MutableMap<String, Any>>(Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java), emptySet(), "request_header")


    /**
     * Caches the reflective constructor lookup. Because the field is volatile, concurrent first
     * calls may each do the lookup, but every caller sees a complete reference.
     */
    @Volatile
    private var constructorRef: Constructor<LogEventsRequestPayload>? = null


    override fun toString(): String {
        val stringBuilder: StringBuilder = StringBuilder(45)
        stringBuilder.run { append("GeneratedJsonAdapter(") }.run { append("LogEventsRequestPayload") }.run { append(')') }
        return stringBuilder.toString()
    }

    override fun fromJson(reader: JsonReader): LogEventsRequestPayload {

        var mutableListOfEventVar0: List<Event>? = null
        var mutableMapOfStringAnyVar1 : MutableMap<String, Any>? = null


        // Bit 0 is cleared once "events" has been read; otherwise the default value is used
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    mutableListOfEventVar0 = listOfEventAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("eventList", "events", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    mutableMapOfStringAnyVar1 = mutableMapOfStringAnyAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("request_header", "request_header", reader)
                }

            }
        }
        reader.endObject()
        val localResult: LogEventsRequestPayload
        // mask0 starts at -1, with all bits set. Reading events clears bit 0, giving 0xfffffffe,
        // and only that value selects the direct constructor call.
        if (mask0 == 0xfffffffe.toInt()) {
            localResult = LogEventsRequestPayload(mutableListOfEventVar0 as List<Event>)
        } else {
            // The signature is the list, an int mask and the marker type. A set bit 0 tells the
            // constructor to use its default list in place of the null argument.
            val localConstructor: Constructor<LogEventsRequestPayload> = this.constructorRef
                    ?: LogEventsRequestPayload::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            localResult = localConstructor.newInstance(
                    mutableListOfEventVar0, mask0, null)
        }
        // When no request_header key was read, the value already set on the new object is kept.
        localResult.apply { request_header = mutableMapOfStringAnyVar1 ?: request_header }
        return localResult
    }

    override fun toJson(writer: JsonWriter, value_: LogEventsRequestPayload?) {
        if (value_ == null) {
            // A null payload is rejected rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("events")
        listOfEventAdapter.toJson(writer, value_.eventList)
        writer.name("request_header")
        mutableMapOfStringAnyAdapter.toJson(writer, value_.request_header)
        writer.endObject()
    }
}
