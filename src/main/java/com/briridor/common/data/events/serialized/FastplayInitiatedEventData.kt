/*
 * Carries fastplay download counts (bytes and segments downloaded, filled, expected or total),
 * together with the DRM status and the play manifest's URL and hash.
 */
package com.briridor.common.data.events.serialized

import com.briridor.common.repository.interfaces.IEventRepository

data class FastplayInitiatedEventData(
    val downloadedFastplayBytes: Long,
    val downloadedFastplaySeg: Long,
    val drmStatus: IEventRepository.DRMStatus,
    val expectedFastplayBytes: Long,
    val filledFastplayBytes: Long,
    val filledFastplaySeg: Long,
    val playManifestHash: String,
    val playManifestUrl: String,
    val totalFastplaySeg: Long
)
