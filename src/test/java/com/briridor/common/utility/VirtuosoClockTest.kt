package com.briridor.common.utility

import android.content.Context
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.repository.io
import com.briridor.common.repository.backplaneHost
import com.briridor.common.repository.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backplane.BackplaneStandIn
import java.time.Duration

/**
 * The trusted clock as the library makes it. SNTP and the HTTPS Date source find no network here, so
 * the clock must be trusted from the backplane stand-in's heartbeat.
 */
@RunWith(RobolectricTestRunner::class)
class VirtuosoClockTest {
    private lateinit var ctx: Context
    private lateinit var server: BackplaneStandIn
    private val registry get() = ISettingsRepository.getInstance(ctx)

    @Before
    fun setUp() {
        server = BackplaneStandIn("pub", "priv")
        ctx = backplaneHost(server)
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun clockIsTrustedFromTheBackplaneAndItsSignedStateReloadsInAnotherInstance() {
        val clock = IVirtuosoClock.getInstance(ctx)
        // another process's clock over the same database, made before any state is stored
        val other = io { VirtuosoClock(ctx) }
        clock.onStartup()
        assertFalse(clock.trusted())
        clock.forceReload()
        waitFor("trusted from the heartbeat") { clock.trusted() }
        assertEquals(System.currentTimeMillis().toDouble(), clock.time().toDouble(), 2000.0)
        assertEquals(clock.time() / 1000.0, clock.timeInSeconds().toDouble(), 1.0)

        waitFor("stime stored") { io { registry.getRegistryValue("stime") } != null }
        val stime = io { registry.getRegistryValue("stime") }!!
        assertEquals(7, stime.split(":").size)
        // The other clock takes the signed state when it reloads.
        assertFalse(other.trusted())
        assertTrue(io { other.reloadIfNeeded() }.trusted())
        assertEquals(clock.time().toDouble(), other.time().toDouble(), 1000.0)

        // A state whose signature doesn't match is not trusted.
        val fields = stime.split(":").toMutableList()
        fields[1] = (fields[1].toLong() + 3_600_000).toString()
        io { registry.updateRegistryValue("stime", fields.joinToString(":")) }
        assertFalse(io { VirtuosoClock(ctx) }.trusted())
    }

    @Test
    fun clockSyncWorkConnectsTheClockAndSyncs() {
        val clock = IVirtuosoClock.getInstance(ctx)
        clock.onResume()
        clock.setConnected(false)
        clock.forceReload()
        Thread.sleep(1500)
        assertFalse("no sync while disconnected", clock.trusted())

        ClockWorker.scheduleClockSync(0)
        io {
            val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(ClockWorker.CLOCK_SCHEDULE).get()
                .single { it.state == WorkInfo.State.ENQUEUED }
            WorkManagerTestInitHelper.getTestDriver(ctx)!!.setAllConstraintsMet(work.id)
        }
        // the clock's sync is posted a second ahead on its own looper: let the host's clock pass it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("trusted after the ClockSync work") { clock.trusted() }
        clock.onPause()
    }
}
