package com.briridor.common.comms.internal

import android.content.Context
import com.briridor.common.comms.data.HeartbeatRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import okhttp3.Response

/**
 * The heart beat request does not process a response.
 */
class HeartbeatRequest : Request() {
    override fun getUrlEndpoint(): String = "Subscriptions/client/heartbeat"

    /**
     * Always a default HeartbeatRequestPayload; nothing varies per request.
     */
    override fun getPayload(): String? = heartBeatPayloadAdapter.toJson(HeartbeatRequestPayload())

    companion object {
        private val heartBeatPayloadAdapter : JsonAdapter<HeartbeatRequestPayload> by lazy {
            val moshi : Moshi = Moshi.Builder().build()
            moshi.adapter(HeartbeatRequestPayload::class.java)

        }
    }

    /**
     * Executes the heartbeat request without enforcing the trusted clock.
     *
     * @param context a context for access to database components which might be needed for execution.
     *
     * @return a server response object unless the request was unsuccessful in which case null is returned.
     */
    fun executeHeartbeatServerRequest(context: Context): Response? {
        // Set before execute so this call runs without the trusted clock being enforced.
        enforceTrustedClock = false
        // A null result from execute and an unsuccessful status both give null, so callers cannot
        // tell them apart.
        return execute(context)?.let {
            if (it.isSuccessful) {
                it
            } else {
                null
            }
        }
    }

}
