package com.briridor.common.comms

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.briridor.common.comms.data.Device
import com.briridor.common.comms.data.DownloadSettingsRequestInfo
import com.briridor.common.comms.data.ServerErrorResponse
import com.briridor.common.comms.data.SyncResponse
import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ResponseHeader
import com.briridor.common.comms.internal.ServerResponse
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.IEventRepository
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.CommonUtil
import com.briridor.virtuososdk.client.IDownloadDevice

/**
 * This class contains a stubbed out implementation of comms that is invoked in the case of a serverless
 * implementation of a client.  No requests are actually performed.
 */

internal object ServerlessComms {

    /** The constant Device Id that is internally used for serverless implementations   */
    const val DEVICE_ID =  "InternalDeviceId"

    /**
     *  Expected call to join the backplane
     *
     */
    fun startup(context: Context, vararg receivers: Class<out BroadcastReceiver>): ServerResponse? {
        // upate the local settings
        val settingRepo = ISettingsRepository.getInstance(context)
        // Only startup reloads the clock before stamping authentication; sync below reads it as
        // is.
        val clock = IVirtuosoClock.getInstance(context)
        val currentTimeInSeconds = clock.reloadIfNeeded().timeInSeconds()
        settingRepo.setAuthenticationStatus(1, currentTimeInSeconds)
        // send a broadcast
        val bundle = Bundle()
        // A failure code of 0 with did_fail false reports success to receivers.
        bundle.putInt("failure_reason_code", 0)
        bundle.putInt("backplane_callback_type", 2)
        bundle.putBoolean("did_fail", false)
        CommonUtil.Broadcasts.sendCompleteIntent(
            context,
            "virtuoso.intent.action.DEVICE_REGISTRATION",
            bundle,
            *receivers
        )
        // now call the sync
        return sync(context, *receivers)
    }

    /**
     *  Expected call to leave the backplane
     *
     *  @param context App context
     *  @param remote whether this unregistration is a remote wipe
     */
    fun unregister(context: Context, remote: Boolean, vararg receivers: Class<out BroadcastReceiver>): Boolean {
        val bundle = Bundle()
        bundle.putBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote", remote)
        bundle.putInt("backplane_callback_type", 4)
        bundle.putBoolean("did_fail", false)

        // Settings are cleared and events deleted before the broadcast, so receivers see the
        // unregistered state.
        CommonUtil.getAssetSettings()?.resetOnUnregister()
        val settings = ISettingsRepository.getInstance(context)
        val events = IEventRepository.getInstance(context)
        // update local settings to say user is unregistered and wipe everything
        settings.resetAuthAppLaunchData(if (remote) -1 else -2)
        settings.updateRegistryValue("stat_auth", null)
        settings.updateRegistryValue("cell_quota_used", "0")
        events.deleteAllEvents()

        CommonUtil.Broadcasts.sendCompleteIntent(
            context,
            "virtuoso.intent.action.DEVICE_UNREGISTRATION",
            bundle,
            *receivers
        )
        // Nothing here can fail, so the result is always true.
        return true
    }

    /**
     *  Expected call to sync with the backplane
     *
     *  @param context App context
     *
     */
    fun sync(context: Context, vararg receivers: Class<out BroadcastReceiver>): ServerResponse {
        val settings = ISettingsRepository.getInstance(context)
        val clock = IVirtuosoClock.getInstance(context)
        val currentTimeInSeconds = clock.timeInSeconds()
        val currentTimeInTicks = clock.time()
        var settingsObject = settings.getServerSettings()
        // Settings are seeded when userCreated is zero or no device id is stored; the re-read
        // picks up what initializeSettings wrote.
        if ( settingsObject.userCreated == 0L || settingsObject.deviceId == null) {
            initializeSettings(settings, clock)
            settingsObject = settings.getServerSettings()
        }
        // Every sync marks the device authenticated and turns downloads back on if they were off.
        settings.setAuthenticationStatus(1, currentTimeInSeconds)
        if(!settingsObject.downloadEnabled) settings.setDownloadEnabled(true)

        val bundle = Bundle()
        bundle.putInt("backplane_callback_type", 1)
        bundle.putInt("failure_reason_code", 0)
        bundle.putString("failure_reason", "OK")
        bundle.putBoolean("did_fail", false)
        CommonUtil.Broadcasts.sendCompleteIntent(
            context,
            "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE",
            bundle,
            *receivers
        )
        // Device details are fixed; only the times come from the clock and stored settings.
        val deviceInfo = ResponseDeviceInfo(
            DEVICE_ID,
            DEVICE_ID,
            "0.5",
            "5.0",
            "",
            "Model",
            "",
            true,
            false,
            currentTimeInSeconds,
            currentTimeInSeconds,
            settingsObject.deviceCreated,
            "",
            null,
            DEVICE_ID,
            settingsObject.userCreated
        )
        val responseObject = SyncResponse(
            ResponseHeader(currentTimeInSeconds, 0,"OK", "sig"),
            deviceInfo,
            emptyList(),
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            false,
            1,
            "",
            "",
            false,
            0.0,
            0,
            0,
            0,
            0,
            false, false, 0, 0
        )
        // All three timestamps share one tick value, so the recorded request duration is zero.
        return ServerResponse(
            null,
            null,
            untrustedClock = false,
            cancelled = false,
            notStartedUp = false,
            requestOk = true,
            serverError = ServerErrorResponse.buildErrorResponse(0, "ok", 200),
            requestTime = currentTimeInTicks,
            responseTime = currentTimeInTicks,
            receiveTicks = currentTimeInTicks,
            parsedResponse = responseObject
        )
    }

    /**
     *  Expected call to deregister a device from the backplane
     *
     *  @param context App context
     *  @param externalDeviceId the device id for the device we are deregistering from the account
     *
     */
    fun deregisterDevice(
        context: Context,
        externalDeviceId: String,
        vararg receivers: Class<out BroadcastReceiver>
    ) {
        val bundle = Bundle()
        bundle.putBoolean("did_fail", false)
        bundle.putInt("failure_reason_code", 0)
        bundle.putString("failure_reason", "")
        bundle.putInt("backplane_callback_type", 7)
        // No device list exists locally, so an empty array is sent.
        bundle.putParcelableArray("backplane_device_array", arrayOfNulls<IDownloadDevice>(0) as Array<Parcelable>)
        CommonUtil.Broadcasts.sendCompleteIntent(
            context,
            "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED",
            bundle,
            *receivers
        )
    }

    /**
     *  Expected call to change device settings on the backplane
     *
     *  @param context App context
     *  @param nickName the new device name
     *  @param downloadSettings the preference for downloading requests
     *  @param requestType one of 0,1 depending on if the change is nickname (0) or download settings (1)
     */
    @Suppress("UNUSED_PARAMETER")
    fun device(
        context: Context,
        nickName: String? = null,
        downloadSettings: DownloadSettingsRequestInfo? = DownloadSettingsRequestInfo(null, null),
        requestType: Int? = null,
        vararg receivers: Class<out BroadcastReceiver>
    ) {
        val bundle = Bundle()
        bundle.putInt("failure_reason_code", 0)
        bundle.putString("failure_reason", "")
        val action: String
        // send a broadcast
        if (requestType != 1) {
            bundle.putInt("backplane_callback_type", 5)
            val settings = ISettingsRepository.getInstance()
            bundle.putParcelable(
                "backplane_device",
                Device(
                    settings.getServerSettings().deviceId,
                    settings.getServerSettings().deviceId,
                    "name",
                    "model",
                    "0.5.2",
                    "5.5",
                    "5.5",
                    true,
                    true,
                    System.currentTimeMillis(),
                    System.currentTimeMillis()
                )
            )
            action = "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE"
        } else {
            bundle.putInt("backplane_callback_type", 6)
            bundle.putParcelableArray("backplane_device_array", arrayOfNulls<IDownloadDevice>(0) as Array<Parcelable>)
            action = "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE"
        }
        // action is set in exactly one branch above, so one broadcast always goes out.
        CommonUtil.Broadcasts.sendCompleteIntent(context, action, bundle, *receivers)
    }

    /**
     * Update the local settings with fixed defaults
     */
    private fun initializeSettings(
        settings: ISettingsRepository,
        clock: IVirtuosoClock
    ) {
        val config = settings.getServerSettings()
        val now = clock.time()
        // Only the listed fields change; the rest keep their stored values.
        val configUpdate = config.copy(
            downloadEnabled = true,
            deviceId = DEVICE_ID,
            externalDeviceId = DEVICE_ID,
            userCreated = now,
            deviceCreated = now
        )
        // Written before sync re-reads serverSettings, which relies on these values.
        settings.updateServerSettings(configUpdate)
    }
}
