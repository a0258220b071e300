package com.briridor.example

import android.content.Context
import android.os.Bundle
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.briridor.common.AppStartupInitializer
import com.briridor.common.CommonFunctions
import com.briridor.common.comms.RequestWorker
import com.briridor.common.internal.interfaces.CommonStartupObserver
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.DiskUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The app's part, with Robolectric as the host: the start androidx.startup gives an app, then the
 * SDK's call of CommonFunctions.startupCommonComponents, printing what came back.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The app's manifest meta-data: no licence key, so the library runs in backplane mode.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("BRIRIDOR_LICENSE_KEY", "") }

        // At app start androidx.startup's provider runs the initializers named in the manifest.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val clock = AppInitializer.getInstance(app).initializeComponent(AppStartupInitializer::class.java)
        println("clock from AppStartupInitializer: ${clock?.javaClass?.name}, trusted=${clock?.trusted()}")
        Thread.sleep(1000)
        val stats = WorkManager.getInstance(app).getWorkInfosForUniqueWork(RequestWorker.STATS_TRACKING).get()
        println("stats work scheduled: ${stats.map { "${it.tags.filter { t -> t == RequestWorker.STATS_TRACKING }} ${it.state}" }}")

        val done = CountDownLatch(1)
        CommonFunctions.startupCommonComponents(app, object : CommonStartupObserver {
            override fun startupComplete() = done.countDown()
        })
        println("startupComplete: ${done.await(30, TimeUnit.SECONDS)}")
        println("common root: ${DiskUtils.getRootDirectory()}")
        println("keystore root: ${DiskUtils.getKeystoreRootDirectory()} (exists=${File(DiskUtils.getKeystoreRootDirectory()).isDirectory})")
        println("root_keystore_dir_path: ${ISettingsRepository.getInstance(app).getRegistryValue(ISettingsRepository.ROOT_KEYSTORE_DIR)}")
    }
}
