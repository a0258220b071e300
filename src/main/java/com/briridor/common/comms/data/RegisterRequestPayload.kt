package com.briridor.common.comms.data

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *
 * The registration request payload is the base object sent in a register or de-register post request to the server
 *
 */
@JsonClass(generateAdapter = true)
class RegisterRequestPayload (register: Boolean = true, pushRegistrationData: PushRegistrationData? = null): RequestPayload() {
    /**
     * The users name for the device. Defaults to null if one has not been configured
     */
    @Json(name = NICK_NAME_TAG)
    var nickname : String? = serverSettings.deviceNickname

    /**
     * The action to perform
     */
    @Json(name = ACTION_TAG)
    var action : String = if(register) "register" else "deregister"

    /**
     * Optional value for the push registration token
     */
    @Json(name = "push_registration")
    var pushReg : PushRegistrationData? = pushRegistrationData

    /**
     * Companion object declaring json tags for the registration payload
     */
    companion object {
        /**
         * When parsing, a nick_name key sent as null replaces the configured device nickname,
         * while an absent key keeps it.
         */
        const val NICK_NAME_TAG = "nick_name"
        /**
         * Holds "register" or "deregister"; when parsing, an absent action keeps "register", and
         * an explicit null throws.
         */
        const val ACTION_TAG = "action"
    }
}
