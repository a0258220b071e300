/*
 * Converts FastplayTriggeredEvent objects to and from JSON objects with snake_case keys using
 * Moshi. Reading matches each key against a fixed options table and decodes its value with a
 * shared per-type delegate adapter. It also records in a bit mask which properties that have
 * defaults appeared. When all of them appeared, the object is built with its ordinary constructor.
 * Otherwise a default-argument constructor is found by reflection once, cached, and given the mask
 * so Kotlin fills in the absent values. Writing emits all sixteen keys in a fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FastplayTriggeredEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FastplayTriggeredEvent>() {
    /**
     * Key order matters: selectName returns the index of the matched key, and the when branches in
     * fromJson are numbered by that index, so inserting or reordering a key means renumbering the
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid",
        "event", "uuid", "timestamp", "user_id", "application_state", "device_type",
        "operating_system", "bearer", "device_id", "external_device_id", "device_created",
        "user_created", "client_version", "platform")
    /**
     * One delegate serves every non-null string property for both reading and writing; when it
     * reads null, the caller turns that into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "assetId")
    /**
     * Used only for assetUuid and externalDeviceId, the two properties that accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assetUuid")
    /**
     * Reads into a boxed Int, so a JSON null comes back as null and the caller rejects it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "event")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "timestamp")

    /**
     * Cached default-argument constructor, filled on the first read that lacks a defaulted
     * property; volatile so other threads see the stored reference. Two first reads at once may
     * both look it up, each storing the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<FastplayTriggeredEvent>? = null

    /**
     * The initial capacity of 44 equals the length of the produced text.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("FastplayTriggeredEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): FastplayTriggeredEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // Primitive locals start at 0 only as placeholders: when a key is absent, its mask bit
        // stays set and the default-argument constructor ignores the placeholder.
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
        // All bits start set, and reading a defaulted property clears its bit, numbered by its
        // constructor parameter position (event is bit 2, uuid bit 4, through platform at bit 16).
        // assetId and assetUuid have no defaults and never touch the mask.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value keeps the reader positioned at the next
                    // key.
                    reader.skipValue()
                }
                // A JSON null for a non-null property throws here, which is a separate error from
                // the missing-key error raised when the object is built.
                0 -> assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
                    "asset_id", reader)
                // A null or absent assetUuid both leave null, since this property has no default
                // and no mask bit.
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                        "event", reader)
                    // 0xfffffffb has only bit 2 cleared; each later mask likewise clears one bit.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                        "uuid", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                4 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timestamp", "timestamp", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                5 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                6 -> {
                    appState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appState",
                        "application_state", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                7 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceType", "device_type", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                8 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
                        "operating_system", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                9 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                        "bearer", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                10 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceId", "device_id", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                11 -> {
                    // A JSON null is accepted and still clears bit 12, so an explicit null
                    // replaces the default rather than falling back to it.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                12 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceCreated", "device_created", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                13 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userCreated", "user_created", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                14 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "clientVersion", "client_version", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                15 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                        "platform", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
            }
        }
        reader.endObject()
        // Every property that has a default value was present, so no defaults are needed.
        return if (mask0 == 0xfffe000b.toInt()) {
            // 0xfffe000b keeps bits 0, 1, 3 and 17 to 31 set, so it matches only when every
            // defaulted bit (2 and 4 through 16) was cleared. The !! assertions below cannot fail,
            // because each cleared bit means an assignment that already rejected null. The fourth
            // constructor parameter, which no key supplies, takes its default here.
            FastplayTriggeredEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid = assetUuid,
                event = event!!,
                uuid = uuid!!,
                timestamp = timestamp!!,
                userId = userId!!,
                appState = appState!!,
                deviceType = deviceType!!,
                os = os!!,
                bearer = bearer!!,
                deviceId = deviceId!!,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated!!,
                userCreated = userCreated!!,
                clientVersion = clientVersion!!,
                platform = platform!!
            )
        } else {
            // Example: if only bearer is absent, bit 10 stays set, mask0 is 0xfffe040b, and this
            // branch runs. The signature lists the 17 constructor parameters, then the Int mask
            // and the marker type that Kotlin default-argument constructors take.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<FastplayTriggeredEvent> =
                this@FastplayTriggeredEventJsonAdapter.constructorRef ?:
                        FastplayTriggeredEvent::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Int::class.java, String::class.java, String::class.java,
                            Long::class.java, String::class.java, Int::class.java, String::class.java,
                            String::class.java, Int::class.java, String::class.java, String::class.java,
                            Long::class.java, Long::class.java, String::class.java, Int::class.java,
                            Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                // Stored so later reads skip the reflective lookup.
                                this@FastplayTriggeredEventJsonAdapter.constructorRef = it
                }
            // Arguments follow constructor order. The fourth is null with bit 3 still set, so it
            // receives its default, and the trailing null fills the marker slot. assetId is
            // checked here because it has no default and therefore no bit.
            localConstructor.newInstance(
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
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FastplayTriggeredEvent?) {
        if (value_ == null) {
            // A null root value is refused; callers wrap the adapter with nullSafe to write null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written in the same key order as options, including values equal to
        // their defaults. The fourth constructor parameter has no key, so reading this output back
        // gives it its default. Whether null values appear under their keys depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("event")
        intAdapter.toJson(writer, value_.event)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, value_.appState)
        writer.name("device_type")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.name("operating_system")
        stringAdapter.toJson(writer, value_.os)
        writer.name("bearer")
        intAdapter.toJson(writer, value_.bearer)
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("external_device_id")
        nullableStringAdapter.toJson(writer, value_.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, value_.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, value_.userCreated)
        writer.name("client_version")
        stringAdapter.toJson(writer, value_.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, value_.platform)
        writer.endObject()
    }
}
