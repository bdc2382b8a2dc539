package com.qualadex.android.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.UserAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncUserService extends JobService {
    private static final String WORK_TYPE = "work_type";
    /**
     * Job ids are JOB_BASE_ID + workType. For example, UPLOAD_ALL gives 1001 and
     * DOWNLOAD_USER_STATES gives 1003, so each work type has its own job.
     */
    private static final int JOB_BASE_ID = 1000;

    @Retention(RetentionPolicy.SOURCE)
    public @interface WorkType {
        int UPLOAD_ALL = 1;
        int UPLOAD_PURCHASE_RECEIPTS = 2;
        int DOWNLOAD_USER_STATES = 3;
    }

    public static void schedule(@NonNull final Context context) {
        Debug.v();
        schedule(context, WorkType.UPLOAD_ALL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v("Work completed");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("params: %s", params);

        // Create an ExecutorService.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // Load user.
                final Context context = getApplicationContext();
                UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                Debug.v("user: %s", userAsset);
                // With no active user or no authentication token, the job finishes without doing
                // any work.
                if (userAsset != null && userAsset.getAuthenticationToken() != null) {
                    // Check work to be done.
                    int workType = params.getExtras().getInt(WORK_TYPE, WorkType.UPLOAD_ALL);
                    Debug.v("workType: %s", workType);
                    switch (workType) {
                        case WorkType.UPLOAD_PURCHASE_RECEIPTS:
                            // Only upload the current users purchase receipts to the server.
                            Debug.v("Starting user purchase receipts upload.");
                            SyncUtils.uploadPurchaseReceipts(context, userAsset);
                            break;
                        case WorkType.DOWNLOAD_USER_STATES:
                            // Download the current users states from the server.
                            Debug.v("Starting user states download.");
                            SyncUtils.downloadStatesNetworkRequest(context, userAsset);
                            break;
                        case WorkType.UPLOAD_ALL:
                            // Upload all of the user data to the server.
                            Debug.v("Starting all user data upload.");
                            SyncUtils.uploadStatesNetworkRequest(context, userAsset);
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Shutdown the executor after finishing.
                executor.shutdown();

                // Let JobManager know the job has finished.
                jobFinished(params, false);
            }
        });
        return true;
    }

    /*
    * Called from Job Manager when stopping the service (either when canceled or requirements
    * are no longer met).
    */
    @Override
    public boolean onStopJob(JobParameters params) {
        Debug.v("params: %s", params);
        // Returning false asks JobScheduler not to reschedule. The worker thread is not
        // interrupted here.
        return false;
    }

    public static void schedule(@NonNull final Context context, @WorkType int workType) {
        Debug.v("workType: %d", workType);
        // Create the Job Info builder.
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext()
                                                          .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without a JobScheduler, the request is dropped silently.
        if (jobScheduler == null) {
            return;
        }

        // Determine whether the job is already scheduled.
        int jobId = JOB_BASE_ID + workType;
        JobInfo pendingJobInfo = jobScheduler.getPendingJob(jobId);
        Debug.v("pendingJob: %s", pendingJobInfo);

        // Cancel previous job if already scheduled.
        if (pendingJobInfo != null) {
            jobScheduler.cancel(jobId);
        }

        // Create a bundle to hold the work type.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt(WORK_TYPE, workType);

        // Create the job.
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context.getApplicationContext(),
                SyncUserService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(0)
                .setExtras(bundle)
                .build();
        Debug.v("scheduling job");
        // Scheduling errors are swallowed, so a caller cannot tell whether the job was queued.
        try {
            jobScheduler.schedule(jobInfo);
        } catch (Throwable throwable) {
            // Scheduling failures are ignored.
        }
    }

}
