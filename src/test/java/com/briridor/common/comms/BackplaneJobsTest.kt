/*
 * Drives the backplane jobs of ServerComms, CommonFunctions, RequestWorker and IPushTokenManager
 * through their public entry points against an in-process BackplaneStandIn server. Each test then
 * checks both what the server recorded (devices, events, stats) and the locally stored settings
 * and sent broadcasts. Every test gets a fresh server and host context, and the server is closed
 * afterwards. Setup runs a heartbeat first so that the clock is trusted. Most tests register user1
 * with the server's key pair before calling the job under test.
 */
package com.briridor.common.comms

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.briridor.common.CommonFunctions
import com.briridor.common.comms.data.DownloadSettingsRequestInfo
import com.briridor.common.internal.interfaces.CommonStartupObserver
import com.briridor.common.internal.interfaces.IPushTokenManager
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.IEventRepository
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.repository.backplaneHost
import com.briridor.common.repository.io
import com.briridor.common.repository.waitFor
import com.briridor.common.utility.VirtuosoClock
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.briridor.virtuososdk.client.IDownloadDevice
import standin.backplane.BackplaneStandIn

/** The backplane jobs from their entry points, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BackplaneJobsTest {
    /**
     * A no-op receiver class handed to the jobs as the broadcast target; the tests read the sent
     * intents from the shadow application and don't receive them.
     */
    class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    private lateinit var ctx: Context
    private lateinit var server: BackplaneStandIn
    /**
     * These getters re-read on every access: settings loads a fresh copy from the repository, and
     * device fails unless the server holds exactly one device.
     */
    private val repo get() = ISettingsRepository.getInstance(ctx)
    private val settings get() = io { repo.getServerSettings() }
    private val device get() = server.devices.values.single()
    private val clock get() = IVirtuosoClock.getInstance(ctx) as VirtuosoClock

    @Before
    fun setUp() {
        // The public and private key pair the server accepts; register passes the same two values.
        server = BackplaneStandIn("pub", "priv")
        ctx = backplaneHost(server)
        // The clock trusted from the stand-in's heartbeat (requests wait for it).
        assertTrue(io { ServerComms.heartbeat(ctx, clock) })
    }

    @After
    fun tearDown() = server.close()

    private fun register() = io { CommonFunctions.registerBriridorCommonComponents(ctx, "pub", "priv", "user1") }

    /**
     * Takes the most recent sent broadcast whose action ends with the given suffix, so callers
     * don't need the action's prefix; it throws if none matches.
     */
    private fun broadcast(action: String) = shadowOf(ctx as Application).broadcastIntents.last { it.action!!.endsWith(action) }

    private fun recordEvent() {
        // The event is stored asynchronously, hence the wait until the count reaches 1.
        IEventRepository.getInstance(ctx).createQueueForDownloadEvent("asset1", "uuid1")
        waitFor("event stored") { io { IEventRepository.getInstance(ctx).getEventCount() } == 1 }
    }

    /** Runs the unique work [name] as WorkManager would once its delay and constraints are met. */
    private fun runWork(name: String) = io {
        // Exactly one enqueued run must exist for the name; marking its delay and constraints as
        // met makes the test driver run it.
        val id = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(name).get().single { it.state == WorkInfo.State.ENQUEUED }.id
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.run { setInitialDelayMet(id); setAllConstraintsMet(id) }
    }

    @Test
    fun heartbeatGivesTheServerDateToTheClock() {
        // forceReload drops the trust gained in setup, so trust can only come back from the
        // heartbeat below.
        clock.forceReload()
        assertFalse(clock.trusted())
        assertTrue(io { ServerComms.heartbeat(ctx, clock) })
        assertTrue(clock.trusted())
    }

    @Test
    fun registerSavesDeviceInfoAndTheLicenceCheckLeavesItRefused() {
        register()
        val s = settings
        // The device id and nickname saved locally must match the entry the server created.
        assertEquals(s.deviceId, device["device_id"])
        assertEquals(device["nick_name"], s.deviceNickname)
        assertTrue(s.downloadEnabled)
        assertEquals(3L, s.maxDevicesAllowedForDownload) // the sync reply's limits are saved
        assertEquals(3, s.authenticationStatus) // INVALID_LICENSE: the stand-in gives no licence
        assertTrue(device["last_sync_date"] as Long > 0)
    }

    @Test
    fun syncBroadcastsTheRefusedLicenceAndRunsWhenLastSyncIsOld() {
        register()
        // Without a licence the sync still returns a server error with code 0, and it broadcasts a
        // failed completion with reason code 5.
        val response = io { ServerComms.sync(ctx, Receiver::class.java) }
        assertEquals(0, response.serverError!!.responseData!!.code)
        val extras = broadcast("BACKPLANE_SYNC_COMPLETE").extras!!
        assertTrue(extras.getBoolean("did_fail"))
        assertEquals(5, extras.getInt("failure_reason_code"))

        // Both last-sync times are made old: the server's is set to 0, and the local lsync value
        // to 13 hours ago (13 × 3,600,000 = 46,800,000 ms back).
        device["last_sync_date"] = 0L
        io { repo.updateRegistryValue("lsync", "${System.currentTimeMillis() - 13 * 3600_000L}") }
        // The check returns the stored status 3 at once; the sync it starts is seen only when the
        // server's last_sync_date turns positive.
        assertEquals(3, io { CommonFunctions.checkBriridorCommonComponentsAuthenticationStatus(ctx) })
        waitFor("sync started") { device["last_sync_date"] as Long > 0 }
    }

    @Test
    fun syncOfADeviceTheServerLostRegistersItAgain() {
        register()
        // With its device entries cleared, the server no longer knows the device, so sync must
        // register it again under the same id.
        server.devices.clear()
        io { ServerComms.sync(ctx) }
        assertEquals(settings.deviceId, device["device_id"])
    }

    @Test
    fun remoteWipeInTheSyncReplyUploadsEventsAndUnregisters() {
        register()
        recordEvent()
        // deregisterDevice only asks the server; the wipe comes back in the next sync reply, whose
        // handling uploads the queued event, removes the device and sets status -1.
        io { ServerComms.deregisterDevice(ctx, device["external_device_id"] as String, Receiver::class.java) }
        assertFalse(broadcast("ACTION_BACKPLANE_DEVICE_UNREGISTERED").extras!!.getBoolean("did_fail"))
        io { ServerComms.sync(ctx) }
        assertEquals("uuid1", server.events.single()["asset_uuid"])
        assertTrue(server.devices.isEmpty())
        assertEquals(-1, settings.authenticationStatus)
    }

    @Test
    fun unregisterRemovesTheDeviceAndClearsEvents() {
        register()
        recordEvent()
        // unregister removes the device on the server, sets status -2 and empties the local event
        // queue, so a second call fails.
        assertTrue(io { ServerComms.unregister(ctx, false) })
        assertTrue(server.devices.isEmpty())
        assertEquals(-2, settings.authenticationStatus)
        assertEquals(0, io { IEventRepository.getInstance(ctx).getEventCount() })
        assertFalse(io { ServerComms.unregister(ctx, false) }) // the server no longer knows it (-5)
    }

    @Test
    fun logEventsWorkUploadsStoredEventsAndDeletesThem() {
        register()
        recordEvent()
        // Enqueues the log-events unique work, which runWork then forces to run at once.
        RequestWorker.runLogEventRequestWithNoDelay(ctx)
        runWork(RequestWorker.LOG_EVENTS)
        assertEquals(settings.deviceId, server.events.single()["device_id"])
        assertEquals(0, io { IEventRepository.getInstance(ctx).getEventCount() })
    }

    @Test
    fun unsignedStatsReplyLeavesTheDeviceUnauthorizedAndSyncSkipped() {
        register()
        RequestWorker.scheduleStats(ctx)
        runWork(RequestWorker.STATS_TRACKING) // no stats state yet: schedules the retry that pings
        runWork(RequestWorker.STATS_TRACKING)
        // The single stats ping carries this device's id and 0.0.
        assertEquals(settings.deviceId to 0.0, server.stats.single())
        assertEquals(0, settings.authenticationStatus) // NOT_AUTHENTICATED
        // stat_auth is stored encrypted; once decrypted it must start with "unauthorized-".
        assertTrue(io { repo.decryptData(repo, repo.getRegistryValue("stat_auth")!!) }.startsWith("unauthorized-"))

        // Sync reports requestOk, yet last_sync_date stays 0, which shows that no sync request
        // reached the server.
        device["last_sync_date"] = 0L
        assertTrue(io { ServerComms.sync(ctx) }.requestOk)
        assertEquals(0L, device["last_sync_date"])
    }

    @Test
    fun pushTokenIsDeliveredAndAChangedOneReRegisteredBySync() {
        register()
        val push = IPushTokenManager.getInstance(ctx)
        assertEquals("adm", push.tokenType()) // the ADM stand-in is on the class path; it issues no token
        var availability: Pair<Int, Int>? = null
        // register returns -1 and also reports the pair (1, -1) through the callback.
        assertEquals(-1, push.register { type, code -> availability = type to code })
        assertEquals(1 to -1, availability)
        // The token is stored by hand because none is issued, and registerTokenWithServer delivers
        // it asynchronously, hence the wait.
        io { push.storeRegistrationId("token-1") }
        push.registerTokenWithServer()
        waitFor("token delivered") { device["push_token"] == "token-1" }
        assertEquals("adm", device["push_service"])

        // A changed token saved locally is sent again by the next sync; unregisterPush then
        // answers with code 0 and clears the server's token.
        io { repo.setDevicePushToken("token-2") }
        io { ServerComms.sync(ctx) }
        assertEquals("token-2", device["push_token"])
        assertEquals(0, io { ServerComms.unregisterPush(ctx) }.serverError!!.responseData!!.code)
        assertNull(device["push_token"])
    }

    @Test
    fun deviceRenamesEnablesAndListsDevices() {
        register()
        // A nickname with request type 0 renames the device: the name is saved and also sent as a
        // parcelable device in the completion broadcast.
        io { ServerComms.device(ctx, "Den", null, 0, Receiver::class.java) }
        assertEquals("Den", settings.deviceNickname)
        assertEquals("Den", (broadcast("NICKNAME_COMPLETE").extras!!.getParcelable<IDownloadDevice>("backplane_device"))!!.nickname())

        val id = settings.deviceId!!
        // Type 1 with this device's id in the list disables download for it, which shows both in
        // settings and in the server's device listing.
        io { ServerComms.device(ctx, null, DownloadSettingsRequestInfo(null, listOf(id)), 1, Receiver::class.java) }
        assertFalse(settings.downloadEnabled)
        val listed = io { ServerComms.devices(ctx) }!!.single()!!
        assertEquals(id, listed.id())
        assertFalse(listed.downloadEnabled())

        // Without a requestType the call is a rename too, and still says that it is done.
        io { ServerComms.device(ctx, "Attic", receivers = arrayOf(Receiver::class.java)) }
        assertEquals("Attic", (broadcast("NICKNAME_COMPLETE").extras!!.getParcelable<IDownloadDevice>("backplane_device"))!!.nickname())
    }

    @Test
    fun badSignatureIsRefusedAndNothingIsSaved() {
        // Saves backplane data for user1 whose key values don't match the server's pair, so
        // startup's request is refused: it returns null, broadcasts failure code -3, and the
        // server gets no device.
        io { repo.saveBackplaneData(null, "user1", "wrong", "pub", 1) }
        assertNull(io { ServerComms.startup(ctx, Receiver::class.java) })
        assertEquals(-3, broadcast("DEVICE_REGISTRATION").extras!!.getInt("failure_reason_code"))
        assertTrue(server.devices.isEmpty())
    }

    @Test
    fun invalidLicenceKeyKeepsBackplaneMode() {
        // A Base64 licence key that fails verification: startup still completes, usingLicenseKey
        // stays false after release, and registering with the backplane keys still works.
        val key = Base64.encodeToString("""{"signature":"0","appIdPrefixes":["com"]}""".toByteArray(), Base64.NO_WRAP)
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData
            .putString("BRIRIDOR_LICENSE_KEY", key)
        val started = CountDownLatch(1)
        CommonFunctions.startupCommonComponents(ctx, object : CommonStartupObserver {
            override fun startupComplete() = started.countDown()
        })
        assertTrue(started.await(20, TimeUnit.SECONDS))
        CommonFunctions.releaseBriridorCommonComponents(ctx)
        assertFalse(CommonFunctions.usingLicenseKey())
        register()
        assertEquals(settings.deviceId, device["device_id"])
    }
}
