/*
 * Keeps the Firebase Cloud Messaging subscription to the "tips_ai" topic in line with a saved
 * on/off preference that defaults to on. init must run first: it stores the activity in a static
 * field, and the preference getter and setter both read through it. setNotificationsEnabled only
 * saves the choice, so callers pass the new value to refreshNotificationsRemote to change the
 * subscription.
 */
package com.evvirio.paradigm.helper.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evvirio.paradigm.helper.constants.Constants;
import com.evvirio.paradigm.helper.ui.base.BaseActivity;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationHandler {

    static final String SAVE_NOTIF_KEY = "tifwpzdw_124com.apex.paradigm";
    static final String TOPIC_NAME = "tips_ai";

    static BaseActivity act;

    public static void init(Activity activity) {
        // Throws ClassCastException unless the activity is a BaseActivity.
        act = (BaseActivity) activity;
        initNotifications();
    }

    private static void initNotifications() {
        boolean wasEnabled = getNotificationsEnabled();
        refreshNotificationsRemote(wasEnabled);
    }

    public static void refreshNotificationsRemote(boolean enabled) {
        if (enabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NAME);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_NAME);
        }
    }

    private static void initActions() {
    }

    public static boolean getNotificationsEnabled() {
        // The file name is the package name plus PREFS_NAME, so this file is separate from the one
        // AppUpdateHelper uses.
        SharedPreferences pref = act.getSharedPreferences(act.getPackageName() + Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(SAVE_NOTIF_KEY, true);
    }

    public static boolean setNotificationsEnabled(boolean enabled) {
        SharedPreferences pref = act.getSharedPreferences(act.getPackageName() + Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return pref.edit().putBoolean(SAVE_NOTIF_KEY, enabled).commit();
    }

}
