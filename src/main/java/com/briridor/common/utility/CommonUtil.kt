package com.briridor.common.utility

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import com.briridor.common.Common
import com.briridor.common.R
import com.briridor.common.internal.interfaces.LicenseManagerFactory
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.repository.interfaces.ISettingsRepository
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.net.URL
import java.net.UnknownHostException
import java.nio.ByteOrder
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.internal.Util
import org.apache.commons.codec.binary.Hex

/**
 * Commonly used Android functions and utilities
 */
class CommonUtil {

    enum class LicenseType {
        UNCHECKED,
        BACKPLANE,
        LICENSE_KEY
    }

    /**
     * Convience object used to reter the most common [BroadcastReceiver]
     * intent actions for the SDK, this is used by the common [Broadcasts] class in order
     * to automatically allow broadcasts to be sent to receivers within the host application.
     */
    object Broadcasts {

        /**
         * Maps an intent filter hash to the receiver components resolved for it. This object only
         * ever adds entries.
         */
        private val IntentReceiverCache = ConcurrentHashMap<Int, MutableSet<ComponentName>>()
        private val cachelock = Any()

        /** This is a broadcast intent extra which will be passed with every intent
         * sent by the SDK and identifies the authority of the SDK. */
        const val INTENT_EXTRA_AUTHORITY = "virtuoso.intent.extra.AUTHORITY"

        const val ACTION_BACKPLANE_VALIDATION_COMPLETE = "virtuoso.intent.action.BACKPLANE_VALIDATION_COMPLETE"
        const val ACTION_BACKPLANE_UPDATED = "virtuoso.intent.action.BACKPLANE_UPDATED"
        const val ACTION_BACKPLANE_SYNC_COMPLETE = "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE"
        const val ACTION_BACKPLANE_REQUEST_FAILURE = "virtuoso.intent.action.BACKPLANE_REQUEST_FAILURE"
        const val ACTION_BACKPLANE_DEVICE_NICKNAME_COMPLETE = "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE"
        const val ACTION_BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE = "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE"
        const val ACTION_BACKPLANE_DEVICE_UNREGISTERED = "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED"

        const val CONFIGURE_VIRTUOSO_SERVICE_LOGGING_INTERNAL = "virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING"

        const val ACTION_REMOTE_KILL = "virtuoso.intent.action.REMOTE_KILL"
        const val ACTION_DEREGISTERED_DEVICE = "virtuoso.intent.action.DEVICE_UNREGISTRATION"

        const val ACTION_REGISTERED_DEVICE = "virtuoso.intent.action.DEVICE_REGISTRATION"

        /**
         * Convenience function will unregister a broadcast receiver
         * @param aReceiver [BroadcastReceiver]
         */
        @JvmStatic
        fun unregisterReceiver(aReceiver: BroadcastReceiver?) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered. Swallowing it makes repeated or early unregister calls harmless.
            try {
                val c = GlobalAppContext.getInstance().get()
                c.unregisterReceiver(aReceiver)
            } catch (e: IllegalArgumentException) {
            }
        }

        /**
         * Convenience function will register a broadcast receiver
         * @param aReceiver [BroadcastReceiver]
         */
        @JvmStatic
        fun registerReceiver(aReceiver: BroadcastReceiver?, aFilter: IntentFilter?) {
            val c = GlobalAppContext.getInstance().get()
            var filter = aFilter
            // A null filter becomes an empty IntentFilter instead of failing.
            if (filter == null) {
                filter = IntentFilter()
            }
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver.
            ContextCompat.registerReceiver(c, aReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        /**
         * Convenience function that will broadcast actions that are associated with
         * an application installed on the device.
         *
         * @param action
         * @param receiverClass
         */
        @JvmStatic
        fun sendBroadcast(action: String, vararg receiverClass: Class<out BroadcastReceiver?>) {
            sendBroadcast(action, null, *receiverClass)
        }

        /**
         * Convenience function that will broadcast actions that are associated with
         * an application installed on the device.
         *
         * @param action
         * @param aExtras
         * @param receiverClass
         */
        @JvmStatic
        fun sendBroadcast(action: String, aExtras: Bundle?,
                          vararg receiverClass: Class<out BroadcastReceiver?>) {
            sendBroadcast(action, aExtras, null, *receiverClass)
        }

        /**
         * Convenience function that will broadcast actions that are associated with
         * an application installed on the device.
         *
         * @param action
         * @param aExtras
         * @param aDataType
         * @param receiverClass
         */
        fun sendBroadcast(action: String, aExtras: Bundle?,
                          aDataType: String?, vararg receiverClass: Class<out BroadcastReceiver?>) {
            sendBroadcast(action, aExtras, aDataType, null, *receiverClass)
        }

        /**
         * Convenience function that will broadcast actions that are associated with
         * an application installed on the device.
         *
         * @param action the action to send
         * @param aExtras any bundle to attach to the intent
         * @param receiverClass the sames of the receivers to broadcast to
         */
        @JvmStatic
        fun sendBroadcastWithContext(action: String, aExtras: Bundle?, context : Context?,
                                     vararg receiverClass: Class<out BroadcastReceiver>
        ) {
            sendBroadcast(action, aExtras, null, context, *receiverClass)
        }


        /**
         * Convenience function that will broadcast actions that are associated with
         * an application installed on the device.
         *
         * @param action the action to send
         * @param aExtras any bundle to attach to the intent
         * @param receiverClass the sames of the receivers to broadcast to
         */
        fun sendBroadcast(action: String, aExtras: Bundle?,
                          aDataType: String?, ctx : Context?, vararg receiverClass: Class<out BroadcastReceiver?>) {
            // A given context wins; otherwise the global app context is used, and the !! throws if
            // that was never set.
            val c = ctx ?: GlobalAppContext.getInstance().get()!!
            val intent = Intent()
            intent.action = action
            if (aExtras != null) {
                intent.putExtras(aExtras)
            }
            if (aDataType != null) {
                intent.type = aDataType
            }
            // Intent.filterHashCode covers action, data, type, categories, component and package
            // but not extras. Sends that differ only in extras therefore share one cache entry.
            val intentHashCode = intent.filterHashCode()
            var names = IntentReceiverCache[intentHashCode]
            if (null == names) {
                val packageName = c.packageName
                // The unlocked read above serves the common case. The recheck under cachelock
                // keeps two threads from both querying the PackageManager for the same key.
                synchronized(cachelock) {
                    if (IntentReceiverCache.containsKey(intentHashCode)) {
                        names = IntentReceiverCache[intentHashCode]
                    } else {
                        names = HashSet()
                        val pm = c.packageManager
                        val list = pm.queryBroadcastReceivers(intent, 0)
                        for (resolveInfo in list) {
                            // Only receivers declared in this app's own package are kept. The
                            // explicit classes below are built from c as well, so every target
                            // lies in c's package.
                            if (resolveInfo.activityInfo.applicationInfo.packageName == packageName) {
                                names!!.add(ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name))
                            }
                        }
                        IntentReceiverCache.putIfAbsent(intentHashCode, names!!)
                    }
                }
            }
            // The explicit receiver classes are added to a copy of the set the cache holds for
            // this key.
            names = HashSet(names!!)
            for (element in receiverClass) {
                names!!.add(ComponentName(c, element!!))
            }

            // With neither resolved nor explicit receivers, nothing is sent and the call only
            // logs.
            if (names!!.isEmpty()) {
                Logger.Forest.d("Could not send broadcast for action: $action - no receivers found")
                return
            }

            // The authority extra is added after the cache lookup and goes on every copy. It is
            // null when the settings hold no authority.
            val currentAuthority: String? = ISettingsRepository.getInstance(c).getAppAuthority()
            intent.putExtra(INTENT_EXTRA_AUTHORITY, currentAuthority)

            // One explicit copy per component. Intent(intent) makes each send carry only its own
            // component.
            for (componentName in names!!) {
                c.sendBroadcast(Intent(intent).setComponent(componentName))
            }
        }

        fun sendCompleteIntent(ctx: Context, aAction: String, aExtras: Bundle?,
                               vararg receivers: Class<out BroadcastReceiver?>
        ) {
            val settingsRepo: ISettingsRepository = ISettingsRepository.getInstance(ctx)
            val authority: String? = settingsRepo.getAppAuthority()
            // The action gets the authority as a prefix unless it already starts with it. Example:
            // authority "com.app" and action "SYNC" give "com.app.SYNC", while "com.app.SYNC" is
            // left as is. An empty action is sent unprefixed, and a null authority yields the
            // prefix "null.".
            val mBroadcastPrefix: CharSequence = "$authority."
            var action = aAction
            var extras = aExtras
            if (!TextUtils.isEmpty(action)
                    && !action.startsWith(mBroadcastPrefix as String)) {
                action = mBroadcastPrefix.toString() + action
            }
            // With no receiver classes, nothing is sent.
            for (c in receivers) {
                val intent = Intent(action)
                intent.component = ComponentName(ctx, c!!)
                // One bundle serves all receivers. A bundle passed in by the caller is written
                // into and gains the package entry.
                if (null == extras) extras = Bundle()
                extras.putString("com.briridor.virtuososdk.client.pckg", authority)
                intent.putExtras(extras)
                ctx.sendBroadcast(intent)
            }
        }
    }

    object ProcessUtilities {

        private val iMainProcessName = AtomicReference("").also { it.set(EMPTY_STRING) }

        private const val EMPTY_STRING = ""

        enum class AppProcessResult { UNKNOWN, MAIN_PROCESS, REMOTE_PROCESS }

        @JvmStatic
        fun inMainAppProcess(context: Context): AppProcessResult? {
            return try {
                val currentProcess = getCurrentProcessName()
                if (currentProcess == ProcessUtilities.getAppProcessName(context)) AppProcessResult.MAIN_PROCESS
                else AppProcessResult.REMOTE_PROCESS
            } catch (e: java.lang.Exception) {
                AppProcessResult.UNKNOWN
            }
        }

        @JvmStatic
        fun getAppProcessName(context: Context): String {
            // Holds the first successful lookup; an empty value means nothing is cached yet.
            var processname: String? = iMainProcessName.get()
            if (TextUtils.isEmpty(processname)) {
                try {
                    processname = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).processName
                    // compareAndSet only fills an empty slot, so a concurrent caller's result
                    // never replaces the first one stored.
                    iMainProcessName.compareAndSet(EMPTY_STRING, processname)

                } catch (e: PackageManager.NameNotFoundException) {
                    if (Logger.Forest.shouldLog(Log.VERBOSE)) Logger.Forest.v("""This exception was handled gracefully.  It is logged here for tracking purposes.
 ${e.message}""".trimIndent())
                }
            }
            // If the package lookup failed, processname is still null here and the !! throws;
            // inMainAppProcess turns that into UNKNOWN.
            return processname!!
        }

        @SuppressLint("PrivateApi")
        @Throws(Exception::class)
        fun getCurrentProcessName(): String {
            // From API 28 the public Application.getProcessName is used. Older levels read the
            // name from ActivityThread through reflection.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  //Android 9.0
                Application.getProcessName()!!
            }

            /* use reflection hack */  //Non public API
            else try {
                val activityThread = Class.forName("android.app.ActivityThread")
                // Below API 18 currentPackageName is looked up instead, so the package name stands
                // in as the process name.
                val methodName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) "currentProcessName" else "currentPackageName"
                val getProcessName = activityThread.getDeclaredMethod(methodName)
                getProcessName.invoke(null) as String
            } catch (e: ClassNotFoundException) {
                // Every reflection failure is rethrown as a plain Exception, matching the @Throws
                // declaration.
                throw Exception(e)
            } catch (e: NoSuchMethodException) {
                throw Exception(e)
            } catch (e: IllegalAccessException) {
                throw Exception(e)
            } catch (e: InvocationTargetException) {
                throw Exception(e)
            }
        }
    }

    object NetworkHelpers {
        fun networkStatusOK(aContext: Context, cellularDataQuotaOK: Boolean): Boolean {
            Logger.Forest.v("checking networkStatusOK")
            val cm = aContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            if (info != null) {
                // A mobile network also needs cellularDataQuotaOK; Wi-Fi and other types skip that
                // check.
                if (info.type == ConnectivityManager.TYPE_MOBILE) {
                    // if we are a mobile network type, then we must also have enough spare
                    // data quota to proceed
                    if (!cellularDataQuotaOK) {
                        Logger.Forest.d(" network not okay type is mobile but no cell quota ")
                        return false
                    }
                }
                // Uses isAvailable, so a network that is available but not yet connected still
                // passes.
                return info.isAvailable
            }
            Logger.Forest.d(" no network info")
            return false
        }

        /**
         * Utility to check if device is connected
         * @param context Application context
         * @return `true` if the device has an active network, or is in the process of establishing one.
         */
        fun isConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nInfo = cm.activeNetworkInfo ?: return false
            return nInfo.isConnectedOrConnecting
        }

        /**
         * Utility to check if device is connected using mobile data
         * @param context Application context
         * @return `true` if the active network is a mobile network.
         */
        fun isCell(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nInfo = cm.activeNetworkInfo ?: return false
            return nInfo.type == ConnectivityManager.TYPE_MOBILE
        }

        /**
         * Helper to get Wi-Fi host address
         *
         * @param context Application context
         */
        fun wifiIpAddress(context: Context): String {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // WifiManager reports the IPv4 address as an int in little-endian byte order.
            var ipAddress = wifiManager.connectionInfo.ipAddress

            // Convert little-endian to big-endian if needed
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                ipAddress = Integer.reverseBytes(ipAddress)
            }
            val ipByteArray = BigInteger.valueOf(ipAddress.toLong()).toByteArray()
            val ipAddressString: String? = try {
                // getByAddress accepts only 4- or 16-byte arrays. An address of 0 gives a one-byte
                // array and so ends in "localhost".
                InetAddress.getByAddress(ipByteArray).hostAddress
            } catch (ex: UnknownHostException) {
                Logger.Forest.e("WIFIIP Unable to get host address.")
                "localhost"
            }
            return ipAddressString!!
        }

        /**
         * Wi-Fi is always streamable, and mobile only on a subtype that is3g accepts. Any other
         * type or a null info gives false.
         */
        fun isStreamable(netInfo: NetworkInfo?): Boolean {
            var isStreamable = false
            if (netInfo != null) {
                val netType = netInfo.type
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    isStreamable = true
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    isStreamable = is3g(netInfo.subtype)
                }
            }
            return isStreamable
        }

        /**
         * Checks if is 3g.
         *
         * Given a network info subtype this returns true if on 3g, false otherwise
         *
         * @param netSubType the net sub type (from an instance of NetworkInfo)
         * @return true, if is 3g
         */
        fun is3g(netSubType: Int): Boolean {
            // Only the listed 3G subtypes return true. The 2G and 4G groups and any unlisted
            // subtype all return false.
            return when (netSubType) {

                // 2G
                TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA -> false
                // 3G
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B -> true
                // 4G
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN, 19 -> false
                else -> false
            }
        }

        fun dump(theMan: WifiManager?) {
            // Any exception while reading Wi-Fi state is logged and swallowed.
            try {
                if (theMan == null) {
                    Logger.Forest.w("WifiManager is null: There is no WIFI")
                    return
                }
                Logger.Forest.d("isWifiEnabled: " + theMan.isWifiEnabled)
                Logger.Forest.d("getWifiState: " + wifiStateToString(theMan.wifiState))
                Logger.Forest.d("getConnectionInfo: " + theMan.connectionInfo)
            } catch (e: Exception) {
                Logger.Forest.e("Caught exception having a dump: $e")
            }
        }

        /**
         * Unrecognised states also map to "WIFI_STATE_UNKNOWN".
         */
        fun wifiStateToString(state: Int): String {
            when (state) {
                WifiManager.WIFI_STATE_DISABLED -> return "WIFI_STATE_DISABLED"
                WifiManager.WIFI_STATE_DISABLING -> return "WIFI_STATE_DISABLING"
                WifiManager.WIFI_STATE_ENABLED -> return "WIFI_STATE_ENABLED"
                WifiManager.WIFI_STATE_ENABLING -> return "WIFI_STATE_ENABLING"
                WifiManager.WIFI_STATE_UNKNOWN -> return "WIFI_STATE_UNKNOWN"
            }
            return "WIFI_STATE_UNKNOWN"
        }
    }

    /**
     * Keys used in the registry.
     *
     */
    object RegistryKeys {
        /** The cell quota used key. */
        const val CELL_QUOTA_USED = "cell_quota_used"
    }

    object BackplaneAuthStatus {
        /** Device is unregistered
         * */
        const val UNREGISTERED = -2

        /** Device is unregistered
         * */
        const val UNREGISTERED_REMOTELY = -1

        /**
         * Device has never authenticated
         */
        const val NOT_REGISTERED = 0

        /**
         * Device is authenticated
         */
        const val REGISTERED = 1

        /**
         * Device credentials have expired
         */
        const val AUTHENTICATION_EXPIRED = 2

        /**
         * Account no have a valid account.
         */
        const val INVALID_LICENSE = 3

        /**
         * Server is shutdown
         */
        const val SHUTDOWN = 4
    }

    /**
     * Response codes that the Backplane will send back via JSON.
     *
     */
    object BackplaneResponseCode {
        /***
         * Internal error with the backplane
         */
        const val INTERNAL_ERROR = -1

        /***
         * API call made with invalid params and will fail
         */
        const val INVALID_REQUEST = -2

        /***
         * The credentials are not correct
         */
        const val INVALID_CREDENTIALS = -3

        /***
         * The device is already registered
         */
        const val DEVICE_EXISTS = -4

        /***
         * This is an api call that is being blocked by a policy.
         */
        const val UNREGISTERED_DEVICE = -5

        /***
         * No more device downloads are allowed by policy or other reason.
         */
        const val DEVICE_DOWNLOAD_LIMIT_REACHED = -6

        /***
         * There is no such event that we are trying to report on
         */
        const val NOSUCH_EVENT = -8

        /***
         * There is some specific mistake in the syntax of our request
         */
        const val INVALID_EVENT_SYNTAX = -9


        /*
        * The internal unique error code of the registry api rejecting registration due to hitting the
        * maximum number of devices for an account of a given type.
        */
        const val MAXIMUM_LIMIT_REACHED = -11

        /*
         * Something is wrong with your authentication credentials.
         */
        const val UNAUTHORIZED = -12

        //subscription backplane: download limit and expiration response codes

        /*
         * Subscription download limit
         */
        const val DOWNLOAD_DENIED_ACCOUNT = -61

        /*
         * Subscription expiration.
         */
        const val DOWNLOAD_DENIED_ASSET = -62

        /*
         * FOR SPECIFIC ASSETS, the policy in RCS has failed on this asset.
         */
        const val DOWNLOAD_DENIED_EXTERNAL_POLICY_FAIL = -63

        /*
         * Max copies of asset.
         */
        const val DOWNLOAD_DENIED_COPIES_PER_ASSET = -64

        /*
         * License no longer valid
         */
        const val INVALID_LICENSE = 5

        /*
         * NO LONGER supported.
         */
        const val INVALID_DEVICE_SETTINGS = -7
        /**
         * SUCCESS and API_FAILURE are non-negative, like INVALID_LICENSE, so a code's sign alone
         * doesn't separate success from failure.
         */
        const val API_FAILURE = 1
        const val SUCCESS = 0


        /*
         * The asset being downloaded has been denied.
         */
        const val DOWNLOAD_DENIED_EXTERNAL_POLICY = -300

        /*
         * THe maximum number of devices for this asset has been reached.
         */
        const val DOWNLOAD_DENIED_MAX_PER_DEVICE = -301

        //internal defs for values not returned by the server
        /**
         * Invaild response code
         */
        const val INVALID_RESPONSE_CODE = -10000
        const val UNTRUSTED_CLOCK_CODE = -10001
    }

    object BackplaneCallbackType {
        /**
         * Callback types used by to identify backplane actions
         */
        const val REMOTE_WIPE = 0
        const val SYNC = 1
        const val REGISTER = 2
        const val VALIDATE = 3
        const val UNREGISTER = 4
        const val NAME_CHANGE = 5
        const val DOWNLOAD_ENABLEMENT_CHANGE = 6
        const val DEVICE_UNREGISTERED = 7
        const val EXTERNAL_ID_CHANGE = 8
    }

    object RequestType {
        const val NICKNAME = 0
        const val ENABLEMENT = 1
        const val LISTING = 2
    }

    object LoggerHelper {

        /**
         * A helper function to change the log priority of the [Logger].
         * @param priority
         * @param context an instance of the application [Context]
         */
        @JvmStatic
        fun updateLoggerPriority(priority: Int, context: Context) {
            // Sent as an implicit broadcast from the application context, with no component or
            // package set.
            if (Logger.Forest.shouldLog(Log.INFO)) Logger.Forest.i("ServiceStarter(): ACTION_CONFIGURE_VIRTUOSO_LOGGER_PRIORITY_INTERNAL")
            val extras = Bundle()
            extras.putInt("loggerPriority", priority)
            val intent = Intent("virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGER_PRIORITY")
            intent.putExtras(extras)
            context.applicationContext.sendBroadcast(intent)
        }

        /**
         * A helper function to enable or disable the SDK's [Logger].
         * @param enable `true` if the logger should be enabled, `false` otherwise
         * @param context an instance of the application [Context]
         */
        @JvmStatic
        fun enableLogger(enable: Boolean, context: Context) {
            if (Logger.Forest.shouldLog(Log.INFO)) Logger.Forest.i("ServiceStarter(): ACTION_CONFIGURE_VIRTUOSO_LOGGER_ENABLE_INTERNAL")
            val extras = Bundle()
            extras.putBoolean("loggerEnable", enable)
            val intent = Intent("virtuoso.internal.intent.action.ENABLE_VIRTUOSO_SERVICE_LOGGER")
            intent.putExtras(extras)
            context.applicationContext.sendBroadcast(intent)
        }
    }

    companion object {

        const val REGISTRY_DOWNLOAD_STATE = "downloader_init_state"

        /**
         * The companion fields below are plain statics. Only refreshSharedSSLSocketFactory and
         * parseServerTimestamp are synchronized.
         */
        private lateinit var iManifestHelper: ManifestHelper

        private const val UNCHECKED = 0

        private const val CHECKED = 1

        /**
         * Nothing here resets this to UNCHECKED, so the system proxy is looked up at most once per
         * process.
         */
        private var DEBUG_PROXY = UNCHECKED

        private var STARTUP_PROXY: Proxy? = null

        @Volatile
        private var sharedSSLSocketFactory: SSLSocketFactory? = null

        private var sharedX509TrustManager: X509TrustManager? = null

        private var iProxyService: String? = null

        private var commonSettings: CommonSettings? = null

        private var licenseManagerFactory: LicenseManagerFactory? = null



        /** This is a [BackplaneService] Intent extra which will be passed with any intent addressed
         * to the backplane service to identify the update type. */
        const val EXTRA_DOWNLOAD_UPDATE_TYPE = "download_update_type"

        /** This is a [BackplaneService] Intent extra which will be passed with any intent addressed
         * to the backplane service to hold update info. */
        const val EXTRA_DOWNLOAD_UPDATE_DATA = "download_update_data"

        /** This is a Intent extra which contains file name and path info for the file saved to the default Copies Folder. */
        const val EXTRA_DOWNLOAD_FILE_DATA = "download_file_data"

        /** This is a [BackplaneService] Intent extra which will be passed with downloaderfailed callback. */
        const val EXTRA_FAILURE_REASON = "failure_reason"

        /** This is a [BackplaneService] Intent extra which will be passed with a downloader failure code. */
        const val EXTRA_FAILURE_REASON_CODE = "failure_reason_code"

        /** Defines key value pair for Backplane failure information broadcast extras. */
        const val LICENSE_FAILURE_REASON = "license_failure_reason"

        /** Defines key value pair for Backplane callback information broadcast extras. */
        const val EXTRA_BACKPLANE_CB_TYPE = "backplane_callback_type"

        /** Defines key value pair for Backplane failure information broadcast extras. */
        const val EXTRA_API_FAILURE = "did_fail"

        /**
         * This defines the key/value pair for EXTRA_EVENT
         */
        const val EXTRA_EVENT = "virtuoso_event"

        /**
         * This defines the uuid
         */
        const val EXTRA_UUID = "uuid"

        /**
         * This defines the gcm registration id
         */
        const val EXTRA_GCM_REGISTRATION_ID = "gcm_registration_id"

        /**
         * This defines the key/value pair for EXTRA_FEED
         */
        const val EXTRA_FEED = "virtuoso_feed"

        /**
         * This defines the key/value pair for EXTRA_SUCCESS
         */
        const val EXTRA_SUCCESS = "download_success"

        /**
         * This defines the key/value pair for EXTRA_REMOTE
         */
        const val EXTRA_REMOTE = "virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote"

        /**
         * This specifies the key value pair to return a list of devices from the Backplane.
         */
        const val EXTRA_BACKPLANE_DEVICE_ARRAY = "backplane_device_array"

        /**
         * This specifies the key value pair to return a list of devices from the Backplane.
         */
        const val EXTRA_BACKPLANE_DEVICE = "backplane_device"

        /**
         * This specifies the key value pair to return a list of devices from the Backplane.
         */
        const val EXTRA_BACKPLANE_DEVICE_DATA_ARRAY = "backplane_device_data_array"

        /**
         * This specifies the key value pair to return a list of devices from the Backplane.
         */
        const val EXTRA_BACKPLANE_DEVICE_DATA = "backplane_device_data"

        private var assetSettings: AssetSettings? = null

        /**
         * @param ctx the context
         * @return `debug_version` string value if the android logger is in debug mode (a [Common] system property)
         * `release_version` otherwise.
         */
        @JvmStatic
        fun getMajorMinorVersion(ctx : Context) : String {
            // All six version getters choose between debug_ and release_ string resources on the
            // same build flag.
            return if (inDebugMode()) ctx.getString(R.string.debug_version)
            else ctx.getString(R.string.release_version)
        }

        /**
         * @param ctx the context
         * @return `debug_full_version` string value if the android logger is in debug mode (a [Common] system property)
         * `release_full_version` otherwise.
         */
        @JvmStatic
        fun getFullVersion(ctx : Context) : String {
            return if (inDebugMode()) ctx.getString(R.string.debug_full_version)
            else ctx.getString(R.string.release_full_version)
        }

        /**
         * @param ctx the context
         * @return `debug_build_version` string value if the android logger is in debug mode (a [Common] system property)
         * `release_build_version` otherwise.
         */
        @JvmStatic
        fun getBuildName(ctx : Context) : String {
            return if (inDebugMode()) ctx.getString(R.string.debug_build_version)
            else ctx.getString(R.string.release_build_version)
        }

        /**
         * @param ctx the context
         * @return `debug_prerelease_number` string value if the android logger is in debug mode (a [Common] system property)
         * `release_prerelease_number` otherwise.
         */
        @JvmStatic
        fun getBuildNumber(ctx : Context) : String {
            return if (inDebugMode()) ctx.getString(R.string.debug_prerelease_number)
            else ctx.getString(R.string.release_prerelease_number)
        }

        /**
         * @param ctx the context
         * @return `debug_build_date` string value if the android logger is in debug mode (a [Common] system property)
         * `release_build_date` otherwise.
         */
        @JvmStatic
        fun getBuildDate(ctx : Context) : String {
            return if (inDebugMode()) ctx.getString(R.string.debug_build_date)
            else ctx.getString(R.string.release_build_date)
        }

        /**
         * @param ctx the context
         * @return `debug_comment` string value if the android logger is in debug mode (a [Common] system property)
         * `release_comment` otherwise.
         */
        @JvmStatic
        fun getBuildComment(ctx : Context) : String {
            return if (inDebugMode()) ctx.getString(R.string.debug_comment)
            else ctx.getString(R.string.release_comment)
        }

        /**
         * Utility to access the manifest settings helper
         * @return instance of [ManifestHelper]
         */
        val settingsHelper: ManifestHelper
            get() {
                // Every access builds a new ManifestHelper, so each read of backplaneUrl,
                // publicKey, authority or licenseKey reloads the manifest metadata.
                iManifestHelper = ManifestHelper()
                return iManifestHelper
            }

        /**
         * Helper function to access specific values from the manifest
         */
        class ManifestHelper {

            lateinit var currentAuthority : String
            lateinit var backplaneUrl: String
            lateinit var publicKey : String
            lateinit var licenseKey : String

            init {
                try {
                    // The global app context must already be set; the !! throws otherwise.
                    val c: Context = GlobalAppContext.getInstance().get()!!
                    val ai = c.packageManager.getApplicationInfo(c.packageName, PackageManager.GET_META_DATA)
                    val b = ai.metaData
                    // With no metaData bundle the lateinit fields stay unset, and reading any of
                    // them throws UninitializedPropertyAccessException. A single missing key
                    // yields an empty string instead.
                    if (b != null) {
                        currentAuthority = b.getString("com.briridor.virtuososdk.client.pckg").orEmpty()
                        backplaneUrl = b.getString("BRIRIDOR_SERVER_URL").orEmpty()
                        publicKey = b.getString("BRIRIDOR_PUBLIC_KEY").orEmpty()
                        licenseKey = b.getString("BRIRIDOR_LICENSE_KEY").orEmpty()
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Logger.Forest.e("Could not get manifest details to start SDK " + e.message)
                    // A missing package becomes an unchecked RuntimeException, so callers of the
                    // manifest getters see it without any declared exception.
                    throw RuntimeException("Cannot retrieve SDK authority", e)
                }
            }
        }

        /**
         * Accessor to get the value provided in the Manifest to define the Backplane URL for this
         * client app.
         * @return the value of the backplane url to use in secure communication
         */
        @JvmStatic
        val backplaneUrl: String
            get() = settingsHelper.backplaneUrl

        /**
         * Accessor to get the value provided in the Manifest to define the Backplane Public Key for this
         * client app.
         * @return the value of the public key used for secure communication
         */
        @JvmStatic
        val publicKey: String
            get() = settingsHelper.publicKey

        /**
         * Return the Doorman authority string used by this application
         * @return the authority value provided in the Manifest
         */
        @JvmStatic
        val authority: String
            get() = settingsHelper.currentAuthority

        @JvmStatic
        val licenseKey: String
            get() = settingsHelper.licenseKey

        /**
         * Given a URL, connect to that URL with any proxy provided.
         *
         * @param url URL to connect to
         *
         * @return HttpURLConnection for request
         *
         * @throws IOException when creating connection
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getConnection(url: URL): HttpURLConnection {
            val connection: HttpURLConnection
            val proxy = startupProxy
            // Uses the proxy from startupProxy when there is one, otherwise default routing.
            connection = if (proxy != null) {
                url.openConnection(proxy) as HttpURLConnection
            } else {
                url.openConnection() as HttpURLConnection
            }
            return connection
        }

        @JvmStatic
        fun setProxyOnOkHttpBuilder(builder: OkHttpClient.Builder) {
            val proxy = startupProxy
            if (proxy != null) {
                builder.proxy(proxy)
            }
        }

        /**
         * Get the startup proxy if it exists.  If not, find it and set value before returning.
         * The lookup of the system proxy only happens in debug mode.
         *
         * @return the proxy
         */
        private val startupProxy: Proxy?
            private get() {
                // The lookup runs only once. In release builds STARTUP_PROXY stays null unless
                // setTestProxy supplied one.
                if (DEBUG_PROXY == UNCHECKED) {
                    if (inDebugMode()) {
                        val ps: ProxySelector? = ProxySelector.getDefault()
                        if (ps != null) {
                            // The URI only serves to ask the selector for its HTTP proxy; no
                            // request is made to it.
                            val proxies = ps.select(URI.create("http://www.somesite.com"))
                            // An empty list or NO_PROXY leaves STARTUP_PROXY as it was.
                            if (proxies.size > 0 && proxies[0] != Proxy.NO_PROXY) {
                                // System property or http.proxyHost is set
                                STARTUP_PROXY = proxies[0]
                            }
                        }
                    }
                    DEBUG_PROXY = CHECKED
                }
                return STARTUP_PROXY
            }

        /**
         * Useful for testing purposes.  Sets the proxy to use when connecting via API
         *
         * @param proxy the proxy to use
         */
        @JvmStatic
        fun setTestProxy(proxy: Proxy?) {
            // Marking CHECKED keeps the lazy lookup from replacing this value later. Passing null
            // forces direct connections.
            DEBUG_PROXY = CHECKED
            STARTUP_PROXY = proxy
        }

        // Platform Helpers

        @JvmStatic
        fun getSharedSSLSocketFactory(): SSLSocketFactory? {
            if (null == sharedSSLSocketFactory) {
                refreshSharedSSLSocketFactory()
            }
            return sharedSSLSocketFactory
        }

        @JvmStatic
        fun getSharedX509TrustManager(): X509TrustManager? {
            // Keyed on the socket factory, because refreshSharedSSLSocketFactory assigns the
            // trust manager first and the factory right after.
            if (null == sharedSSLSocketFactory) {
                refreshSharedSSLSocketFactory()
            }
            return sharedX509TrustManager
        }

        @JvmStatic
        @Synchronized
        fun refreshSharedSSLSocketFactory() {
            try {
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = trustManagerFactory.trustManagers
                // Exactly one X509TrustManager is required; anything else throws
                // IllegalStateException. A GeneralSecurityException surfaces as an AssertionError.
                if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                    throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
                } else sharedX509TrustManager = trustManagers[0] as X509TrustManager
            } catch (e: GeneralSecurityException) {
                throw Util.assertionError("No System TLS", e)
            }
            sharedSSLSocketFactory = SSLSocketFactory.getDefault() as SSLSocketFactory
        }

        @JvmStatic
        fun enableTls12OnPreLollipop(client: OkHttpClient.Builder): OkHttpClient.Builder {
            // Applies only from API 16 through 21; other levels get the builder back unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    // List order sets preference: a TLS 1.2-only spec first, then the broader
                    // COMPATIBLE_TLS. CLEARTEXT stays in the list so plain http URLs are still
                    // allowed.
                    val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .build()
                    val specs = ArrayList<ConnectionSpec>()
                    specs.add(cs)
                    specs.add(ConnectionSpec.COMPATIBLE_TLS)
                    specs.add(ConnectionSpec.CLEARTEXT)
                    client.connectionSpecs(specs)
                } catch (exc: Exception) {
                    Logger.Forest.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc)
                }
            }
            return client
        }

        /**
         * Encode hmac sha 256 string.
         *
         * @param key  the key
         * @param data the data
         * @return the string
         */
        @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class, InvalidKeyException::class)
        fun encodeHmacSHA256(key: String, data: String): String? {
            // Key and data are UTF-8 encoded. The 32-byte MAC comes back as 64 lowercase hex
            // characters.
            val sha256_HMAC = Mac.getInstance("HmacSHA256")
            val secret_key = SecretKeySpec(key.toByteArray(charset("UTF-8")), "HmacSHA256")
            sha256_HMAC.init(secret_key)
            val cs = Hex.encodeHex(sha256_HMAC.doFinal(data.toByteArray(charset("UTF-8"))))
            return String(cs)
        }

        @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class, InvalidKeyException::class)
        fun encodeHmacSHA256(key: String, dataParts: List<String>): String? {
            val sha256_HMAC = Mac.getInstance("HmacSHA256")
            val secret_key = SecretKeySpec(key.toByteArray(charset("UTF-8")), "HmacSHA256")
            sha256_HMAC.init(secret_key)
            // Parts of 1000 characters or more are fed in slices of at most 1000. Example: a
            // 2500-character part goes in as 1000, 1000 and 500.
            val maxSegmentLength = 1000
            for (part in dataParts) {
                if (part.length < maxSegmentLength) {
                    sha256_HMAC.update(part.toByteArray(charset("UTF-8")))
                } else {
                    var indx = 0
                    val len = part.length
                    while (indx < len) {
                        var wantedLen = len - indx
                        if (wantedLen > maxSegmentLength) wantedLen = maxSegmentLength
                        val section = part.substring(indx, indx + wantedLen)
                        indx += wantedLen
                        sha256_HMAC.update(section.toByteArray(charset("UTF-8")))
                    }
                }
            }
            val cs = Hex.encodeHex(sha256_HMAC.doFinal())
            return String(cs)
        }

        @JvmStatic
        fun getProxy(): String? {
            // iProxyService is separate from STARTUP_PROXY; neither getConnection nor
            // setProxyOnOkHttpBuilder reads it.
            return iProxyService
        }

        @JvmStatic
        fun setProxy(proxy: String?) {
            iProxyService = proxy
        }

        @JvmStatic
        fun setCommonSettings(settings: CommonSettings) {
            commonSettings = settings
        }

        @JvmStatic
        fun getCommonSettings(): CommonSettings? {
            // Never returns null. Without setCommonSettings, a default is returned with no
            // headers, no DRM properties and a security level of -1.
            return commonSettings ?: object : CommonSettings {
                override val defaultRequestHeaders: Bundle?
                    get() = null
                override val platformDRMProperties: Map<String, String> = emptyMap()
                override val drmSecurityLevel: Int = -1
                override val fixAndroidODrmLicense: Boolean = false
            }
        }

        /**
         * Sets the license manager factory instance.  A license manager helps manage the retrieval and cached
         * storage of an SDK license.
         * @param factory the license manager factory
         */
        @JvmStatic
        fun setLicenseManagerFactory(factory: LicenseManagerFactory) {
            licenseManagerFactory = factory
        }

        /**
         * @return the registered [LicenseManagerFactory] instance, `null` if none registered.
         */
        @JvmStatic
        fun getLicenseManagerFactory() : LicenseManagerFactory? {
            return licenseManagerFactory
        }

        /**
         * Adds any custom properties to a [android.media.MediaDrm] instance using the [CommonUtil.getCommonSettings] system settings.
         * @param mediaDrm the instance
         */
        @JvmStatic
        fun addMediaDrmProperties(mediaDrm: MediaDrm) {
            // MediaDrm.setPropertyString is called only from API 18, once per entry in the map's
            // iteration order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                val cs = CommonUtil.getCommonSettings()
                if (cs != null) {
                    val props = cs.platformDRMProperties
                    if (props.isNotEmpty()) {
                        for (e in props.entries) {
                            mediaDrm.setPropertyString(e.key, e.value)
                        }
                    }
                }
            }
        }

        fun runningOnMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

        /**
         * @return true if the SDK is running in Android Logger Debug mode
         * @see Logger
         */
        @JvmStatic
        fun inDebugMode(): Boolean = Common.SDK_LOGCONFIG_DEBUG_BUILD

        /**
         * Utility function to convert string server side timestamps to longs.
         * @param timestamp the time string in the format `EEE, dd MMM yyyy HH:mm:ss z`
         * @return the timestamp converted to a long value.
         */
        @Synchronized
        fun parseServerTimestamp(timestamp: String): Long {
            var result: Long = 0L
            try {
                // A new SimpleDateFormat per call, with Locale.US so English day and month names
                // parse whatever the device locale.
                val sd = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
                val parsed = sd.parse(timestamp)
                if (null != parsed)
                    // Returns epoch milliseconds. An unparseable string is logged and gives 0.
                    result = parsed.time
            } catch (pe: ParseException) {
                Logger.Forest.d("Invalid date parsed in heartbeat header: $timestamp : ${pe.message}")
            }
            return result
        }

        /**
         * Used by the SDK services in order to set up the [AssetSettings] system wide.
         * @param the [AssetSettings] instance that the SDK will use.
         */
        @JvmStatic
        fun setAssetSettings(settings: AssetSettings) {
            assetSettings = settings
        }

        /**
         * @return the SDK's registered [AssetSettings] instance, will return `null` if not set.
         */
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun getAssetSettings(): AssetSettings? {
            return assetSettings
        }
    }

    object Parser {
        /**
         * Given a URL, connect to that URL with any proxy provided.  Also apply any custom common shared ssl socket factory
         *
         * @param url URL to connect to
         *
         * @return HttpURLConnection for request
         *
         * @throws IOException when creating connection
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getConnection(url: URL): HttpURLConnection {
            val conn = CommonUtil.getConnection(url)
            if (conn is HttpsURLConnection) {
                // Only HTTPS connections take the shared socket factory; plain HTTP is left as
                // opened.
                conn.sslSocketFactory = CommonUtil.getSharedSSLSocketFactory()
            }
            // HttpURLConnection follows redirects only within one protocol, so an HTTP to HTTPS
            // hop still needs followHttpsRedirects.
            conn.instanceFollowRedirects = true
            val cs: CommonSettings? = CommonUtil.getCommonSettings()
            if (null != cs) {
                val b = cs.defaultRequestHeaders
                if (null != b) {
                    // Every key of defaultRequestHeaders is read with getString and set, replacing
                    // any earlier value for the same header name.
                    val keys = b.keySet()
                    for (k in keys)
                        conn.setRequestProperty(k, b.getString(k))
                }
            }
            return conn
        }

        @JvmStatic
        fun followHttpsRedirects(connection: HttpURLConnection, additionalHeaders: Map<String, String>?): HttpURLConnection {
            // Follows Location headers by hand. The connection passed in must already have a
            // response, because getHeaderField sends the request. Each hop gets a fresh connection
            // from Parser.getConnection plus additionalHeaders. Only 301 or 302 keeps the loop
            // going; any other status, including 303, 307 and 308, returns that hop's connection.
            var con: HttpURLConnection = connection
            val visited = HashMap<String, Int>()
            // The start URL counts as one visit, so a loop back to it is caught on the same count
            // as any other URL.
            visited.put(con.url.toString(), 1)
            while (true) {
                val newURL = con.getHeaderField("Location")
                if (null == newURL)
                    break
                else {
                    // Any failure here, such as a malformed URL or an I/O error, stops the walk
                    // and returns the last connection opened.
                    try {
                        // The Location value is resolved against the current URL, so relative
                        // targets such as "/next" also work.
                        val url = URL(con.url, newURL)
                        val key = url.toExternalForm()
                        // Counts arrivals per absolute URL. Example: A redirects to B and B back
                        // to A. The counts run B1, A2, B2, A3, B3, then A reaches 4 and the loop
                        // stops. The last redirect response is returned rather than a final one.
                        var redirects = visited[key] ?: 0
                        redirects = redirects + 1
                        if (redirects > 3) {
                            Logger.Forest.w("Stuck in redirect loop on manifest")
                            break
                        }
                        visited.put(key, redirects)
                        con = CommonUtil.Parser.getConnection(url)
                        if (additionalHeaders != null) {
                            for (e in additionalHeaders.entries) {
                                con.addRequestProperty(e.key, e.value)
                            }
                        }
                        when (con.responseCode) {
                            HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP -> {
                            }
                            else -> return con
                        }
                    } catch (ex: Exception) {
                        //bailout
                        Logger.Forest.w("Follow redirect failed with unexpected issue: " + ex.message)
                        break
                    }
                }
            }
            return con
        }
    }

    /**
     * Identifiers are used in DownloadedAsset(s) as well as segmented and other risk classes.
     * The constants should be entered into the database in the same way for consistency.
     *
     */
    object Identifier {
        const val IDENTIFIER = 0
        const val FILE_IDENTIFIER = 1
        const val RESERVED_FOLDER_IDENTIFIER = 2
        const val RESERVED_CONTAINER_IDENTIFIER = 3
        const val SEGMENTED_ASSET_IDENTIFIER = 4
        const val FEED_IDENTIFIER = 5
        const val SEGMENTED_ASSET_IDENTIFIER_HLS = 6
        const val SEGMENTED_ASSET_IDENTIFIER_HSS = 7
        const val SEGMENTED_ASSET_IDENTIFIER_MPD = 8
        const val ADVERT_ASSET_IDENTIFIER = 9
        const val FASTPLAY_ASSET_IDENTIFIER = 10
    }


}
