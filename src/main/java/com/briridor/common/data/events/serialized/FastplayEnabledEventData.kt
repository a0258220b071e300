package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both fields are required; the generated adapter throws when either key is missing or null.
 */
@JsonClass(generateAdapter = true)
data class FastplayEnabledEventData(
    @Json(name = EVENT_DATA_KEY_CACHE_SIZE) val cacheSize: Long,
    @Json(name = EVENT_DATA_KEY_ENABLE_TIME) val enableTime: Long
) {
    /**
     * These keys are the JSON field names, so changing them changes the serialized format.
     */
    companion object {
        /**
         * Event data key for the cache size.
         */
        const val EVENT_DATA_KEY_CACHE_SIZE = "cache_size"

        /**
         * Event data key for the enable time.
         */
        const val EVENT_DATA_KEY_ENABLE_TIME = "enable_time"
    }
}
