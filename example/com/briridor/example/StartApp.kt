/*
 * Drives the SDK's start-up path once inside a Robolectric JVM test, printing what each step
 * returns instead of asserting on it. It sets the manifest meta-data and ANDROID_ID, lets
 * androidx.startup run AppStartupInitializer, then blocks on a latch until
 * CommonFunctions.startupCommonComponents reports completion. Afterwards it registers with
 * BackplaneStandIn, queues one download event, uploads it and lists devices. Registration,
 * settings reads, event counts, the upload and the device list run on one single-thread executor,
 * and the server is closed by use before the common components are released.
 */
package com.briridor.example

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.briridor.common.AppStartupInitializer
import com.briridor.common.CommonFunctions
import com.briridor.common.comms.RequestWorker
import com.briridor.common.comms.ServerComms
import com.briridor.common.internal.interfaces.CommonStartupObserver
import com.briridor.common.repository.interfaces.IEventRepository
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.DiskUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backplane.BackplaneStandIn
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The app's part, with Robolectric as the host: the start androidx.startup gives an app, then the
 * SDK's calls of CommonFunctions and the backplane, against the backplane stand-in, printing what
 * came back.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The same key pair is passed to registerBriridorCommonComponents below, and server.url
        // goes into the meta-data that the SDK reads at start.
        val server = BackplaneStandIn("app-public-key", "app-private-key")
        // The app's manifest meta-data (the server is the stand-in; no licence key: backplane mode),
        // and the device's ANDROID_ID.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putString("BRIRIDOR_SERVER_URL", server.url)
                putString("BRIRIDOR_LICENSE_KEY", "")
            }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        println("backplane stand-in: ${server.url}")

        // At app start androidx.startup's provider runs the initializers named in the manifest.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // AppInitializer keeps the results of initializers it has already run, so this returns the
        // clock made when the provider started instead of building another; the result is
        // nullable, hence the ?. calls below.
        val clock = AppInitializer.getInstance(app).initializeComponent(AppStartupInitializer::class.java)
        println("clock from AppStartupInitializer: ${clock?.javaClass?.name}, trusted=${clock?.trusted()}")
        // The unique work RequestWorker.STATS_TRACKING is read one second later; the list holds
        // only work enqueued by then, and get() blocks on WorkManager's future.
        Thread.sleep(1000)
        val stats = WorkManager.getInstance(app).getWorkInfosForUniqueWork(RequestWorker.STATS_TRACKING).get()
        println("stats work scheduled: ${stats.map { "${RequestWorker.STATS_TRACKING} ${it.state}" }}")

        val done = CountDownLatch(1)
        CommonFunctions.startupCommonComponents(app, object : CommonStartupObserver {
            override fun startupComplete() = done.countDown()
        })
        // await returns false when startupComplete has not been called within 30 seconds, and the
        // test goes on either way.
        println("startupComplete: ${done.await(30, TimeUnit.SECONDS)}")
        println("common root: ${DiskUtils.getRootDirectory()}")
        println("keystore root: ${DiskUtils.getKeystoreRootDirectory()} (exists=${File(DiskUtils.getKeystoreRootDirectory()).isDirectory})")
        println("root_keystore_dir_path: ${ISettingsRepository.getInstance(app).getRegistryValue(ISettingsRepository.ROOT_KEYSTORE_DIR)}")

        server.use {
            // Requests and Room refuse the main thread, as on a device.
            val bg = Executors.newSingleThreadExecutor()
            // Runs block on the executor and waits for it to end; an exception from block comes
            // back wrapped in ExecutionException, and the single thread keeps the calls in
            // submission order.
            fun <T> off(block: () -> T): T = bg.submit(block).get()
            off { CommonFunctions.registerBriridorCommonComponents(app, "app-public-key", "app-private-key", "user-1") }
            val s = off { ISettingsRepository.getInstance(app).getServerSettings() }
            println("registered: device ${s.deviceId} '${s.deviceNickname}' downloads=${s.downloadEnabled}, " +
                "authentication status ${s.authenticationStatus} (3: invalid licence, the stand-in gives none)")
            val events = IEventRepository.getInstance(app)
            events.createQueueForDownloadEvent("asset-1", "asset-uuid-1")
            // Checks the count every 20 ms with no upper limit, so the upload below runs only once
            // at least one event is stored.
            while (off { events.getEventCount() } == 0) Thread.sleep(20)
            println("event upload: ${off { ServerComms.sendLogEvents(app) }}; stand-in received ${server.events.size} event(s); " +
                "left on the device: ${off { events.getEventCount() }}")
            // A null result from devices skips the loop, and each entry is null-checked too.
            off { ServerComms.devices(app) }?.forEach {
                println("device: ${it?.id()} '${it?.nickname()}' downloads=${it?.downloadEnabled()}")
            }
            bg.shutdown()
        }
        CommonFunctions.releaseBriridorCommonComponents(app)
    }
}
