package com.briridor.common.comms.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Helper class which allows individual devices to be enabled/disabled
 */
@JsonClass(generateAdapter = true)
class DownloadSettingsRequestInfo(
        @Json(name = "devices_enabled")
        var devicesEnabled: List<String>?,
        @Json(name = "devices_disabled")
        var devicesDisabled: List<String>?
)
