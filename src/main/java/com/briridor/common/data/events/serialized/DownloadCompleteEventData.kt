/*
 * Holds three numeric values for a completed download, and @JsonClass makes Moshi generate its
 * adapter using the @Json key names.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadCompleteEventData(
        @Json(name="lData") val lData: Long,
        @Json(name="asset_duration") val assetDuration: Long,
        @Json(name="download_elapse") val downloadElapse: Double)
