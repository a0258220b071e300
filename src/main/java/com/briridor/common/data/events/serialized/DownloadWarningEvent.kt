/*
 * Describes a download warning as a JSON event that Moshi serializes through a generated adapter,
 * with the shared user and device fields defaulting to values defined elsewhere in the package.
 * The secondary constructor builds the event from an ErrorCategory. Equality and hashing leave out
 * the messages, the instance count, uuid and timestamp. Two warnings with the same asset, source
 * and codes therefore compare equal even when they were raised at different times.
 */
package com.briridor.common.data.events.serialized

import com.briridor.common.data.events.errorcategories.ErrorCategory
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadWarningEvent (
    @Json(name = "asset_id") val assetId: String?,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "source_file") val sourceFile: String? = null,
    @Json(name = "source_line") val sourceLine: Int? = null,
    @Json(name = "error_code") val errorCode: Int,
    @Json(name = "error_message") val errorMessage: String? = null,
    @Json(name = "sub_error_code") val subErrorCode: Int? = null,
    @Json(name = "sub_error_message") val subErrorMessage: String? = null,
    @Json(name = "event_instances") override var eventDataInstances: Int = 1,
    @Json(name = "fastplay") val fastplay: Int?,
    @Json(name = "event") override val event: Int = 7,
    @Transient override val name: String = "download_warning",
    @Json(name = "uuid") override val uuid: String = _uuid,
    @Json(name = "timestamp") override val timestamp: Long = _timestamp,
    @Json(name = "user_id") override val userId: String = _userId,
    @Json(name = "application_state") override val appState: Int = _appState,
    @Json(name = "device_type") override val deviceType: String = _deviceType,
    @Json(name = "operating_system") override val os: String = _os,
    @Json(name = "bearer") override val bearer: Int = _bearer,
    @Json(name = "device_id") override val deviceId: String = _deviceId,
    @Json(name = "external_device_id") override val externalDeviceId: String? = _externalDeviceId,
    @Json(name = "device_created") override val deviceCreated: Long = _deviceCreated,
    @Json(name = "user_created") override val userCreated: Long = _userCreated,
    @Json(name = "client_version") override val clientVersion: String = _clientVersion,
    @Json(name = "platform") override val platform: Int = _platform
): CoalescingErrorEvent() {
    // Fills only the warning-specific fields from the ErrorCategory and leaves the rest at their
    // defaults; a missing sub-error code stays null instead of being converted.
    constructor(assetId: String?, assetUuid: String?, error: ErrorCategory) : this(
        assetId = assetId,
        assetUuid = assetUuid,
        sourceFile = error.sourceFile,
        sourceLine = error.sourceLine,
        errorCode = error.eventError.errorCode.value(),
        errorMessage = error.eventError.errorMessage,
        subErrorCode = error.eventError.subErrorCode?.value(),
        subErrorMessage = error.eventError.subErrorMessage,
        fastplay = error.fastPlay.to052Value()
    )

    // Only the fields identifying the warning take part in equality and hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null argument fails here as well, because `other?.javaClass` is then null.
        if (javaClass != other?.javaClass) return false

        // The earlier class check makes this cast succeed, and it smart-casts `other` for the
        // comparisons below.
        other as DownloadWarningEvent

        if (assetId != other.assetId) return false
        if (assetUuid != other.assetUuid) return false
        if (sourceFile != other.sourceFile) return false
        if (sourceLine != other.sourceLine) return false
        if (errorCode != other.errorCode) return false
        if (subErrorCode != other.subErrorCode) return false
        if (fastplay != other.fastplay) return false

        return true
    }

    // Hashes exactly the fields that equals compares, so equal events get equal hashes; null
    // fields add 0. For example, with errorCode 5 and all other fields null, the result goes 0, 0,
    // 0, 0, then 5, 155 and finally 4805.
    override fun hashCode(): Int {
        var result = assetId?.hashCode() ?: 0
        result = 31 * result + (assetUuid?.hashCode() ?: 0)
        result = 31 * result + (sourceFile?.hashCode() ?: 0)
        result = 31 * result + (sourceLine ?: 0)
        result = 31 * result + errorCode
        result = 31 * result + (subErrorCode ?: 0)
        result = 31 * result + (fastplay?.hashCode() ?: 0)
        return result
    }
}
