/*
 * Robolectric tests of CommonUtil, DeviceUidUtils and common directory setup, each starting from
 * storageHost. Each test changes shadowed platform state and then compares what the helpers
 * return: the app's meta-data, connectivity, Secure.ANDROID_ID, default preferences or a wrapped
 * context. Probe records delivered intents, which are counted after the main looper is idled,
 * because delivery is posted there. The version test flips the process-wide
 * Common.SDK_LOGCONFIG_DEBUG_BUILD flag and restores it in a finally block so it cannot leak into
 * other tests.
 */
package com.briridor.common.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.preference.PreferenceManager
import com.briridor.common.Common
import com.briridor.common.R
import com.briridor.common.repository.storageHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

/**
 * Records each intent in arrival order, so tests can count deliveries and inspect extras.
 */
class Probe : BroadcastReceiver() {
    val got = mutableListOf<Intent>()
    override fun onReceive(context: Context, intent: Intent) { got += intent }
}

@RunWith(RobolectricTestRunner::class)
class CommonUtilTest {
    private lateinit var ctx: Context

    @Before
    fun setUp() { ctx = storageHost() }

    @Test
    fun versionStringsAreTheReleaseOrTheDebugOnes() {
        // The getters and the two resource lists line up by index: the getter at position n must
        // return the string at position n.
        val getters = listOf<(Context) -> String>(CommonUtil::getMajorMinorVersion, CommonUtil::getFullVersion,
            CommonUtil::getBuildName, CommonUtil::getBuildNumber, CommonUtil::getBuildDate, CommonUtil::getBuildComment)
        val release = listOf(R.string.release_version, R.string.release_full_version, R.string.release_build_version,
            R.string.release_prerelease_number, R.string.release_build_date, R.string.release_comment)
        val debug = listOf(R.string.debug_version, R.string.debug_full_version, R.string.debug_build_version,
            R.string.debug_prerelease_number, R.string.debug_build_date, R.string.debug_comment)
        // With the debug flag at its default of false, every getter returns the release strings.
        assertEquals(release.map(ctx::getString), getters.map { it(ctx) })
        Common.SDK_LOGCONFIG_DEBUG_BUILD = true
        try {
            assertEquals(debug.map(ctx::getString), getters.map { it(ctx) })
        } finally {
            // The flag is static, and leaving it true would change version output in every later
            // test in the process.
            Common.SDK_LOGCONFIG_DEBUG_BUILD = false
        }
        // If the release and debug resources were equal, both assertions above would pass
        // whichever set was read. This check rules that out.
        assertNotEquals(release.map(ctx::getString), debug.map(ctx::getString))
    }

    @Test
    fun manifestHelperReadsTheAppsMetaData() {
        // The bundle is changed in place after storageHost, so the helpers must read the meta-data
        // when called rather than cache it.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData.apply {
            putString("BRIRIDOR_SERVER_URL", "http://localhost:1/")
            putString("BRIRIDOR_PUBLIC_KEY", "pub")
            putString("BRIRIDOR_LICENSE_KEY", "lk")
        }
        // authority equals the package name because storageHost put it under the client package
        // key.
        assertEquals(listOf("http://localhost:1/", "pub", ctx.packageName, "lk"),
            listOf(CommonUtil.backplaneUrl, CommonUtil.publicKey, CommonUtil.authority, CommonUtil.licenseKey))
    }

    @Test
    fun broadcastsReachTheAppsOwnReceiverWithTheAuthorityUntilUnregistered() {
        val probe = Probe()
        val action = "virtuoso.intent.action.TEST"
        CommonUtil.Broadcasts.registerReceiver(probe, IntentFilter(action))
        CommonUtil.Broadcasts.sendBroadcast(action, Bundle().apply { putString("k", "v") }, Probe::class.java)
        // Delivery is posted to the main looper, so nothing arrives until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, probe.got.size)
        assertEquals("v", probe.got[0].getStringExtra("k"))
        // The sender adds the authority extra itself, set to the package name.
        assertEquals(ctx.packageName, probe.got[0].getStringExtra(CommonUtil.Broadcasts.INTENT_EXTRA_AUTHORITY))
        // The intent is addressed to the Probe class inside the app's own package.
        assertEquals(ctx.packageName, probe.got[0].component!!.packageName)

        CommonUtil.Broadcasts.unregisterReceiver(probe)
        // Unregistering twice must not throw.
        CommonUtil.Broadcasts.unregisterReceiver(probe) // a second unregister is harmless
        CommonUtil.Broadcasts.sendBroadcast(action, Probe::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        // The count stays at 1, so the broadcast after unregistering was not delivered.
        assertEquals(1, probe.got.size)
    }

    @Test
    fun isConnectedFollowsTheActiveNetwork() {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric's default active network counts as connected.
        assertTrue(CommonUtil.NetworkHelpers.isConnected(ctx))
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        assertEquals(false, CommonUtil.NetworkHelpers.isConnected(ctx))
        // Having no active network at all also gives false rather than an exception.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(false, CommonUtil.NetworkHelpers.isConnected(ctx))
    }

    @Test
    fun deviceUuidIsTheAndroidIdOrARandomOneAndStaysTheSame() {
        val cr = ctx.contentResolver
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        prefs.edit().clear().commit() // the settings repository's start already stored one
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a1b2c3")
        // The first ANDROID_ID is stored in preferences and used as the UUID.
        assertEquals("a1b2c3", DeviceUidUtils.getDeviceUUID(ctx))
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "d4e5f6")
        // Once stored, the UUID is kept even when ANDROID_ID changes.
        assertEquals("a1b2c3", DeviceUidUtils.getDeviceUUID(ctx))

        prefs.edit().clear().commit()
        // This id is not used, so the fallback path makes a random one.
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "9774d56d682e549c") // shared emulator id
        val random = DeviceUidUtils.getDeviceUUID(ctx)
        // 36 is the length of a UUID's canonical string: 32 hex digits and 4 hyphens.
        assertEquals(36, random.length)
        // The random UUID is stored, so a second call returns the same one.
        assertEquals(random, DeviceUidUtils.getDeviceUUID(ctx))
    }

    @Test
    fun hmacSha256IsHexAndTheSegmentedFormAgrees() {
        // RFC 4231 test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
            CommonUtil.encodeHmacSHA256("Jefe", "what do ya want for nothing?"))
        // The segmented overload must hash the concatenation: here 1 + 2500 + 1 = 2502 characters.
        val long = "x".repeat(2500)
        assertEquals(CommonUtil.encodeHmacSHA256("k", "a" + long + "b"),
            CommonUtil.encodeHmacSHA256("k", listOf("a", long, "b")))
    }

    @Test
    fun commonDirectoriesAreMadeOrTheFailureIsReported() {
        // Success also creates the keystore root, checked next.
        assertEquals(DiskUtils.InitResult.SUCCESS, initCommonDirectories(ctx))
        val ks = File(DiskUtils.getKeystoreRootDirectory())
        assertTrue(ks.isDirectory && ks.path.endsWith("virtuoso/ks"))

        // Only getExternalFilesDir is overridden, so each lambda selects one failure path.
        fun withExternalDir(dir: () -> File?) = initCommonDirectories(object : ContextWrapper(ctx) {
            override fun getExternalFilesDir(type: String?) = dir()
        })
        // A null directory maps to ROOT_DIRECTORY_UNAVAILABLE, and a SecurityException maps to
        // FILE_SYSTEM_UNAVAILABLE.
        assertEquals(DiskUtils.InitResult.ROOT_DIRECTORY_UNAVAILABLE, withExternalDir { null })
        assertEquals(DiskUtils.InitResult.FILE_SYSTEM_UNAVAILABLE, withExternalDir { throw SecurityException() })
        val plainFile = File.createTempFile("notadir", null, ctx.cacheDir)
        // A path under a plain file cannot be created, so the result is ROOT_CREATION_FAILED.
        assertEquals(DiskUtils.InitResult.ROOT_CREATION_FAILED, withExternalDir { File(plainFile, "root") })
    }
}
