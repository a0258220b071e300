/*
 * Sends a client sync to the "Analytics/client/sync" endpoint, serializing current and permitted
 * asset lists, push registration data and the download paused flag as the request JSON. The three
 * getters expose timing values inherited from Request after the request has run.
 */
package com.briridor.common.comms.internal

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.data.SyncRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

class SyncRequest(
    private val currentAssets: List<String>,
    private val permittedAssets: List<String>,
    private val pushRegistrationData: PushRegistrationData?,
    private val clientDownloadPaused: Boolean
) : Request() {

    companion object {
        private val syncPayloadAdapter: JsonAdapter<SyncRequestPayload> by lazy {
            val moshi: Moshi = Moshi.Builder().build()
            moshi.adapter(SyncRequestPayload::class.java)
        }
    }

    override fun getUrlEndpoint(): String {
        return "Analytics/client/sync"
    }

    /**
     * Each call builds a new payload from the constructor values, which never change.
     */
    override fun getPayload(): String? = syncPayloadAdapter.toJson(
        SyncRequestPayload(
            downloadPaused = clientDownloadPaused,
            currentAssets = currentAssets,
            permittedAssets = permittedAssets,
            pushRegistrationData = pushRegistrationData
        )
    )

    fun getRequestTime(): Long = request_time

    fun getResponseTime(): Long = response_time

    fun getReceiveTicks(): Long = receive_ticks
}
