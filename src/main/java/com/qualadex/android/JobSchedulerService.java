/*
 * Runs each scheduled job by handing its extras to the transition helper synchronously inside
 * onStartJob.
 */
package com.qualadex.android;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("jobId: %s", params.getJobId());

        TransitionHelper.getInstance(getApplicationContext()).processJobScheduler(params.getExtras());

        // Returning false tells the system the work is already done, so no jobFinished call
        // follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Debug.v("params: %s", params);

        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }

}
