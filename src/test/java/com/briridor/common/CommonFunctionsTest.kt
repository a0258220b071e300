/*
 * Exercises the startup lifecycle of CommonFunctions and its authentication-status check on the
 * storage host context, with a licence key that fails verification. The lifecycle test runs one
 * failed start, then overlapping and late starts, then a release. It reads the private
 * initializeJob field by reflection to see when a start attempt is over. Each observer only counts
 * its startupComplete calls, so a duplicate or missing notification shows up as a count other than
 * 1.
 */
package com.briridor.common

import android.content.Context
import android.util.Base64
import com.briridor.common.internal.interfaces.CommonStartupObserver
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.repository.io
import com.briridor.common.repository.storageHost
import com.briridor.common.repository.waitFor
import com.briridor.common.utility.VirtuosoClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class CommonFunctionsTest {
    private lateinit var ctx: Context

    @Before
    fun setUp() {
        ctx = storageHost()
        // A licence key whose signature doesn't verify: the library stays in backplane mode.
        val key = """{"signature":"00","appIdPrefixes":["com.briridor"],"maxSdkVersion":"99.0"}"""
        // The key goes into the package's meta-data Bundle before any test starts the components.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData
            .putString("BRIRIDOR_LICENSE_KEY", Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP))
    }

    private fun observer(count: AtomicInteger) = object : CommonStartupObserver {
        override fun startupComplete() {
            count.incrementAndGet()
        }
    }

    @Test
    fun startNotifiesEachObserverOnceRetriesAfterAFailureAndReleasePausesTheClock() {
        // initializeJob is private; a failed start tells no observer, so its return to null is the
        // only sign that the attempt has ended.
        val job = CommonFunctions::class.java.getDeclaredField("initializeJob").apply { isAccessible = true }
        val counts = List(4) { AtomicInteger() }
        // A file where the keystore folder goes: the common directories can't be made.
        val blocker = File(ctx.getExternalFilesDir(null), "virtuoso").apply { writeText("") }
        CommonFunctions.startupCommonComponents(ctx, observer(counts[0]))
        waitFor("failed start ended") { job.get(CommonFunctions) == null }
        // A failed start notifies nobody and leaves the library without a licence key.
        assertEquals(0, counts[0].get())
        assertFalse(CommonFunctions.usingLicenseKey())

        blocker.delete()
        // Two starts are issued back to back, so the second comes while the first may still be
        // running; each observer must still be told exactly once.
        CommonFunctions.startupCommonComponents(ctx, observer(counts[1]))
        CommonFunctions.startupCommonComponents(ctx, observer(counts[2]))
        waitFor("start complete") { counts[1].get() == 1 }
        // A start requested after completion must still get its own notification.
        CommonFunctions.startupCommonComponents(ctx, observer(counts[3]))
        waitFor("late observer told") { counts[3].get() == 1 }
        // The pause gives any duplicate notification time to arrive before all four counts are
        // checked.
        Thread.sleep(200)
        assertEquals(listOf(1, 1, 1, 1), counts.map { it.get() })

        // mHandlerThread is the clock's update thread; release must end it, and join waits up to 5
        // seconds for that.
        val updates = (IVirtuosoClock.getInstance(ctx) as VirtuosoClock).mHandlerThread!!
        assertTrue(updates.isAlive)
        CommonFunctions.releaseBriridorCommonComponents(ctx)
        updates.join(5000)
        assertFalse(updates.isAlive)
    }

    @Test
    fun authenticationStatusWithoutAUserIsTheStoredOneAndStartsNoSync() {
        val settings = ISettingsRepository.getInstance(ctx)
        // Status 3 is stored while no user is registered, and the check must return that stored
        // value unchanged.
        io { settings.setAuthenticationStatus(3, 1) }
        assertEquals(3, io { CommonFunctions.checkBriridorCommonComponentsAuthenticationStatus(ctx) })
        // After 300 ms no background sync has written LAST_SUCCESSFUL_SYNC_TIME.
        Thread.sleep(300)
        assertNull(io { settings.getRegistryValue(ISettingsRepository.LAST_SUCCESSFUL_SYNC_TIME) })
    }
}
