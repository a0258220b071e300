/*
 * Holds the schema migrations that CommonDatabase registers. MIGRATION_1_2 discards and recreates
 * the events table. It rebuilds the server settings table to add a modified_at column, and it
 * moves registry rows from a misspelled table name to the name the entity uses. MIGRATION_2_3 only
 * appends columns with defaults, so existing rows keep their values. Room picks the chain from the
 * stored version: a version 1 file runs both objects in order, and a version 2 file runs only the
 * second.
 */
@file:JvmName("CommonDatabaseKt")

package com.briridor.common.database.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Settings tables are rebuilt by create-backup, copy, drop, rename rather than altered in place,
 * so rows and their ids carry over while the column set changes.
 */
internal val MIGRATION_1_2 = object : Migration(1, 2) {
    // The statements run in sequence on the same connection, and each later step assumes the
    // earlier one succeeded; for example, the rename fails if the old table was not dropped first.
    override fun migrate(database: SupportSQLiteDatabase) {
        // Recreate the events table
        // You must update the Event class as well for any changes made here.
        database.execSQL("DROP TABLE IF EXISTS common_events")
        // Column names, types and nullability here must match the Event entity, because Room
        // compares the migrated schema with its entities and refuses to open the database on a
        // mismatch.
        database.execSQL("CREATE TABLE IF NOT EXISTS `common_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`timestamp` INTEGER NOT NULL, " +
                "`event_type` INTEGER NOT NULL, " +
                "`asset_uuid` TEXT, " +
                "`json_data` TEXT)")

        //start creating new server settings, first create a new backup table
        val timestamp = System.currentTimeMillis().toString()
        // The copy below uses INSERT without a column list, so the SELECT feeds this table purely
        // by position; the old `useDownloadQuota` value lands in `usedDownloadQuota` only because
        // both sit sixth. The quoted millisecond string fills `modified_at`, and SQLite's INTEGER
        // affinity stores numeric text such as "1234" as the integer 1234. Adding, removing or
        // reordering a column here without matching the SELECT shifts every later value.
        database.execSQL("CREATE TABLE IF NOT EXISTS `common_server_settings_backup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`maxDevicesAllowedForDownload` INTEGER NOT NULL, " +
                "`maxOfflineTime` INTEGER NOT NULL, " +
                "`expireAfterPlay` INTEGER NOT NULL, " +
                "`expireAfterDownload` INTEGER NOT NULL, " +
                "`usedDownloadQuota` INTEGER NOT NULL, " +
                "`downloadEnabled` INTEGER NOT NULL, " +
                "`deviceId` TEXT, " +
                "`externalDeviceId` TEXT, " +
                "`deviceUserId` TEXT, " +
                "`deviceNickname` TEXT, " +
                "`deviceNotificationToken` TEXT, " +
                "`authenticationStatus` INTEGER NOT NULL, " +
                "`lastAuthentication` INTEGER NOT NULL, " +
                "`publicKey` TEXT, " +
                "`privateKey` TEXT, " +
                "`serverUrl` TEXT, " +
                "`serverDisabled` INTEGER NOT NULL, " +
                "`maxPermittedDownloads` INTEGER NOT NULL, " +
                "`maxAccountDownload` INTEGER NOT NULL, " +
                "`maxAssetDownloads` INTEGER NOT NULL, " +
                "`startupTime` INTEGER NOT NULL, " +
                "`requirePermissionOnQueued` INTEGER NOT NULL, " +
                "`licenseKey` TEXT, " +
                "`licenseSignature` TEXT, " +
                "`maxAssetCopies` INTEGER NOT NULL, " +
                "`appLaunchFrequencyDays` INTEGER NOT NULL, " +
                "`appLaunchCount` INTEGER NOT NULL, " +
                "`appLaunchLastTimestamp` INTEGER NOT NULL, " +
                "`playbackMetricsCollectionOptOut` INTEGER NOT NULL, " +
                "`ABPlaybackPercentage` REAL NOT NULL, " +
                "`lookAheadMaxSegmentCount` INTEGER NOT NULL, " +
                "`lookAheadBackupLevel` INTEGER NOT NULL, " +
                "`playerBackupLevel` INTEGER NOT NULL, " +
                "`playAssureProcessingMode` INTEGER NOT NULL, " +
                "`modified_at` INTEGER NOT NULL)")

        // Transfer data from the current table to the backup, stamping modified_at with the current time
        database.execSQL("INSERT INTO `common_server_settings_backup` " +
                "SELECT `id`, `maxDevicesAllowedForDownload`, `maxOfflineTime`, `expireAfterPlay`, " +
                "`expireAfterDownload`, `useDownloadQuota`, `downloadEnabled`, " +
                "`deviceId`, `externalDeviceId`, `deviceUserId`, `deviceNickname`, " +
                "`deviceNotificationToken`, `authenticationStatus`, `lastAuthentication`, `publicKey`, `privateKey`, `serverUrl`, `serverDisabled`, " +
                "`maxPermittedDownloads`, `maxAccountDownload`, `maxAssetDownloads`, `startupTime`, " +
                "`requirePermissionOnQueued`, `licenseKey`, `licenseSignature`, `maxAssetCopies`, `appLaunchFrequencyDays`, `appLaunchCount`, `appLaunchLastTimestamp`, " +
                "`playbackMetricsCollectionOptOut`, `ABPlaybackPercentage`, " +
                "`lookAheadMaxSegmentCount`, `lookAheadBackupLevel`, `playerBackupLevel`, `playAssureProcessingMode`, \"$timestamp\" " +
                "FROM `common_server_settings`")

        // Drop the old table
        database.execSQL("DROP TABLE `common_server_settings`")

        // Rename the new table to match the expected table name
        database.execSQL("ALTER TABLE `common_server_settings_backup` RENAME TO `common_server_settings` ")

        //migrate registry settings table as well
        database.execSQL("CREATE TABLE IF NOT EXISTS `common_registry_settings_backup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`registry_key` TEXT NOT NULL, " +
                "`registry_value` TEXT)"
        )

        // Transfer data from the old, misspelled table to the backup
        database.execSQL("INSERT INTO `common_registry_settings_backup` " +
                "(`id`, `registry_key`, `registry_value`) " +
                "SELECT `id`, `registry_key`, `registry_value` " +
                "FROM `common_regsitry_settings`")

        // Drop the old table
        database.execSQL("DROP TABLE `common_regsitry_settings`")

        // Rename the new table to match the expected table name
        database.execSQL("ALTER TABLE `common_registry_settings_backup` RENAME TO `common_registry_settings` ")
    }
}

/**
 * Upgrades version 2 to 3 by appending five columns to the server settings table. SQLite requires
 * a non-null default when adding a NOT NULL column, so each column declares one, and existing rows
 * receive 30, 40, 0, 0 and 0 respectively.
 */
internal val MIGRATION_2_3 = object : Migration(2,3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `eventMaxDefer` INTEGER DEFAULT 30 NOT NULL")
        database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `eventMaxBuffer` INTEGER DEFAULT 40 NOT NULL")
        database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `lastevent_timestamp` INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `deviceCreated` INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `userCreated` INTEGER DEFAULT 0 NOT NULL")
    }
}
