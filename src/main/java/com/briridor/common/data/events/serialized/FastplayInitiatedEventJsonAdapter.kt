/*
 * Converts FastplayInitiatedEvent to and from a JSON object with Moshi, mapping 25 snake_case keys
 * to constructor parameters. fromJson walks the object once, matching each key against a fixed
 * options table and storing each value in a local. For every defaulted parameter it reads, it also
 * clears a bit in mask0. After the object closes, it calls the primary constructor when every
 * defaulted field was present, or otherwise a reflective defaults constructor cached in
 * constructorRef. toJson writes the properties back under the same keys and in the same order, and
 * four adapters, one per value type, are shared by all fields of that type.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Apart from the cached constructor it keeps no per-call state, so one instance can serve many
 * reads and writes.
 */
@Suppress("unused")
internal class FastplayInitiatedEventJsonAdapter (
    moshi: Moshi
) : JsonAdapter<FastplayInitiatedEvent>() {

    /**
     * The position of each key here is the index selectName returns, so the when branches in
     * fromJson depend on this exact order; inserting a key in the middle would shift every later
     * branch. Indexes 11 to 24 are the parameters that have defaults.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "asset_id",
            "asset_uuid",
            "downloaded_fastplay_bytes",
            "downloaded_fastplay_seg",
            "drm_status",
            "expected_fastplay_bytes",
            "filled_fastplay_bytes",
            "filled_fastplay_seg",
            "play_manifest_hash",
            "play_manifest_url",
            "total_fastplay_seg",
            "event",
            "uuid",
            "timestamp",
            "user_id",
            "application_state",
            "device_type",
            "operating_system",
            "bearer",
            "device_id",
            "external_device_id",
            "device_created",
            "user_created",
            "client_version",
            "platform" )


    /**
     * Moshi picks the adapter by type, and the third argument only labels lookup errors, so this
     * one instance reads and writes every non-nullable String field, not just assetId.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "assetId")

    /**
     * Same String type as stringAdapter, but its results go to the nullable fields assetUuid and
     * externalDeviceId, so a JSON null is kept as null instead of raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "assetUuid")

    /**
     * Serves every Long field, from the fastplay byte and segment counts to timestamp and the two
     * created values.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "downloadedFastplayBytes")

    /**
     * Serves every Int field: drmStatus, event, appState, bearer and platform.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "drmStatus")

    /**
     * Filled on the first read that lacks a defaulted field and reused afterwards; its lookup
     * lists the 26 parameter types followed by the Int mask and the marker, in constructor order.
     * Volatile so other threads see the cached value, and if two threads race on the first lookup
     * each gets a usable constructor.
     */
    @Volatile
    private var constructorRef: Constructor<FastplayInitiatedEvent>? = null

    /**
     * The capacity 44 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 22 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("FastplayInitiatedEvent").append(')')
    }

    /**
     * Unknown keys are skipped, and a repeated key overwrites the earlier value. A JSON null for a
     * non-nullable field, or a missing required field, ends parsing with a Moshi exception naming
     * both the property and its JSON key.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun fromJson(reader: JsonReader): FastplayInitiatedEvent {
        // Required values start as null so that an absent key can be told apart from a real value
        // after the loop.
        var assetId: String? = null
        var assetUuid: String? = null
        var downloadedFastplayBytes: Long? = null
        var downloadedFastplaySeg: Long? = null
        var drmStatus: Int? = null
        var expectedFastplayBytes: Long? = null
        var filledFastplayBytes: Long? = null
        var filledFastplaySeg: Long? = null
        var playManifestHash: String? = null
        var playManifestUrl: String? = null
        var totalFastplaySeg: Long? = null
        // Defaulted primitives start at zero only as placeholders; when their key is absent the
        // mask bit stays set and the defaults constructor ignores this value in favour of the
        // declared default.
        var event: Int = 0
        var uuid: String? = null
        var timestamp: Long = 0L
        var userId: String? = null
        var appState: Int = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer: Int = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long = 0L
        var userCreated: Long = 0L
        var clientVersion: String? = null
        var platform: Int = 0
        // Each cleared bit marks a defaulted constructor parameter that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the key against options and returns its index, or -1 when the key
            // is not in the table.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Both the name and its value must be consumed so the reader lands on the next
                    // key; skipping only the name would leave the value to be read as a key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> assetId = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("assetId", "asset_id", reader)

                // Neither a null nor an absent asset_uuid is rejected; either way assetUuid stays
                // null and is passed through as is.
                1 -> assetUuid = this.nullableStringAdapter.fromJson(reader)

                2 -> downloadedFastplayBytes = this.longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("downloadedFastplayBytes",
                        "downloaded_fastplay_bytes", reader)

                3 -> downloadedFastplaySeg = this.longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("downloadedFastplaySeg",
                        "downloaded_fastplay_seg", reader)

                4 -> drmStatus = this.intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("drmStatus", "drm_status", reader)

                5 -> expectedFastplayBytes = this.longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("expectedFastplayBytes",
                        "expected_fastplay_bytes", reader)

                6 -> filledFastplayBytes = this.longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("filledFastplayBytes",
                        "filled_fastplay_bytes", reader)

                7 -> filledFastplaySeg = this.longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("filledFastplaySeg",
                        "filled_fastplay_seg", reader)

                // playManifestHash is required: a JSON null is rejected here, and an absent key is
                // rejected after the loop.
                8 -> playManifestHash = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("playManifestHash", "play_manifest_hash", reader)

                9 -> playManifestUrl = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("playManifestUrl", "play_manifest_url", reader)

                10 -> totalFastplaySeg = this.longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("totalFastplaySeg", "total_fastplay_seg", reader)

                // Bit 11 matches event's position as the twelfth constructor parameter; each
                // defaulted key below clears the bit of its own position, from 13 for uuid up to
                // 25 for platform.
                11 -> {
                    event = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("event", "event", reader)
                    // Clearing the bit tells the defaults constructor to use the parsed value
                    // rather than the declared default.
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    uuid = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }

                13 -> {
                    timestamp = this.longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                14 -> {
                    userId = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("userId", "user_id", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                15 -> {
                    appState = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("appState", "application_state", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                16 -> {
                    deviceType = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceType", "device_type", reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }

                17 -> {
                    os = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("os", "operating_system", reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }

                18 -> {
                    bearer = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("bearer", "bearer", reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }

                19 -> {
                    deviceId = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceId", "device_id", reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }

                20 -> {
                    // A JSON null is accepted here, yet reading the key still clears bit 21, so an
                    // explicit null replaces the default.
                    externalDeviceId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }

                21 -> {
                    deviceCreated = this.longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceCreated", "device_created", reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }

                22 -> {
                    userCreated = this.longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("userCreated", "user_created", reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }

                23 -> {
                    clientVersion = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("clientVersion", "client_version", reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }

                24 -> {
                    platform = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }

            }
        }
        // The whole object is consumed before any required field is checked, so missing-property
        // errors only arise once the closing brace has been read.
        reader.endObject()
        // 0xfc0017ff is the mask with bits 11 and 13 to 25 cleared: 0x7ff keeps bits 0 to 10,
        // 0x1000 keeps bit 12, and 0xfc000000 keeps bits 26 to 31. Any absent defaulted key leaves
        // its bit set, so the comparison fails and the else branch runs. On this path every
        // defaulted field was read, so the later as String casts on uuid, userId and the others
        // cannot fail.
        if (mask0 == 0xfc0017ff.toInt()) {
            // All defaulted properties were present, so the primary constructor can be used
            return FastplayInitiatedEvent(
                assetId = assetId ?: throw Util.missingProperty("assetId",
                    "asset_id", reader),
                assetUuid = assetUuid,
                downloadedFastplayBytes = downloadedFastplayBytes ?: throw
                        Util.missingProperty("downloadedFastplayBytes",
                            "downloaded_fastplay_bytes", reader),
                downloadedFastplaySeg = downloadedFastplaySeg ?: throw
                        Util.missingProperty("downloadedFastplaySeg",
                            "downloaded_fastplay_seg", reader),
                drmStatus = drmStatus ?: throw Util.missingProperty("drmStatus",
                    "drm_status", reader),
                expectedFastplayBytes = expectedFastplayBytes ?: throw
                        Util.missingProperty("expectedFastplayBytes",
                            "expected_fastplay_bytes", reader),
                filledFastplayBytes = filledFastplayBytes ?: throw
                        Util.missingProperty("filledFastplayBytes",
                            "filled_fastplay_bytes", reader),
                filledFastplaySeg = filledFastplaySeg ?: throw
                        Util.missingProperty("filledFastplaySeg",
                            "filled_fastplay_seg", reader),
                playManifestHash = playManifestHash ?: throw
                        Util.missingProperty("playManifestHash", "play_manifest_hash", reader),
                playManifestUrl = playManifestUrl ?: throw
                        Util.missingProperty("playManifestUrl", "play_manifest_url", reader),
                totalFastplaySeg = totalFastplaySeg ?: throw
                        Util.missingProperty("totalFastplaySeg", "total_fastplay_seg", reader),
                event = event,
                uuid = uuid as String,
                timestamp = timestamp,
                userId = userId as String,
                appState = appState,
                deviceType = deviceType as String,
                os = os as String,
                bearer = bearer,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated,
                userCreated = userCreated,
                clientVersion = clientVersion as String,
                platform = platform
            )
        } else {
            // Some defaulted properties were absent; use the synthetic defaults constructor
            val localConstructor: Constructor<FastplayInitiatedEvent> = this.constructorRef
                ?: FastplayInitiatedEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments follow the constructor's parameter order. The null after event fills the
            // String parameter at position 12, which no JSON key supplies; no key clears bit 12,
            // so that parameter always takes its declared default. mask0 is passed as the bitmask,
            // and the final null fills the marker slot. Required fields are still checked here, so
            // a missing asset_id fails on this path too.
            return localConstructor.newInstance(
                assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
                assetUuid,
                downloadedFastplayBytes ?: throw Util.missingProperty("downloadedFastplayBytes",
                    "downloaded_fastplay_bytes", reader),
                downloadedFastplaySeg ?: throw Util.missingProperty("downloadedFastplaySeg",
                    "downloaded_fastplay_seg", reader),
                drmStatus ?: throw Util.missingProperty("drmStatus", "drm_status", reader),
                expectedFastplayBytes ?: throw Util.missingProperty("expectedFastplayBytes",
                    "expected_fastplay_bytes", reader),
                filledFastplayBytes ?: throw Util.missingProperty("filledFastplayBytes",
                    "filled_fastplay_bytes", reader),
                filledFastplaySeg ?: throw Util.missingProperty("filledFastplaySeg",
                    "filled_fastplay_seg", reader),
                playManifestHash ?: throw Util.missingProperty("playManifestHash",
                    "play_manifest_hash", reader),
                playManifestUrl ?: throw Util.missingProperty("playManifestUrl",
                    "play_manifest_url", reader),
                totalFastplaySeg ?: throw Util.missingProperty("totalFastplaySeg",
                    "total_fastplay_seg", reader),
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
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value is rejected rather than written; callers must wrap the adapter with nullSafe()
     * to write a JSON null.
     */
    public override fun toJson(writer: JsonWriter, value_: FastplayInitiatedEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in the same order as the options table, and defaulted properties are written
        // too, so the output can be read back by fromJson without hitting a missing-property
        // error.
        writer.beginObject()
        writer.name("asset_id")
        this.stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        // A null assetUuid goes through the nullable adapter; whether its key appears with a null
        // value depends on the writer's serializeNulls setting.
        this.nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("downloaded_fastplay_bytes")
        this.longAdapter.toJson(writer, value_.downloadedFastplayBytes)
        writer.name("downloaded_fastplay_seg")
        this.longAdapter.toJson(writer, value_.downloadedFastplaySeg)
        writer.name("drm_status")
        this.intAdapter.toJson(writer, value_.drmStatus)
        writer.name("expected_fastplay_bytes")
        this.longAdapter.toJson(writer, value_.expectedFastplayBytes)
        writer.name("filled_fastplay_bytes")
        this.longAdapter.toJson(writer, value_.filledFastplayBytes)
        writer.name("filled_fastplay_seg")
        this.longAdapter.toJson(writer, value_.filledFastplaySeg)
        writer.name("play_manifest_hash")
        this.stringAdapter.toJson(writer, value_.playManifestHash)
        writer.name("play_manifest_url")
        this.stringAdapter.toJson(writer, value_.playManifestUrl)
        writer.name("total_fastplay_seg")
        this.longAdapter.toJson(writer, value_.totalFastplaySeg)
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
        // externalDeviceId follows the same null handling as assetUuid.
        this.nullableStringAdapter.toJson(writer, value_.externalDeviceId)
        writer.name("device_created")
        this.longAdapter.toJson(writer, value_.deviceCreated)
        writer.name("user_created")
        this.longAdapter.toJson(writer, value_.userCreated)
        writer.name("client_version")
        this.stringAdapter.toJson(writer, value_.clientVersion)
        writer.name("platform")
        this.intAdapter.toJson(writer, value_.platform)
        // Closes the object opened by beginObject; the writer requires these two calls to pair.
        writer.endObject()
    }
}
