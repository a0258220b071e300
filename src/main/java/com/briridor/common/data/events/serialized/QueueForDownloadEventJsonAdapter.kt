/*
 * Converts QueueForDownloadEvent to and from a JSON object with sixteen snake_case keys. fromJson
 * reads keys in any order into locals and records in a bitmask which defaulted properties were
 * seen. It then picks a constructor: the primary one when every key with a default was present,
 * otherwise a reflectively found constructor that takes the mask and fills in the defaults. toJson
 * writes the same sixteen keys in one fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each adapter for a value type is built once here and shared by every property of that type; the
 * name argument is the first property that uses it.
 */
internal class QueueForDownloadEventJsonAdapter(moshi: Moshi) : JsonAdapter<QueueForDownloadEvent>() {

    /**
     * The index of each name is the case number that selectName returns in fromJson, so reordering
     * this list means renumbering those cases.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid", "event", "uuid", "timestamp", "user_id", "application_state", "device_type", "operating_system", "bearer", "device_id", "external_device_id", "device_created", "user_created", "client_version", "platform")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "assetId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "assetUuid")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "event")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(), "timestamp")

    /**
     * Caches the mask-taking constructor after the first lookup. Volatile makes the cached
     * reference visible across threads; concurrent first calls may each look it up, and the last
     * write stands.
     */
    @Volatile
    private var constructorRef: Constructor<QueueForDownloadEvent>? = null

    override fun fromJson(reader: JsonReader): QueueForDownloadEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // The zero and null starting values are placeholders only; where a key is missing, its
        // mask bit stays set and the constructor's default is used instead.
        var event: Int? = 0
        var uuid: String? = null
        var timestamp: Long? = 0L
        var userId: String? = null
        var appState: Int? = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int? = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long? = 0L
        var userCreated: Long? = 0L
        var clientVersion: String? = null
        var platform: Int? = 0
        // Bit i stands for constructor parameter i. It starts set and is cleared when that
        // property's key is read. For example, reading "event" clears bit 2 (0xfffffffb), and
        // reading "platform" clears bit 16.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is simply read again, so the last value wins; clearing its bit twice
            // changes nothing.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Keys not in options are dropped together with their values, however deeply
                    // nested.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a non-null property fails here, while a key that is absent
                    // is only reported after the object is closed.
                    assetId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId", "asset_id", reader)
                }
                1 -> {
                    // No mask bit is cleared here, because assetUuid has no default; if the key is
                    // absent, null is passed.
                    assetUuid = this.nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    event = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    uuid = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                4 -> {
                    timestamp = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                5 -> {
                    userId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                6 -> {
                    appState = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                7 -> {
                    deviceType = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                8 -> {
                    os = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                9 -> {
                    bearer = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                10 -> {
                    deviceId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                11 -> {
                    // A JSON null is accepted and still clears bit 12, so an explicit null
                    // replaces the default.
                    externalDeviceId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                12 -> {
                    deviceCreated = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                13 -> {
                    userCreated = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                14 -> {
                    clientVersion = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                15 -> {
                    platform = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
            }
        }
        // The check for a missing asset_id runs only after endObject, so the whole object has been
        // consumed before that error is raised.
        reader.endObject()
        // Every defaulted property except the fourth constructor parameter was read
        if (mask0 == 0xfffe000b.toInt()) {
            // Parameter 3 is left out, so the primary constructor supplies its own default. The
            // casts cannot fail on this branch, because every cast variable was assigned a
            // non-null value.
            return QueueForDownloadEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                event = event as Int,
                uuid = uuid as String,
                timestamp = timestamp as Long,
                userId = userId as String,
                appState = appState as Int,
                deviceType = deviceType as String,
                os = os as String,
                bearer = bearer as Int,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated as Long,
                userCreated = userCreated as Long,
                clientVersion = clientVersion as String,
                platform = platform as Int,
            )
        } else {
            // The parameter types are the seventeen constructor parameters in declaration order,
            // followed by the Int mask and the marker type.
            val constructorRef_ = this.constructorRef ?: QueueForDownloadEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.java, String::class.java, String::class.java, Long::class.java, String::class.java, Int::class.java, String::class.java, String::class.java, Int::class.java, String::class.java, String::class.java, Long::class.java, Long::class.java, String::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Parameter 3 gets null with bit 3 still set, so its default applies. Any other
            // skipped property also passes its placeholder with its bit set. For example, an
            // object without "platform" leaves mask0 at 0xffff000b, which differs from 0xfffe000b,
            // so it takes this branch.
            return constructorRef_.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                event,
                null,
                uuid,
                timestamp,
                userId,
                appState,
                deviceType,
                os,
                bearer,
                deviceId,
                externalDeviceId,
                deviceCreated,
                userCreated,
                clientVersion,
                platform,
                mask0,
                null,
            )
        }
    }

    /**
     * Writing a null event throws; callers that need null output must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: QueueForDownloadEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property except constructor parameter 3 is written, so that value is not kept when
        // an event is written and read back.
        writer.beginObject()
        writer.name("asset_id")
        this.stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        this.nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("event")
        this.intAdapter.toJson(writer, value_.event)
        writer.name("uuid")
        this.stringAdapter.toJson(writer, value_.uuid)
        writer.name("timestamp")
        this.longAdapter.toJson(writer, value_.timestamp)
        writer.name("user_id")
        this.stringAdapter.toJson(writer, value_.userId)
        writer.name("application_state")
        this.intAdapter.toJson(writer, value_.appState)
        writer.name("device_type")
        this.stringAdapter.toJson(writer, value_.deviceType)
        writer.name("operating_system")
        this.stringAdapter.toJson(writer, value_.os)
        writer.name("bearer")
        this.intAdapter.toJson(writer, value_.bearer)
        writer.name("device_id")
        this.stringAdapter.toJson(writer, value_.deviceId)
        writer.name("external_device_id")
        this.nullableStringAdapter.toJson(writer, value_.externalDeviceId)
        writer.name("device_created")
        this.longAdapter.toJson(writer, value_.deviceCreated)
        writer.name("user_created")
        this.longAdapter.toJson(writer, value_.userCreated)
        writer.name("client_version")
        this.stringAdapter.toJson(writer, value_.clientVersion)
        writer.name("platform")
        this.intAdapter.toJson(writer, value_.platform)
        writer.endObject()
    }

    /**
     * Gives the adapter a readable name in Moshi error and debug output.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "QueueForDownloadEvent" + ')'
    }
}
