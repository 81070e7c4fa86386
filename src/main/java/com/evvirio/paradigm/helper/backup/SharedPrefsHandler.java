/*
 * Stores and reads the app's identities and settings in one private SharedPreferences file. Two
 * identities coexist: a locally generated user id, and a remote login made of user id, token,
 * email and a JSON array of transactions. Being logged in depends only on a stored token, and that
 * choice decides which id getSavedUserId returns. Settings are kept as a JSON string that
 * getUserSettings turns into a UserSettings through Gson.
 */
package com.evvirio.paradigm.helper.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsHandler {
    private static final String USER_ID_KEY = "key_user_id_38574";
    private static final String USER_SETTINGS_KEY = "key_user_settings_32845832";
    private static final String USER_ID_REMOTE_KEY = "key_REMOTE_userid1353";
    private static final String USER_EMAIL_REMOTE_KEY = "key_REMOTE_email13w4ertw";
    private static final String USER_TOKEN_REMOTE_KEY = "key_REMOTE_token245432";
    private static final String USER_TRANSACTIONS_JSONARR_REMOTE_KEY = "key_REMOTE_jarr2454532=3";



    /**
     * When logged in, the remote id is followed by the local id as a query fragment: remote "r1"
     * and local "l9" give r1&others_ids=["l9"]; otherwise the local id alone is returned.
     */
    public static String getSavedUserIdGetTicketsUrlFormatted(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        String id = getSavedUserId(ctx);
        if(isLoggedIn(ctx)){
            String oldid = prefs.getString(USER_ID_KEY, null);
            id += "&others_ids=[\""+oldid+"\"]";
        }

        return id;
    }


    public static UserSettings getUserSettings(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        // Returns null when no settings were ever saved; an empty touched or favorite list coming
        // from the JSON as null is replaced by an empty array.
        String v = prefs.getString(USER_SETTINGS_KEY, null);
        if(v==null){
            return null;
        }else{
            Gson gson = new GsonBuilder().create();
            UserSettings result = gson.fromJson(v, UserSettings.class);
            if(result.touched_leagues==null) result.touched_leagues = new long[0];
            if(result.favorite_leagues==null) result.favorite_leagues = new long[0];
            if(result.touched_leagues==null) result.touched_leagues = new long[0];
            return result;
        }
    }


    public static final int REMOTE_PRODUCTID_NOADS = 40;
    public static final int REMOTE_PRODUCTID_PROTIPS = 41;

    public static RemoteTransaction[] getReadableTransactions(Context ctx){
        // Index 3 defaults to "[]", so with no stored transactions this returns an empty array.
        String trx_jarr = getSavedRemoteUserCredentials(ctx)[3];
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(trx_jarr, RemoteTransaction[].class);
    }

    public static boolean isLoggedIn(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        String token = prefs.getString(USER_TOKEN_REMOTE_KEY, null);

        // Writing null through an editor removes the key, so after clearRemoteCredentials the
        // token reads as null and this returns false.
        if(token==null) return false;
        else return true;
    }

    public static String getRemoteUserToken(Context ctx){
        String[] v = getSavedRemoteUserCredentials(ctx);
        return v[1];
    }

    /**
     * @return arr[0]= userid, arr[1]=token, arr[2] = email, arr[3]=transactions
     */
    public static String[] getSavedRemoteUserCredentials(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        String userid = prefs.getString(USER_ID_REMOTE_KEY, null);
        String token = prefs.getString(USER_TOKEN_REMOTE_KEY, null);
        String email = prefs.getString(USER_EMAIL_REMOTE_KEY, null);
        String jarr = prefs.getString(USER_TRANSACTIONS_JSONARR_REMOTE_KEY, "[]");
        return new String[]{userid,token,email,jarr};
    }

    /**
     * Parameter order is userid, email, token, transactions, which differs from the order of the
     * array returned above; each value is written with its own apply.
     */
    public static void saveRemoteUserCredentials(Context ctx, String userid, String email, String token, String jarrTransactions){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_ID_REMOTE_KEY, userid).apply();
        prefs.edit().putString(USER_EMAIL_REMOTE_KEY, email).apply();
        prefs.edit().putString(USER_TOKEN_REMOTE_KEY, token).apply();
        prefs.edit().putString(USER_TRANSACTIONS_JSONARR_REMOTE_KEY, jarrTransactions).apply();
    }

    public static void clearRemoteCredentials(Context ctx){
        // Nulls remove all four keys, so transactions fall back to "[]" and the local id stays.
        saveRemoteUserCredentials(ctx, null, null, null, null);
    }

    public static void saveUserTransactions(Context ctx, String jarr ){
        String[] credentials = getSavedRemoteUserCredentials(ctx);
        // The array order is mapped back to the parameter order: credentials[2] is the email and
        // credentials[1] the token.
        saveRemoteUserCredentials(ctx, credentials[0], credentials[2], credentials[1], jarr);
    }




    /**
     * Chooses the remote id while a token exists, and the local generated id otherwise.
     */
    public static String getSavedUserId(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        if(isLoggedIn(ctx)){
            return prefs.getString(USER_ID_REMOTE_KEY, null);
        }else{
            return prefs.getString(USER_ID_KEY, null);
        }
    }

    /**
     * Reads the local id whether or not a remote login exists.
     */
    public static String getLocalGeneratedUserId(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        return  prefs.getString(USER_ID_KEY, null);
    }


    public static void saveUserId(String id, Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_ID_KEY, id).apply();
    }


    /**
     * Serializes a fresh UserSettings, so the JSON holds empty league arrays and every option at
     * its default of 1.
     */
    public static JSONObject createNewSettings() throws JSONException {
        UserSettings settings = new UserSettings();
        Gson gson = new GsonBuilder().create();
        return new JSONObject(gson.toJson(settings));
    }

    public static void saveUserSettings(JSONObject jsonobj, Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_SETTINGS_KEY, jsonobj.toString()).apply();
    }
    /**
     * Stores the string as given, under the same key as the JSONObject overload.
     */
    public static void saveUserSettings(String jstring, Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_SETTINGS_KEY, jstring).apply();
    }

    /**
     * True only for a String that parses as a JSON object: "{}" passes, "[]" fails, and a
     * JSONObject instance fails because it is not a String.
     */
    public static boolean validSettings(Object settings){
        if(settings == null) return false;
        if(!(settings instanceof String)){
            return false;
        }else{
            try{
                new JSONObject((String)settings);
            }catch (Exception e){
                return false;
            }
        }

        return true;
    }



    /**
     * Removes the local id and settings, but leaves the remote login keys untouched.
     */
    public static void cleanBackup(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_ID_KEY, null).apply();
        prefs.edit().putString(USER_SETTINGS_KEY, null).apply();
    }
}
