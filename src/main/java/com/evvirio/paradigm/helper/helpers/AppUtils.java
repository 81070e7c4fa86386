/*
 * Static helpers for an Android app: date strings built and converted with SimpleDateFormat under
 * Locale.US, number checks, a rate flag kept in private SharedPreferences, store and web pages
 * opened through ACTION_VIEW intents, and checks for Play services, the network and resources. No
 * method keeps state between calls, and each date call builds its own formatter, so no formatter
 * is shared between calls.
 */
package com.evvirio.paradigm.helper.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.evvirio.paradigm.helper.constants.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static String getTodayStringDateFormatTip() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String formatDate(int year, int month, int day, String separator) {
        // Fields are zero-padded by width and not checked for range: formatDate(7, 3, 5, "-")
        // gives "0007-03-05". The month is printed as given, so a 0-based Calendar month must be
        // raised by one before the call.
        return String.format(Locale.US, "%04d%s%02d%s%02d", year, separator, month, separator, day);
    }

    public static String formatDate(String date, String fromFormat, String toFormat) {
        try {
            // On a ParseException the input comes back unchanged, so a failed conversion looks
            // like a string that was already in toFormat. SimpleDateFormat is lenient by default,
            // so a month of 13 rolls into the next year instead of failing.
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static String formatTimeMS(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(ms));
    }

    public static long getTSFromDateString(String date, String time) {
        try {
            // date must be yyyy-MM-dd and time HH:mm, joined by one space. It is read in the
            // device's time zone, the same zone formatTimeMS prints in. A string that does not
            // parse yields 0, the epoch, and no error.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatOdd(String odd) {
        // "1.5" becomes "1.50". Text that is not a number throws NumberFormatException.
        return String.format(Locale.US, "%.2f", Double.parseDouble(odd));
    }

    public static boolean isInt(String s) {
        // "12" and "-3" pass; "1.0", "" and "3000000000" do not. null also gives false, since
        // parseInt throws NumberFormatException for it.
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean getDidRate(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Constants.KEY_RATE, false);
    }

    public static void saveDidRate(Context context) {
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constants.KEY_RATE, true).apply();
    }

    public static void rateUs(Context context) {
        openMarketIntent(context.getPackageName(), context);
    }

    public static void openMarketIntent(String packageName, Context context) {
        openStoreIntent("details?id=" + packageName, context);
    }

    public static void openDevMarketIntent(String devId, Context context) {
        openStoreIntent("dev?id=" + devId, context);
    }

    private static void openStoreIntent(String path, Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
        } catch (ActivityNotFoundException e) {
            openUrlIntent("https://play.google.com/store/apps/" + path, context);
        }
    }

    public static void openUrlIntent(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean hasInternet(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32.0 px. The result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
