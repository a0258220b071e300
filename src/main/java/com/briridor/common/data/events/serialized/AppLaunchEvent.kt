/*
 * Describes one app launch event as a data class that Moshi turns into JSON through a generated
 * adapter, with each event-specific key taken from the constants in the companion object. The
 * secondary constructor takes the app and SDK values directly and copies the five launch and
 * device figures from an AppLaunchEventData. The shared fields such as uuid, timestamp and userId
 * are left at their defaults, which Kotlin evaluates when each instance is built, not when it is
 * serialized. The name field is marked transient, so Moshi leaves it out of the JSON, while event
 * defaults to 1.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model class for POJO pattern that describes an app launch event from SDK usage.
 */
@JsonClass(generateAdapter = true)
data class AppLaunchEvent(
    @Json(name = EVENT_DATA_KEY_APP_LAUNCH_APP_ID) val appLaunchAppId: String,
    @Json(name = EVENT_DATA_KEY_APP_LAUNCH_APP_VERSION) val appLaunchAppVersion: String,
    @Json(name = EVENT_DATA_KEY_SDK_BUILD) val sdkBuild: Int,
    @Json(name = EVENT_DATA_KEY_SDK_BUILD_DATE) val sdkBuildDate: String,
    @Json(name = EVENT_DATA_KEY_SDK_BUILD_INFO) val sdkBuildInfo: String,
    @Json(name = EVENT_DATA_KEY_SDK_BUILD_VERSION) val sdkBuildVersion: String,
    @Json(name = EVENT_DATA_KEY_APP_LAUNCH_COUNT) val appLaunchCount: Long,
    @Json(name = EVENT_DATA_KEY_DEVICE_MEMORY_AVAILABLE) val deviceMemoryAvailable: Long,
    @Json(name = EVENT_DATA_KEY_DEVICE_MEMORY_TOTAL) val deviceMemoryTotal: Long,
    @Json(name = EVENT_DATA_KEY_DEVICE_STORAGE_AVAILABLE) val deviceStorageAvailable: Long,
    @Json(name = EVENT_DATA_KEY_DEVICE_STORAGE_TOTAL) val deviceStorageTotal: Long,
    @Json(name = "event") override val event: Int = 1,
    @Transient override val name: String = "app_launch",
    @Json(name = "uuid") override val uuid: String = get_uuid(),
    @Json(name = "timestamp") override val timestamp: Long = get_timestamp(),
    @Json(name = "user_id") override val userId: String = get_userId(),
    @Json(name = "application_state") override val appState: Int = get_appState(),
    @Json(name = "device_type") override val deviceType: String = get_deviceType(),
    @Json(name = "operating_system") override val os: String = get_os(),
    @Json(name = "bearer") override val bearer: Int = get_bearer(),
    @Json(name = "device_id") override val deviceId: String = get_deviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = get_externalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = get_deviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = get_userCreated(),
    @Json(name = "client_version") override val clientVersion: String = get_clientVersion(),
    @Json(name = "platform") override val platform: Int = get_platform()
) : LogEvent() {

    /**
     * Make possible to create event via constructor; the common event fields take their defaults.
     */
    constructor(
        appLaunchAppId: String,
        appLaunchAppVersion: String,
        sdkBuild: Int,
        sdkBuildDate: String,
        sdkBuildInfo: String,
        sdkBuildVersion: String,
        appLaunchEventData: AppLaunchEventData
    ) : this(
        appLaunchAppId = appLaunchAppId,
        appLaunchAppVersion = appLaunchAppVersion,
        sdkBuild = sdkBuild,
        sdkBuildDate = sdkBuildDate,
        sdkBuildInfo = sdkBuildInfo,
        sdkBuildVersion = sdkBuildVersion,
        appLaunchCount = appLaunchEventData.appLaunchCount,
        deviceMemoryAvailable = appLaunchEventData.deviceMemoryAvailable,
        deviceMemoryTotal = appLaunchEventData.deviceMemoryTotal,
        deviceStorageAvailable = appLaunchEventData.deviceStorageAvailable,
        deviceStorageTotal = appLaunchEventData.deviceStorageTotal
    )

    // These keys are compile-time constants, which lets the @Json annotations above use them;
    // editing one renames that field in every serialized event and breaks readers expecting the
    // old key.
    companion object {
        // The first six keys map to values the secondary constructor receives as its own
        // parameters, and sdk_build is the only one of them that carries an Int rather than a
        // String.
        const val EVENT_DATA_KEY_APP_LAUNCH_APP_ID = "app_launch_app_id"
        const val EVENT_DATA_KEY_APP_LAUNCH_APP_VERSION = "app_launch_app_version"
        const val EVENT_DATA_KEY_SDK_BUILD = "sdk_build"
        const val EVENT_DATA_KEY_SDK_BUILD_DATE = "sdk_build_date"
        const val EVENT_DATA_KEY_SDK_BUILD_INFO = "sdk_build_info"
        const val EVENT_DATA_KEY_SDK_BUILD_VERSION = "sdk_build_version"
        // This key and the four device keys after it are for the Long fields that the secondary
        // constructor reads from AppLaunchEventData, so that class must keep supplying all five
        // values.
        const val EVENT_DATA_KEY_APP_LAUNCH_COUNT = "app_launch_count"
        const val EVENT_DATA_KEY_DEVICE_MEMORY_AVAILABLE = "device_memory_available"
        const val EVENT_DATA_KEY_DEVICE_MEMORY_TOTAL = "device_memory_total"
        const val EVENT_DATA_KEY_DEVICE_STORAGE_AVAILABLE = "device_storage_available"
        const val EVENT_DATA_KEY_DEVICE_STORAGE_TOTAL = "device_storage_total"
    }
}
