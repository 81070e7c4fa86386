/*
 * Tracks whether a click was followed by an install of the package "com.sofascore.results", and
 * logs Firebase Analytics events along the way. registerClick logs the click and, only when the
 * package is absent, stores the click time in the preferences file "trfegfr45". The job service
 * reads that time to decide whether to keep checking. When the package shows up, invalidateClick
 * zeroes the time and sendInstallEvent logs the install.
 */
package com.evvirio.paradigm.helper.helpers.clickchecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SofaClickChecker {


    /**
     * The job service reads the click timestamp by the same literal string, so a change to this
     * key must be made in both places.
     */
    public final static String LAST_VALID_CLICK_TS_KEY = "clickqdwqeflast12f3";
    public final static String INSTALL_EVENT_KEY = "ev_install14526";
    public final static String LAST_SCHEDULE_TS_KEY = "EV_Cl_last_eschedule145";

    public final static int MIN_CHECKS = 5;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; the l suffix makes the constant a long.
     */
    public static final long HOURS_1 = 60 * 60 * 1000l;

    /**
     * The window after a stored click during which the job keeps looking for the install; once it
     * is exceeded, the job cancels itself.
     */
    public static final long MAX_CHECK_TS = HOURS_1;



    public static void invalidateClick(Context context){
        // A stored 0 makes now minus 0 far larger than MAX_CHECK_TS, so the next check treats the
        // click as expired instead of logging the install again.
        context.getSharedPreferences("trfegfr45",Context.MODE_PRIVATE).edit().putLong(LAST_VALID_CLICK_TS_KEY,0).apply();
    }


    public static void sendInstallEvent(Context context){
        SharedPreferences prefs = context.getSharedPreferences("trfegfr45",Context.MODE_PRIVATE);
        // The first call logs both EVENT_Install_all and EVENT_Install, then sets the flag; every
        // later call logs only EVENT_Install_all.
        if (prefs.getBoolean(INSTALL_EVENT_KEY,false))
            sendInstall(context);
        else {
            sendInstall(context);
            sendInstallUnique(context);
            prefs.edit().putBoolean(INSTALL_EVENT_KEY, true).apply();
        }
    }




    public static void sendClick(Context context) {
        Bundle bundleToSend = new Bundle();
        // Records whether the target package was already present at click time, as "YES" or "NO".
        bundleToSend.putString("already_installed",isPackageInstalled("com.sofascore.results",context) ?  "YES" : "NO");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("EVENT_Click",bundleToSend);
    }


    public static void sendInstallUnique(Context context) {
        Bundle bundleToSend = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("EVENT_Install",bundleToSend);
    }

    public static void sendInstall(Context context) {
        Bundle bundleToSend = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("EVENT_Install_all",bundleToSend);
    }




    /**
     * Returns true only when the package is absent, after stamping the click time that opens the
     * one-hour window. When the package is present, the click is still logged but no time is
     * stored, so a running job will time out.
     */
    public static boolean registerClick(Context context){

        sendClick(context);

        if (!isSofaInstalled(context)) {
            setValidClickTimeNow(context);
            return true;
        }

        return false;
    }


    private static void setValidClickTimeNow(Context context){
        SharedPreferences prefs = context.getSharedPreferences("trfegfr45",Context.MODE_PRIVATE);
        prefs.edit().putLong(LAST_VALID_CLICK_TS_KEY,System.currentTimeMillis()).apply();
    }



    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, and that
            // exception is the false result.
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSofaInstalled(Context context){
        return isPackageInstalled("com.sofascore.results",context);
    }
}
