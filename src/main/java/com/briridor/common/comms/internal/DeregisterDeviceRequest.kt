/*
 * Builds the deregister request for one device: a fixed endpoint path and a JSON payload holding
 * the device id, serialized by a Moshi adapter kept in the companion object.
 */
package com.briridor.common.comms.internal

import com.briridor.common.comms.data.DeregisterRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Special request to send a deregister client (device) request.
 */
class DeregisterDeviceRequest(val deviceId : String) : Request() {
    override fun getUrlEndpoint(): String = "Analytics/client/deregisterDevice"

    override fun getPayload(): String? = deregisterPayloadAdapter.toJson(DeregisterRequestPayload(deviceId))

    companion object {
        // Built once on first access and then shared by every instance of this request.
        val deregisterPayloadAdapter : JsonAdapter<DeregisterRequestPayload> by lazy {
            val moshi : Moshi = Moshi.Builder().build()
            moshi.adapter(DeregisterRequestPayload::class.java)

        }
    }
}
