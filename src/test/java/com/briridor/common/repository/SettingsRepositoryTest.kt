/*
 * Robolectric tests of the settings repository that each begin from storageHost, which clears the
 * tables and installs a freshly loaded repository. Writes go through setters inside io, since Room
 * rejects the main thread. Reads are then made on a new SettingsRepositoryImpl over the same
 * database, after awaitLoaded, so values are checked as they come back from storage rather than
 * from the writer's memory. Observers feed blocking queues that are polled with timeouts.
 * First-start paths are reached by clearing all tables before constructing an instance.
 */
package com.briridor.common.repository

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import com.briridor.common.database.impl.CommonDatabase
import com.briridor.common.repository.impl.SettingsRepositoryImpl
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.DeviceUidUtils
import com.briridor.common.utility.LicenseVerifier
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private lateinit var ctx: Context
    private lateinit var repo: ISettingsRepository

    @Before
    fun setUp() {
        ctx = storageHost()
        // storageHost has just reset the tables and installed a loaded instance, so each test
        // starts from the default row.
        repo = ISettingsRepository.getInstance(ctx)
    }

    @Test
    fun settingsPersistAndAreReadAfterRestart() {
        io {
            // copy keeps every other field of the current row, so only these two values change.
            repo.updateServerSettings(repo.getServerSettings().copy(maxOfflineTime = 7, eventMaxBuffer = 5))
            repo.saveBackplaneData("ext", "user", "priv", "pub", 42)
            repo.setAuthenticationStatus(1, 1234)
            repo.saveDeviceInfo(true, "nick", 99)
            repo.saveLicenseValues("key", "sig")
            repo.setDevicePushToken("token")
            repo.setLastEventTimestamp(777)
        }
        // A separate instance has to load the row from the database, so this read shows what was
        // persisted, not what the writer holds in memory.
        val s = awaitLoaded(SettingsRepositoryImpl(ctx)).getServerSettings()
        // The literals are typed on purpose: the list elements are compared with equals, and Int
        // 42 does not equal Long 42L, so startupTime comes back as 42L.
        assertEquals(
            listOf<Any?>(7L, 5, "ext", "user", "priv", "pub", 42L, 1, 1234L, true, "nick", 99L, "key", "sig", "token", 777L),
            listOf(s.maxOfflineTime, s.eventMaxBuffer, s.externalDeviceId, s.deviceUserId, s.privateKey, s.publicKey,
                s.startupTime, s.authenticationStatus, s.lastAuthentication, s.downloadEnabled, s.deviceNickname,
                s.deviceCreated, s.licenseKey, s.licenseSignature, s.deviceNotificationToken, s.lastEventTimestamp))
    }

    @Test
    fun firstStartImportsThePreviousVersionsSettingsBackupWithoutEventLimits() {
        // the previous version's settings provider answers, and its backup predates the event limits
        ShadowContentResolver.registerProviderInternal(ctx.packageName, object : ContentProvider() {
            // Returning true lets the resolver treat the provider as started.
            override fun onCreate() = true
            // Every query, whatever its arguments, gets one row with the single column key set to
            // "ids".
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf("key")).apply { addRow(arrayOf("ids")) }
            // The remaining operations do nothing and report no rows.
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        // The backup is read from cacheDir under the name SettingsRepositoryImpl.SERVER_IMPORT.
        val backup = File(ctx.cacheDir, SettingsRepositoryImpl.SERVER_IMPORT)
        // One JSON line with no event-limit keys, so those fields must come from defaults.
        backup.writeText("""{"user_id":"old-user","license_key":"old-key","moff":9}""" + "\n")
        // With empty tables, the next instance takes the first-start path that looks for the
        // backup.
        io { CommonDatabase.getInstance(ctx).clearAllTables() }
        val s = awaitLoaded(SettingsRepositoryImpl(ctx)).getServerSettings()
        // 9 comes back as 9L. The missing eventMaxDefer and eventMaxBuffer take 30 and 40.
        assertEquals(listOf<Any?>("old-user", "old-key", 9L, 30, 40),
            listOf(s.deviceUserId, s.licenseKey, s.maxOfflineTime, s.eventMaxDefer, s.eventMaxBuffer))
        // The import consumes the backup file, so a later start cannot import it again.
        assertFalse(backup.exists())
    }

    @Test
    fun observerGetsTheFlagOfEachSetterUntilCancelled() {
        val flags = LinkedBlockingQueue<Int>()
        // Null notifications are dropped, so the queue holds only flags.
        repo.observeServerSettings { it?.let(flags::add) }
        io { repo.setDownloadEnabled(true) }
        // Each setter reports its own value: setDownloadEnabled gives 0x20 and saveLicenseValues
        // gives 0x800000.
        assertEquals(0x20, flags.poll(5, SECONDS))
        io { repo.saveLicenseValues("key", "sig") }
        assertEquals(0x800000, flags.poll(5, SECONDS))
        io { repo.updateServerSettings(repo.getServerSettings().copy(maxOfflineTime = 7)) }
        // A general updateServerSettings reports 1 rather than a per-field value.
        assertEquals(1, flags.poll(5, SECONDS))
        repo.cancelObserverServerSettings()
        io { repo.setDownloadEnabled(false) }
        // The timeout is short because proving that nothing arrives always waits the full period.
        assertNull(flags.poll(300, MILLISECONDS))
    }

    @Test
    fun registryValueWrittenWhileAnObservedFirstStartLoadsIsKept() {
        io { CommonDatabase.getInstance(ctx).clearAllTables() }
        // Built on empty tables, this instance is still running its first-start load while the
        // write below happens.
        val starting = SettingsRepositoryImpl(ctx)
        starting.observeRegistryValues {}
        // The write races the load, and the load must not overwrite it with first-start values.
        io { starting.updateRegistryValue(ISettingsRepository.ROOT_KEYSTORE_DIR, "/keystore") }
        waitFor("kept in the cache") { starting.getRegistryValue(ISettingsRepository.ROOT_KEYSTORE_DIR) == "/keystore" }
        // A fresh instance reading "/keystore" shows the value was stored in the database, not
        // only kept in starting's cache.
        assertEquals("/keystore", awaitLoaded(SettingsRepositoryImpl(ctx)).getRegistryValue(ISettingsRepository.ROOT_KEYSTORE_DIR))
    }

    @Test
    fun registryValuesPersistAndReachObserversOfAnotherInstance() {
        val other = awaitLoaded(SettingsRepositoryImpl(ctx))
        val seen = LinkedBlockingQueue<String>()
        // The observer reads through repo, so a write made by other must reach repo's own cache
        // before the callback reads it.
        repo.observeRegistryValues { repo.getRegistryValue("k")?.let(seen::add) }
        io { other.updateRegistryValue("k", "v1") }
        assertEquals("v1", seen.poll(5, SECONDS))
        io { other.updateRegistryValue("k", "v2") }
        assertEquals("v2", seen.poll(5, SECONDS))
        // A third instance confirms that the last value written is the one stored.
        assertEquals("v2", awaitLoaded(SettingsRepositoryImpl(ctx)).getRegistryValue("k"))
    }

    @Test
    fun secretsRoundTripWithFirstStartSeedAndSalt() {
        // The repository is passed as the key source. Inequality shows the text was transformed.
        val secret = repo.encryptData(repo, "stat auth")
        assertNotEquals("stat auth", secret)
        assertEquals("stat auth", repo.decryptData(repo, secret))
        val restarted = awaitLoaded(SettingsRepositoryImpl(ctx))
        // A restarted instance decrypting the same text shows that whatever the key depends on is
        // persisted, not made per instance.
        assertEquals("stat auth", restarted.decryptData(restarted, secret))
    }

    @Test
    fun firstStartWritesVerifiedStampSecretsAndDefaultRow() {
        // "ids" is written at first start.
        val stamp = repo.getRegistryValue("ids")!!
        val install = LicenseVerifier().installDatevalues()
        assertTrue(install.verified)
        // The part before the first ':' is read as a number; for example, "12:x" gives 12.
        assertEquals(stamp.substringBefore(':').toLong(), install.installDate)
        assertNotNull(repo.getRegistryValue("simpleWidgetLineLength"))
        assertNotNull(repo.getRegistryValue("simpleWidgetTextLength"))
        // Reads the row straight from the DAO, bypassing the repository's cache.
        val row = io { CommonDatabase.getInstance(ctx).serverSettingsDao.getServerSettings() }!!
        assertEquals(DeviceUidUtils.getDeviceUUID(ctx), row.deviceId)
        // 40 matches the eventMaxBuffer the backup import above fills in when it is missing.
        assertEquals(40, row.eventMaxBuffer)
    }
}
