/*
 * Builds a version 1 database file by hand with raw SQLite, then opens it through CommonDatabase
 * to check that the migrations bring it to version 3 while keeping the settings and registry rows.
 * The file must have the name CommonDatabase opens and must be closed with its version set to 1
 * before getInstance runs, since the open reads the stored version to choose which migrations to
 * apply.
 */
package com.briridor.common.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.briridor.common.data.events.Event
import com.briridor.common.database.impl.CommonDatabase
import com.briridor.common.repository.io
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonDatabaseMigrationTest {
    // The version 1 settings columns, as MIGRATION_1_2 reads them.
    private val columns = ("id maxDevicesAllowedForDownload maxOfflineTime expireAfterPlay expireAfterDownload useDownloadQuota " +
        "downloadEnabled deviceId externalDeviceId deviceUserId deviceNickname deviceNotificationToken authenticationStatus " +
        "lastAuthentication publicKey privateKey serverUrl serverDisabled maxPermittedDownloads maxAccountDownload " +
        "maxAssetDownloads startupTime requirePermissionOnQueued licenseKey licenseSignature maxAssetCopies " +
        "appLaunchFrequencyDays appLaunchCount appLaunchLastTimestamp playbackMetricsCollectionOptOut ABPlaybackPercentage " +
        "lookAheadMaxSegmentCount lookAheadBackupLevel playerBackupLevel playAssureProcessingMode").split(" ")

    @Test
    fun version1FileOpensAsVersion3WithItsRows() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // getDatabasePath only returns a path; the parent folder must exist before SQLite can
        // create the file.
        val file = ctx.getDatabasePath("briridor_common_db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            v1.execSQL("CREATE TABLE common_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, data TEXT)")
            v1.execSQL("INSERT INTO common_events (data) VALUES (?)", arrayOf("old"))
            // The columns are declared without types, which SQLite allows, so each value keeps the
            // type it was bound with.
            v1.execSQL("CREATE TABLE common_server_settings (${columns.joinToString()})")
            // Every column except id, deviceId and licenseKey gets 7, so any 7 read back must have
            // come from the old row.
            val values = columns.map { mapOf("id" to 1, "deviceId" to "dev", "licenseKey" to "key")[it] ?: 7 }
            v1.execSQL("INSERT INTO common_server_settings VALUES (${columns.joinToString { "?" }})", values.toTypedArray())
            v1.execSQL("CREATE TABLE common_regsitry_settings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, registry_key TEXT NOT NULL, registry_value TEXT)")
            v1.execSQL("INSERT INTO common_regsitry_settings (registry_key, registry_value) VALUES (?, ?)", arrayOf("ids", "1:2"))
            // Setting the version to 1 before the file is closed is what makes the open below run
            // the migrations from version 1.
            v1.version = 1
        }
        val db = CommonDatabase.getInstance(ctx)
        io {
            assertEquals(3, db.openHelper.readableDatabase.version)
            val s = db.serverSettingsDao.getServerSettings()!!
            // eventMaxBuffer and eventMaxDefer are not version 1 columns, so their values of 40
            // and 30 are filled in during the upgrade.
            assertEquals(listOf<Any?>("dev", "key", 7L, 7L, 40, 30), listOf(s.deviceId, s.licenseKey, s.maxOfflineTime, s.usedDownloadQuota, s.eventMaxBuffer, s.eventMaxDefer))
            assertEquals("1:2", db.registrySettingsDao.getRegistryValue("ids")!!.value)
            // events are dropped by the migration (its table is rebuilt empty) and the new table takes rows
            assertEquals(0, db.eventDao.getEventCount())
            // Inserting checks that the rebuilt table accepts rows of the current Event shape.
            db.eventDao.insertEvent(Event(type = 11, assetUuid = "u", jsonData = "{}"))
            assertEquals(1, db.eventDao.getEventCount())
        }
    }
}
