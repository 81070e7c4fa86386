/*
 * Registers a periodic, persisted JobScheduler job with id 1 that runs SofaClickJobService. It
 * stores the return value of schedule() under "jobid135" in the shared preferences file
 * "trfegfr45". cancelJob reads that value back and cancels a pending job with that id.
 */
package com.evvirio.paradigm.helper.helpers.clickchecker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

public class SofaClickJobScheduler {



    public static void scheduleJob(Context context) {

        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, SofaClickJobService.class);
        // 15 minutes is the shortest period JobScheduler accepts, and setPersisted keeps the job
        // across reboots, which needs the RECEIVE_BOOT_COMPLETED permission.
        JobInfo jobInfo = new JobInfo.Builder(1, componentName)
                .setPeriodic(15 * 60 * 1000)
                .setPersisted(true)
                .build();
        // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0); on success the stored 1
        // equals the job id passed to the builder, which is what cancelJob relies on.
        int resultCode = jobScheduler.schedule(jobInfo);

        SharedPreferences prefs = context.getSharedPreferences("trfegfr45",Context.MODE_PRIVATE);
        prefs.edit().putInt("jobid135",resultCode).apply();
    }


    public static void cancelJob(Context context){
        SharedPreferences prefs = context.getSharedPreferences("trfegfr45",Context.MODE_PRIVATE);
        int jobId = prefs.getInt("jobid135",0);

        // A 0 means nothing was stored, or scheduling failed, so there is nothing to cancel.
        if (jobId == 0)
            return;


        JobScheduler  jobScheduler =
                (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE);

        // Cancel by job id.
        for (JobInfo jobInfo :  jobScheduler.getAllPendingJobs()) {
            // Cancelling only happens when a pending job with the stored id exists.
            if (jobInfo.getId() == jobId) {
                jobScheduler.cancel(jobId);
            }
        }

    }

}
