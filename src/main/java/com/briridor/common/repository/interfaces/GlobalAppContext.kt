package com.briridor.common.repository.interfaces

import android.content.Context
import com.briridor.common.utility.SingletonHolder

/**
 * Holds the process-wide application Context, set once by the first getInstance(context).
 */
class GlobalAppContext private constructor(context: Context) {
    private val appContext: Context = context.applicationContext ?: context

    fun get(): Context = appContext

    companion object : SingletonHolder<GlobalAppContext, Context>(::GlobalAppContext) {
        @JvmStatic
        override fun getInstance(arg: Context): GlobalAppContext = super.getInstance(arg)

        /** Throws [SingletonHolder.SingletonUnititializedException] before the context was set. */
        @JvmStatic
        override fun getInstance(): GlobalAppContext = super.getInstance()

        @get:JvmName("instance")
        val instance: GlobalAppContext
            get() = getInstance()
    }
}
