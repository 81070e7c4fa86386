/*
 * Runs on each periodic job invocation and compares the current time with the stored click time.
 * Within one hour, it does one of two things: if the package is installed, it consumes the click,
 * logs the install and cancels the periodic job; otherwise it asks to run again. Past one hour, it
 * stops and cancels the job. Every branch calls jobFinished before returning.
 */
package com.evvirio.paradigm.helper.helpers.clickchecker;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

public class SofaClickJobService extends JobService {



    // Called by the Android system when it's time to run the job.
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        doWork(jobParameters);
        // True tells the system the work is still in progress until jobFinished is called, which
        // checkClick does on all three paths.
        return true;
    }


    private void doWork(final JobParameters jobParameters){


        NotificationHelper.postLocalNotificationDebug("Job running",SofaClickJobService.this);


        checkClick(SofaClickJobService.this, jobParameters);

    }


    public void checkClick(Context context, JobParameters jobParameters){
        SharedPreferences prefs = context.getSharedPreferences("trfegfr45",Context.MODE_PRIVATE);
        // This is the same key as SofaClickChecker.LAST_VALID_CLICK_TS_KEY, and it defaults to 0
        // when no click was ever stored.
        long lastRegisterTs = prefs.getLong("clickqdwqeflast12f3",0);
        long currentTs = System.currentTimeMillis();
        long tsDelta = currentTs - lastRegisterTs;

        // For a click stamped at 10:00, a run at 10:40 gives a delta of 2,400,000 ms and keeps
        // checking, while a run at 11:05 gives 3,900,000 ms and times out. A stored 0 always lands
        // in the timeout branch.
        if (tsDelta < SofaClickChecker.MAX_CHECK_TS){
            if (SofaClickChecker.isSofaInstalled(context)){
                // The click is zeroed before the event is logged, so any later run falls into the
                // timeout path and cannot log the install twice.
                SofaClickChecker.invalidateClick(context);
                SofaClickChecker.sendInstallEvent(context);
                NotificationHelper.postLocalNotificationDebug("Job stopped because of install",SofaClickJobService.this);
                jobFinished(jobParameters, false);

                // jobFinished with false ends this run, and cancelJob then removes the periodic
                // schedule itself.
                SofaClickJobScheduler.cancelJob(SofaClickJobService.this);
            }
            else{
                //continue running check
                jobFinished(jobParameters, true);
            }
        }
        else{
            NotificationHelper.postLocalNotificationDebug("Job stopped because of timeout",SofaClickJobService.this);
            jobFinished(jobParameters, false);
            // The job cancels itself here, so no runs happen after the window closes until
            // something schedules the job again.
            SofaClickJobScheduler.cancelJob(context);
        }

    }

    // Called if the job is cancelled before being finished.
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False requests no retry for a run that the system interrupted.
        return false;
    }

}
