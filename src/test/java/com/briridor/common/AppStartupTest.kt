/*
 * Checks under Robolectric that creating androidx.startup's InitializationProvider runs
 * AppStartupInitializer eagerly, that the initializer's result is the shared clock, and that it
 * enqueues the stats-tracking unique work. It then starts the common components and checks that
 * they end in backplane mode, with the keystore folder on disk and its path recorded in settings.
 * The meta-data must be set before the provider is created, because creating the provider is what
 * runs the initializers.
 */
package com.briridor.common

import android.content.Context
import android.os.Bundle
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.briridor.common.comms.RequestWorker
import com.briridor.common.internal.interfaces.CommonStartupObserver
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.DiskUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartupTest {

    @Test
    fun appStartRunsTheInitializerThenCommonComponentsStart() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // the app's manifest meta-data: no licence key, so the library runs in backplane mode
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("BRIRIDOR_LICENSE_KEY", "") }
        // Creating the provider under its manifest authority runs the eager initializers from the
        // merged manifest, as an app launch would.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")

        val initializer = AppInitializer.getInstance(app)
        assertTrue(initializer.isEagerlyInitialized(AppStartupInitializer::class.java))
        // initializeComponent hands back the cached result of the eager run, so this checks that
        // the initializer produced the same object that IVirtuosoClock.getInstance returns.
        assertSame(IVirtuosoClock.getInstance(app), initializer.initializeComponent(AppStartupInitializer::class.java))
        // The stats work is enqueued asynchronously, so the loop polls every 50 ms and fails once
        // 10 seconds pass without it.
        val deadline = System.currentTimeMillis() + 10_000
        while (WorkManager.getInstance(app).getWorkInfosForUniqueWork(RequestWorker.STATS_TRACKING).get().isEmpty()) {
            assertTrue("stats work scheduled", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }

        // startupComplete may arrive on another thread, and the latch lets the test block for up
        // to 20 seconds for it.
        val done = CountDownLatch(1)
        CommonFunctions.startupCommonComponents(app, object : CommonStartupObserver {
            override fun startupComplete() = done.countDown()
        })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        // An empty licence key leaves usingLicenseKey false, and startup must also have created
        // the keystore root and stored its path under ROOT_KEYSTORE_DIR.
        assertFalse(CommonFunctions.usingLicenseKey())
        val keystoreRoot = DiskUtils.getKeystoreRootDirectory()
        assertTrue(File(keystoreRoot).isDirectory)
        assertEquals(keystoreRoot, ISettingsRepository.getInstance(app).getRegistryValue(ISettingsRepository.ROOT_KEYSTORE_DIR))
    }
}
