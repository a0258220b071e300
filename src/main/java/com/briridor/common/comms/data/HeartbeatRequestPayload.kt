/*
 * Request payload carrying one integer heartbeat delay, serialized under the delay key and
 * defaulting to 0.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class HeartbeatRequestPayload(): RequestPayload() {

    companion object {
        const val DELAY_TAG = "delay"
    }

    /**
     * The heartbeat delay.
     */
    @Json(name=DELAY_TAG)
    var delay : Int = 0
}
