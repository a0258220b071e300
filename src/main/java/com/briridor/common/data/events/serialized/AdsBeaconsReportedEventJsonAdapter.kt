/*
 * Converts between JSON objects with snake_case keys and AdsBeaconsReportedEvent instances through
 * Moshi. fromJson reads the object once and matches each key against a fixed options table. It
 * hands each value to a per-type sub-adapter and records in a bitmask which defaulted constructor
 * parameters were seen. It then builds the event with the primary constructor, or, if any
 * defaulted field was absent, with a reflectively found default-arguments constructor that is
 * cached in a volatile field. toJson writes every property back under the same keys in a fixed
 * order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Holds one sub-adapter per value type, built once from the given Moshi and shared by both
 * directions, so an instance can serve many reads and writes.
 */
internal class AdsBeaconsReportedEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AdsBeaconsReportedEvent>() {
    /**
     * The order of these names defines the indices that selectName returns in fromJson, so
     * inserting or reordering a name means renumbering every branch of the when.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("asset_id", "asset_uuid", "ads_provider",
            "ads_beacons", "event", "uuid", "timestamp", "user_id",
            "application_state", "device_type", "operating_system", "bearer", "device_id",
            "external_device_id", "device_created", "user_created", "client_version", "platform")

    /**
     * The same String adapter serves every non-null string field; the name argument only labels
     * the adapter and does not restrict it to assetId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "assetId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "assetUuid")

    /**
     * One Int adapter serves adsProvider, event, application_state, bearer and platform, and
     * longAdapter below likewise serves all three Long fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "adsProvider")

    private val listOfAdsBeaconsAdapter: JsonAdapter<List<AdsBeacons>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AdsBeacons::class.java),
            emptySet(), "adsBeacons")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "timestamp")

    /**
     * Holds the default-arguments constructor once it has been looked up. Two threads racing on
     * the first lookup may both do the reflection, and each stores the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<AdsBeaconsReportedEvent>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("AdsBeaconsReportedEvent").append(')')
    }

    /**
     * A JSON null for a non-null field throws unexpectedNull at once. A missing assetId,
     * adsProvider or adsBeacons throws missingProperty after the object ends. Any other missing
     * field falls back to the class's own default.
     */
    override fun fromJson(reader: JsonReader): AdsBeaconsReportedEvent {
        var assetId: String? = null
        var assetUuid: String? = null
        // adsProvider is boxed, unlike event and the other defaulted ints, because it has no
        // default: its absence must show up as null so that missingProperty can fire.
        var adsProvider: Int? = null
        var adsBeacons: List<AdsBeacons>? = null
        // The zero and null starting values of defaulted fields are placeholders only; when a
        // field is absent, its mask bit stays set and the constructor substitutes the real
        // default.
        var event = 0
        var uuid: String? = null
        var timestamp: Long = 0
        var userId: String? = null
        var applicationState = 0
        var deviceType: String? = null
        var operatingSystem: String? = null
        var bearer = 0
        var deviceId: String? = null
        var externalDeviceId: String? = null
        var deviceCreated: Long = 0
        var userCreated: Long = 0
        var clientVersion: String? = null
        var platform = 0
        // Starts with every bit set; each defaulted field that is read clears the bit equal to its
        // constructor parameter index, so event clears bit 4 and platform clears bit 18.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A later duplicate key overwrites the earlier value, and clearing its mask bit again
            // changes nothing.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored, so extra fields in the input are
                    // tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
                            "asset_id", reader)
                }
                // asset_uuid accepts JSON null and absence alike, both leaving null, and no mask
                // bit tracks it.
                1 -> assetUuid = nullableStringAdapter.fromJson(reader)
                2 -> {
                    adsProvider = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "adsProvider", "ads_provider", reader)
                }
                3 -> {
                    adsBeacons = listOfAdsBeaconsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsBeacons", "ads_beacons",
                            reader)
                }
                4 -> {
                    event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event",
                            reader)
                        // The bit is cleared only after a non-null value was assigned, which is
                        // what makes the later !! on the direct constructor path hold.
                        _mask0 = _mask0 and 0x00000010.inv()
                }
                5 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
                            reader)
                        _mask0 = _mask0 and 0x00000040.inv()
                }
                6 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "timestamp", "timestamp", reader)
                        _mask0 = _mask0 and 0x00000080.inv()
                }
                7 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "user_id", reader)
                        _mask0 = _mask0 and 0x00000100.inv()
                }
                8 -> {
                    applicationState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "appState", "application_state", reader)
                        _mask0 = _mask0 and 0x00000200.inv()
                }
                9 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
                            "device_type", reader)
                        _mask0 = _mask0 and 0x00000400.inv()
                }
                10 -> {
                    operatingSystem = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "os", "operating_system", reader)
                        _mask0 = _mask0 and 0x00000800.inv()
                }
                11 -> {
                    bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
                            "bearer", reader)
                        _mask0 = _mask0 and 0x00001000.inv()
                }
                12 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                            "device_id", reader)
                        _mask0 = _mask0 and 0x00002000.inv()
                }
                13 -> {
                    // externalDeviceId is nullable yet defaulted, so a JSON null still clears bit
                    // 14 and overrides the default with null.
                    externalDeviceId = nullableStringAdapter.fromJson(reader)
                        _mask0 = _mask0 and 0x00004000.inv()
                }
                14 -> {
                    deviceCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceCreated", "device_created", reader)
                        _mask0 = _mask0 and 0x00008000.inv()
                }
                15 -> {
                    userCreated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userCreated", "user_created", reader)
                        _mask0 = _mask0 and 0x00010000.inv()
                }
                16 -> {
                    clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "clientVersion", "client_version", reader)
                        _mask0 = _mask0 and 0x00020000.inv()
                }
                17 -> {
                    platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                            "platform", reader)
                        _mask0 = _mask0 and 0x00040000.inv()
                }
            }
        }
        reader.endObject()
        // The constant leaves bits 0 to 3, bit 5 and bits 19 and up set, so it matches only when
        // all fourteen defaulted fields were read. For example, omitting platform leaves bit 18
        // set and gives 0xfffc002f, which takes the reflective path. Bit 5 is never cleared, so
        // the parameter at index 5 always gets its default.
        if (_mask0 == 0xfff8002f.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return AdsBeaconsReportedEvent(
                    assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id",
                            reader),
                    assetUuid = assetUuid,
                    adsProvider = adsProvider ?: throw Util.missingProperty("adsProvider",
                            "ads_provider", reader),
                    adsBeacons = adsBeacons ?: throw Util.missingProperty("adsBeacons",
                            "ads_beacons", reader),
                    event = event,
                    uuid = uuid!!,
                    timestamp = timestamp,
                    userId = userId!!,
                    appState = applicationState,
                    deviceType = deviceType!!,
                    os = operatingSystem!!,
                    bearer = bearer,
                    deviceId = deviceId!!,
                    externalDeviceId = externalDeviceId,
                    deviceCreated = deviceCreated,
                    userCreated = userCreated,
                    clientVersion = clientVersion!!,
                    platform = platform
            )
        } else {
            // The parameter types must match the default-arguments constructor exactly: the 19
            // declared parameters, then an int mask and the marker type. A change to
            // AdsBeaconsReportedEvent's constructor needs the same change here.
            val localConstructor: Constructor<AdsBeaconsReportedEvent> =
                this.constructorRef ?:
                AdsBeaconsReportedEvent::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, List::class.java,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // Arguments follow constructor order. The null at position 5 is ignored because its
            // mask bit is set, and _mask0 tells the constructor which of the remaining
            // placeholders to replace with defaults.
            return localConstructor.newInstance(
            assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
        assetUuid,
            adsProvider ?: throw Util.missingProperty("adsProvider", "ads_provider", reader),
            adsBeacons ?: throw Util.missingProperty("adsBeacons", "ads_beacons", reader),
        event,
        null,
            uuid,
            timestamp,
            userId,
            applicationState,
            deviceType,
            operatingSystem,
            bearer,
            deviceId,
        externalDeviceId,
            deviceCreated,
            userCreated,
            clientVersion,
            platform,
        _mask0,
        null)
        }
    }

    /**
     * Writes all eighteen keys in the options order. The constructor parameter at index 5 has no
     * key, so it is never written and never read back.
     */
    override fun toJson(writer: JsonWriter, value_: AdsBeaconsReportedEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("asset_id")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("asset_uuid")
        // A null assetUuid goes to the writer as a JSON null, which the writer drops together with
        // the name unless serializeNulls is enabled; external_device_id below behaves the same.
        nullableStringAdapter.toJson(writer, value_.assetUuid)
        writer.name("ads_provider")
        intAdapter.toJson(writer, value_.adsProvider)
        writer.name("ads_beacons")
        listOfAdsBeaconsAdapter.toJson(writer, value_.adsBeacons)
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
