/*
 * Tests IEventRepository. Each creator stores one row whose JSON carries its event type and asset
 * uuid. A stored event is broadcast to a receiver registered for its action, and reaching the
 * eventMaxBuffer setting asks for the LOG_EVENTS unique work. An identical error raises
 * event_instances instead of adding a row, and unsent batches page by id while deletes remove rows
 * up to an id. The tests wait for the row count before reading rows.
 */
package com.briridor.common.repository

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import androidx.work.WorkManager
import com.briridor.common.comms.RequestWorker
import com.briridor.common.data.events.BroadcastEvent
import com.briridor.common.data.events.errorcategories.DownloaderErrorCategory
import com.briridor.common.data.events.serialized.AdsBeacons
import com.briridor.common.data.events.serialized.AppLaunchEventData
import com.briridor.common.data.events.serialized.DownloadRequestedEventData
import com.briridor.common.data.events.serialized.DownloadStatus
import com.briridor.common.data.events.serialized.FastplayInitiatedEventData
import com.briridor.common.repository.interfaces.IEventRepository
import com.briridor.common.repository.interfaces.IEventRepository.AdsProvider
import com.briridor.common.repository.interfaces.ISettingsRepository
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventRepositoryTest {
    private lateinit var ctx: Context
    private lateinit var events: IEventRepository
    /**
     * Looked up afresh on each use, from the current ctx.
     */
    private val settings get() = ISettingsRepository.getInstance(ctx)

    @Before
    fun setUp() {
        ctx = storageHost()
        events = IEventRepository.getInstance(ctx)
    }

    private fun count() = io { events.getEventCount() }

    @Test
    fun eachCreatorStoresOneRowOfItsAdapterJson() {
        io { settings.setAuthenticationStatus(1, 1); settings.setStartupTime(1) }
        // One 404 error serves the download error, warning and general error events.
        val error = DownloaderErrorCategory.HTTPError(null, null, "https://h/m", 404)
        io {
            with(events) {
                // Each enum argument is its first constant, and the test checks only the type and
                // asset uuid, not the other fields.
                createAppLaunchEvent("app", "1.0", IEventRepository.SDKBuild.values()[0], "d", "i", "4.0", AppLaunchEventData(1, 2, 3, 4, 5))
                createQueueForDownloadEvent("a", "u2")
                createAssetRemovedFromQueueEvent("a", "u3", 10)
                createDownloadStartEvent("a", "u4")
                createDownloadCompleteEvent("a", "u5", 10, 2.0, 3)
                createDownloadErrorEvent("a", "u6", error)
                createDownloadWarningEvent("a", "u7", error)
                createMaxErrorResetEvent("a", "u8")
                createAssetDeletedEvent("a", "u9", IEventRepository.DeletionType.values()[0])
                createAssetExpireEvent("a", "u10")
                createPlayStartEvent("a", "u11", 1.5)
                createPlayStopEvent("a", "u12", 20)
                createResetEvent(IEventRepository.ResetReason.values()[0])
                createDownloadLimitReachedEvent("a", "u14", IEventRepository.DownloadLimitReachedReason.values()[0])
                createPlaybackInitiatedEvent("a", "u15")
                createDownloadRequestedEvent("a", "u101", DownloadRequestedEventData(true, AdsProvider.values()[0], "en", "aac", "en",
                    IEventRepository.AssetCreateReason.values()[0], assetManifestFileUrl = "https://h/m",
                    assetProtectionType = IEventRepository.AssetProtectionType.values()[0], assetRequestVideoBitrate = 1,
                    assetSelectedVideoBitrateSelectionType = IEventRepository.AssetSelectedVideoBitrateSelectionType.values()[0],
                    assetType = IEventRepository.AssetType.values()[0], assetSelectedResolution = "hd", assetFastplay = false))
                createDownloadStatusEvent("a", "u102", DownloadStatus(blockedDisk = true, assetPermissionStatus = IEventRepository.AssetPermissionStatus.values()[0],
                    assetDownloadStatus = IEventRepository.AssetDownloadStatus.values()[0], fractionComplete = 0.5, engineStatus = IEventRepository.EngineStatus.values()[0]))
                createFastplayTriggeredEvent("a", "u105")
                createFastplayEnabledEvent("a", "u106", 10, 1.0)
                createFastplayInitiatedEvent("a", "u107", FastplayInitiatedEventData(1, 2, IEventRepository.DRMStatus.values()[0], 3, 4, 5, "h", "https://h/m", 6))
                createGeneralErrorEvent(error)
                createAdsRefreshEvent("a", "u111", AdsProvider.values()[0], IEventRepository.AdsRefreshStatus.values()[0], 1.0, 2)
                createAdsDownloadCompleteEvent("a", "u112", AdsProvider.values()[0], 10, 1.0)
                createAdsBeaconsReportedEvent("a", "u113", AdsProvider.values()[0], listOf(AdsBeacons("https://h/b", "r", 200, 1, 2, 3)))
            }
        }
        // Twenty-four types for twenty-four creators; each asset uuid passed above is u followed
        // by the type that creator is expected to store.
        val types = (1..15) + listOf(101, 102, 105, 106, 107, 108, 111, 112, 113)
        waitFor("all events stored") { count() == types.size }
        val rows = io { events.getEvents() }!!
        // Sorted, because rows come back in no asserted order.
        assertEquals(types, rows.map { it.type }.sorted())
        for (row in rows) {
            val json = JSONObject(row.jsonData!!)
            assertEquals(row.type, json.getInt("event"))
            // Reset and general error events take no asset uuid; optString with a null fallback
            // gives null where the JSON has none, matching the row.
            assertEquals(row.assetUuid, json.optString("asset_uuid", null))
        }
    }

    @Test
    fun storedEventIsBroadcastAndFullBufferAsksForUpload() {
        // The broadcast action is the package name plus .EVENT_PLAY_START.
        val action = ctx.packageName + ".EVENT_PLAY_START"
        val receiver = ComponentName(ctx, "test.Receiver")
        // A receiver for that action is registered in the package manager before the event is
        // made.
        shadowOf(ctx.packageManager).apply {
            addOrUpdateReceiver(ActivityInfo().apply { packageName = ctx.packageName; name = receiver.className })
            addIntentFilterForReceiver(receiver, IntentFilter(action))
        }
        // With a buffer of two, the second stored event fills it.
        io { settings.updateServerSettings(settings.getServerSettings().copy(eventMaxBuffer = 2)) }
        val work = WorkManager.getInstance(ctx)
        events.createPlayStartEvent("a", "u", 1.5)
        waitFor("first event stored") { count() == 1 }
        val sent = shadowOf(ctx as Application).broadcastIntents.single { it.action == action }
        val event = sent.getParcelableExtra<BroadcastEvent>("notification_event")!!
        assertEquals("u", event.assetUuid())
        // 11 is the play start type, as in the first test.
        assertEquals(11, JSONObject(event.stringData()).getInt("event"))
        // One event does not yet fill the buffer, so no upload is asked for.
        assertTrue(work.getWorkInfosForUniqueWork(RequestWorker.LOG_EVENTS).get().isEmpty())
        events.createPlayStopEvent("a", "u", 20)
        waitFor("upload asked for") { work.getWorkInfosForUniqueWork(RequestWorker.LOG_EVENTS).get().isNotEmpty() }
    }

    @Test
    fun repeatedErrorRaisesInstancesAndBatchesPageAndDelete() {
        // File and line are set, and the same error is reported twice.
        val error = DownloaderErrorCategory.HTTPError("F.kt", 1, "https://h/m", 500)
        events.createDownloadErrorEvent("a", "u", error)
        waitFor("error stored") { count() == 1 }
        events.createDownloadErrorEvent("a", "u", error)
        // The second report updates the single row, so single() still holds and event_instances
        // becomes 2.
        waitFor("instances raised") { io { events.getEvents() }!!.single().jsonData!!.contains("\"event_instances\":2") }
        events.createPlayStartEvent("a", "u", 1.0)
        events.createPlayStopEvent("a", "u", 2)
        // The error, play start and play stop make three rows.
        waitFor("three rows") { count() == 3 }
        // Asking from id 0 gives two rows; passing the last id of that batch returns the one row
        // after it, so the id is an exclusive lower bound.
        val first = io { events.getUnsentEventBatch(2, 0) }!!
        assertEquals(2, first.size)
        assertEquals(1, io { events.getUnsentEventBatch(2, first.last().id) }!!.size)
        // Deletes through that id inclusive, leaving the third row.
        io { events.deleteEventsToId(first.last().id) }
        assertEquals(1, count())
        io { events.deleteAllEvents() }
        assertEquals(0, count())
    }
}
