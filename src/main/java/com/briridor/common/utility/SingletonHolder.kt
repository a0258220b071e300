package com.briridor.common.utility

import androidx.annotation.VisibleForTesting

/**
 * A holder that lazily creates a singleton on first access, using double-checked locking.
 *
 * The singleton class should be implemented as follows:
 * ```
 * class MyClass {
 *     private val singleton: MyClass
 *     @Throws(SingletonUnititializedException::class)
 *     get() = holder.getInstance()
 *     companion object {
 *         private val holder: SingletonHolder<MyClass, Unit> = SingletonHolder { MyClass() }
 *     }
 * }
 * ```
 * Note that the creator can have at most one argument. If there is more than one argument to the
 * constructor, then a new class should be defined to wrap the arguments and to be used as the one argument.
 * When interacting with the singleton class, if the singleton has not yet been initialized either of two things can happen:
 * 1. If using an access function like the above for getInstance() that does not take arguments, then if the
 * underlying singleton has not yet been constructed, the singleton being accessed must throw a
 * [SingletonHolder.SingletonUnititializedException]. This is because a constructor should not be used unless it has at least
 * as many arguments as the constructor specified in 2)
 * 2. If using an access function that takes an argument, then the singleton is constructed if required.
 * This would be accessed as follows:
 * ```
 * object MyClassAccess {
 *      val myClass
 *      get() = MyClass.holder.getInstance(getArgsClass())
 * }
 * ```
 *
 */
open class SingletonHolder<T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A)->T)?  = creator

    /**
     * Volatile so the unlocked read sees a fully published instance.
     */
    @Volatile
    private var instance: T? = null

    open fun getInstance(arg: A): T {
        instance?.let {  return it }

        return synchronized(this) {
            // Checked again under the lock because another thread may have created the instance
            // while this one waited.
            instance?.let { return it }

            // Creator is cleared only after instance is set, so it is never reached again and its
            // captured references can be collected. Later args are ignored. If creator throws,
            // instance stays null and the next call retries.
            creator!!(arg).also { instance = it }.apply { creator = null }
        }
    }

    /**
     * Never creates; throws until getInstance(arg) or setTestInstance has run.
     */
    open fun getInstance(): T =
            instance?.let {  return it }
                    ?: throw SingletonUnititializedException("The singleton you are trying to access is uninitialized")


    @VisibleForTesting
    internal fun setTestInstance(value: T) {
        synchronized(this) {
            instance = value
        }
    }


    /**
     * This is thrown from [SingletonHolder.getInstance] without arguments if the singleton
     * has not been initialized.
     */
    class SingletonUnititializedException(msg: String): RuntimeException(msg)
}
