/*
 * A stats-tracking request whose body is a StatsPayload wrapping the optional stat, serialized to
 * JSON and sent to a fixed relative endpoint.
 */
package com.briridor.common.comms.internal

import com.briridor.common.comms.data.StatsPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class StatsRequest(val stat: Int? = null) : StatsTrackingRequest() {

    override fun getUrlEndpoint(): String {
        return "Analytics/client/stats_tracking"
    }

    override fun getPayload(): String? {
        return statsPayloadAdapter.toJson(StatsPayload(stat))
    }

    companion object {
        /**
         * Built on first use and then shared by all instances.
         */
        val statsPayloadAdapter: JsonAdapter<StatsPayload> by lazy {
            Moshi.Builder().build().adapter(StatsPayload::class.java)
        }
    }
}
