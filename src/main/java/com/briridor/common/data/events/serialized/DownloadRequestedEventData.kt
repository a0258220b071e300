/*
 * Holds the details of a requested download as one immutable value: ad settings, audio and caption
 * tracks, expiry limits, bitrates, resolutions and the asset's type and protection, with enum
 * fields taken from IEventRepository.
 */
package com.briridor.common.data.events.serialized

import com.briridor.common.repository.interfaces.IEventRepository

/**
 * Every nullable field defaults to null and can be omitted, while every other field,
 * assetRequestVideoBitrate and assetSelectedResolution included, must be passed. Being a data
 * class, instances compare by value and can be changed through copy.
 */
data class DownloadRequestedEventData(
        val adsRequired:Boolean,
        val adsProvider: IEventRepository.AdsProvider,
        val assetAudioLanguages:String,
        val assetAudioCodecs:String,
        val assetCCLanguages:String,
        val assetCreateReason: IEventRepository.AssetCreateReason,
        val assetExpiryDate: Long? = null,
        val assetExpiryAfterDownload: Long? = null,
        val assetExpiryAfterPlay: Long? = null,
        val assetManifestFileUrl:String,
        val assetProtectionType: IEventRepository.AssetProtectionType,
        val assetRequestAudioBitrate: Long? = null,
        val assetRequestVideoBitrate: Long,
        val assetSelectedAudioBitrate: Long? = null,
        val assetSelectedVideoBitrate: Long? = null,
        val assetSelectedVideoBitrateSelectionType: IEventRepository.AssetSelectedVideoBitrateSelectionType,
        val assetType: IEventRepository.AssetType,
        val assetResolutions:String? = null,
        val assetSelectedResolution:String,
        val assetFastplay:Boolean
)
