// Stand-in for androidx.work.multiprocess.RemoteWorkManager (work-multiprocess, not served here):
// only the members the library calls; each hands the call on to this process's WorkManager.
package androidx.work.multiprocess;

import android.content.Context;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

public final class RemoteWorkManager {
    private final WorkManager workManager;

    private RemoteWorkManager(WorkManager workManager) {
        this.workManager = workManager;
    }

    public static RemoteWorkManager getInstance(Context context) {
        return new RemoteWorkManager(WorkManager.getInstance(context));
    }

    public Operation enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest work) {
        return workManager.enqueueUniqueWork(uniqueWorkName, policy, work);
    }
}
