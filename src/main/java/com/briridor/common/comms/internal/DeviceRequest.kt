/*
 * Builds the register-device request: a fixed endpoint path and a JSON payload holding the nick
 * name and download settings, serialized by one lazily built, class-private Moshi adapter.
 */
package com.briridor.common.comms.internal

import com.briridor.common.comms.data.DeviceRequestPayload
import com.briridor.common.comms.data.DownloadSettingsRequestInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Special request to send a register device request.
 * This sends the nick name and optional download settings.
 */
class DeviceRequest(
        val nickName : String? = null,
        val downloadSettings : DownloadSettingsRequestInfo? = DownloadSettingsRequestInfo(null,null)
) : Request() {

    override fun getUrlEndpoint(): String = "Analytics/client/device"

    /**
     * Serializes anew on each call; download settings default to DownloadSettingsRequestInfo(null,
     * null) unless a caller passes null explicitly.
     */
    override fun getPayload(): String? = devicePayloadAdapter.toJson(DeviceRequestPayload(nickName,downloadSettings))

    companion object {
        private val devicePayloadAdapter : JsonAdapter<DeviceRequestPayload> by lazy {
            val moshi : Moshi = Moshi.Builder().build()
            moshi.adapter(DeviceRequestPayload::class.java)

        }
    }
}
