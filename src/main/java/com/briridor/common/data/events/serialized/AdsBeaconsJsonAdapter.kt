/*
 * Converts AdsBeacons to and from JSON with Moshi. fromJson walks the object once, storing each
 * recognised key's value in a nullable local, then builds the data class and fails if any of the
 * six keys was absent. toJson writes all six keys in a fixed order. The String, Int and Long
 * delegate adapters are fetched from the Moshi instance once, at construction, and reused on every
 * call.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdsBeaconsJsonAdapter(moshi: Moshi) : JsonAdapter<AdsBeacons>() {
    /**
     * Position in this list is the index selectName returns, and the when branches in fromJson
     * rely on it (0 is ads_beacon_url, 5 is report_timestamp), so reordering entries would put
     * values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ads_beacon_url",
            "offline_request_uuid",
            "http_response_code",
            "ads_beacon_status",
            "request_timestamp",
            "report_timestamp")

    /**
     * One String adapter is shared by beaconURL and requestUUID, even though only beaconURL is
     * passed as the name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "beaconURL")

    /**
     * Uses the primitive int type and is shared by the response code and the beacon status.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "httpResponseCode")

    /**
     * Uses the primitive long type and is shared by both timestamps.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "requestTimestamp")

    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("AdsBeacons")
                    .append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AdsBeacons {
        // Each local stays null until its key is read, and that is how a missing key is found
        // after the loop. A key that appears twice keeps the last value read.
        var beaconURLSet: String? = null
        var requestUUIDSet: String? = null
        var httpResponseCodeSet: Int? = null
        var beaconStatusSet: Int? = null
        var requestTimestampSet: Long? = null
        var reportTimestampSet: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a name not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its value must be skipped so the reader stays aligned on
                    // the next key, which lets extra fields pass without error.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null here fails at once through unexpectedNull, which is a separate error
                // from an absent key. For example, "ads_beacon_url": null throws here, while
                // omitting the key throws later in missingProperty.
                0 -> beaconURLSet = stringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("beaconURL", "ads_beacon_url", reader)
                1 -> requestUUIDSet = stringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("requestUUID", "offline_request_uuid", reader)
                2 -> httpResponseCodeSet = intAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("httpResponseCode", "http_response_code", reader)
                3 -> beaconStatusSet = intAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("beaconStatus", "ads_beacon_status", reader)
                4 -> requestTimestampSet = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestTimestamp", "request_timestamp", reader)
                5 -> reportTimestampSet = longAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("reportTimestamp", "report_timestamp", reader)
                else -> { }
            }
        }
        reader.endObject()
        // Any local still null means its key never appeared. missingProperty then reports both the
        // Kotlin property and the JSON key; for example, input without report_timestamp fails on
        // the last argument.
        return AdsBeacons(
                beaconURL = beaconURLSet
                        ?: throw Util.missingProperty("beaconURL", "ads_beacon_url",
                                reader),
                requestUUID = requestUUIDSet
                        ?: throw Util.missingProperty("requestUUID",
                                "offline_request_uuid", reader),
                httpResponseCode = httpResponseCodeSet
                        ?: throw Util.missingProperty("httpResponseCode",
                                "http_response_code",
                                reader),
                beaconStatus = beaconStatusSet
                        ?: throw Util.missingProperty("beaconStatus",
                                "ads_beacon_status",
                                reader),
                requestTimestamp = requestTimestampSet
                        ?: throw Util.missingProperty("requestTimestamp",
                                "request_timestamp",
                                reader),
                reportTimestamp = reportTimestampSet
                        ?: throw Util.missingProperty("reportTimestamp",
                                "report_timestamp",
                                reader))
    }

    /**
     * Writes the keys in the same order as options. Because every property is non-null, each key
     * is always written.
     */
    override fun toJson(writer: JsonWriter, value_: AdsBeacons?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ads_beacon_url")
        stringAdapter.toJson(writer, value_.beaconURL)
        writer.name("offline_request_uuid")
        stringAdapter.toJson(writer, value_.requestUUID)
        writer.name("http_response_code")
        intAdapter.toJson(writer, value_.httpResponseCode)
        writer.name("ads_beacon_status")
        intAdapter.toJson(writer, value_.beaconStatus)
        writer.name("request_timestamp")
        longAdapter.toJson(writer, value_.requestTimestamp)
        writer.name("report_timestamp")
        longAdapter.toJson(writer, value_.reportTimestamp)
        writer.endObject()
    }
}
