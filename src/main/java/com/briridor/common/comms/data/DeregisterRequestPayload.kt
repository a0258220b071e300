package com.briridor.common.comms.data

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Class that defines the payload for a de-registration request.
 */
@JsonClass(generateAdapter = true)
class DeregisterRequestPayload (@Json(name = DEVICE_ID_TAG) val deviceIdVal: String)
    : RequestPayload() {
    companion object {
        /**
         * Device id tag.
         */
        const val DEVICE_ID_TAG = "device_id"
    }
}
