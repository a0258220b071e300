package com.briridor.common.data.events.serialized

import com.briridor.common.data.events.errorcategories.ErrorCategory
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * <p>
 * Captures a general error event at runtime, with selected details of the error.
 * </p>
 * @property sourceFile Name of the source file in which the error was detected.
 * @property sourceLine Line in the source at which the error call was made.
 * @property errorCode Error code at which error occurred.
 * @property errorMessage (Optional) general message associated with the error code.
 * @property subErrorCode Sub error code (if available) that occurred.
 * @property subErrorMessage (Optional) general message associated with the sub error code.
 */
@JsonClass(generateAdapter = true)
internal data class GeneralErrorEvent(
        @Json(name="source_file") val sourceFile: String? = null,
        @Json(name="source_line") val sourceLine: Int? = null,
        @Json(name="error_code") val errorCode: Int,
        @Json(name="error_message") val errorMessage: String? = null,
        @Json(name="sub_error_code") val subErrorCode: Int? = null,
        @Json(name="sub_error_message") val subErrorMessage: String? = null,
        @Json(name="event_instances") override var eventDataInstances: Int = 1,
        @Json(name="event") override val event: Int = 108,
        @Transient override val name: String = "general_error",
        @Json(name="uuid") override val uuid:String = LogEvent.get_uuid(),
        @Json(name="timestamp") override val timestamp:Long = LogEvent.get_timestamp(),
        @Json(name="user_id") override val userId:String = LogEvent.get_userId(),
        @Json(name="application_state") override val appState:Int = LogEvent.get_appState(),
        @Json(name="device_type") override val deviceType:String = LogEvent.get_deviceType(),
        @Json(name="operating_system") override val os:String = LogEvent.get_os(),
        @Json(name="bearer") override val bearer: Int = LogEvent.get_bearer(),
        @Json(name="device_id") override val deviceId:String = LogEvent.get_deviceId(),
        @Json(name="external_device_id") override val externalDeviceId:String? = LogEvent.get_externalDeviceId(),
        @Json(name="device_created") override val deviceCreated: Long = LogEvent.get_deviceCreated(),
        @Json(name="user_created") override val userCreated: Long = LogEvent.get_userCreated(),
        @Json(name="client_version") override val clientVersion:String = LogEvent.get_clientVersion(),
        @Json(name="platform") override val platform: Int = LogEvent.get_platform()
) : CoalescingErrorEvent() {

    // Only the error details come from the category; every other field takes its default, so the
    // count starts at 1 and the device and user fields are read from LogEvent when this runs.
    constructor(error: ErrorCategory): this(error.sourceFile
    , error.sourceLine
    , error.eventError.errorCode.value()
    , error.eventError.errorMessage
    , error.eventError.subErrorCode?.value()
    , error.eventError.subErrorMessage)

    // Equality looks only at location and codes, so events that differ just in messages, count,
    // uuid or timestamp are equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means an instance of any other class is never equal, even if it
        // holds the same fields.
        if (javaClass != other?.javaClass) return false

        other as GeneralErrorEvent

        if (sourceFile != other.sourceFile) return false
        if (sourceLine != other.sourceLine) return false
        if (errorCode != other.errorCode) return false
        if (subErrorCode != other.subErrorCode) return false

        return true
    }

    // Hashes the same four fields as equals, so equal events always hash alike. Null counts as 0:
    // null file, null line, code 5 and no sub code give 155.
    override fun hashCode(): Int {
        var result = sourceFile?.hashCode() ?: 0
        result = 31 * result + (sourceLine ?: 0)
        result = 31 * result + errorCode
        result = 31 * result + (subErrorCode ?: 0)
        return result
    }


}
