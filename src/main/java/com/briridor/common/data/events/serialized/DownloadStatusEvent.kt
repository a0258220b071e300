/*
 * Models a download-progress log event for one asset as a JSON record that Moshi serializes,
 * combining per-asset download fields with the common LogEvent fields. The secondary constructor
 * flattens a DownloadStatus into plain integer fields. equals and hashCode cover only the asset
 * and status fields, so an event whose only change is progress counts as the same event. The
 * companion's isUnique relies on that hash to filter out repeats, and the companion constants
 * supply the JSON keys used in the @Json annotations.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadStatusEvent(
    /**
     * The id of the asset
     **/
    @Json(name = "asset_id")
    val assetId: String,
    /**
     * The uuid of the asset
     **/
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    /**
     * Set to 1 if asset is blocked by disk space constraints
     **/
    @Json(name = EVENT_DATA_KEY_BLOCKED_DISK)
    val blockedDisk: Int? = null,
    /**
     * Set to 1 if asset is blocked by network
     **/
    @Json(name = EVENT_DATA_KEY_BLOCKED_NETWORK)
    val blockedNetwork: Int? = null,
    /**
     * Set to 1 if asset is blocked by account issue (ie. Account has been suspended)
     **/
    @Json(name = EVENT_DATA_KEY_BLOCKED_ACCOUNT)
    val blockedAccount: Int? = null,
    /**
     * Set to 1 if asset is blocked by authentication issue (ie. the device is not in auth list)
     **/
    @Json(name = EVENT_DATA_KEY_BLOCKED_AUTHENTICATION)
    val blockedAuthentication: Int? = null,
    /**
     * Set to 1 if asset is blocked by device limit (ie. device limit reached)
     **/
    @Json(name = EVENT_DATA_KEY_BLOCKED_DEVICE_LIMIT)
    val blockedDeviceLimit: Int? = null,
    /**
     * Set to 1 if asset is blocked by low memory
     **/
    @Json(name = EVENT_DATA_KEY_BLOCKED_LOW_MEMORY)
    val blockedLowMemory: Int? = null,
    /**
     * Set to 1 if downloads has been blocked because it was over cellular
     **/
    @Json(name = EVENT_DATA_KEY_BLOCKED_CELLULAR)
    val blockedCellular: Int?= null,
    /**
     * Set to 1 if asset is blocked by battery level
     **/
    @Json(name = EVENT_DATA_KEY_BLOCKED_BATTERY)
    val blockedBattery: Int? = null,
    /**
     * Value of the asset permission status
     **/
    @Json(name = EVENT_DATA_KEY_ASSET_PERMISSION_STATUS)
    val assetPermissionStatus: Int,
    /**
     * Refer to AssetDownloadStatus values
     **/
    @Json(name = EVENT_DATA_KEY_ASSET_DOWNLOAD_STATUS)
    val assetDownloadStatus: Int,
    /**
     * Fraction of asset download completed
     **/
    @Json(name = EVENT_DATA_KEY_FRACTION_COMPLETE)
    val fractionComplete: Double,
    /**
     * Refer to DownloadEngineStatus values
     **/
    @Json(name = EVENT_DATA_KEY_ENGINE_STATUS)
    val engineStatus: Int,

    @Json(name = "event") override val event: Int =
        102,
    @Transient override val name: String =
        "download_status",
    @Json(name = "uuid") override val uuid: String =
        LogEvent.get_uuid(),
    @Json(name = "timestamp") override val timestamp: Long =
        LogEvent.get_timestamp(),
    @Json(name = "user_id") override val userId: String =
        LogEvent.get_userId(),
    @Json(name = "application_state") override val appState: Int =
        LogEvent.get_appState(),
    @Json(name = "device_type") override val deviceType: String =
        LogEvent.get_deviceType(),
    @Json(name = "operating_system") override val os: String =
        LogEvent.get_os(),
    @Json(name = "bearer") override val bearer: Int =
        LogEvent.get_bearer(),
    @Json(name = "device_id") override val deviceId: String =
        LogEvent.get_deviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? =
        LogEvent.get_externalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long =
        LogEvent.get_deviceCreated(),
    @Json(name = "user_created") override val userCreated: Long =
        LogEvent.get_userCreated(),
    @Json(name = "client_version") override val clientVersion: String =
        LogEvent.get_clientVersion(),
    @Json(name = "platform") override val platform: Int =
        LogEvent.get_platform(),
) : LogEvent() {
    // Builds the event from a DownloadStatus. Each blocked flag goes through to052Value, and each
    // of the three status enums contributes its value field. fractionComplete is copied unchanged,
    // and every common field takes its default.
    constructor(
        assetId: String,
        assetUuid: String?,
        downloadStatus: DownloadStatus
    ) : this(
        assetId,
        assetUuid,
        blockedDisk = downloadStatus.blockedDisk.to052Value(),
        blockedNetwork = downloadStatus.blockedNetwork.to052Value(),
        blockedAccount = downloadStatus.blockedAccount.to052Value(),
        blockedAuthentication = downloadStatus.blockedAuthentication.to052Value(),
        blockedDeviceLimit = downloadStatus.blockedDeviceLimit.to052Value(),
        blockedLowMemory = downloadStatus.blockedLowMemory.to052Value(),
        blockedCellular = downloadStatus.blockedCellular.to052Value(),
        blockedBattery = downloadStatus.blockedBattery.to052Value(),
        assetPermissionStatus = downloadStatus.assetPermissionStatus.value,
        assetDownloadStatus = downloadStatus.assetDownloadStatus.value,
        fractionComplete = downloadStatus.fractionComplete,
        engineStatus = downloadStatus.engineStatus.value
    )

    // Equality deliberately ignores fractionComplete and the common event fields
    override fun equals(other: Any?): Boolean {
        // The same reference is equal at once, without comparing any fields.
        if (this === other) return true
        // Requires the exact runtime class, so an instance of a subclass never equals a
        // DownloadStatusEvent.
        if (javaClass != other?.javaClass) return false

        // The javaClass check above guarantees this cast cannot fail.
        other as DownloadStatusEvent

        // Nullable fields compare with ==, so two nulls match, but a null and a 0 do not.
        if (assetId != other.assetId) return false
        if (assetUuid != other.assetUuid) return false
        if (blockedDisk != other.blockedDisk) return false
        if (blockedNetwork != other.blockedNetwork) return false
        if (blockedAccount != other.blockedAccount) return false
        if (blockedAuthentication != other.blockedAuthentication) return false
        if (blockedDeviceLimit != other.blockedDeviceLimit) return false
        if (blockedLowMemory != other.blockedLowMemory) return false
        if (blockedCellular != other.blockedCellular) return false
        if (blockedBattery != other.blockedBattery) return false
        if (assetPermissionStatus != other.assetPermissionStatus) return false
        if (assetDownloadStatus != other.assetDownloadStatus) return false
        if (engineStatus != other.engineStatus) return false

        return true
    }

    // Hashes exactly the fields that equals compares, so equal events always get equal hashes. A
    // null contributes 0, the same as an Int of 0, so a null flag and a 0 flag hash alike even
    // though equals tells them apart.
    override fun hashCode(): Int {
        var result = assetId.hashCode()
        result = 31 * result + (assetUuid?.hashCode() ?: 0)
        result = 31 * result + (blockedDisk?.hashCode() ?: 0)
        result = 31 * result + (blockedNetwork?.hashCode() ?: 0)
        result = 31 * result + (blockedAccount?.hashCode() ?: 0)
        result = 31 * result + (blockedAuthentication?.hashCode() ?: 0)
        result = 31 * result + (blockedDeviceLimit?.hashCode() ?: 0)
        result = 31 * result + (blockedLowMemory?.hashCode() ?: 0)
        result = 31 * result + (blockedCellular?.hashCode() ?: 0)
        result = 31 * result + (blockedBattery?.hashCode() ?: 0)
        // Int fields are added directly, since an Int's hash is its own value.
        result = 31 * result + assetPermissionStatus
        result = 31 * result + assetDownloadStatus
        result = 31 * result + engineStatus
        return result
    }

    companion object {
        const val EVENT_DATA_KEY_BLOCKED_DISK: String = "blocked_disk"
        const val EVENT_DATA_KEY_BLOCKED_NETWORK: String = "blocked_network"
        const val EVENT_DATA_KEY_BLOCKED_ACCOUNT: String = "blocked_account"
        const val EVENT_DATA_KEY_BLOCKED_AUTHENTICATION: String = "blocked_authentication"
        const val EVENT_DATA_KEY_BLOCKED_DEVICE_LIMIT: String = "blocked_device_limit"
        const val EVENT_DATA_KEY_BLOCKED_LOW_MEMORY: String = "blocked_low_memory"
        const val EVENT_DATA_KEY_BLOCKED_CELLULAR: String = "blocked_cellular"
        const val EVENT_DATA_KEY_BLOCKED_BATTERY: String = "blocked_battery"
        const val EVENT_DATA_KEY_ASSET_PERMISSION_STATUS: String = "asset_permission_status"
        const val EVENT_DATA_KEY_ASSET_DOWNLOAD_STATUS: String = "asset_download_status"
        const val EVENT_DATA_KEY_FRACTION_COMPLETE: String = "fraction_complete"
        const val EVENT_DATA_KEY_ENGINE_STATUS: String = "engine_status"

        /**
         * Holds the hash of every event passed to isUnique. Entries are only ever added, so the
         * set grows with each new hash for as long as the companion lives.
         */
        private val uniqueEvents = mutableSetOf<Int>()
        /**
         * Returns true the first time a hash is seen and false every time after. For example, two
         * events for the same asset and status with fractionComplete of 0.25 and 0.5 have equal
         * hashes, so the first returns true and the second false. The decision goes by hash alone,
         * so two different events that share a hash also count as repeats.
         */
        fun isUnique(downloadStatusEvent: DownloadStatusEvent): Boolean {
            val hash = downloadStatusEvent.hashCode()
            val unique = !uniqueEvents.contains(hash)
            if (unique) {
                // The hash is recorded only when it is new, so the next event with the same hash
                // is reported as not unique.
                uniqueEvents.add(hash)
            }
            return unique
        }
    }
}
