package com.briridor.common.utility

import androidx.annotation.VisibleForTesting

/**
 * Creates a singleton holder for a given [K] class. This class assumes
 * that you are interracting with this singleton via the parent interface
 * [T] and instantiating with a [A] class.
 */
public open class InterfaceSingeltonHolder<T : Any, A, K : T>(
    creator: A.() -> K
) {
    /**
     * Volatile lets the lock-free first read in getInstance see a fully published instance.
     */
    @Volatile
    private var instance: T? = null
    private var creator: (A.() -> K)? = creator

    /**
     * Singleton getter.
     *
     * Creates the instance from [arg] on the first call.
     */
    public open fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            // creator is cleared only after instance is set under the lock. A caller reaching this
            // second check after that returns instance and never calls creator.
            instance ?: creator!!(arg).also {
                instance = it
                // Releases whatever the lambda captured once it has been used.
                creator = null // Free lambda!
            }
        }
    }

    /**
     * Singleton getter.
     *
     * Throws [SingletonUnititializedException] if the instance was never created.
     */
    public open fun getInstance(): T = instance?: throw SingletonUnititializedException("getInstance called on unititialized singleton.")

    @VisibleForTesting
    public open fun setTestInstance(value: T) {
        synchronized(this){
            // Once set, getInstance(arg) returns this value and never calls creator.
            instance = value
        }
    }

    public class SingletonUnititializedException constructor(msg: String): RuntimeException(msg)
}
