/*
 * Declares the clock contract the common layer reads time through: lifecycle hooks, server-time
 * input, and reload methods that return an IVirtuosoClock.
 */
package com.briridor.common.internal.interfaces

import android.content.Context
import com.briridor.common.utility.InterfaceSingeltonHolder
import com.briridor.common.utility.VirtuosoClock

/**
 * The trusted clock: a time verified against a server, kept across processes.
 */
interface IVirtuosoClock {

    companion object : InterfaceSingeltonHolder<IVirtuosoClock, Context, VirtuosoClock>(::VirtuosoClock) {
        @JvmStatic
        override fun getInstance(arg: Context): IVirtuosoClock = super.getInstance(arg)

        @JvmStatic
        override fun getInstance(): IVirtuosoClock = super.getInstance()
    }

    fun onStartup()
    fun onResume()
    fun onPause()
    fun setConnected(connected: Boolean)
    fun timeInSeconds(): Long
    fun timeChanged()
    fun reloadIfNeeded(): IVirtuosoClock
    fun forceReload(): IVirtuosoClock
    /** Milliseconds. */
    fun time(): Long
    fun trusted(): Boolean
    fun server(request_time: Long, response_time: Long, response_ticks: Long, server: Long)
}
