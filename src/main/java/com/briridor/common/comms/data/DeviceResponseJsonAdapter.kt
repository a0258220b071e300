/*
 * Converts between JSON objects and DeviceResponse, mapping the keys response_header, devices and
 * device_information to the three constructor values. Reading walks the object once and matches
 * each key to an index in options. Each value goes to a nested adapter taken from the Moshi
 * instance at construction, and the result is built only after the object closes. All three keys
 * are required and non-null, and writing emits them in a fixed order.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeviceResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceResponse>() {
    /**
     * Indices 0, 1 and 2 here are the branches of the when in fromJson, so this order and those
     * branches must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options
            .of("response_header", "devices", "device_information")

    private val responseHeaderAdapter: JsonAdapter<ResponseHeader> =
            moshi.adapter(ResponseHeader::class.java, emptySet(), "header")

    private val listOfResponseDeviceInfoAdapter: JsonAdapter<List<ResponseDeviceInfo>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ResponseDeviceInfo::class.java),
            emptySet(), "devices")

    private val responseDeviceInfoAdapter: JsonAdapter<ResponseDeviceInfo> =
            moshi.adapter(ResponseDeviceInfo::class.java, emptySet(), "deviceInfo")

    override fun toString(): String = "GeneratedJsonAdapter(DeviceResponse)"

    override fun fromJson(reader: JsonReader): DeviceResponse {
        var header_: ResponseHeader? = null
        var devices: List<ResponseDeviceInfo>? = null
        var deviceInfo: ResponseDeviceInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options; a repeated key overwrites the
            // earlier value, so the last one wins.
            when (reader.selectName(options)) {
                // An explicit null value fails at once, while an absent key fails only after
                // endObject; for example, an object holding only devices and device_information
                // ends in missingProperty for response_header.
                0 -> header_ = responseHeaderAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("header_", "response_header", reader)
                1 -> devices = listOfResponseDeviceInfoAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("devices", "devices", reader)
                2 -> deviceInfo = responseDeviceInfoAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("deviceInfo", "device_information", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeviceResponse(
                header_ ?: throw Util.missingProperty("header_", "response_header", reader),
                devices ?: throw Util.missingProperty("devices", "devices", reader),
                deviceInfo ?: throw Util.missingProperty("deviceInfo", "device_information", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DeviceResponse?) {
        // Null is rejected outright because this adapter does not accept null values by itself.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("response_header")
        responseHeaderAdapter.toJson(writer, value.header)
        writer.name("devices")
        listOfResponseDeviceInfoAdapter.toJson(writer, value.devices)
        writer.name("device_information")
        responseDeviceInfoAdapter.toJson(writer, value.deviceInfo)
        writer.endObject()
    }
}
