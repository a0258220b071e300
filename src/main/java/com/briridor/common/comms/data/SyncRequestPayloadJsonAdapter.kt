/*
 * Converts SyncRequestPayload to and from JSON with Moshi, passing each field to an adapter for
 * its type. Reading collects values in locals, then builds the payload with its no-argument
 * constructor and overwrites only the fields that were present, so absent keys keep the
 * constructor defaults. Writing always emits all five keys in a fixed order, with request_header
 * taken from the RequestPayload base.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.PushRegistrationData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SyncRequestPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<SyncRequestPayload>() {
    /**
     * The name order here fixes the indices that selectName returns, and the branches in fromJson
     * depend on them, so reordering one without the other sends values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("current_assets", "permitted_assets", "push_registration", "client_download_paused", "request_header")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "curAssets")

    private val nullablePushRegistrationDataAdapter: JsonAdapter<com.briridor.common.comms.PushRegistrationData?> = moshi.adapter(com.briridor.common.comms.PushRegistrationData::class.java, emptySet(), "pushReg")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "dlPaused")

    private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java), emptySet(), "request_header")

    @Volatile
    private var constructorRef: Constructor<SyncRequestPayload>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SyncRequestPayload").append(')')
    }
    override fun fromJson(reader: JsonReader): SyncRequestPayload {
        // Each local stays null until its key is read, and a repeated key overwrites the earlier
        // value.
        var curAssets: List<String>? = null
        var permAssets: List<String>? = null
        var pushReg: com.briridor.common.comms.PushRegistrationData? = null
        // A separate flag is needed because null is a legal value for push_registration, so only
        // the flag can tell an explicit null from an absent key.
        var pushRegSet = false
        var dlPaused: Boolean? = null
        var request_header: MutableMap<String, Any>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a non-nullable field throws instead of falling back to
                // the default.
                0 -> curAssets = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("curAssets", "current_assets", reader)
                1 -> permAssets = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permAssets", "permitted_assets", reader)
                2 -> {
                    pushReg = nullablePushRegistrationDataAdapter.fromJson(reader)
                    pushRegSet = true
                }
                3 -> {
                    dlPaused = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dlPaused", "client_download_paused", reader)
                }
                4 -> request_header = mutableMapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("request_header", "request_header", reader)
            }
        }
        reader.endObject()
        // For example, {"client_download_paused": false, "extra": 1} skips extra and yields empty
        // asset lists, a null pushReg and dlPaused false.
        return SyncRequestPayload().also {
            it.curAssets = curAssets ?: it.curAssets
            it.permAssets = permAssets ?: it.permAssets
            if (pushRegSet) {
                it.pushReg = pushReg
            }
            it.dlPaused = dlPaused ?: it.dlPaused
            it.request_header = request_header ?: it.request_header
        }
    }

    /**
     * A null payload is rejected here, and the message points to wrapping this adapter with
     * nullSafe() so that nulls are written as JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: SyncRequestPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("current_assets")
        listOfStringAdapter.toJson(writer, value_.curAssets)
        writer.name("permitted_assets")
        listOfStringAdapter.toJson(writer, value_.permAssets)
        writer.name("push_registration")
        // A null pushReg is passed to the nullable adapter, so whether the key appears in the
        // output depends on the writer's serializeNulls setting.
        nullablePushRegistrationDataAdapter.toJson(writer, value_.pushReg)
        writer.name("client_download_paused")
        booleanAdapter.toJson(writer, value_.dlPaused)
        writer.name("request_header")
        mutableMapOfStringAnyAdapter.toJson(writer, value_.request_header)
        writer.endObject()
    }
}
