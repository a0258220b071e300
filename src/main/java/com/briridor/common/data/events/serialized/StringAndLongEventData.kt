package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Generic class to represent a string and long.
 */
@JsonClass(generateAdapter = true)
data class StringAndLongEventData(
        // Generic two pieces of data. First is a string, second is a long
        @Json(name = "sData")
        val sData: String,
        @Json(name = "lData")
        val lData: Long
)
