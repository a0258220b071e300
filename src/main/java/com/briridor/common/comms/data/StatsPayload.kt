/*
 * Carries one nullable stat value, defaulting to 0 and serialized under the key stat, on top of
 * the inherited tracking payload.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.StatsTrackingPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class StatsPayload(@Json(name = "stat") var stat: Int? = 0) : StatsTrackingPayload() {
    companion object {
        const val STAT_TAG = "stat"
    }
}
