/*
 * Holds one string payload, which Moshi maps to the JSON key sData.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StringEventData (
    @Json(name="sData")
    val sData: String
)
