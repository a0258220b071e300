/*
 * Models a download failure as a logging event that Moshi turns into JSON, with each property
 * written under the key in its Json annotation. Asset identity, source location and the error and
 * sub-error codes and messages are supplied by the caller, either directly or taken from an
 * ErrorCategory by the secondary constructor. The common device, user and app fields default to
 * LogEvent getters. Equality and hashing are limited to the identifying fields.
 */
package com.briridor.common.data.events.serialized

import com.briridor.common.data.events.errorcategories.ErrorCategory
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Default arguments are evaluated on each construction, so every new event gets a fresh uuid and
 * the current timestamp unless one is passed in. The name property is Transient and is left out of
 * the JSON.
 */
@JsonClass(generateAdapter = true)
data class DownloadErrorEvent(
    @Json(name = "asset_id") val assetId: String?,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "source_file") val sourceFile: String? = null,
    @Json(name = "source_line") val sourceLine: Int? = null,
    @Json(name = "error_code") val errorCode: Int,
    @Json(name = "error_message") val errorMessage: String? = null,
    @Json(name = "sub_error_code")val subErrorCode: Int? = null,
    @Json(name = "sub_error_message") val subErrorMessage: String? = null,
    @Json(name = "event_instances") override var eventDataInstances: Int = 1,
    @Json(name = "fastplay") val fastplay: Int?,
    @Json(name = "event") override val event: Int = 6,
    @Transient override val name: String = "download_error",
    @Json(name = "uuid") override val uuid: String = LogEvent.get_uuid(),
    @Json(name = "timestamp") override val timestamp: Long = LogEvent.get_timestamp(),
    @Json(name = "user_id") override val userId: String = LogEvent.get_userId(),
    @Json(name = "application_state") override val appState: Int = LogEvent.get_appState(),
    @Json(name = "device_type") override val deviceType: String = LogEvent.get_deviceType(),
    @Json(name = "operating_system") override val os: String = LogEvent.get_os(),
    @Json(name = "bearer") override val bearer: Int = LogEvent.get_bearer(),
    @Json(name = "device_id") override val deviceId: String = LogEvent.get_deviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = LogEvent.get_externalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = LogEvent.get_deviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = LogEvent.get_userCreated(),
    @Json(name = "client_version")override val clientVersion: String = LogEvent.get_clientVersion(),
    @Json(name = "platform") override val platform: Int = LogEvent.get_platform()
): CoalescingErrorEvent() {

    // Leaves eventDataInstances at 1, event at 6, and uuid, timestamp and the other common fields
    // at their LogEvent defaults.
    constructor(assetId: String?, assetUuid: String?, error: ErrorCategory) : this(
        assetId,
        assetUuid,
        error.sourceFile,
        error.sourceLine,
        error.eventError.errorCode.value(),
        error.eventError.errorMessage,
        error.eventError.subErrorCode?.value(),
        error.eventError.subErrorMessage,
        fastplay = error.fastPlay.to052Value()
    )

    // Equality covers only the fields identifying the error, not messages or common event data.
    override fun equals(other: Any?): Boolean {
        // uuid, timestamp and eventDataInstances are not compared, so two occurrences of the same
        // error raised at different times are equal.
        if (this === other) return true
        // A null other gives a null class here, so it returns false without a separate null check.
        if (javaClass != other?.javaClass) return false
        // The class check above guarantees this cast succeeds.
        other as DownloadErrorEvent
        if (assetId != other.assetId) return false
        if (assetUuid != other.assetUuid) return false
        if (sourceFile != other.sourceFile) return false
        if (sourceLine != other.sourceLine) return false
        // Messages are skipped, so two events with the same codes but different message text still
        // compare equal.
        if (errorCode != other.errorCode) return false
        if (subErrorCode != other.subErrorCode) return false
        if (fastplay != other.fastplay) return false
        return true
    }

    // Must hash exactly the fields that equals compares; changing one without the other breaks
    // HashMap and HashSet lookups.
    override fun hashCode(): Int {
        // Each null field contributes 0, keeping the hash defined for events built with missing
        // optional data.
        var result = assetId?.hashCode() ?: 0
        result = 31 * result + (assetUuid?.hashCode() ?: 0)
        result = 31 * result + (sourceFile?.hashCode() ?: 0)
        result = 31 * result + (sourceLine ?: 0)
        result = 31 * result + errorCode
        result = 31 * result + (subErrorCode ?: 0)
        // For a non-null Int this gives its value, the same as how sourceLine is folded in above.
        result = 31 * result + (fastplay?.hashCode() ?: 0)
        return result
    }

}
