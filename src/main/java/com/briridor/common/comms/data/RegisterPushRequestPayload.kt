/*
 * Request payload wrapping push registration data under the JSON key held in
 * PUSH_REGISTRATION_TAG, extending RequestPayload.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterPushRequestPayload(
    @Json(name = PUSH_REGISTRATION_TAG)
    val pushRegistrationData: PushRegistrationData
): RequestPayload() {
  companion object {
    const val PUSH_REGISTRATION_TAG = "push_registration"
  }
}
