package com.briridor.common

import android.content.Context
import android.os.Process
import android.util.Log

import com.briridor.common.comms.RequestWorker
import com.briridor.common.comms.ServerComms
import com.briridor.common.database.impl.CommonDatabase
import com.briridor.common.internal.interfaces.CommonStartupObserver
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.CommonUtil
import com.briridor.common.utility.DiskUtils
import com.briridor.common.utility.LicenseVerifier
import com.briridor.common.utility.Logger
import com.briridor.common.utility.initCommonDirectories

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * CommonFunctions contains internal functions required for feature specific
 * initialization of the Briridor Common Library driver components.
 */
object CommonFunctions {
    /**
     * Observers waiting for the first successful startup; cleared after notification so each one
     * is called at most once.
     */
    private val startupObservers: MutableList<CommonStartupObserver> = ArrayList()
    private var started = false

    // Static, so it holds the class's lock, as startupCommonComponents does when it adds observers.
    @JvmStatic
    @Synchronized
    private fun notifyStartupObservers() {
        for (o in startupObservers) o.startupComplete()
        startupObservers.clear()
    }

    private var initializeJob: Job? = null

    /**
     * Entry point for checking Briridor Common Library driver readiness.
     *
     * This method will spawn a job that kicks off the actual initialization. While that job is running,
     * further calls only register their observer and do not start another job.
     *
     * If the startup component has already been initialized, the observer is notified right away.
     *
     * @param context The application context.
     * @param observer The CommonStartupObserver is called when the startup of Common has completed.  Note, that this is a Coroutine, therefore, do not
     * reference any UI from this thread.
     */
    @JvmStatic
    @Synchronized
    fun startupCommonComponents(context: Context, observer: CommonStartupObserver) {
        // The license type is resolved once, before any initialization job starts, because
        // initialization reads it to decide whether to send the log event ping.
        if (licenseType === CommonUtil.LicenseType.UNCHECKED) checkType()
        if (!started) {
            startupObservers.add(observer)
            // Only one initialization job runs at a time; callers arriving while it runs just add
            // their observer and are notified by that job.
            if (initializeJob == null) {
                initializeJob = CoroutineScope(Dispatchers.IO).launch {
                    try {
                        initializeBriridorCommonComponents(context)
                        started = true
                        notifyStartupObservers()
                    } catch (e: RuntimeException) {
                        Log.e("CommonComponent", "Initialization issue: ${e.message}")
                        started = false
                    }
                    // Clearing the job lets a later call retry after a failure. It is cleared under
                    // the lock this method holds (the class's, as the method is static), so never
                    // before the job was stored.
                    synchronized(CommonFunctions::class.java) { initializeJob = null }
                }
            }
        } else CoroutineScope(Dispatchers.IO).launch { observer.startupComplete() }
    }

    @JvmStatic
    fun initializeBriridorCommonComponents(context: Context) {
        // Removing existing trees first keeps repeated initialization from planting duplicates
        // that would log every line more than once.
        if (Logger.Forest.treeCount() > 0) Logger.Forest.uprootAll()
        Logger.Forest.plant(if (CommonUtil.inDebugMode()) Logger.DebugTree() else Logger.ReleaseTree(), context)
        Logger.Forest.i("Logger planted in process: ${Process.myPid()}")
        //get instance of context so that it is available throughout the app
        GlobalAppContext.getInstance(context)

        //instantiate the database
        CommonDatabase.getInstance(context)
        val settingsRepository: ISettingsRepository
        settingsRepository = ISettingsRepository.getInstance(context)
        // Ensure common directories have been created.
        if (initCommonDirectories(context) !== DiskUtils.InitResult.SUCCESS) {
            // This exception is caught by startupCommonComponents, which leaves started false and
            // the observers un-notified.
            throw RuntimeException("Unable to create common directories.  File system unavailable or directory creation failed.")
        }

        // Record the keystore root directory if it has not been set yet.
        val registryKeystoreRoot = settingsRepository.getRegistryValue("root_keystore_dir_path")
        // An existing stored path is never overwritten; it is only filled in when absent or empty.
        if (registryKeystoreRoot.isNullOrEmpty()) {
            settingsRepository.updateRegistryValue("root_keystore_dir_path", DiskUtils.getKeystoreRootDirectory())
        }

        val clock = IVirtuosoClock.getInstance(context)
        clock.onResume()
        clock.reloadIfNeeded()

        // The log event ping only runs in the main process and not with a license key.
        val process = CommonUtil.ProcessUtilities.inMainAppProcess(context)
        if (process == CommonUtil.ProcessUtilities.AppProcessResult.MAIN_PROCESS
            && licenseType !== CommonUtil.LicenseType.LICENSE_KEY) {
            RequestWorker.runLogEventRequest(context)
        }
    }

    private var licenseType = CommonUtil.LicenseType.UNCHECKED
    @Synchronized
    private fun checkType() {
        val licenseKey: String? = CommonUtil.licenseKey
        // An empty key skips verification and ends as BACKPLANE.
        if (licenseKey!!.length > 0) {
            val lv = LicenseVerifier()
            if (lv.verifyVersionLicenseKey(licenseKey)) licenseType = CommonUtil.LicenseType.LICENSE_KEY
        }
        // A missing key or one that fails verification falls through here, so licenseType is never
        // left UNCHECKED once checkType has run.
        if (licenseType === CommonUtil.LicenseType.UNCHECKED) {
            licenseType = CommonUtil.LicenseType.BACKPLANE
        }
    }

    /**
     * Entry point for platform feature release.
     * Release any functional requirements for Common Library Driver components running in this process.
     * @param context The app context
     * @suppress
     */
    @JvmStatic
    fun releaseBriridorCommonComponents(context: Context) {
        IVirtuosoClock.getInstance(context).onPause()
    }

    /**
     * Register Briridor backplane components.
     *
     * @param context The app context
     * @param publicKey The publicKey for the device
     * @param privateKey The privateKey for the device
     * @param userId The userId for the device user
     * @param externalDeviceId The external deviceId for the device
     * @suppress
     */
    fun registerBriridorCommonComponents(context: Context, publicKey: String, privateKey: String, userId: String,
                                         externalDeviceId: String? = null) {
        val settingsRepository: ISettingsRepository
        settingsRepository = ISettingsRepository.getInstance(context)
        val clock = IVirtuosoClock.getInstance(context)
        settingsRepository.saveBackplaneData(
            externalDeviceId,
            userId,
            privateKey,
            publicKey,
            clock.reloadIfNeeded().time()
        )

        // Begin (re)authentication with the server.
        ServerComms.startup(context)
    }

    /**
     * Checks the authentication status.
     *
     * If the user has not been registered yet with the server, do not treat as unauthorized.
     *
     * @param context The app context
     * @return The authentication status of this device user. If the algorithm is unable to
     * complete, the current values will be returned.
     */
    fun checkBriridorCommonComponentsAuthenticationStatus(context: Context): Int {
        val settingsRepository = ISettingsRepository.getInstance(context)
        val serverSettings = settingsRepository.getServerSettings()
        val deviceUserId = serverSettings.deviceUserId
        if (deviceUserId.isNullOrEmpty()) {
            // Device Users have not been registered yet--ergo do not treat this state the same as
            // unauthorized in the interim.
            Logger.Forest.w("Unable to check authentication status because deviceUserId has not been set")
            return serverSettings.authenticationStatus
        }

        // Perform check only when time interval since last sync has elapsed.
        val lastSyncTime = settingsRepository.getRegistryValue("lsync") ?: "0"

        // If we have not synced in the last 12 hours, then perform sync asynchronously.
        val syncDue = lastSyncTime.toLong() < System.currentTimeMillis() - 43200000L
        // The sync runs without waiting, so the status returned below is the one stored before it
        // finishes.
        if (syncDue) CoroutineScope(Dispatchers.IO).launch { ServerComms.sync(context) }

        // Always return the known status normally.
        return serverSettings.authenticationStatus
    }

    /** Method used to determine if the application using the common backplane is using a
     * License Key and no backplane, or a backplane.
     * @return True if the SDK is using a License Key and no backplane, false otherwise
     */
    @JvmStatic
    fun usingLicenseKey(): Boolean {
        // This returns false until checkType has run, because licenseType starts as UNCHECKED.
        return licenseType === CommonUtil.LicenseType.LICENSE_KEY
    }
}
