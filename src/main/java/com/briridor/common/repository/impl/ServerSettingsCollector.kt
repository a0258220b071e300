package com.briridor.common.repository.impl

import com.briridor.common.data.ServerSettings
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handle notifications from our ServerSettings flow.
 */
internal class ServerSettingsCollector(private val repository: SettingsRepositoryImpl,
                                       private val loaded: (notificationFields: Int?) -> Unit
): FlowCollector<ServerSettings?> {

    override suspend fun emit(settings: ServerSettings?) {
        // Lock on repository.db so this merge cannot interleave with other code that locks the
        // same object.
        synchronized(repository.db) {
            var notificationFields: Int? = null
            // A null emission changes nothing and never calls loaded.
            if (null != settings) {
                // On the first emission there is no previous settings object. notificationFields
                // stays null, which still triggers loaded below.
                repository.savedSettings?.also {
                    notificationFields = repository.createSettingsChangeFlags(it, settings)
                }
                // A copy, as stored: the object below becomes the cached settings, which the
                // setters change in place, so the baseline for the next diff must not be it.
                repository.savedSettings = settings.copy()
                // our settings notification may contain information in the updatedSettings
                // that was not available when it was initially created.  This needs to be
                // accounted for here.  If the notified settings is not older than the lastModified
                // date of the current settings then we just use them as is.  If they
                // are older then the pending local changes are carried over from the
                // updatedSettings.
                if (settings.modifiedAt >= repository.settingsLastModified) {
                    // The notified settings are at least as new as the local change. Nothing
                    // pending remains, so the flags reset.
                    repository.updatedField = 0
                    repository.cachedSettings = settings
                } else {
                    // This bit restores the key pair and deviceUserId. It also forces
                    // externalDeviceId and startupTime to be restored below.
                    if (repository.updatedField and 0x400 == 0x400) {
                        settings.privateKey = repository.updatedSettings?.privateKey
                        settings.publicKey = repository.updatedSettings?.publicKey
                        settings.deviceUserId = repository.updatedSettings?.deviceUserId
                    }
                    if (repository.updatedField and repository.SETTING_EXTERNAL_DEVICE_ID == repository.SETTING_EXTERNAL_DEVICE_ID
                            || repository.updatedField and 0x400 == 0x400) {
                        settings.externalDeviceId = repository.updatedSettings?.externalDeviceId
                    }
                    if (repository.updatedField and repository.SETTING_DEVICE_ID == repository.SETTING_DEVICE_ID) {
                        settings.deviceId = repository.updatedSettings?.deviceId
                    }
                    if (repository.updatedField and repository.SETTING_STARTUP_TIME == repository.SETTING_STARTUP_TIME
                            || repository.updatedField and 0x400 == 0x400) {
                        settings.startupTime = repository.updatedSettings!!.startupTime
                    }
                    // The SETTING_DEVICE_INFO branch below also restores downloadEnabled, so
                    // either flag preserves it.
                    if (repository.updatedField and 0x20 == 0x20) {
                        settings.downloadEnabled = repository.updatedSettings!!.downloadEnabled
                    }
                    if (repository.updatedField and 0x800000 == 0x800000) {
                        settings.authenticationStatus = repository.updatedSettings!!.authenticationStatus
                        settings.lastAuthentication = repository.updatedSettings!!.lastAuthentication
                        settings.licenseKey = repository.updatedSettings?.licenseKey
                        settings.licenseSignature = repository.updatedSettings?.licenseSignature
                    }
                    if (repository.updatedField and repository.SETTING_DEVICE_NOTIF_TOKEN == repository.SETTING_DEVICE_NOTIF_TOKEN) {
                        settings.deviceNotificationToken = repository.updatedSettings?.deviceNotificationToken
                    }
                    if (repository.updatedField and repository.SETTING_APP_LAUNCH_COUNT == repository.SETTING_APP_LAUNCH_COUNT) {
                        settings.appLaunchCount = repository.updatedSettings!!.appLaunchCount
                        settings.appLaunchLastTimestamp = repository.updatedSettings!!.appLaunchLastTimestamp
                        settings.authenticationStatus = repository.updatedSettings!!.authenticationStatus
                    }
                    if (repository.updatedField and repository.SETTING_DEVICE_INFO == repository.SETTING_DEVICE_INFO) {
                        settings.downloadEnabled = repository.updatedSettings!!.downloadEnabled
                        settings.deviceNickname = repository.updatedSettings?.deviceNickname
                        settings.deviceCreated = repository.updatedSettings!!.deviceCreated
                    }

                    if (repository.updatedField and 0.inv() == -1) {
                        repository.cachedSettings = repository.updatedSettings
                    }
                    repository.cachedSettings = settings
                }
                val fields = notificationFields
                // Zero or negative flags mean nothing differs from the previous settings, so
                // listeners are skipped. Null, from the first load, always notifies.
                if (null == fields || fields > 0) {
                    // our cached settings have now been updated notify any listeners
                    loaded.invoke(fields)
                }
            }
        }
    }
}
