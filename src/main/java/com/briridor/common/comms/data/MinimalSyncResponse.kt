package com.briridor.common.comms.data

import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * This class represents a minimal sync response received from a server. It carries the
 * response header, the device information and an optional remote wipe flag.
 */
@JsonClass(generateAdapter = true)
data class MinimalSyncResponse(
    @Json(name = "response_header") val header: ResponseHeader,
    @Json(name = "device_information") val deviceInfo: ResponseDeviceInfo,
    @Json(name = "remote_wipe") val remoteWipe: Boolean?
)
