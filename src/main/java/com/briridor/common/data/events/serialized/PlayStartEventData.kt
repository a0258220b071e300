package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Class to represent a `PlayStart` event with a ttff
 */
@JsonClass(generateAdapter = true)
data class PlayStartEventData(
        // Time to first frame
        @Json(name = "ttff")
        val ttff: Double
)
