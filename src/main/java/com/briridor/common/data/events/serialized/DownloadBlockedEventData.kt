/*
 * Holds eight integer fields read from a JSON event object, each bound by @Json to a snake_case
 * key defined in the companion. Every field is a non-null Int with no default, so decoding needs
 * every key present.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi looks up DownloadBlockedEventDataJsonAdapter for this class
 * instead of using reflection.
 */
@JsonClass(generateAdapter = true)
data class DownloadBlockedEventData(
    @Json(name = EVENT_DATA_KEY_ACCOUNT_LIMITS)
    val accountLimits: Int,
    @Json(name = EVENT_DATA_KEY_AUTHENTICATION)
    val authentication: Int,
    @Json(name = EVENT_DATA_KEY_BATTERY_LIMITS)
    val batteryLimits: Int,
    @Json(name = EVENT_DATA_KEY_CELLULAR_LIMITS)
    val cellularLimits: Int,
    @Json(name = EVENT_DATA_KEY_DEVICE_LIMITS)
    val deviceLimits: Int,
    @Json(name = EVENT_DATA_KEY_DISK_LIMITS)
    val diskLimits: Int,
    @Json(name = EVENT_DATA_KEY_ENGINE_STATUS)
    val engineStatus: Int,
    @Json(name = EVENT_DATA_KEY_NETWORK_LIMITS)
    val networkLimits: Int
) {
    /**
     * The adapter writes these key strings out literally, so renaming one here needs the same
     * change there.
     */
    companion object {
        const val EVENT_DATA_KEY_ACCOUNT_LIMITS = "account_limits"
        const val EVENT_DATA_KEY_AUTHENTICATION = "authentication"
        const val EVENT_DATA_KEY_BATTERY_LIMITS = "battery_limits"
        const val EVENT_DATA_KEY_CELLULAR_LIMITS = "cellular_limits"
        const val EVENT_DATA_KEY_DEVICE_LIMITS = "device_limits"
        const val EVENT_DATA_KEY_DISK_LIMITS = "disk_limits"
        const val EVENT_DATA_KEY_ENGINE_STATUS = "engine_status"
        const val EVENT_DATA_KEY_NETWORK_LIMITS = "network_limits"
    }
}
