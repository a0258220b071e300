/*
 * Holds one app launch's count plus the device's available and total memory and storage.
 */
package com.briridor.common.data.events.serialized

data class AppLaunchEventData(
    val appLaunchCount: Long,
    val deviceMemoryAvailable: Long,
    val deviceMemoryTotal: Long,
    val deviceStorageAvailable: Long,
    val deviceStorageTotal: Long
)
