/*
 * Declares the Room database over the events, server settings and registry settings tables and
 * passes SingletonHolder a factory lambda, keyed on a Context, that builds it; callers reach the
 * tables only through the three DAO properties.
 */
package com.briridor.common.database.impl

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.briridor.common.data.RegistrySetting
import com.briridor.common.data.ServerSettings
import com.briridor.common.data.events.Event
import com.briridor.common.utility.SingletonHolder

/**
 * Common Android Database.
 */
@Database(entities = [Event::class, ServerSettings::class, RegistrySetting::class], version = 3, exportSchema = false)
internal abstract class CommonDatabase : RoomDatabase() {
    companion object : SingletonHolder<CommonDatabase, Context>( {
        val DATABASE_NAME = "briridor_common_db"
        /**
         * Building from applicationContext avoids holding a shorter-lived Context, and the two
         * migrations are chained so a version 1 file passes through version 2 on its way to
         * version 3.
         */
        val instance = Room.databaseBuilder(it.applicationContext,
                CommonDatabase::class.java, DATABASE_NAME)
                .enableMultiInstanceInvalidation()
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .build()
        instance
    })

    abstract val eventDao: EventDao
    abstract val serverSettingsDao: ServerSettingsDao
    abstract val registrySettingsDao: RegistrySettingsDao
}
