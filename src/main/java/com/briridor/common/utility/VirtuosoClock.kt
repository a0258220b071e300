package com.briridor.common.utility

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64

import com.briridor.common.comms.ServerComms
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.ISettingsRepository

import java.math.BigInteger
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * A trusted clock with persistent configuration.
 *
 * @property mContext the context used to access the settings registry
 */
class VirtuosoClock(private val mContext: Context): IVirtuosoClock {

    private var referenceCounter = AtomicInteger(0)
    private var startupFlag = false
    private val mSntpClient: SntpClient
    /** the last retrieved network time returned from the client and relative to the reference time  */
    private var mLastNetworkTime = 0L
    /** the last elapsed real time returned from the client and relative to mLastNetworkTime  */
    private var mElapsedReference = 0L

    /** system time that corresponds to latest network time */
    private var mLastSystemTime = 0L

    /** the last retrieved server time, relative to the server reference time  */
    private var mLastServerTime = 0L

    /** the elapsed real time relative to mLastServerTime  */
    private var mServerReference = 0L

    /** system time that corresponds to latest server time */
    private var mLastSystemServerTime = 0L

    private var mStartLastSyncTime = 0L

    private val mRegistry: ISettingsRepository by lazy { ISettingsRepository.getInstance(mContext) }

    var mHandlerThread: HandlerThread? = null

    private var mHandler: Handler? = null

    private var force: Boolean = false

    private val mConnected: AtomicBoolean = AtomicBoolean(true)

    private val mLocker: Any = Any()

    private val mTimeTask = AtomicReference<TimeSync?>(null)

    private val mConnectivityRetryCount = AtomicInteger(0)

    private var lastRegistrySetting: String = ""

    private val updateLambda = {
        if (lastRegistrySetting.isBlank()) {
            init()
        }
        val currentVal = mRegistry.getRegistryValue(NAME)
        val reload =
            if (!(currentVal.isNullOrBlank()) && currentVal != lastRegistrySetting) {
                val lastRegistryValues = lastRegistrySetting.split(":")
                val currentValues = currentVal.split(":")
                if (lastRegistryValues.size == 7 && currentValues.size == 7) {
                    val updatedServerAdjusted = currentValues[3].toLong()
                    val updatedRefAdjusted = currentValues[1].toLong()
                    val elapsedDiff = abs((lastRegistryValues[1].toLong()) - currentValues[1].toLong())
                    val referenceDiff = abs((lastRegistryValues[2].toLong()) - currentValues[2].toLong())
                    val diff = abs(elapsedDiff - referenceDiff)
                    val serverElapsedDiff = abs((lastRegistryValues[3].toLong()) - currentValues[3].toLong())
                    val serverReferenceDiff = abs((lastRegistryValues[4].toLong()) - currentValues[4].toLong())
                    val serverDiff  = abs(serverElapsedDiff - serverReferenceDiff)
                    if(updatedRefAdjusted > 0L && diff > MAXIMUM_PROCESS_DIFFERENCE) {
                        true
                    } else if(updatedRefAdjusted <= 0 && updatedServerAdjusted > 0 && serverDiff > MAXIMUM_PROCESS_DIFFERENCE) {
                        true
                    } else {
                        false
                    }
                } else {
                    Logger.d("cannot compare values on registry update")
                    true
                }


            } else false
        if (reload) {
            Logger.d("Force reload. Comparison: $currentVal  last: $lastRegistrySetting")
            CoroutineScope(Dispatchers.IO).launch {
                forceReload()
            }
        }
    }

    init {
        mSntpClient = SntpClient()
        init()
        performConnectivityCheck()
    }

    @Synchronized
    override fun onStartup() {
        Logger.d("Trusted Clock Startup")
        startupFlag = true
        onResume()
        if (trusted()) {
            startupFlag = false
            onPause()
        }
    }

    @Synchronized
    override fun onResume() {
        Logger.d("Resuming clock")
        val currentRefCount = referenceCounter.incrementAndGet()
        if (currentRefCount == 1) {
            mHandlerThread = HandlerThread("VirtuosoClockUpdates")
            try {
                mHandlerThread!!.start()
            } catch (ise: IllegalStateException) {
                Logger.w("Failed to start message handler in clock. Background retries will not occur")
            }
            mHandler = Handler(mHandlerThread!!.looper)
            performConnectivityCheck()
            mRegistry.observeRegistryValues(updateLambda)
        }
    }

    @Synchronized
    override fun onPause() {
        Logger.d("Pausing clock")
        val currentRefCount = referenceCounter.decrementAndGet()

        // To ensure target scenarios for clock pausing are encountered properly, we need
        // to make sure we handle scenarios where the count is out of sync here.
        if (currentRefCount < 0) {
            Logger.e("Clock reference count out of sync at value $currentRefCount")
            referenceCounter.compareAndSet(currentRefCount, 0)
        }
        if (currentRefCount == 0) {
            mHandler!!.removeCallbacksAndMessages(null)
            // A sync or retry removed here no longer holds the slot, so a resume can post again.
            mTimeTask.set(null)
            mHandler = null
            mHandlerThread!!.quit()
            mRegistry.cancelObserveRegistryValues(updateLambda)
        }
    }

    private fun performConnectivityCheck() {
        performConnectivityCheck(MIN_SCHEDULE)
    }

    @Synchronized
    private fun performConnectivityCheck(seconds: Long) {
        ClockWorker.scheduleClockSync(seconds)
    }

    private fun performTimeSync() {
        performTimeSync(1)
    }

    @Synchronized
    private fun performTimeSync(seconds: Long) {
        if (mTimeTask.get() != null && syncTaskStale()) {
            Logger.d("time sync stale - reseting")
            mTimeTask.set(null)
        }
        if (mTimeTask.get() == null) {
            val sync = TimeSync()
            if (mHandler != null && mTimeTask.compareAndSet(null, sync)) {
                mHandler!!.postDelayed(sync, seconds * 1000)
                mStartLastSyncTime = SystemClock.elapsedRealtime()
            }
        }
    }

    override fun setConnected(connected: Boolean) {
        mConnected.set(connected)
        if (connected && shouldSync()) {
            performTimeSync()
        } else {
            performConnectivityCheck(5)
        }
    }

    override fun timeInSeconds(): Long {
        return timeInSeconds(time())
    }

    /**
     * To be called when the system time or timezone changes. Stores the current system time
     * against the existing network and server references and marks the clock as untrusted
     * until the next sync.
     */
    override fun timeChanged() {
        Logger.d("timeChanged")
        synchronized(mLocker) {
            // This will effectively shift the reference times the difference between
            if (mLastNetworkTime > 0 || mLastServerTime > 0) {
                Logger.d("timeChanged - storing new system time")
                // this will set trusted to false until heartbeat or next time sync
                force = true
                updateValues(
                    System.currentTimeMillis(),
                    mLastNetworkTime,
                    mElapsedReference,
                    System.currentTimeMillis(),
                    mLastServerTime,
                    mServerReference,
                    false
                )
            }
        }
    }

    /**
     * Reloads the values of this clock from disk if needed.
     *
     * @return the clock after reloading
     */
    override fun reloadIfNeeded(): VirtuosoClock {
        val sync: TimeSync? = mTimeTask.get()
        if (sync != null && syncTaskStale()) {
            Logger.d("time sync stale - reseting in reload")
            mTimeTask.set(null)
            performTimeSync()
        }
        if (mLastNetworkTime <= 0 || mLastServerTime <= 0) {
            init()
            if (mLastNetworkTime <= 0 && mLastServerTime <= 0) {
                Logger.d("reloadIfNeeded untrusted after init. Try to force immediate sync.")
                performTimeSync(0)
            } else if (mLastNetworkTime <= 0) {
                // failed to get initial time retry in 4
                mConnectivityRetryCount.set(0)
                performConnectivityCheck(4)
            }
        }
        return this
    }

    /**
     * Marks the clock as untrusted and triggers an immediate time sync.
     *
     * @return the clock after forcing reload
     */
    override fun forceReload(): VirtuosoClock {
        force = true
        Logger.i("Forcing clock reload")
        performTimeSync(0)
        return this
    }

    /**
     * @return network time if available, otherwise server time, otherwise standard system time.
     */
    override fun time(): Long {
        synchronized(mLocker) {
            if (mLastNetworkTime > 0) {
                return mLastNetworkTime + SystemClock.elapsedRealtime() - mElapsedReference
            }
            else if(mLastServerTime > 0) {
                Logger.d("Using server time")
                return mLastServerTime + SystemClock.elapsedRealtime() - mServerReference
            }
        }

        Logger.d("Using System time")
        return System.currentTimeMillis()
    }

    override fun trusted(): Boolean {
        var trust: Boolean = (mLastNetworkTime > 0 || mLastServerTime > 0) && !force
        if (!trust) {
            Logger.w("Untrusted: network: $mLastNetworkTime server: $mLastServerTime force: $force")
        }
        // if network time has not been set attempt a connectivity check even if it thinks it is trusted.
        if (mLastNetworkTime <= 0) {
            performConnectivityCheck(5)
        }
        return trust
    }

    override fun server(request_time: Long, response_time: Long, response_ticks: Long, server: Long) {
        val delay = (server - request_time + (server - response_time))/2
        val time = response_time + delay
        val time_servertime = time + SystemClock.elapsedRealtime() - response_ticks
        updateServerValues(System.currentTimeMillis(), time_servertime, response_ticks)
    }

    /**
     * Sets the time from a secondary source other than configured server if available
     *
     * @param request_time system time when the request was sent
     * @param response_time system time when the response was received
     * @param response_ticks the elapsed realtime at time of response. The network
     * time reference is given by this value
     * @param server the time as reported by the server
     */
    fun setSecondarySourceTime(request_time: Long, response_time: Long, response_ticks: Long, server: Long) {
        val delay = (server - request_time + (server - response_time))/2
        val time = response_time + delay
        val time_servertime = time + SystemClock.elapsedRealtime() - response_ticks
        updateNetworkValues(System.currentTimeMillis(), time_servertime, response_ticks)
    }

    private fun timeInSeconds(ms: Long): Long {
        return ms / 1000
    }

    /**
     * Update the reference values for network
     * @param system system time that corresponds to this time
     * @param network time retrieved from server
     * @param reference elapsed time corresponding to the network time
     */
    fun updateNetworkValues(system: Long, network: Long, reference: Long) {
        updateValues(system, network, reference, mLastSystemServerTime, mLastServerTime, mServerReference)
    }

    /**
     * Update the reference values for server
     * @param systemServer system time that corresponds to this time
     * @param server time retrieved from server
     * @param server_ref elapsed time corresponding to the server time
     */
    fun updateServerValues(systemServer: Long, server: Long, server_ref: Long) {
        updateValues(mLastSystemTime, mLastNetworkTime, mElapsedReference, systemServer, server, server_ref)
    }

    /**
     * Update the reference values for network
     * @param system system time that corresponds to this time
     * @param network time retrieved from server
     * @param reference elapsed time corresponding to the network time
     * @param systemServer system time corresponding to server time
     * @param server the server time
     * @param server_ref the reference for server time
     */
    fun updateValues(system: Long, network: Long, reference: Long, systemServer: Long, server: Long, server_ref: Long) {
        updateValues(system, network, reference, systemServer, server, server_ref, true)
    }

    /**
     * Update the reference values
     * @param system system time that corresponds to this time
     * @param network time retrieved from server
     * @param reference elapsed time corresponding to the network time
     * @param store whether the reference values should be stored
     */
    private fun updateValues(system: Long, network: Long, reference: Long, systemServer: Long, server: Long, server_ref: Long, store: Boolean) {
        synchronized(mLocker) {
            if(store) force = false
            mElapsedReference = reference
            mLastNetworkTime = network
            mLastSystemTime = system
            mLastServerTime = server
            mServerReference = server_ref
            mLastSystemServerTime = systemServer
        }
        if(store) {
            CoroutineScope(Dispatchers.IO).launch {
                store(system, network, reference, systemServer, server, server_ref)
            }
        }
    }

    private fun store(system: Long, network: Long, reference: Long, systemServer: Long, server: Long, server_ref: Long) {
        Logger.d("Storing s:" + system + " n:" + network + " r:" + reference + " svrs:" + systemServer + " svr:" + server + " sref::" + server_ref + " ")
        val value = "$system:$network:$reference:$server:$server_ref:$systemServer"
        lastRegistrySetting = value + ":" + genSignature(value)
        mRegistry.updateRegistryValue(NAME, lastRegistrySetting)
    }

    private fun genSignature(data: String): String {
        var sig = "0"
        try {
            val base64 = Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP)
            val m = MessageDigest.getInstance("SHA-256")
            m.reset()
            m.update(base64.toByteArray())
            val digest = m.digest()
            val bigInt = BigInteger(1,digest)
            sig = bigInt.toString(16)
        } catch (e: NoSuchAlgorithmException) {
            Logger.e("Caught NoSuchAlgorithmException during ids validation")
        }
        return sig
    }

    @Synchronized
    private fun init() {
        if(Looper.getMainLooper().thread == Thread.currentThread()) {
            CoroutineScope(Dispatchers.IO).launch {
                init()
            }
        } else {

            if (lastRegistrySetting.isNotBlank()) {
                Logger.d("Already initialized")
                return
            }

            val currentVal = mRegistry.getRegistryValue(NAME)
            if (currentVal.isNullOrBlank()) {
                Logger.d("registry not available in clock init")
                return
            }
            lastRegistrySetting = currentVal ?: ""

            if (!TextUtils.isEmpty(lastRegistrySetting)) {
                val regVal = lastRegistrySetting.split(":")
                if (regVal.size != 4 && regVal.size != 6 && regVal.size != 7) {
                    Logger.w("cannot set time insufficient values " + regVal.size)
                    return
                }
                try {
                    val toValidate = lastRegistrySetting.substring(0, lastRegistrySetting.lastIndexOf(":"))
                    val sig = genSignature(toValidate)
                    if (!sig.equals(regVal[regVal.size - 1])) {
                        Logger.e("Invalid Signature - cannot trust")
                        return
                    }
                    var system = regVal[0].toLong()
                    var network = regVal[1].toLong()
                    var reference = regVal[2].toLong()
                    var server: Long = 0
                    var systemServer: Long = 0
                    var serverRef: Long = 0
                    if (regVal.size == 7) {
                        server = regVal[3].toLong()
                        serverRef = regVal[4].toLong()
                        systemServer = regVal[5].toLong()
                    } else if (regVal.size == 6) {
                        server = regVal[3].toLong()
                        serverRef = regVal[4].toLong()
                        systemServer = system
                    }
                    // This is a check on first retrieval so that the most obvious reboot mistakes
                    // can be validated immediately. Most important being that the system time was
                    // not set in the interim between storage and running.
                    val elapsed = SystemClock.elapsedRealtime()
                    val now = System.currentTimeMillis()
                    // if system time reports less than saved it was likely adjusted and the reference times will no longer be valid
                    if (now < system) {
                        Logger.e("Invalid system time {system:$system,now:$now}")
                        if (now < network) {
                            Logger.e("Invalid now time {network:$network,now:$now}")
                        }
                        if (now < server) {
                            Logger.e("Invalid now time {server:$server,now:$now}")
                        }
                        force = true
                        return
                    }
                    // Clock reset. Adjust the network time based on pause timing from persitent values
                    if (elapsed < reference) {
                        Logger.d("Adjusting Time on Reboot.")
                        force = true
                        val refDiff = now - system
                        network += refDiff
                        system = now
                        reference = elapsed
                    }

                    if(server > 0 && elapsed < serverRef) {
                        Logger.d("Adjusting Server Time on Reboot.")
                        force = true
                        val refDiff = now - systemServer
                        server += refDiff
                        systemServer = now
                        serverRef = elapsed
                    }

                    updateValues(system, network, reference, systemServer, server, serverRef, false)
                } catch (nfe: NumberFormatException) {
                    Logger.e("cannot init time NumberFormatException:  $lastRegistrySetting")
                }
            }
        }
    }

    /**
     * @return true if a sync is required: when forced, when values are unset, when the system or
     * elapsed time went backwards, or when the interval has passed since the last sync.
     */
    fun shouldSync(): Boolean {

        synchronized(mLocker) {
            val now = System.currentTimeMillis()
            val last = mLastSystemTime
            val elapsed = SystemClock.elapsedRealtime()
            val reference = mElapsedReference
            val network = mLastNetworkTime

            return (force
                    || network == 0L
                    || last == 0L
                    || reference == 0L
                    || now < last // always force a sync in this case as assume another source changed time
                    || (now - last) > MIN_INTERVAL
                    || elapsed < reference //  time changed in this case just force a sync to make sure
                    || elapsed - reference > MIN_INTERVAL)
        }
    }


    private fun syncTaskStale(): Boolean {
        return SystemClock.elapsedRealtime() - mStartLastSyncTime > STALE_TASK_INTERVAL
    }


    /**
     * Synchronously perform a http HEAD request to the alternative time server and set the virtuoso clock value
     * @param alternativeServer the server to perform the date check
     * @return Boolean True if the time was successfully updated, false if it failed
     */
    fun getExternalServerTime(alternativeServer: String?): Boolean {
        var response: Response? = null
        var timeInMillis: Long = 0
        var requestTime: Long = 0
        var responseTime: Long = 0
        var responseTicks: Long = 0
        try {
            val clientBuilder = OkHttpClient.Builder()
                .connectTimeout(HTTP_CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(HTTP_SOCKET_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                .sslSocketFactory(CommonUtil.getSharedSSLSocketFactory()!!, CommonUtil.getSharedX509TrustManager()!!)
            CommonUtil.setProxyOnOkHttpBuilder(clientBuilder)
            val client = CommonUtil.enableTls12OnPreLollipop(clientBuilder).build()
            val httpRequest = Request.Builder()
                .url(alternativeServer.toString())
                .head()
                .build()
            requestTime = System.currentTimeMillis()
            val requestTicks = SystemClock.elapsedRealtime()
            response = client.newCall(httpRequest).execute()
            responseTicks = SystemClock.elapsedRealtime()
            responseTime = requestTime + (responseTicks - requestTicks)
            val status = response.code()
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.w("Alternative time FAILURE: $status")
            }
        } catch (e: Exception) {
            Logger.d("Could not complete external server time request: " + e.message)
        }
        if (response != null) {
            val serverDateString = response.header("date")
            if (serverDateString != null) {
                timeInMillis = parseServerTimestamp(serverDateString)
                if (timeInMillis > 0) {
                    Logger.d("Updating virtuoso clock from external server time")
                    setSecondarySourceTime(requestTime, responseTime, responseTicks, timeInMillis)
                    response.close()
                    return true
                }
            }
            if (response.body() != null) {
                response.body()?.close()
                response.close()
            }
        }
        return false
    }

    /**
     * Used to parse the date header of a server response.
     * The date format is: Fri, 08 Apr 2016 00:40:24 GMT
     * @param timestamp
     * @return Long representing time in millis.
     */
    @Synchronized
    private fun parseServerTimestamp(timestamp: String): Long {
        var timeInMillis: Long = 0
        try {
            val date = dateFormat.parse(timestamp)
            if (date != null) timeInMillis = date.time
        } catch (pe: ParseException) {
            Logger.d("Invalid date parsed in heartbeat header: $timestamp : ${pe.message}")
        }
        return timeInMillis
    }

    /**
     * Runnable used to check and trigger a time sync if necessary
     */
    private inner class TimeSync: Runnable {
        override fun run() {
            if (mConnected.get() && shouldSync()) {
                // attempt NTP time
                if (mSntpClient.requestTime("pool.ntp.org", 30000)) {
                    val system = System.currentTimeMillis()
                    val elapsed = SystemClock.elapsedRealtime()
                    val reference = mSntpClient.ntpTimeReference
                    val network =
                        mSntpClient.ntpTime + elapsed - reference
                    val diff = system - network
                    //If clock is off by more than 10 minutes there is an issue.
                    if (diff > 600000) Logger.w("system time is out by more than 10 min: " + diff / 60000 + ", system: " + Date(
                        system
                    ) + ", internal: " + Date(network))
                    Logger.v("requestComplete s: " + system + " n: " + network + " r: " + reference + " e: " + elapsed
                                + " diff sn: " + (system - network) + " diff er: " + (elapsed - reference)
                                + " adjusted s: " + (system - elapsed + reference))
                    updateNetworkValues(
                        System.currentTimeMillis(),
                        mSntpClient.ntpTime + SystemClock.elapsedRealtime() - mSntpClient.ntpTimeReference,
                        mSntpClient.ntpTimeReference
                    )
                } else if (getExternalServerTime(ALTERNATIVE_TIME_SERVER)) {
                    Logger.i("Fetched clock time successfully from alternate time server")
                } else if (ServerComms.heartbeat(mContext, this@VirtuosoClock)) {
                    // The heartbeat succeeded, retry the time sync in 4 seconds
                    Logger.w("Could not update Network time reschedule to try in 4 seconds")
                    mTimeTask.compareAndSet(this, null)
                    performTimeSync(4)
                }
                if (startupFlag && trusted()) {
                    startupFlag = false
                    onPause()
                }
            } else {
                Logger.w("Not connected or sync not needed")
                if (!mConnected.get()) {
                    Logger.d("Not connected scheduling connection check")
                    // retry on disconnected state to find connectivity
                    mConnectivityRetryCount.set(0)
                    performConnectivityCheck(5)
                }
            }
            mTimeTask.compareAndSet(this, null)
        }
    }

    companion object {
        // timeout for actual server response
        private const val HTTP_SOCKET_TIMEOUT = 20000

        // timeout to connect to server
        private const val HTTP_CONNECTION_TIMEOUT = 20000

        // alternative time server
        private const val ALTERNATIVE_TIME_SERVER = "https://www.google.com"

        private val dateFormat =
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)

        private const val MAXIMUM_PROCESS_DIFFERENCE: Long = 3000

        private const val NAME = "stime"
        private const val MIN_INTERVAL: Long = 86400000 // default sync to once a day
        private const val MIN_SCHEDULE: Long = 2 // default connectivity check delay in seconds
        private const val STALE_TASK_INTERVAL: Long = 120000 // check more than 2 minutes old
    }
}
