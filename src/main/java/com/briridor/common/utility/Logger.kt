package com.briridor.common.utility

import android.content.Context
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The common layer's logger: a forest of planted trees, each deciding which priorities it writes,
 * all writing through [android.util.Log]. Nothing is written until a tree is planted.
 * Java callers reach the [Forest] members statically.
 */
class Logger {

    /** A destination for log lines; [isLoggable] decides which priorities it writes. */
    abstract class Tree {
        open fun isLoggable(priority: Int): Boolean = true

        open fun log(priority: Int, tag: String, message: String, t: Throwable?) {
            val text = if (t == null) message else "$message\n${Log.getStackTraceString(t)}"
            Log.println(priority, tag, text)
        }
    }

    /** Writes every priority. */
    open class DebugTree : Tree()

    /** Writes INFO and above. */
    open class ReleaseTree : Tree() {
        override fun isLoggable(priority: Int): Boolean = priority >= Log.INFO
    }

    companion object Forest {
        private const val TAG = "BriridorCommon"
        private val trees = CopyOnWriteArrayList<Tree>()

        /** Adds [tree]; [context] is the application context of the process that plants it. */
        @JvmStatic
        fun plant(tree: Tree, @Suppress("UNUSED_PARAMETER") context: Context) {
            trees.add(tree)
        }

        @JvmStatic
        fun uprootAll() = trees.clear()

        @JvmStatic
        fun treeCount(): Int = trees.size

        /** True when a planted tree writes [priority] (one of the [Log] levels). */
        @JvmStatic
        fun shouldLog(priority: Int): Boolean = trees.any { it.isLoggable(priority) }

        @JvmStatic fun v(message: String) = log(Log.VERBOSE, TAG, message, null)
        @JvmStatic fun d(message: String) = log(Log.DEBUG, TAG, message, null)
        @JvmStatic fun d(t: Throwable) = log(Log.DEBUG, TAG, t.toString(), t)
        @JvmStatic fun d(message: String, t: Throwable?) = log(Log.DEBUG, TAG, message, t)
        @JvmStatic fun i(message: String) = log(Log.INFO, TAG, message, null)
        @JvmStatic fun w(message: String) = log(Log.WARN, TAG, message, null)
        @JvmStatic fun w(message: String, t: Throwable?) = log(Log.WARN, TAG, message, t)
        @JvmStatic fun e(message: String) = log(Log.ERROR, TAG, message, null)
        @JvmStatic fun e(t: Throwable) = log(Log.ERROR, TAG, t.toString(), t)
        @JvmStatic fun e(message: String, t: Throwable?) = log(Log.ERROR, TAG, message, t)
        @JvmStatic fun e(tag: String, message: String, t: Throwable?) = log(Log.ERROR, tag, message, t)

        private fun log(priority: Int, tag: String, message: String, t: Throwable?) {
            for (tree in trees) if (tree.isLoggable(priority)) tree.log(priority, tag, message, t)
        }
    }
}
