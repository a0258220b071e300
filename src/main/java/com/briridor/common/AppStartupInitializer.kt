/*
 * Runs once at app startup through androidx.startup, after WorkManager's initializer; it registers
 * the global context, starts the clock and returns it, and schedules stats collection on its own
 * thread.
 */
package com.briridor.common

import android.content.Context
import android.util.Log

import androidx.startup.Initializer
import androidx.work.WorkManagerInitializer

import com.briridor.common.comms.RequestWorker
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.utility.Logger

internal class AppStartupInitializer : Initializer<IVirtuosoClock?> {
    override fun create(context: Context): IVirtuosoClock {
        if (Logger.Forest.shouldLog(Log.DEBUG)) Logger.Forest.d("AppInitializer#create()")
        GlobalAppContext.getInstance(context)
        val virtuosoClock = IVirtuosoClock.getInstance(context)
        virtuosoClock.onStartup()
        //schedule the stats collection off the startup thread
        val t = Thread {
            RequestWorker.scheduleStats(context)
        }
        t.start()
        // androidx.startup caches this returned clock as the result of this initializer.
        return virtuosoClock
    }

    /**
     * Listing WorkManagerInitializer makes androidx.startup initialize WorkManager before create
     * runs.
     */
    override fun dependencies(): List<Class<out Initializer<*>?>> {
        return listOf<Class<out Initializer<*>>>(WorkManagerInitializer::class.java)
    }
}
