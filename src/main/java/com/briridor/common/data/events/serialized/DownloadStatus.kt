/*
 * Immutable snapshot of a download's state, pairing optional blocking flags with required
 * permission, download and engine statuses and a completion fraction; as a data class it compares
 * by all fields.
 */
package com.briridor.common.data.events.serialized

import com.briridor.common.repository.interfaces.IEventRepository

/**
 * Each blocked flag defaults to null, so an unset flag stays distinct from false; the last four
 * parameters have no default and must be passed.
 */
data class DownloadStatus(
    val blockedDisk: Boolean? = null,
    val blockedNetwork: Boolean? = null,
    val blockedAccount: Boolean? = null,
    val blockedAuthentication: Boolean? = null,
    val blockedDeviceLimit: Boolean? = null,
    val blockedLowMemory: Boolean? = null,
    val blockedCellular: Boolean? = null,
    val blockedBattery: Boolean? = null,
    val assetPermissionStatus: IEventRepository.AssetPermissionStatus,
    val assetDownloadStatus: IEventRepository.AssetDownloadStatus,
    val fractionComplete: Double,
    val engineStatus: IEventRepository.EngineStatus
)
