package com.briridor.common.internal.interfaces

/**
 * Told once when CommonFunctions.startupCommonComponents has finished; called on a background
 * coroutine.
 */
interface CommonStartupObserver {
    fun startupComplete()
}
