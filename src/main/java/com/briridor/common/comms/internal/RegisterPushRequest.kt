package com.briridor.common.comms.internal

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.data.RegisterPushRequestPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Used to register a push token and other data with the server.
 * If no push data is given, default registration data is used.
 */
class RegisterPushRequest(pushRegistrationData: PushRegistrationData?) : Request() {

    private val pushReg : PushRegistrationData

    /**
     * Null input is replaced once here with a default PushRegistrationData, so pushReg is never
     * null and every payload carries registration data.
     */
    init {
        pushReg = pushRegistrationData ?: PushRegistrationData()
    }

    override fun getUrlEndpoint(): String = "Subscriptions/client/registerPush"

    override fun getPayload(): String? = pushPayloadAdapter.toJson(RegisterPushRequestPayload(pushReg))

    companion object {
        // Private, built on first use and shared by all instances.
        private val pushPayloadAdapter : JsonAdapter<RegisterPushRequestPayload> by lazy {
            val moshi : Moshi = Moshi.Builder().build()
            moshi.adapter(RegisterPushRequestPayload::class.java)
        }
    }
}
