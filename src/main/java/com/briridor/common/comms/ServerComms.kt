/*
 * Handles this device's traffic with the backplane server: registration, unregistration, asset
 * sync, event upload, push token updates, device list and device edits, heartbeat and stats. When
 * a license key is in use, startup, unregister, sync, deregisterDevice and device hand off to
 * ServerlessComms. Otherwise each method builds a request object and runs it. A call counts as
 * successful only when requestOk is set and the server error code is exactly 0. Successful replies
 * update the settings repository, and a Bundle with did_fail, failure codes and a callback type is
 * broadcast to the given receivers. startup calls sync once registration succeeds, and sync calls
 * startup again when the server answers with code -5.
 */
package com.briridor.common.comms

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import com.briridor.common.CommonFunctions
import com.briridor.common.comms.data.Device
import com.briridor.common.comms.data.DeviceResponse
import com.briridor.common.comms.data.DownloadSettingsRequestInfo
import com.briridor.common.comms.data.LogEventsResponse
import com.briridor.common.comms.data.RegisterResponse
import com.briridor.common.comms.data.ServerErrorResponse
import com.briridor.common.comms.data.SyncResponse
import com.briridor.common.comms.internal.DeregisterDeviceRequest
import com.briridor.common.comms.internal.DeviceRequest
import com.briridor.common.comms.internal.HeartbeatRequest
import com.briridor.common.comms.internal.LogEventRequest
import com.briridor.common.comms.internal.RegisterPushRequest
import com.briridor.common.comms.internal.RegisterRequest
import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.common.comms.internal.ServerResponse
import com.briridor.common.comms.internal.StatsRequest
import com.briridor.common.comms.internal.SyncRequest
import com.briridor.common.comms.internal.UnregisterPushRequest
import com.briridor.common.internal.interfaces.IPushTokenManager
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.IEventRepository
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.CommonUtil
import com.briridor.common.utility.LicenseVerifier
import com.briridor.common.utility.Logger
import com.briridor.common.utility.VirtuosoClock
import com.briridor.virtuososdk.client.IDownloadDevice
import kotlin.jvm.JvmStatic

object ServerComms {
    /**
     * Batch limit passed to getUnsentEventBatch in sendLogEvents. It caps how many events go into
     * one LogEventRequest.
     */
    const val EVENT_BATCH_SIZE = 100

    /**
     * General startup, registers the device and syncs up assets.  Does not download
     * assets.
     * @param context The applications context.
     * @param receivers The classes that should receive the asyncronous completion
     *                  intent
     * @return ServerResponse - the response from the server after sync.
     */
    @JvmStatic
    fun startup(context: Context, vararg receivers: Class<out BroadcastReceiver?>): ServerResponse? {
        // In license-key mode ServerlessComms handles the whole registration and none of the
        // request code below runs.
        if (CommonFunctions.usingLicenseKey()) {
            return ServerlessComms.startup(context, *receivers)
        }

        val pushTokenManager = IPushTokenManager.getInstance(context)
        var currentToken = pushTokenManager.getRegistrationId()
        // Push data is attached only when the manager returns a non-empty token. Otherwise the
        // register request carries null push data.
        val pushData: PushRegistrationData? =
            if (currentToken == null || TextUtils.isEmpty(currentToken)) null else PushRegistrationData(
                pushTokenManager.tokenType().toString(),
                currentToken
            )

        // The true flag separates registration from unregister, which builds
        // RegisterRequest(false) without push data.
        val regRequest = RegisterRequest(true, pushData)
        val resp = regRequest.executeServerRequest(context)

        val intentData = Bundle()
        // When the reply has no error block the reported failure code falls back to -10000, the
        // same default sync uses.
        intentData.putInt(
            "failure_reason_code",
            resp.serverError?.responseData?.code ?: -10000
        )
        intentData.putInt("backplane_callback_type", 2)
        // Success needs both requestOk and an error block whose code is exactly 0. A missing
        // serverError makes the comparison null == 0 false, so the call is treated as failed.
        if (resp.requestOk && resp.serverError?.responseData?.code == 0) {
            intentData.putBoolean("did_fail", false)
            if (resp.responseBody != null) {
                val regResp = RegisterResponse.responseFromJson(resp.responseBody!!)
                // Device info is applied only if the body parses. An unparsable body still leaves
                // the registration counted as successful.
                if (regResp != null && regResp.deviceInfo != null) {
                    processDeviceInformation(
                        context,
                        regResp.deviceInfo!!
                    )
                }

            }

            val settingRepo = ISettingsRepository.getInstance(context)
            val clock = IVirtuosoClock.getInstance(context)
            // reloadIfNeeded runs before timeInSeconds, so the stored authentication time is taken
            // from a refreshed clock when a refresh is due.
            val currentTime = clock.reloadIfNeeded().timeInSeconds()
            settingRepo.setAuthenticationStatus(1, currentTime)

            // The registration broadcast goes out before sync starts, so receivers see
            // DEVICE_REGISTRATION before any sync-complete intent from the same startup.
            CommonUtil.Broadcasts.sendCompleteIntent(
                context,
                "virtuoso.intent.action.DEVICE_REGISTRATION",
                intentData,
                *receivers
            )
            // On success the caller gets the sync response, not the registration response. sync's
            // re-registration path reads the error code of this returned value.
            return sync(context, *receivers)
        } else {
            intentData.putBoolean("did_fail", true)
            Logger.Forest.e("Registration failed. Error : " + resp.serverError?.responseData?.message)
            CommonUtil.Broadcasts.sendCompleteIntent(
                context,
                "virtuoso.intent.action.DEVICE_REGISTRATION",
                intentData,
                *receivers
            )
        }

        // Returned only after a failed registration. sync logs a null result as a re-registration
        // failure with no code.
        return null
    }

    /**
     * When the device needs to be unregistered from the server
     * @param context The applications context.
     * @param remote wipe indicator
     * @param receivers The classes that should receive the asyncronous completion
     *                  intent
     * @return true if unregister successful
     */
    @JvmStatic
    fun unregister(
        context: Context,
        remote: Boolean,
        vararg receivers: Class<out BroadcastReceiver?>
    ): Boolean {
        if (CommonFunctions.usingLicenseKey()) {
            return ServerlessComms.unregister(context, remote, *receivers)
        }
        // No push data is sent. The false flag is all that separates this request from
        // registration.
        val regRequest = RegisterRequest(false)
        val resp = regRequest.executeServerRequest(context)
        var isSuccess = false

        val intentData = Bundle()
        // The remote flag travels in the Bundle so receivers of either action can tell a remote
        // wipe from a local unregister.
        intentData.putBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote", remote)
        intentData.putInt("backplane_callback_type", 4)
        // Same success rule as startup: requestOk plus an error block with code 0. Only then are
        // local asset settings, auth data, cell quota and events cleared.
        if (resp.requestOk && resp.serverError?.responseData?.code == 0) {
            isSuccess = true
            intentData.putBoolean("did_fail", false)

            // Reset Asset Settings
            CommonUtil.getAssetSettings()?.resetOnUnregister()

            val settingsRepo = ISettingsRepository.getInstance(context)
            val eventRepo = IEventRepository.getInstance(context)

            // Reset the ServerSettings
            settingsRepo.resetAuthAppLaunchData(if (remote) -1 else -2)
            // Clearing stat_auth removes the stored status that sync reads first. A later sync
            // therefore does not skip its request because of an old unauthorized value.
            settingsRepo.updateRegistryValue(
                "stat_auth",
                null
            )
            // Reset Cellular quota
            settingsRepo.updateRegistryValue("cell_quota_used", "0")

            // Clear the events table
            eventRepo.deleteAllEvents()

        } else {
            intentData.putBoolean("did_fail", true)
        }

        // The broadcast is sent whether or not the call succeeded. The action depends only on
        // remote, and did_fail carries the outcome.
        if (remote) {
            CommonUtil.Broadcasts.sendCompleteIntent(
                context,
                "virtuoso.intent.action.REMOTE_KILL",
                intentData,
                *receivers
            )
        } else {
            CommonUtil.Broadcasts.sendCompleteIntent(
                context,
                "virtuoso.intent.action.DEVICE_UNREGISTRATION",
                intentData,
                *receivers
            )
        }

        return isSuccess
    }

    /**
     * General sync.of assets
     * @param context The applications context.
     * @param receivers The classes that should receive the asyncronous completion
     *                  intent
     * @return the server response of the sync request
     */
    @JvmStatic
    fun sync(context: Context, vararg receivers: Class<out BroadcastReceiver?>): ServerResponse {
        // License-key mode hands the whole sync to ServerlessComms.
        if (CommonFunctions.usingLicenseKey()) {
            return ServerlessComms.sync(context, *receivers)
        }
        val settingsRepo = ISettingsRepository.getInstance(context)
        val clock = IVirtuosoClock.getInstance(context)

        // handle auth status, stored encrypted with "-" separated parts
        var authStatus: String? = settingsRepo.getRegistryValue("stat_auth")
        // The decrypted text is split on "-", and its first part replaces authStatus only when
        // non-empty. If decryption gives an empty string, the encrypted text itself is what gets
        // compared below.
        if (authStatus != null) {
            val stat = settingsRepo.decryptData(settingsRepo, authStatus)
            if (stat.isNotEmpty()) {
                val info = stat.split("-").toTypedArray()
                if (info[0].isNotEmpty()) {
                    authStatus = info[0]
                }
            }
        }

        if (!authStatus.isNullOrEmpty() && authStatus.equals(
                "unauthorized",
                ignoreCase = true
            )
        ) {
            // stored status is unauthorized - set status here and skip the request
            settingsRepo.setAuthenticationStatus(
                0,
                clock.timeInSeconds()
            )
            // The synthetic response has requestOk true and error code 0, so callers see success
            // even though no request was sent and no sync broadcast is made.
            return ServerResponse(
                null,
                null,
                false,
                false,
                false,
                true,
                ServerErrorResponse.buildErrorResponse(
                    0,
                    "ok",
                    200
                ),
                0L,
                0L,
                0L,
                null
            )
        }

        // The last SyncRequest argument is true only when downloader_init_state holds 2. A missing
        // value defaults to 1, so the flag is false.
        val clientDownloadInitState =
            settingsRepo.getRegistryValue("downloader_init_state")
        val assetSettings = CommonUtil.getAssetSettings()

        val pushTokenManager = IPushTokenManager.getInstance(context)
        var currentToken = pushTokenManager.getRegistrationId()
        val pushData: PushRegistrationData? =
            if (currentToken == null || TextUtils.isEmpty(currentToken)) null else PushRegistrationData(
                pushTokenManager.tokenType().toString(),
                currentToken
            )
        // When no asset settings are available, the current and permitted asset UUID lists are
        // sent empty rather than null.
        val request = SyncRequest(
            assetSettings?.getCurrentAssetUuids() ?: emptyList(),
            assetSettings?.getPermittedAssets() ?: emptyList(),
            pushData,
            (clientDownloadInitState?.toInt() ?: 1) == 2
        )

        var reportErrorResponse = false
        var errCode = -10000
        var errString = ""
        var response = request.executeServerRequest(context)
        // A reply with no error block maps to -10000. That value is negative, so a missing error
        // code takes the failure branch below.
        val responseCode = response.serverError?.responseData?.code ?: -10000
        // Negative codes mean failure. Zero and positive codes fall through to body parsing.
        if (responseCode < 0) {
            // handling of request / send event, check for auth
            reportErrorResponse = true
            errCode = responseCode
            errString = response.serverError?.responseData?.message ?: ""
            if (Logger.Forest.shouldLog(3) && !response.cancelled) {
                val code = response.serverError?.responseData?.code ?: -10000
                val message = response.serverError?.responseData?.message ?: "Unavailable"
                Logger.Forest.d("Request handled error for [" + request.getUrlEndpoint() + "] code: " + code + " message: " + message)
            }
            if (response.untrustedClock) {
                // If comms was made but clock untrusted reload the clock
                IVirtuosoClock.getInstance(context).forceReload()
            }
            val error = response.serverError?.responseData
            if (error != null && error.code == -5) {
                // Error is NOT REGISTERED request a complete re-registration prior to finishing sync
                if (Logger.Forest.shouldLog(4)) {
                    Logger.Forest.i("Sync failed as unregistered. Attempting re-registration")
                }
                // On success startup itself runs a nested sync, so reregResponse is that inner
                // sync's response and only feeds the log lines below. This call still broadcasts
                // and returns the original failed response.
                val reregResponse = startup(context, *receivers)
                val reregError = reregResponse?.serverError?.responseData
                if (reregError != null) {
                    if (reregError.code == 0) {
                        Logger.Forest.i("re-registration complete")
                    } else {
                        Logger.Forest.w(
                            "re-registration failure: " + reregError.code + ", " + reregError.message
                        )
                    }
                } else {
                    Logger.Forest.w("re-registration failure")
                }
            }
        } else {
            val respData = response.responseBody
            // With a non-negative code but no body, nothing is parsed, nothing is broadcast, and
            // the response is returned unchanged.
            if (respData != null) {
                // The parsed reply is stored on parsedResponse before handling. The null check
                // below then tells a parse failure apart from a handled reply.
                val resp = SyncResponse.responseFromJson(respData)
                if (resp != null) {
                    response.parsedResponse = resp
                    handleSyncResponse(request, resp, context, *receivers) // handle resp
                }

                // Only a parse failure replaces the response object. Every field is copied except
                // the error block, which becomes -10000 with the earlier status, or 200 if there
                // was none.
                if (response.parsedResponse == null) {
                    reportErrorResponse = true
                    errCode = -10000
                    errString = "Failed to parse response"
                    val status = response.serverError?.responseData?.status ?: 200
                    response = ServerResponse(
                        response.response,
                        response.responseBody,
                        response.untrustedClock,
                        response.cancelled,
                        response.notStartedUp,
                        response.requestOk,
                        ServerErrorResponse.buildErrorResponse(errCode, errString, status),
                        response.requestTime,
                        response.responseTime,
                        response.receiveTicks
                    )
                }
            }
        }

        // Failures broadcast from here. A parsed reply broadcasts from handleSyncResponse instead,
        // unless it was a remote wipe, which sends REMOTE_KILL through unregister.
        if (reportErrorResponse) {
            val intentData = Bundle()
            intentData.putInt("backplane_callback_type", 1)
            intentData.putBoolean("did_fail", true)
            intentData.putInt("failure_reason_code", errCode)
            intentData.putString("failure_reason", errString)
            CommonUtil.Broadcasts.sendCompleteIntent(
                context,
                "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE",
                intentData,
                *receivers
            )
        }

        return response
    }

    /**
     * Applies a parsed sync reply. A remote wipe flushes events and unregisters. Any other reply
     * first updates the clock from the request timing and header timestamp. Device, asset, push,
     * license and limit data are stored only when the header code is 0. A sync-complete intent is
     * broadcast in both of those cases.
     */
    private fun handleSyncResponse(
        request: SyncRequest,
        syncResp: SyncResponse,
        c: Context,
        vararg receiverClass: Class<out BroadcastReceiver?>
    ) {
        val settings = ISettingsRepository.getInstance(c)
        val clock = IVirtuosoClock.getInstance(c)
        if (syncResp.remoteWipe == true) {
            // send off events and unregister
            sendLogEvents(c)
            // unregister with remote true sends REMOTE_KILL, so this branch sends no
            // BACKPLANE_SYNC_COMPLETE.
            unregister(c, true, *receiverClass)
        } else {
            val intentData = Bundle()
            intentData.putInt("backplane_callback_type", 1)
            intentData.putInt("failure_reason_code", syncResp.header.code)
            intentData.putString("failure_reason", syncResp.header.response)

            // The server timestamp reaches the clock even when the header code is nonzero.
            clock.server(
                request.getRequestTime(),
                request.getResponseTime(),
                request.getReceiveTicks(),
                syncResp.header.timestamp
            )
            if (syncResp.header.code == 0) {
                intentData.putBoolean("did_fail", false)
                processDeviceInformation(c, syncResp.deviceInfo)

                val deletedUuids = syncResp.deletedAssetUuids
                // Remote deletions are passed on only when the list is non-null and non-empty, and
                // only if asset settings exist.
                if (!deletedUuids.isNullOrEmpty()) {
                    CommonUtil.getAssetSettings()?.deleteRemoteAssets(deletedUuids)
                }
                checkPushRegistration(c, syncResp)

                var s = settings.getServerSettings()
                // License values are saved before verify(), which takes no arguments, is called.
                // The settings are read again afterwards so the copy below starts from them.
                settings.saveLicenseValues(syncResp.licenseKey, syncResp.licenseSignature)
                val lic = LicenseVerifier().verify()

                // update the clock update time
                val currentTime = clock.reloadIfNeeded().timeInSeconds()
                // reload the settings now holding the saved license values
                s = settings.getServerSettings()
                // copy replaces the listed limit and policy fields from the reply and keeps every
                // other stored setting. startupTime is set only when the stored value is 0 or
                // less. authenticationStatus is 1 when the license error is 0, otherwise 3.
                settings.updateServerSettings(
                    s.copy(
                        maxAssetCopies = syncResp.maxCopiesAsset,
                        maxDevicesAllowedForDownload = syncResp.maxDownloadDevices,
                        maxOfflineTime = syncResp.maxOfflineTime,
                        expireAfterPlay = syncResp.expireAfterPlay,
                        expireAfterDownload = syncResp.expireAferDownload,
                        usedDownloadQuota = syncResp.usedMddQuota,
                        lastAuthentication = currentTime,
                        authenticationStatus = if (lic.licenseState.error == 0) 1 else 3,
                        maxPermittedDownloads = syncResp.maxDownloads,
                        maxAccountDownload = syncResp.maxDownloadsAccount,
                        maxAssetDownloads = syncResp.maxAssetDownload,
                        startupTime = if (s.startupTime <= 0L) clock.reloadIfNeeded().timeInSeconds() else s.startupTime,
                        licenseKey = syncResp.licenseKey,
                        licenseSignature = syncResp.licenseSignature,
                        deviceCreated = syncResp.deviceInfo.userCreated?.toLong() ?: syncResp.deviceInfo.created,
                        appLaunchFrequencyDays = syncResp.appLaunchFrequency,
                        requirePermissionOnQueued = syncResp.requestPermissionOnQueue,
                        playbackMetricsCollectionOptOut = syncResp.playMetricsCollectOptOut,
                        ABPlaybackPercentage = syncResp.playAssureABPlaybackPct,
                        lookAheadMaxSegmentCount = syncResp.playAssureLookaheadMaxSegmentCount,
                        lookAheadBackupLevel = syncResp.playAssureLookaheadBackupLevel,
                        playAssureProcessingMode = syncResp.playAssureProcessingMode,
                        playerBackupLevel = syncResp.playAssurePlayerBackupLevel,
                        eventMaxDefer = syncResp.eventMaxDefer,
                        eventMaxBuffer = syncResp.eventMaxBuffer
                    )
                )

                Logger.Forest.d("Sync response settings: " + syncResp)

                // log the result
                if (lic.licenseState.error != 0) {
                    Logger.Forest.e("INVALIDATING LICENSE WITH " + lic.licenseState.toErrorString())
                    intentData.putBoolean("did_fail", true)
                    intentData.putInt("failure_reason_code", 5)
                    intentData.putString("failure_reason", "invalid license")
                    intentData.putInt(
                        "license_failure_reason",
                        lic.licenseState.error
                    )
                }
                // lsync stores wall-clock milliseconds from System, not the seconds from the
                // virtuoso clock used for lastAuthentication.
                settings.updateRegistryValue(
                    "lsync",
                    System.currentTimeMillis().toString()
                )
            } else {
                intentData.putBoolean("did_fail", true)
            }
            CommonUtil.Broadcasts.sendCompleteIntent(
                c,
                "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE",
                intentData,
                *receiverClass
            )
        }
    }

    /**
     * Sync the current log events with the server.
     * @param context The applications context
     * @return true if the sync worked without error, false otherwise
     */
    @Synchronized
    @JvmStatic
    fun sendLogEvents(context: Context): Boolean {
        // License-key mode reports success without sending or deleting anything.
        if (CommonFunctions.usingLicenseKey()) return true
        val eventRepo = IEventRepository.getInstance(context)
        val settings = ISettingsRepository.getInstance(context)
        // previousId starts at -1 and then takes the id of the last event in the batch just sent.
        // It is passed both to the next getUnsentEventBatch call and to deleteEventsToId.
        var previousId = -1
        var es = eventRepo.getUnsentEventBatch(EVENT_BATCH_SIZE, previousId)
        // The loop ends when the repository returns null or an empty batch.
        while (!es.isNullOrEmpty()) {
            previousId = es.last().id

            val logRequest = LogEventRequest(es, context)
            val resp = logRequest.executeServerRequest(context)
            // A missing error block counts as 0, so it passes. A negative code stops at once:
            // earlier batches stay deleted, this batch stays stored, and the last-event timestamp
            // is not updated.
            if ((resp.serverError?.responseData?.code ?: 0) < 0) {
                Logger.Forest.e("Error sending log events.  Error code:  " + resp.serverError!!.responseData!!.code + " Message: " + resp.serverError!!.responseData!!.message)
                return false
            }
            if (resp.responseBody != null) {
                val evResp = LogEventsResponse.responseFromJson(resp.responseBody!!)
                // Events up to previousId are deleted only when the reply body parses. Either way
                // the next fetch uses the advanced previousId.
                if (evResp != null) {
                    handleLogEventsResponse(evResp, previousId, eventRepo)
                }
            }
            es = eventRepo.getUnsentEventBatch(EVENT_BATCH_SIZE, previousId)
        }
        // The timestamp and the follow-up worker run only after every batch was accepted.
        settings.setLastEventTimestamp(System.currentTimeMillis())
        RequestWorker.runLogEventRequest(context)
        return true
    }

    /**
     * Upload the current user Push Token to server.
     * @param context The applications context
     */
    @JvmStatic
    fun registerPush(context: Context): ServerResponse {
            // The token comes from stored server settings rather than the push token manager, and
            // a missing token is sent as an empty string. There is no license-key check here.
            val settings = ISettingsRepository.getInstance(context)
            var currentToken = settings.getServerSettings().deviceNotificationToken ?: ""
            val serviceType = IPushTokenManager.getInstance(context).tokenType().toString()
            val pushRegData = PushRegistrationData(serviceType, currentToken)
            val request = RegisterPushRequest(pushRegData)
            return request.executeServerRequest(context)
    }

    /**
     * Unregister the current user Push Token from server.
     * @param context The applications context
     */
    @JvmStatic
    fun unregisterPush(context: Context): ServerResponse {
        // Sends the unregister request with no payload and returns the raw response, without a
        // broadcast.
        val request = UnregisterPushRequest()
        return request.executeServerRequest(context)
    }

    /**
     * Compares the token the server holds for this device with the locally stored one. A non-empty
     * local token that differs is registered again. An empty local token with a non-empty server
     * token is unregistered. Equal tokens, or both empty, send nothing. Exceptions are caught and
     * logged so sync handling carries on.
     */
    private fun checkPushRegistration(c: Context, syncResp: SyncResponse) {
        try {
            val deviceInfo = syncResp.deviceInfo
            val currentInternalFcmId = deviceInfo.pushToken
            val settings = ISettingsRepository.getInstance(c)
            val currentToken = settings.getServerSettings().deviceNotificationToken ?: ""
            val serviceType = IPushTokenManager.getInstance(c).tokenType().toString()

            if (!TextUtils.isEmpty(currentToken) && currentInternalFcmId != currentToken) {
                // client has token and server doesn't match so inform server
                val pushRegData = PushRegistrationData(serviceType, currentToken)
                val request = RegisterPushRequest(pushRegData)
                val response = request.executeServerRequest(c)
                if (response.requestOk && response.serverError?.responseData?.code == 0) {
                    Logger.Forest.i("Registration ID successfully delivered to server")
                } else {
                    Logger.Forest.e("Registration ID cannot be delivered to server -- retry later : " + response.serverError?.responseData?.message)
                }
            } else if (TextUtils.isEmpty(currentToken) && !TextUtils.isEmpty(currentInternalFcmId)) {
                Logger.Forest.w("Push token comparison failed. Current internal token empty.")
                val request = UnregisterPushRequest()
                val response = request.executeServerRequest(c)
                if (response.requestOk && response.serverError?.responseData?.code == 0) {
                    try {
                        Logger.Forest.d("Backplane unregisterPush Response : $response")
                    } catch (e: Exception) {
                        Logger.Forest.e("Json Issue in request response", e)
                    }
                } else {
                    Logger.Forest.w("Token unregistration cannot be delivered to server -- retry later")
                }
            }
        } catch (e: Exception) {
            val logMessage =
                "Caught Exception " + e.javaClass.simpleName + "handled but logged for tracking."
            Logger.Forest.e(logMessage, e)
        }
    }

    /**
     * Deletes every event up to previousId even when the reply lists errors. Failed events are
     * only logged, at level 3, and are not kept for resending.
     */
    private fun handleLogEventsResponse(
        le: LogEventsResponse,
        previousId: Int,
        eventRepo: IEventRepository
    ) {
        eventRepo.deleteEventsToId(previousId)

        if (le.errors != null) {
            if (Logger.Forest.shouldLog(3)) {
                Logger.Forest.d("Failed to send " + le.errors!!.size + " events")
                for (item in le.errors!!) {
                    Logger.Forest.d("Error on " + item.eventUuid + " : " + item.errorReason)
                }
            }
        }
    }

    /**
     * Request device de-registration for a particular device.
     * @param context The applications context
     * @param externalDeviceId The server assigned device id
     * @param receivers Optional list of Broadcaster classes that should
     * receive the response from the server
     */
    @JvmStatic
    fun deregisterDevice(
        context: Context,
        externalDeviceId: String,
        vararg receivers: Class<out BroadcastReceiver?>
    ) {
        // License-key mode hands the deregistration to ServerlessComms and returns without any
        // request.
        if (CommonFunctions.usingLicenseKey()) {
            ServerlessComms.deregisterDevice(context, externalDeviceId, *receivers)
            return
        }
        val request = DeregisterDeviceRequest(externalDeviceId)
        val response = request.executeServerRequest(context)

        val intentData = Bundle()
        val result = (response.requestOk &&
                response.serverError?.responseData?.code == 0)
        intentData.putBoolean("did_fail", !result)
        // The reason code, callback type and device list are added only when the body parses.
        // Otherwise the Bundle holds just did_fail when it is broadcast.
        if (response.responseBody != null) {
            val deviceResponse = DeviceResponse.responseFromJson(response.responseBody!!)
            if (deviceResponse != null) {
                intentData.putInt("failure_reason_code", deviceResponse.header.code)
                intentData.putString("failure_reason", deviceResponse.header.response)
                intentData.putInt("backplane_callback_type", 7)
                if (result) {
                    Logger.Forest.d("Backplane deregdevice Response: $response")
                    val devicesArray = extractDevices(deviceResponse.devices)
                    intentData.putParcelableArray(
                        "backplane_device_array",
                        devicesArray
                    )
                    // Local device info is updated only on success, and only if it describes this
                    // device, as processDeviceInformation checks.
                    processDeviceInformation(context, deviceResponse.deviceInfo)
                } else {
                    Logger.Forest.e("Deregistration failed. Error : " + response.serverError?.responseData?.message)
                }
            }
        }

        val action = "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED"
        CommonUtil.Broadcasts.sendCompleteIntent(context, action, intentData, *receivers)
    }

    /**
     * Wraps a server device record together with this device's stored id, read from the repository
     * obtained without a context. A null record gives null.
     */
    fun extractDevice(deviceInfo: ResponseDeviceInfo?): IDownloadDevice? {
        val settings = ISettingsRepository.getInstance()
        return if (deviceInfo == null) {
            null
        } else Device(
            deviceInfo,
            settings.getServerSettings().deviceId
        )
    }

    /**
     * Returns an empty array for an empty list, otherwise an array of the same length in list
     * order.
     */
    fun extractDevices(devices: List<ResponseDeviceInfo>): Array<IDownloadDevice?>? {
        if (devices.isEmpty()) return arrayOfNulls(0)

        val size = devices.size
        val out = arrayOfNulls<IDownloadDevice>(size)
        for (i in 0 until size) {
            out[i] = extractDevice(devices[i])
        }
        return out
    }

    /**
     * Use the device endpoint to update download permissions and nickname.
     * @param context the application context
     * @param nickName the new nickname to set or null for no change.
     * @param downloadSettings the new download allowed setting or null for no change.
     * @param requestType will cause the endpoints response handling to be specialised for reenabling downloads, or nickname updates
     * @param receivers the classes that should receive the notification
     */
    @JvmStatic
    fun device(
        context: Context,
        nickName: String? = null,
        downloadSettings: DownloadSettingsRequestInfo? = DownloadSettingsRequestInfo(null, null),
        requestType: Int? = null,
        vararg receivers: Class<out BroadcastReceiver?>
    ) {
        if (CommonFunctions.usingLicenseKey()) {
            ServerlessComms.device(context, nickName, downloadSettings, requestType, *receivers)
            return
        }
        // devices() builds the same request with both arguments null, whereas this method's
        // default passes a DownloadSettingsRequestInfo holding two nulls.
        val request = DeviceRequest(nickName, downloadSettings)
        val response = request.executeServerRequest(context)
        val intentData = Bundle()
        val result = (response.requestOk &&
                response.serverError?.responseData?.code == 0)
        intentData.putBoolean("did_fail", !result)
        var deviceResponse: DeviceResponse? = null
        if (response.responseBody != null) {
            deviceResponse = DeviceResponse.responseFromJson(response.responseBody!!)
            if (deviceResponse != null) {
                intentData.putInt("failure_reason_code", deviceResponse.header.code)
                intentData.putString("failure_reason", deviceResponse.header.response)
                if (result) {
                    Logger.Forest.d("Backplane device Response: $response")
                    processDeviceInformation(context, deviceResponse.deviceInfo)
                } else {
                    Logger.Forest.e("Device Request failed. Error : " + response.serverError?.responseData?.message)
                }
            }
        }
        // requestType 1 reenables downloads; any other value, including the null default, is a
        // nickname update, as in ServerlessComms.
        val action: String
        if (requestType == 1) {
            intentData.putInt("backplane_callback_type", 6)
            action = "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE"
            // The array stays null when the request failed or the body did not parse, and a null
            // array is then put in the Bundle.
            var devicesArray: Array<IDownloadDevice?>? = null
            if (deviceResponse != null && result) {
                devicesArray = extractDevices(deviceResponse.devices)
            }
            intentData.putParcelableArray(
                "backplane_device_array",
                devicesArray
            )
        } else {
            intentData.putInt("backplane_callback_type", 5)
            action = "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE"
            var device: IDownloadDevice? = null
            // As with the array above, receivers get a null device when the call failed or the
            // body did not parse.
            if (deviceResponse != null && result) {
                device = extractDevice(deviceResponse.deviceInfo)
            }
            intentData.putParcelable("backplane_device", device)
        }
        CommonUtil.Broadcasts.sendCompleteIntent(context, action, intentData, *receivers)
    }

    @JvmStatic
    fun devices(context: Context): Array<IDownloadDevice?>? {
        // License-key mode returns an empty array, while a missing or unparsable body below
        // returns null.
        if (CommonFunctions.usingLicenseKey()) return arrayOfNulls(0)
        val request = DeviceRequest(null, null)
        val response = request.executeServerRequest(context)
        if (response.responseBody != null) {
            val deviceResponse = DeviceResponse.responseFromJson(response.responseBody!!)
            if (deviceResponse != null) {
                // Local device info is refreshed only on header code 0, but the device list is
                // returned whatever the header code is.
                if (deviceResponse.header.code == 0) {
                    processDeviceInformation(context, deviceResponse.deviceInfo)
                }
                return extractDevices(deviceResponse.devices)
            }
        }
        return null
    }

    /**
     * Send the heartbeat call, to get the server time and possibly update the clock.
     * @param clock A time source provider
     * @return boolean TRUE - the server was found and the clock was updated from it
     */
    @JvmStatic
    fun heartbeat(context: Context, clock: VirtuosoClock): Boolean {
        // No license-key check is made: the heartbeat request always goes out.
        val pingRequest = HeartbeatRequest()
        val reqTime = System.currentTimeMillis()
        val reqTicks = SystemClock.elapsedRealtime()
        val heartBeatResponse = pingRequest.executeHeartbeatServerRequest(context)

        // Ticks come from elapsedRealtime, which does not move when the wall clock is changed
        // during the call.
        val respTicks = SystemClock.elapsedRealtime()

        // Calculate the response time based on the latency from the ticks reading
        val respTime = reqTime + (respTicks - reqTicks)

        // Assume failure in sending request until success
        if (heartBeatResponse != null) {

            // Only the HTTP Date header is read. Nothing else in the heartbeat reply is used.
            val dateStr = heartBeatResponse.header("date")

            if (dateStr != null) {
                val timestamp = CommonUtil.parseServerTimestamp(dateStr)
                // A parsed timestamp of 0 or less counts as failure and leaves the clock
                // untouched.
                if (timestamp > 0) {
                    Logger.Forest.d("Updating virtuoso clock from server time")
                    clock.setSecondarySourceTime(reqTime, respTime, respTicks, timestamp)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Acts only when the reported device id equals the stored one, with a missing stored id
     * compared as an empty string. The creation time is saved only together with a change to
     * download-enabled or nickname. For example, a reply for another device id, or one with the
     * same flags and nickname, writes nothing.
     */
    private fun processDeviceInformation(c: Context, deviceData: ResponseDeviceInfo) {
        val settings = ISettingsRepository.getInstance(c)
        val s = settings.getServerSettings()
        val currentId = s.deviceId ?: ""
        if (deviceData.deviceId == currentId) {
            if (deviceData.downloadEnabled != s.downloadEnabled || s.deviceNickname != deviceData.nickName) {
                // download enabled state or nickname changed -- store the new device info
                settings.saveDeviceInfo(
                    deviceData.downloadEnabled,
                    deviceData.nickName,
                    deviceData.created
                )
            }
        }
    }

    @JvmStatic
    fun deviceStatsTracking(context: Context, stat: Int?): ServerResponse {
        // Sent whatever the license-key mode. The raw response is returned with no broadcast and
        // no settings update.
        val request = StatsRequest(stat)
        return request.executeServerRequest(context)
    }
}
