/*
 * Converts AdsRefreshEvent objects to and from JSON objects with Moshi, mapping snake_case names
 * such as ads_refresh_status to constructor parameters. fromJson walks the object once, keeps each
 * value in a local variable, and clears a bit in a mask for every defaulted field it sees. It then
 * checks the five required fields. It builds the event through the normal constructor when every
 * defaulted field was present, and otherwise through the synthetic defaults constructor, which is
 * looked up by reflection once and cached. toJson writes all twenty names back in a fixed order,
 * using the same five typed sub-adapters that fromJson reads with.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

/**
 * The JSON adapter for [AdsRefreshEvent].
 */
class AdsRefreshEventJsonAdapter(
    moshi: Moshi
    ) : JsonAdapter<AdsRefreshEvent>() {

    /* The JSON names read by this adapter, in selection order. */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "asset_id", "asset_uuid",
        "ads_provider", "ads_refresh_status", "ads_refresh_duration_seconds", "ads_refresh_media_count",
        "event", "uuid", "timestamp", "user_id", "application_state",
        "device_type", "operating_system", "bearer", "device_id", "external_device_id",
        "device_created", "user_created",
        "client_version", "platform"
    )

    /**
     * Serves every non-null String property; a JSON null it returns is turned into an error by the
     * ?: throw checks in fromJson, not by this adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetId")
    /**
     * Built for the same String type as stringAdapter, but its null results are kept; only
     * asset_uuid and external_device_id go through it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "assetUuid")
    /**
     * Shared by all seven Int properties: provider, status, media count, event, appState, bearer
     * and platform.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "adsProvider")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "adsRefreshDurationSeconds")
    /**
     * Shared by timestamp, deviceCreated and userCreated.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timestamp")

    /**
     * Holds the synthetic defaults constructor after its first reflective lookup; being volatile,
     * a reference stored by one thread is visible to others, and a race between threads only
     * repeats the lookup.
     */
    @Volatile
    private var constructorReference: Constructor<AdsRefreshEvent>? = null

    /**
     * Reads an [AdsRefreshEvent] from the JSON object at the reader's position.
     */
    override fun fromJson(reader: JsonReader): AdsRefreshEvent {
        // Fields without a default value.
        var assetId: String? = null
        // Null here means the name was absent or its value was an explicit JSON null; both reach
        // the constructor as null without an error.
        var assetUuid: String? = null
        // Ads-related info
        var adsProvider: Int? = null
        var adsRefreshStatus: Int? = null
        var adsRefreshDurationSeconds: Double? = null
        var adsRefreshMediaCount: Int? = null

        // Fields with a default value.
        var event = 0
        // These starting values are placeholders: reference types start as null and primitives as
        // zero, and while a field's mask bit stays set the defaults constructor replaces the
        // placeholder with its own default.
        var uuid: String? = null
        var timestamp = 0L
        var userId: String? = null
        var appState = 0
        var deviceType: String? = null
        var os: String? = null
        var bearer = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated = 0L
        var userCreated = 0L
        var clientVersion: String? = null
        var platform = 0

        // Each cleared bit marks a defaulted constructor parameter that was present in the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the name within options, so these branch numbers
            // must follow the options order exactly; it returns -1 for any name not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well, or the next selectName call would land on
                    // that value instead of on a name.
                    reader.skipValue()
                }
                // A JSON null for a required name fails here at once with unexpectedNull, while a
                // name that never appears is only caught after the loop by missingProperty.
                0 -> assetId = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("assetId", "asset_id", reader)
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> adsProvider = intAdapter.fromJson(reader)
                    ?: throw unexpectedNull("adsProvider", "ads_provider", reader)
                3 -> adsRefreshStatus = intAdapter.fromJson(reader)
                    ?: throw unexpectedNull("adsRefreshStatus", "ads_refresh_status", reader)
                4 -> adsRefreshDurationSeconds = doubleAdapter.fromJson(reader)
                    ?: throw unexpectedNull("adsRefreshDurationSeconds", "ads_refresh_duration_seconds", reader)
                5 -> adsRefreshMediaCount = intAdapter.fromJson(reader)
                    ?: throw unexpectedNull("adsRefreshMediaCount", "ads_refresh_media_count", reader)
                // Bit positions follow constructor parameter order: event is the seventh
                // parameter, so it clears bit 6 (0x40). A duplicate name overwrites the earlier
                // value and clears the same bit again.
                6 -> {
                    mask0 = mask0 and 0x40.inv()
                    event = intAdapter.fromJson(reader) ?: throw unexpectedNull("event", "event", reader)
                }
                // Bit 7 (0x80) is never cleared because the eighth constructor parameter has no
                // JSON name, so uuid, the ninth parameter, clears 0x100.
                7 -> {
                    mask0 = mask0 and 0x100.inv()
                    uuid = stringAdapter.fromJson(reader) ?: throw unexpectedNull("uuid", "uuid", reader)
                }
                8 -> {
                    mask0 = mask0 and 0x200.inv()
                    timestamp = longAdapter.fromJson(reader) ?: throw unexpectedNull("timestamp", "timestamp", reader)
                }
                9 -> {
                    mask0 = mask0 and 0x400.inv()
                    userId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("userId", "user_id", reader)
                }
                10 -> {
                    mask0 = mask0 and 0x800.inv()
                    appState = intAdapter.fromJson(reader) ?: throw unexpectedNull("appState", "application_state", reader)
                }
                11 -> {
                    mask0 = mask0 and 0x1000.inv()
                    deviceType = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceType", "device_type", reader)
                }
                12 -> {
                    mask0 = mask0 and 0x2000.inv()
                    os = stringAdapter.fromJson(reader) ?: throw unexpectedNull("os", "operating_system", reader)
                }
                13 -> {
                    mask0 = mask0 and 0x4000.inv()
                    bearer = intAdapter.fromJson(reader) ?: throw unexpectedNull("bearer", "bearer", reader)
                }
                14 -> {
                    mask0 = mask0 and 0x8000.inv()
                    deviceId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceId", "device_id", reader)
                }
                // An explicit JSON null still clears this bit, so null is passed as the value and
                // the default is not applied.
                15 -> {
                    mask0 = mask0 and 0x10000.inv()
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                }
                16 -> {
                    mask0 = mask0 and 0x20000.inv()
                    deviceCreated = longAdapter.fromJson(reader) ?: throw unexpectedNull("deviceCreated", "device_created", reader)
                }
                17 -> {
                    mask0 = mask0 and 0x40000.inv()
                    userCreated = longAdapter.fromJson(reader) ?: throw unexpectedNull("userCreated", "user_created", reader)
                }
                18 -> {
                    mask0 = mask0 and 0x80000.inv()
                    clientVersion = stringAdapter.fromJson(reader) ?: throw unexpectedNull("clientVersion", "client_version", reader)
                }
                19 -> {
                    mask0 = mask0 and 0x100000.inv()
                    platform = intAdapter.fromJson(reader) ?: throw unexpectedNull("platform", "platform", reader)
                }
                else -> {
                }
            }
        }
        reader.endObject()

        // Each required field that never appeared is still null at this point and raises
        // missingProperty, naming both the property and its JSON name.
        val assetIdReal = assetId ?: throw missingProperty("assetId", "asset_id", reader)
        val adsProviderReal = adsProvider ?: throw missingProperty("adsProvider", "ads_provider", reader)
        val adsRefreshStatusReal = adsRefreshStatus ?: throw missingProperty("adsRefreshStatus", "ads_refresh_status", reader)
        val adsRefreshDurationSecondsReal = adsRefreshDurationSeconds ?: throw missingProperty("adsRefreshDurationSeconds", "ads_refresh_duration_seconds", reader)
        val adsRefreshMediaCountReal = adsRefreshMediaCount ?: throw missingProperty("adsRefreshMediaCount", "ads_refresh_media_count", reader)

        // All defaulted fields were present, so the regular constructor can be used.
        return if (mask0 == -2096961) {
            // -2096961 is -1 with bits 6 and 8 through 20 cleared, that is ~0x1FFF40, so this
            // branch runs only when all fourteen defaulted names were present. The casts cannot
            // fail here, because each of those bits is cleared only after a non-null read that
            // sets the matching variable.
            AdsRefreshEvent(
                assetId = assetIdReal,
                assetUuid = assetUuid,
                adsProvider = adsProviderReal,
                adsRefreshStatus = adsRefreshStatusReal,
                adsRefreshDurationSeconds = adsRefreshDurationSecondsReal,
                adsRefreshMediaCount = adsRefreshMediaCountReal,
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
            // Use the synthetic defaults constructor, passing the mask of missing fields.
            var localConstructor = this.constructorReference
            // The lookup runs only on the first call that needs defaults, and later calls reuse
            // the cached reference.
            if (localConstructor == null) {
                // The types must match the declared constructor exactly: 21 parameter types, then
                // an Int mask and the marker class. Any change to AdsRefreshEvent's parameters
                // needs the same change here and in the newInstance arguments.
                localConstructor = AdsRefreshEvent::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorReference = localConstructor
            }
            // Unset primitives go in as 0 and unset references as null, and the constructor
            // substitutes its defaults for every set bit. The null after event fills the parameter
            // that has no JSON name, and the last null fills the marker slot. Example: if only
            // platform is absent, bit 0x100000 stays set, so the mask passed is -2096961 + 1048576
            // = -1048385.
            localConstructor.newInstance(
                assetIdReal, assetUuid, adsProviderReal, adsRefreshStatusReal, adsRefreshDurationSecondsReal, adsRefreshMediaCountReal,
                event, null, uuid, timestamp, userId, appState,
                deviceType, os, bearer, deviceId, externalDeviceId,
                deviceCreated, userCreated,
                clientVersion, platform,
                mask0, null
            )
        }
    }

    /**
     * Writes every property under the same names that options reads, so the output can be read
     * back by fromJson. A null value is rejected here because this adapter does not wrap itself in
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: AdsRefreshEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        with (writer) {
            beginObject()
            name("asset_id")
            // Non-null properties are written through stringAdapter, while the two nullable
            // strings use nullableStringAdapter, mirroring the split used when reading.
            stringAdapter.toJson(writer, value_.assetId)
            name("asset_uuid")
            nullableStringAdapter.toJson(writer, value_.assetUuid)
            name("ads_provider")
            intAdapter.toJson(writer, value_.adsProvider)
            name("ads_refresh_status")
            intAdapter.toJson(writer, value_.adsRefreshStatus)
            name("ads_refresh_duration_seconds")
            doubleAdapter.toJson(writer, value_.adsRefreshDurationSeconds)
            name("ads_refresh_media_count")
            intAdapter.toJson(writer, value_.adsRefreshMediaCount)

            name("event")
            intAdapter.toJson(writer, value_.event)
            name("uuid")
            stringAdapter.toJson(writer, value_.uuid)
            name("timestamp")
            longAdapter.toJson(writer, value_.timestamp)
            name("user_id")
            stringAdapter.toJson(writer, value_.userId)
            name("application_state")
            intAdapter.toJson(writer, value_.appState)
            name("device_type")
            stringAdapter.toJson(writer, value_.deviceType)
            name("operating_system")
            stringAdapter.toJson(writer, value_.os)
            name("bearer")
            intAdapter.toJson(writer, value_.bearer)
            name("device_id")
            stringAdapter.toJson(writer, value_.deviceId)
            name("external_device_id")
            nullableStringAdapter.toJson(writer, value_.externalDeviceId)
            name("device_created")
            longAdapter.toJson(writer, value_.deviceCreated)
            name("user_created")
            longAdapter.toJson(writer, value_.userCreated)
            name("client_version")
            stringAdapter.toJson(writer, value_.clientVersion)
            name("platform")
            intAdapter.toJson(writer, value_.platform)

            endObject()
        }
    }

    override fun toString(): String {
        // 37 is the exact length of the resulting text, so the builder never has to grow.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("AdsRefreshEvent").append(')')
        }
    }
}
