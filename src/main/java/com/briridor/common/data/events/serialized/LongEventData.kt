package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Generic class to represent a long
 */
@JsonClass(generateAdapter = true)
data class LongEventData(
        // Generic single piece of data, a long
        @Json(name = "lData")
        val lData: Long
)
