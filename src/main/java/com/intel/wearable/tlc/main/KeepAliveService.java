/*
 * A JobService that checks the background service off the main thread. onStartJob launches
 * KeepAliveTask and returns true, leaving the job open. In the background, restartServiceIfNeeded
 * may start TlcBgService, and ServiceStarter.start is used when that start returns null.
 * onPostExecute then calls jobFinished with no reschedule.
 */
package com.intel.wearable.tlc.main;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.N_MR1)
public class KeepAliveService extends JobService{

    @Override
    public boolean onStartJob(JobParameters params) {
        new KeepAliveTask(this).execute(params);
        // Returning true keeps the job active until jobFinished is called from onPostExecute.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // If the system stops the job early, it is not rescheduled.
        return false;
    }


    private boolean restartServiceIfNeeded(Context applicationContext) {
        // Because && binds tighter than ||, this reads as (API above N_MR1 and destroyed) or SDK
        // not initialized. For example, on API 25 with destroyed true but the SDK initialized, no
        // restart happens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TlcBgService.destroyed || !TlcBgService.isSdkInitialized(applicationContext)) {
            Log.d("KeepAliveService", "KeepAliveService: TLC not initialized. Start BGService ! serviceDestroyedButNotYetStarted = " + TlcBgService.destroyed);
            Intent serviceIntent = new Intent(applicationContext, TlcBgService.class);
            ComponentName componentName = applicationContext.startService(serviceIntent);
            Log.d("KeepAliveService", "KeepAliveService: componentName = " + (componentName == null ? "null" : componentName.toString()));

            if (componentName == null) {
                // True only when startService returned null, which tells the caller to use
                // ServiceStarter instead.
                return true;
            }

        }
        return false;
    }

    /**
     * An inner class, so it can call the enclosing service's restartServiceIfNeeded.
     */
    private class KeepAliveTask extends AsyncTask<JobParameters, Void, JobParameters> {
        private final JobService service;

        public KeepAliveTask(JobService service) {
            this.service = service;
        }

        @Override
        protected JobParameters doInBackground(JobParameters... params) {
            Context applicationContext = service.getApplicationContext();
            if (restartServiceIfNeeded(applicationContext)) {
                ServiceStarter.start(applicationContext);
            }
            // The job parameters pass unchanged to onPostExecute on the main thread so the job can
            // be finished.
            return params[0];
        }




        @Override
        protected void onPostExecute(JobParameters jobParameters) {
            finishJob(jobParameters);
        }

        protected void finishJob(JobParameters jobParameters) {
            // A false reschedule flag marks the job as done.
            service.jobFinished(jobParameters, false);
        }
    }
}
