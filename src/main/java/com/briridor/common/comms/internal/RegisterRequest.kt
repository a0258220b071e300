package com.briridor.common.comms.internal

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.data.RegisterRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Used to register or de-register a user with the server.
 * Requires knowledge of the optional push data, null is okay.
 */
class RegisterRequest(val register: Boolean, private val pushRegistrationData: PushRegistrationData? = null) : Request() {

    override fun getUrlEndpoint(): String = "Analytics/client/register"

    /**
     * Unlike RegisterPushRequest, null push data is passed through unchanged. The register flag
     * alone decides register versus de-register on the same endpoint.
     */
    override fun getPayload(): String? = registerPayloadAdapter.toJson(RegisterRequestPayload(register, pushRegistrationData))

    companion object {
        val registerPayloadAdapter : JsonAdapter<RegisterRequestPayload> by lazy {
            val moshi = Moshi.Builder().build()
            moshi.adapter(RegisterRequestPayload::class.java)
        }
    }
}
