/*
 * Runs a WorkManager job that marks the IVirtuosoClock instance as connected, and schedules that
 * job. scheduleClockSync builds a one-time request that needs a connected network, retries with
 * linear 60-second backoff and may start after a delay. It enqueues the request as unique work
 * named CLOCK_SCHEDULE. It uses RemoteWorkManager when the current process is the remote one, and
 * the local WorkManager otherwise.
 */
package com.briridor.common.utility

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.multiprocess.RemoteWorkManager
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.utility.CommonUtil.ProcessUtilities
import com.briridor.common.utility.CommonUtil.ProcessUtilities.AppProcessResult.MAIN_PROCESS
import com.briridor.common.utility.CommonUtil.ProcessUtilities.AppProcessResult.REMOTE_PROCESS
import com.briridor.common.utility.CommonUtil.ProcessUtilities.AppProcessResult.UNKNOWN
import com.briridor.common.utility.Logger.Forest
import java.util.concurrent.TimeUnit

class ClockWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Always returns success, even when setConnected throws, so a failure is only logged and
     * WorkManager never retries this run.
     */
    override fun doWork(): Result {
        val clock = IVirtuosoClock.getInstance(applicationContext)
        try {
            clock.setConnected(true)
        } catch (e: Exception) {
            Forest.w("Issue in clock worker connected: ${e.message}")
        }
        return Result.success()
    }

    companion object {
        const val CLOCK_SCHEDULE = "ClockSync"
        /**
         * delay is in seconds; zero or a negative value skips setInitialDelay. With delay = 30,
         * the job runs no sooner than 30 s after enqueueing, and only once the network is
         * connected.
         */
        fun scheduleClockSync(delay: Long) {
            val context = GlobalAppContext.getInstance().get()
            val process = ProcessUtilities.inMainAppProcess(context)
            val cons =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val requestBuilder = OneTimeWorkRequest.Builder(ClockWorker::class.java)
                .setConstraints(cons)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS)
                .addTag(CLOCK_SCHEDULE)
            if (delay > 0L) requestBuilder.setInitialDelay(delay, TimeUnit.SECONDS)
            val req = requestBuilder.build()

            // Both branches use REPLACE under the same unique name, so a new call cancels a
            // still-pending ClockSync and only the latest request stays queued. Any other process
            // result enqueues nothing and only logs a warning.
            when (process) {
                REMOTE_PROCESS -> {
                    val remoteManager = RemoteWorkManager.getInstance(context)
                    remoteManager.enqueueUniqueWork(
                        CLOCK_SCHEDULE,
                        ExistingWorkPolicy.REPLACE,
                        req
                    )
                }
                MAIN_PROCESS, UNKNOWN -> {
                    val localManager = WorkManager.getInstance(context)
                    localManager.enqueueUniqueWork(
                        CLOCK_SCHEDULE,
                        ExistingWorkPolicy.REPLACE,
                        req
                    )
                }
                else -> Forest.w("Process detection failed in clock sync")
            }
        }
    }
}
