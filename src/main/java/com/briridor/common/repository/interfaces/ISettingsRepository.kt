/*
 * Declares the settings store contract: server settings that can be read, updated and observed,
 * nullable registry strings keyed by name, timestamps, device and license identifiers,
 * authentication status and app launch counters. The companion object gives callers a single entry
 * point by delegating getInstance and setTestInstance to InterfaceSingeltonHolder, which is handed
 * SettingsRepositoryImpl's constructor.
 */
package com.briridor.common.repository.interfaces

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.briridor.common.data.ServerSettings
import com.briridor.common.repository.impl.SettingsRepositoryImpl
import com.briridor.common.utility.InterfaceSingeltonHolder

interface ISettingsRepository {

    /**
     * The holder is given a Context-taking constructor reference, so the overload that takes a
     * Context matches the impl's constructor argument.
     */
    companion object: InterfaceSingeltonHolder<ISettingsRepository, Context, SettingsRepositoryImpl>(::SettingsRepositoryImpl) {
        @JvmStatic
        override fun getInstance(): ISettingsRepository = super.getInstance()

        @JvmStatic
        override fun getInstance(arg: Context): ISettingsRepository = super.getInstance(arg)

        /**
         * Lets tests swap in another ISettingsRepository through the same holder that getInstance
         * reads from.
         */
        @JvmStatic
        @VisibleForTesting
        override fun setTestInstance(value: ISettingsRepository) = super.setTestInstance(value)

        const val LAST_SUCCESSFUL_SYNC_TIME = "lsync"
        const val AB_PLAYBACK_PERCENTAGE_OVERRIDE = "a_b_playback_percentage_override"
        const val ROOT_KEYSTORE_DIR = "root_keystore_dir_path"
    }

    fun getAppContext(): Context
    fun updateServerSettings(settings: ServerSettings)
    fun getServerSettings(): ServerSettings
    fun observeServerSettings(loaded: (Int?)-> Unit)
    fun cancelObserverServerSettings()
    /**
     * Registry values are nullable both ways: reads may return null, and updateRegistryValue
     * accepts null as a value.
     */
    fun getRegistryValue(registryKey: String): String?
    fun updateRegistryValue(registryKey: String, value: String?)
    fun observeRegistryValues(loaded: () -> Unit)
    fun cancelObserveRegistryValues(loaded: () -> Unit)
    fun setLastEventTimestamp(timestamp: Long)
    fun getLastEventTimestamp(): Long

    fun encryptData(settingsRepository: ISettingsRepository, value: String) : String
    fun decryptData(settingsRepository: ISettingsRepository, value: String) : String


    fun setDeviceId(deviceId: String)
    fun setExternalDeviceId(externalDeviceId: String)
    fun setStartupTime(startupTime: Long)
    fun setDownloadEnabled(aEnabled: Boolean)
    fun saveLicenseValues(licenseKey: String, licenseSignature: String)
    fun setAuthenticationStatus(aStatus: Int, time: Long)
    fun setDevicePushToken(pushToken: String)
    fun incrementAppLaunchCount(count: Int)
    fun resetAppLaunchData()
    fun setLastAppLaunchEventTime(lastEventTimestamp: Long)
    fun getAppAuthority(): String?
    fun saveBackplaneData(
        aExternalDeviceID: String?,
        aUser: String,
        privateKey: String,
        publicKey: String,
        startupTime: Long
    )
    fun resetAuthAppLaunchData(status: Int)
    fun saveDeviceInfo(enabled: Boolean, nickname: String, created: Long)
}
