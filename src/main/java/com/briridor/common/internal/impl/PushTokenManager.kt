/*
 * Chooses a push provider (ADM, FCM or none) by checking which SDK classes are on the classpath,
 * then gets, caches and reports the device push token. getRegistrationId reads the token from the
 * settings repository first and asks the provider only when none is stored; any non-empty result
 * is saved through storeRegistrationId. registerTokenWithServer then sends it to the server on a
 * background thread. MANAGER_TYPE is set in init and decides the branch taken in tokenType,
 * getRegistrationId and register. Storing and server registration are skipped when
 * CommonFunctions.usingLicenseKey() is true.
 */
package com.briridor.common.internal.impl

import android.content.Context
import android.text.TextUtils
import com.amazon.device.messaging.ADM
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.briridor.common.CommonFunctions
import com.briridor.common.comms.ServerComms
import com.briridor.common.internal.interfaces.IPushTokenManager
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.Logger
import com.briridor.virtuososdk.client.IPushRegistrationObserver
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PushTokenManager(context: Context) : IPushTokenManager {

    // 0 = no push service, 1 = ADM, 2 = FCM
    var MANAGER_TYPE = 0

    val ctx = context

    /**
     * ADM is probed first, so ADM wins when both SDKs are present. FCM is chosen only when both
     * the Firebase messaging class and GoogleApiAvailability load.
     */
    init {
        try {
            Class.forName("com.amazon.device.messaging.ADM")
            MANAGER_TYPE = 1
        } catch (e: ClassNotFoundException) {
            try {
                Class.forName("com.google.firebase.messaging.FirebaseMessaging")
                Class.forName("com.google.android.gms.common.GoogleApiAvailability")
                MANAGER_TYPE = 2
            } catch (e: ClassNotFoundException) {
                MANAGER_TYPE = 0
            }
        }
        Logger.d("Setting Manager as type as : ${if (MANAGER_TYPE == 2) "FCM" else if (MANAGER_TYPE == 1) "ADM" else "NONE" }")
    }

    override fun tokenType(): String? {
        // An FCM token is reported under the type string "gcm".
        return if(MANAGER_TYPE == 2) "gcm" else if (MANAGER_TYPE == 1) "adm" else null
    }

    /**
     * This function returns the push token stored in the settings. If no token is stored it is
     * fetched from the platform and, when obtained, stored in the settings. The
     * function will return null if the APP is not set up correctly to perform push or the token cannot
     * be obtained.
     *
     * The function MAY block on fetching the platform push token so should not be called on the
     * main thread.
     */
    override fun getRegistrationId(): String? {
        var id = ISettingsRepository.getInstance().getServerSettings().deviceNotificationToken
        // A stored non-empty token skips all provider calls. It is still passed to
        // storeRegistrationId below and dropped at the end when MANAGER_TYPE is 0.
        if (TextUtils.isEmpty(id)) when (MANAGER_TYPE) {
            //If disabled just ignore push token
            0 -> {
                id = null
            }
            // ADM push service
            1 -> {
                val adm = ADM(ctx)
                if (adm.isSupported) {
                    id = adm.registrationId
                    // ADM registration is asynchronous: startRegister only begins it, so this call
                    // returns null and a later call can pick up the new id.
                    if (id == null) {
                        Logger.d("no registration token for ADM attempting to register")
                        adm.startRegister()
                    }
                }
            }
            // FCM push service
            2 -> {
                // Initialise Firebase in this process if the application has not done so already
                try {
                    // FirebaseApp.getInstance throws IllegalStateException when no default app
                    // exists in this process.
                    FirebaseApp.getInstance()
                } catch (ex: java.lang.IllegalStateException) {
                    Logger.d("Firebase not initialised in process attempting initialization")
                    try {
                        // fromResource gives null when the app resources hold no Firebase config,
                        // so nothing is initialized. FirebaseMessaging.getInstance below may then
                        // throw IllegalStateException, which is caught and returns null.
                        val options = FirebaseOptions.fromResource(GlobalAppContext.getInstance().get())
                        options?.let {
                            FirebaseApp.initializeApp(ctx, it)
                        }
                    } catch (e: Exception) {
                        Logger.w("Could not initialize firebase trying list", e)
                        // The apps found are only logged, to help diagnose the failed
                        // initialization.
                        val list = FirebaseApp.getApps(ctx)
                        for (app in list) {
                            Logger.w("Found app ${app.name}")
                        }
                    }
                }

                // Wait up to four seconds for the token request to complete
                var executor: ExecutorService? = null
                try {
                    // A completion that arrives after shutdown is discarded rather than rejected.
                    executor = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        LinkedBlockingQueue<Runnable>(), ThreadPoolExecutor.DiscardPolicy())

                    // The listener counts the latch down on completion. The boolean from await is
                    // ignored, so task.isSuccessful decides the result. A task still pending after
                    // four seconds, or one that failed, both lead to the null return.
                    val latch = CountDownLatch(1)
                    val task = FirebaseMessaging.getInstance().token
                    task.addOnCompleteListener(executor){ latch.countDown()}
                    latch.await(4, TimeUnit.SECONDS)
                    if(task.isSuccessful) {
                        id = task.result
                    } else {
                        Logger.w("FCM Push token task timed out. Is firebase correctly configured in your application?")
                        return null
                    }
                } catch (ise: java.lang.IllegalStateException) {
                    Logger.w("Could not initialize FCM. Is firebase correctly configured in your application?")
                    return null
                } catch (ie : InterruptedException) {
                    Logger.w("FCM Push token task failed. Is firebase correctly configured in your application?")
                    return null
                } finally {
                    // The single-thread executor is shut down on every path, including the early
                    // returns.
                    executor?.shutdown()
                }
            }
            else -> throw IllegalStateException("Unexpected value: $MANAGER_TYPE")
        }
        // Only non-empty tokens are persisted, so an empty token never overwrites a stored one.
        if (!TextUtils.isEmpty(id)) {
            id?.let { storeRegistrationId(it) }
        }
        // With no push provider the result is null, even if a token was found in settings.
        return if(MANAGER_TYPE == 0) {
            null
        } else {
            id
        }
    }

    override fun storeRegistrationId(regId: String?) {
        // In license-key mode nothing is stored, and a null regId is ignored.
        if(!CommonFunctions.usingLicenseKey()) {
            val repo = ISettingsRepository.getInstance()
            regId?.let{
                repo.setDevicePushToken(it)
            }
        } else Logger.i("Push not supported in serverless mode, not registration id stored")
    }

    override fun registerTokenWithServer() {
        if(!CommonFunctions.usingLicenseKey()) {
            // Each call starts a new thread and the request is not retried here; failure is only
            // logged.
            Thread {
                val remoteResponse = ServerComms.registerPush(ctx)
                // Success needs both requestOk and a response code of 0. A null serverError counts
                // as failure.
                if (remoteResponse.requestOk && remoteResponse.serverError?.responseData?.code == 0) {
                    Logger.i("Registration ID successfully delivered to server")
                } else {
                    Logger.e("Registration ID cannot be delivered to server -- retry later : ${remoteResponse.serverError?.responseData?.message}")
                }
            }.start()
        } else {
            Logger.i("Push not supported in serverless mode, no token registered with server")
        }
    }

    /**
     * Returns -1 when there is no provider or ADM is unsupported, 0 when ADM is supported, and
     * otherwise the Play services status code. The listener is called in every case with
     * MANAGER_TYPE and that value.
     */
    override fun register(listener: IPushRegistrationObserver): Int {
        var type = -1
        when (MANAGER_TYPE) {
            1 -> {
                val adm = ADM(ctx)
                if (adm.isSupported) {
                    if (adm.registrationId == null) {
                        Logger.d("Registering with ADM")
                        adm.startRegister()
                    }
                    type = 0
                }
            }
            2 -> {
                Logger.d("Registering with FCM")
                type = checkGooglePlayServices()
            }
            else -> Logger.d("no registration process $MANAGER_TYPE")
        }
        listener.onServiceAvailabilityResponse(MANAGER_TYPE, type)
        return type
    }

    /**
     * Returns the GoogleApiAvailability status code, where ConnectionResult.SUCCESS is 0.
     */
    private fun checkGooglePlayServices(): Int {
        val gApi = GoogleApiAvailability.getInstance()
        return gApi.isGooglePlayServicesAvailable(ctx)
    }
}
