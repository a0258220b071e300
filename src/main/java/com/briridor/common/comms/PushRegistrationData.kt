/*
 * Moshi-serializable pair of push service name and token, each defaulted.
 */
package com.briridor.common.comms

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushRegistrationData(val service: String = "", val token: String = "")
