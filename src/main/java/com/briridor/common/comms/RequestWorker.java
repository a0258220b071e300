/*
 * Schedules and runs two kinds of background network jobs through WorkManager: sending log events,
 * and a device stats tracking check. The static schedulers build one-time requests that need a
 * connected network, tag them LOG_EVENTS or STATS_TRACKING, and enqueue them as unique work under
 * that same name with REPLACE, so a new request supersedes any pending one of its kind. doWork
 * reads the tags to tell which job it is running and calls ServerComms. For stats, it keeps an
 * encrypted "status-timestamp" record under the stat_auth registry key that decides whether the
 * next run calls the server. Stats runs reschedule themselves with an extra STATS_RETRY tag, which
 * forces a server call on that run.
 */
package com.briridor.common.comms;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.multiprocess.RemoteWorkManager;

import com.briridor.common.Common;
import com.briridor.common.CommonFunctions;
import com.briridor.common.comms.data.ServerErrorResponse;
import com.briridor.common.comms.internal.ServerResponse;
import com.briridor.common.internal.interfaces.IVirtuosoClock;
import com.briridor.common.repository.interfaces.GlobalAppContext;
import com.briridor.common.repository.interfaces.ISettingsRepository;
import com.briridor.common.utility.CommonUtil;
import com.briridor.common.utility.Logger;

import java.util.concurrent.TimeUnit;


public class RequestWorker extends Worker {

    public RequestWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Serves three roles at once: work tag, unique work name and the lock object in doWork.
     */
    public static final String LOG_EVENTS = "LOG_EVENTS";
    public static final String STATS_TRACKING = "STATS_TRACKING";
    /**
     * Added only by rescheduleStats; its presence makes doWork skip the stored-status check and
     * call the server directly.
     */
    private static final String STATS_RETRY = "STATS_RETRY";
    /**
     * With LINEAR backoff, WorkManager waits this many minutes times the attempt count, so retries
     * follow 5, 10, 15 minutes and so on.
     */
    public static final int BACKOFF_TIME_MINUTES = 5;
    public static final int BACKOFF_TIME_MINUTES_STATS = 10;
    /**
     * Choice codes passed to rescheduleStats to pick the short or the long delay window.
     */
    private static final int SHORT_RETRY = 1;
    private static final int LONG_RETRY = 2;

    /**
     * Does nothing when a license key is in use. Otherwise it schedules the log upload so it runs
     * no later than the server's maximum deferral after the last recorded event.
     */
    public static void runLogEventRequest(Context aContext) {
        if(CommonFunctions.usingLicenseKey()) {
            return;
        }
        Constraints.Builder reqBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = reqBuilder.build();
        int delay;
        ISettingsRepository repo = ISettingsRepository.getInstance(aContext);
        long lastEventTimestamp = repo.getLastEventTimestamp();
        int maxDefer = repo.getServerSettings().getEventMaxDefer();
        long now = System.currentTimeMillis();
        // maxDefer is treated as minutes. With maxDefer 30 and the last event 10 minutes ago, the
        // difference is -10 minutes, so delay is 20, which becomes 1200 seconds below. toMinutes
        // truncates toward zero, so -10.5 minutes counts as -10.
        delay = maxDefer + (int)TimeUnit.MILLISECONDS.toMinutes(lastEventTimestamp - now);
        // Once the deferral window has passed (for example, last event 40 minutes ago with
        // maxDefer 30 gives -10), the upload goes out after a short 10 seconds instead of a
        // negative delay.
        if(delay < 0) {
            delay = 10;
        } else {
            delay *= 60;
        }

        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(RequestWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        BACKOFF_TIME_MINUTES,
                        TimeUnit.MINUTES)
                .addTag(LOG_EVENTS)
                .build();
        // In a remote process, the job goes through RemoteWorkManager so it lands in the same
        // WorkManager queue as the main process; REPLACE then restarts the delay of any pending
        // upload.
        CommonUtil.ProcessUtilities.AppProcessResult result = CommonUtil.ProcessUtilities.inMainAppProcess(aContext);
        if(CommonUtil.ProcessUtilities.AppProcessResult.REMOTE_PROCESS == result) {
            RemoteWorkManager.getInstance(aContext)
                    .enqueueUniqueWork(LOG_EVENTS, ExistingWorkPolicy.REPLACE, req);
        } else {
            WorkManager.getInstance(aContext)
                    .enqueueUniqueWork(LOG_EVENTS, ExistingWorkPolicy.REPLACE, req);
        }
    }

    /**
     * Same request as runLogEventRequest but with no initial delay. Because it shares the
     * LOG_EVENTS unique name, it replaces any delayed upload still waiting.
     */
    public static void runLogEventRequestWithNoDelay(Context aContext) {
        if(CommonFunctions.usingLicenseKey()) {
            return;
        }
        Constraints.Builder reqBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = reqBuilder.build();

        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(RequestWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        BACKOFF_TIME_MINUTES,
                        TimeUnit.MINUTES)
                .addTag(LOG_EVENTS)
                .build();
        CommonUtil.ProcessUtilities.AppProcessResult result = CommonUtil.ProcessUtilities.inMainAppProcess(aContext);
        if(CommonUtil.ProcessUtilities.AppProcessResult.REMOTE_PROCESS == result) {
            RemoteWorkManager.getInstance(aContext).enqueueUniqueWork(LOG_EVENTS, ExistingWorkPolicy.REPLACE, req);
        } else {
            WorkManager.getInstance(aContext)
                    .enqueueUniqueWork(LOG_EVENTS, ExistingWorkPolicy.REPLACE, req);
        }
    }

    /**
     * Schedules a stats check 5 to 14 seconds out. Unlike the log schedulers, it has no
     * license-key check and always uses the local WorkManager.
     */
    public static void scheduleStats(Context aContext) {
        WorkManager wm = WorkManager.getInstance(aContext);
        int delay;

        Constraints.Builder reqBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = reqBuilder.build();
        // Math.random() gives a value in [0, 1), so the cast adds 0..9 seconds; the random spread
        // keeps devices from all firing at the same instant.
        delay = 5 + (int)(Math.random() * 10);

        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(RequestWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        BACKOFF_TIME_MINUTES_STATS,
                        TimeUnit.MINUTES)
                .addTag(STATS_TRACKING)
                .build();
        wm.enqueueUniqueWork(STATS_TRACKING, ExistingWorkPolicy.REPLACE, req);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Defaults to failure. The branches below either overwrite result directly or set success
        // and retry, which are mapped to a result at the end.
        Result result = Result.failure();
        boolean success = false;
        boolean retry = false;
        if (getTags().contains(LOG_EVENTS)) {
            // String literals are interned, so every worker in this process locks the same object,
            // which keeps two log uploads from running at once here.
            synchronized (LOG_EVENTS) {
                try {
                    if(Logger.shouldLog(3)) {
                        Logger.d("Running log event request");
                    }
                    // A false return is not treated as final: the tail of the method turns any
                    // unsuccessful log run into a retry.
                    success = ServerComms.sendLogEvents(getApplicationContext());
                } catch (Exception e) {
                    Logger.e("Error in log event request worker: " + e.getMessage(), e);
                    result = Result.retry();
                }
            }
        } else if(getTags().contains(STATS_TRACKING)) {
            synchronized (STATS_TRACKING) {
                try {
                    boolean runNow = false;
                    // A rescheduled run carries STATS_RETRY and goes straight to the server call,
                    // skipping the stored-status branch.
                    if(getTags().contains(STATS_RETRY)) {
                       runNow = true;
                    }
                    if(Logger.shouldLog(3)) {
                        Logger.d("Running stats tracking request");
                    }
                    IVirtuosoClock clock = IVirtuosoClock.Companion.getInstance(GlobalAppContext.getInstance(getApplicationContext()).get());
                    ISettingsRepository settingsRepo = ISettingsRepository.getInstance(getApplicationContext());
                    // With a license key, no server call is made; an "ok" record with the current
                    // time is stored and the job succeeds.
                    if(CommonFunctions.usingLicenseKey()) {
                        String data = "ok-" + clock.time();
                        String secured = settingsRepo.encryptData(settingsRepo, data);
                        settingsRepo.updateRegistryValue("stat_auth", secured);
                        result = Result.success();
                    } else {
                        String status = "";
                        long statTS = clock.time();
                        // The stored value has the form "<status>-<timestamp>"
                        String encryptedData = settingsRepo.getRegistryValue("stat_auth");
                        if(encryptedData != null) {
                            String sub = settingsRepo.decryptData(settingsRepo, encryptedData);
                            // For a decrypted "ok-12345", arr[0] is "ok" and arr[1] is 12345. A
                            // value without "-" makes arr[1] throw, and the catch turns that into
                            // a retry.
                            String[] arr = sub.split("-");
                            if(arr[0] != null && !arr[0].isEmpty()) {
                                status = arr[0];
                            }
                            if(arr[1] != null && !arr[1].isEmpty()) {
                                statTS = Long.parseLong(arr[1]);
                            }
                        }
                        if (!runNow) {
                            // With no record or a failed one, this run only schedules a short
                            // retry, 60 to 104 seconds out, and counts itself successful; that
                            // follow-up run is the one that calls the server.
                            if (status.isEmpty() || status.equalsIgnoreCase("failed")) {
                                rescheduleStats(SHORT_RETRY);
                                success = true;
                            } else if (status.equalsIgnoreCase("unauthorized")) {
                                runNow = true;
                            } else if (status.equalsIgnoreCase("ok")) {
                                long now = clock.time();
                                // A record older than 30 days triggers a long retry, 600 to 704
                                // seconds out. A newer "ok" record means nothing is scheduled and
                                // no server call is made.
                                long days = TimeUnit.MILLISECONDS.toDays(now - statTS);
                                if(days > 30) {
                                    rescheduleStats(LONG_RETRY);
                                }
                                success = true;
                            } else {
                                // An unknown status leaves success and retry false, so the job
                                // ends as failure unless an exception set retry.
                                Logger.e("Unexpected state in stats tracking");
                            }
                        }
                        if(runNow) {
                            ServerResponse aResp = ServerComms.deviceStatsTracking(getApplicationContext(), 0);
                            ServerErrorResponse err = aResp.getServerError();
                            // Success needs both a completed request and an error payload whose
                            // code is 0; a missing payload falls to the failed branch.
                            if(aResp.getRequestOk() && (err != null) && (err.getResponseData() != null) && (err.getResponseData().getCode() == 0)) {
                                success = true;
                                String data = "ok-" + clock.time();
                                String secured = settingsRepo.encryptData(settingsRepo, data);
                                settingsRepo.updateRegistryValue("stat_auth", secured);
                            } else if ((err != null) && (err.getResponseData() != null) && (err.getResponseData().getCode() == -12)) {
                                retry = false;
                                String data = "unauthorized-" + clock.time();
                                String secured = settingsRepo.encryptData(settingsRepo, data);
                                settingsRepo.updateRegistryValue("stat_auth", secured);
                                settingsRepo.setAuthenticationStatus(Common.AuthenticationStatus.NOT_AUTHENTICATED, clock.reloadIfNeeded().time());
                            } else {
                                // Any other outcome stores "failed" and asks WorkManager to retry
                                // with the 10-minute linear backoff.
                                retry = true;
                                String data = "failed-" + clock.time();
                                String secured = settingsRepo.encryptData(settingsRepo, data);
                                settingsRepo.updateRegistryValue("stat_auth", secured);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("Error in stats tracking request worker: " + e.getMessage(), e);
                    result = Result.retry();
                }
            }
        }
        // Mapping of the outcomes: success always wins. A log job that did not succeed retries. A
        // stats job retries only if retry was set. Otherwise result keeps its earlier value, so
        // the license-key path stays success, a caught exception stays retry, and an unknown state
        // stays failure.
        if(success) {
            result = Result.success();
        } else if (getTags().contains(LOG_EVENTS) || (getTags().contains(STATS_TRACKING) && retry) ) {
            result = Result.retry();
        }
        return result;
    }

    /**
     * Enqueues the next stats run under the same unique name with REPLACE, adding STATS_RETRY so
     * that run calls the server regardless of the stored status.
     */
    private void rescheduleStats(int retryInterval) {
        WorkManager wm = WorkManager.getInstance(getApplicationContext());

        Constraints.Builder reqBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = reqBuilder.build();
        int delay;
        if(retryInterval == SHORT_RETRY) {
            // Short window: 60 + 0..44 gives 60 to 104 seconds. Long window: 600 + 0..104 gives
            // 600 to 704 seconds.
            delay = 60 + (int)(Math.random() * 45);
        } else {
            delay = 600 + (int)(Math.random() * 105);
        }

        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(RequestWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        BACKOFF_TIME_MINUTES_STATS,
                        TimeUnit.MINUTES)
                .addTag(STATS_TRACKING)
                .addTag(STATS_RETRY)
                .build();
        wm.enqueueUniqueWork(STATS_TRACKING, ExistingWorkPolicy.REPLACE, req);
    }

}
