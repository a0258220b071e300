package com.briridor.common.repository

import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.briridor.common.database.impl.CommonDatabase
import com.briridor.common.repository.impl.EventRepositoryImpl
import com.briridor.common.repository.impl.SettingsRepositoryImpl
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.repository.interfaces.IEventRepository
import com.briridor.common.repository.interfaces.ISettingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.backplane.BackplaneStandIn

/**
 * The host as an app gives it: the authority meta-data, the application context and WorkManager.
 * Tests of one class share the process singletons, so each test starts from empty tables and
 * fresh repositories, made as the library makes them (their companions' creators).
 */
internal fun storageHost(): Context {
    val ctx = ApplicationProvider.getApplicationContext<Context>()
    shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData =
        Bundle().apply { putString("com.briridor.virtuososdk.client.pckg", ctx.packageName) }
    GlobalAppContext.getInstance(ctx)
    WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
    io { CommonDatabase.getInstance(ctx).clearAllTables() }
    ISettingsRepository.setTestInstance(awaitLoaded(SettingsRepositoryImpl(ctx)))
    IEventRepository.setTestInstance(EventRepositoryImpl(ctx))
    return ctx
}

/**
 * [storageHost] with the app's meta-data BRIRIDOR_SERVER_URL pointing at the backplane stand-in and
 * the app's keys (public "pub", private "priv") saved, as registerBriridorCommonComponents saves them.
 */
internal fun backplaneHost(server: BackplaneStandIn): Context {
    val ctx = storageHost()
    shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData
        .putString("BRIRIDOR_SERVER_URL", server.url)
    io { ISettingsRepository.getInstance(ctx).saveBackplaneData(null, "user1", "priv", "pub", 1) }
    return ctx
}

/** Room refuses the main thread, as on a device: storage calls run on the IO dispatcher. */
internal fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

internal fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    assertTrue(what, condition())
}

/** Waits for the repository's start-up load (its own flag), after which setters reach the database. */
internal fun awaitLoaded(repo: SettingsRepositoryImpl): SettingsRepositoryImpl {
    val loaded = SettingsRepositoryImpl::class.java.getDeclaredField("serverSettingsLoaded").apply { isAccessible = true }
    waitFor("settings loaded") { loaded.getBoolean(repo) }
    return repo
}
