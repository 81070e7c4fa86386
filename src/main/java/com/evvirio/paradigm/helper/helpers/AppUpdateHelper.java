/*
 * Counts app launches on the installed version code and shows a popup that points to the Play
 * Store when server settings say the build is too old. The count lives as one JSON string under
 * "key_apk_version" in the PREFS_NAME file, holding "entries" and "apk_version" as strings. getInt
 * reads them back as numbers. init is the entry point: it reads three server thresholds, checks
 * how far behind the local version is, shows the notice once enough launches have been counted,
 * then bumps the counter.
 */
package com.evvirio.paradigm.helper.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.helper.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHelper {

    /**
     * Sets the counter to the given number if the stored version matches the installed one;
     * otherwise it restarts at 1 and records the new version. The "later" button passes 1 to
     * restart the countdown.
     */
    public static void setEntryCurrentAPK(Context context, int number) {
        JSONObject obj = getEntriesJSON(context);
        try {
            if (obj.getInt("apk_version") == getCurrentLocalAPKVersion(context)) {
                obj.put("entries", "" + number);
            } else {
                obj.put("entries", "1");
                obj.put("apk_version", "" + getCurrentLocalAPKVersion(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setEntriesJSON(obj, context);
    }

    /**
     * Example: stored {entries:"3", apk_version:"42"} with installed version 42 becomes entries
     * "4". After an upgrade to 43 it becomes entries "1", apk_version "43".
     */
    public static void setEntryCurrentAPK(Context context) {
        JSONObject obj = getEntriesJSON(context);
        try {
            long apk_version = obj.getInt("apk_version");
            int entries = obj.getInt("entries");
            if (apk_version == getCurrentLocalAPKVersion(context)) {
                obj.put("entries", "" + ++entries);
            } else {
                obj.put("entries", "1");
                obj.put("apk_version", "" + getCurrentLocalAPKVersion(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setEntriesJSON(obj, context);
    }

    private static void setEntriesJSON(JSONObject obj, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString("key_apk_version", obj.toString()).apply();
    }

    private static JSONObject getEntriesJSON(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        JSONObject obj = new JSONObject();
        // Fallback used when nothing is saved: one launch on the current version.
        String default_obj = "{\"entries\":\"1\",\"apk_version\":\"" + getCurrentLocalAPKVersion(context) + "\"}";
        String preferencesString = preferences.getString("key_apk_version", default_obj);
        try {
            // A parse failure leaves obj as the empty object created above.
            obj = new JSONObject(preferencesString);
        } catch (JSONException e) {
        }
        // An empty object serialises to "{}", which is 2 characters, so unreadable or empty saved
        // data is replaced by the default.
        if (obj.toString().length() < 10) {
            try {
                obj = new JSONObject(default_obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static void init(Context context, JSONObject settings) {
        // Nothing happens without both a context and server settings.
        if (settings == null || context == null) return;
        int apkVersionDeltaAllowed = -1;
        int apkVersionNoticeDelta = -1;
        long serverApkVersion = -1;
        try {
            serverApkVersion = settings.getInt("current_apk_version");
            apkVersionDeltaAllowed = settings.getInt("apk_version_delta_allowed");
            apkVersionNoticeDelta = settings.getInt("apk_version_notice_delta");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getInt throws on the first missing key, so that key and any read after it keep their -1
        // sentinel. Any sentinel aborts the check.
        if (serverApkVersion == -1) return;
        if (apkVersionDeltaAllowed == -1) return;
        if (apkVersionNoticeDelta == -1) return;

        long currentVersion = getCurrentLocalAPKVersion(context);
        if (currentVersion == -1) return;

        // Example: server version 50, local 47 and allowed delta 2 give 3 >= 2, so the build
        // counts as outdated. With a notice delta of 5, the popup appears from the fifth counted
        // launch on.
        if (serverApkVersion - currentVersion >= apkVersionDeltaAllowed) {
            long currentEntries = numberOfEntriesWithAPKVersion(currentVersion, context);
            if (currentEntries >= apkVersionNoticeDelta) {
                displayAPKUpdateNotice(context);
            }
            // Counts this launch after the check, so the notice shows once the count
            // reaches the threshold.
            setEntryCurrentAPK(context);
        }
    }

    private static void displayAPKUpdateNotice(Context context) {
        // Any failure while building or showing the popup is swallowed, and the notice is simply
        // skipped.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.z_sy_update_popup_b, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);

            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            view.findViewById(R.id.btn_later).setOnClickListener(v -> {
                // Resetting the count to 1 means the popup returns only after the notice threshold
                // is reached again.
                setEntryCurrentAPK(context, 1);
                dialog.cancel();
            });

            view.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                redirectToPlayStore(context);
                dialog.cancel();
            });

            dialog.show();
        } catch (Exception e) {
        }
    }

    private static void redirectToPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Pinning the package opens the Play Store app rather than a browser.
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }

    /**
     * Returns the stored count only when it belongs to the given version. Otherwise it returns 0,
     * so a fresh install or an upgrade starts from zero.
     */
    private static long numberOfEntriesWithAPKVersion(long version, Context context) {
        JSONObject obj = getEntriesJSON(context);
        try {
            long apk_version = obj.getInt("apk_version");
            int entries = obj.getInt("entries");
            if (apk_version == version) {
                return entries;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns -1 when the package lookup fails, and init treats that as a reason to stop.
     */
    private static long getCurrentLocalAPKVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
