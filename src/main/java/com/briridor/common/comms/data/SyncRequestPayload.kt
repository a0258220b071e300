/*
 * Holds what a client sends in a sync request: the assets it has, the assets it may hold, optional
 * push registration data and whether its downloads are paused. Constructor values seed mutable
 * properties whose JSON keys come from the companion constants.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.PushRegistrationData
import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class SyncRequestPayload(
    downloadPaused: Boolean = true,
    currentAssets: List<String> = emptyList(),
    permittedAssets: List<String> = emptyList(),
    pushRegistrationData: PushRegistrationData? = null
) : RequestPayload() {

    @Json(name = CURRENT_ASSETS_TAG)
    var curAssets = currentAssets

    @Json(name = PERMITTED_ASSETS_TAG)
    var permAssets = permittedAssets

    @Json(name = PUSH_REGISTRATION_TAG)
    var pushReg: PushRegistrationData? = pushRegistrationData

    /**
     * With no argument, downloads count as paused, because the default here is true.
     */
    @Json(name = CLIENT_DL_PAUSED_TAG)
    var dlPaused = downloadPaused

    companion object {
        const val CURRENT_ASSETS_TAG = "current_assets"
        const val PERMITTED_ASSETS_TAG = "permitted_assets"
        const val PUSH_REGISTRATION_TAG = "push_registration"
        const val CLIENT_DL_PAUSED_TAG = "client_download_paused"

    }
}
