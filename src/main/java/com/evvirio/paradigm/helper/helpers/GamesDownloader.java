/*
 * Parses the server's JSON response. saveSettings passes "results.settings" to AppUpdateHelper,
 * copies the ad switches into GlobalSingleton and rebuilds the smart-banner map from
 * "results.banners.smart_banners". triggerResponseFromDownload turns each known game list under
 * "results" into Tip objects and hands them to the callback as varargs.
 */
package com.evvirio.paradigm.helper.helpers;

import android.content.Context;

import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.storage.Tip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesDownloader {

    /**
     * The order of these keys fixes the order of the lists passed to the callback. Missing keys
     * are skipped without a gap: if only "games" and "games_2" exist, the callback gets two lists,
     * and the second comes from "games_2".
     */
    static String[] JSON_EXPECTED_KEYS = new String[]{
            "games",
            "games_1",
            "games_2",
            "games_3",
            "games_4",
            "games_5",
            "games_6",
            "games_7",
    };

    /**
     * AppUpdateHelper.init runs first, so its effects remain even if a later required key is
     * missing and a JSONException escapes to the caller.
     */
    private static void saveSettings(String response, Context act) throws JSONException {
        JSONObject object = new JSONObject(response);
        JSONObject settings = object.getJSONObject("results").getJSONObject("settings");

        AppUpdateHelper.init(act, settings);
        GlobalSingleton.getInstance().video_ads_enabled = settings.getInt("video_ads_enabled");
        GlobalSingleton.getInstance().interstitial_ads_enabled = settings.getInt("interstitial_ads_enabled");
        GlobalSingleton.getInstance().ads_interstitial_delta_2 = settings.getInt("ads_interstitial_delta");
        JSONObject banners = object.getJSONObject("results")
                .getJSONObject("banners");
        JSONArray smartBanners = banners.getJSONArray("smart_banners");
        initSmartBanners(smartBanners);
    }

    /**
     * An element that cannot be read as a JSON object is skipped. When two banners share an id,
     * the later one wins. The global map is replaced as a whole, not merged.
     */
    private static void initSmartBanners(JSONArray array) {
        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> bannersMap = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                SmartBannerData banner = gson.fromJson(array.getJSONObject(i).toString(), SmartBannerData.class);
                bannersMap.put(banner.id, banner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GlobalSingleton.smartBannersMap = bannersMap;
    }

    private static void triggerResponseFromDownload(String response, DownloadGamesResponse onDownloadGames) throws JSONException {
        JSONObject object = new JSONObject(response);
        JSONObject resultJSONObject = object.getJSONObject("results");

        List<ArrayList<Tip>> returnResult = new ArrayList<>();
        for (int i = 0; i < JSON_EXPECTED_KEYS.length; i++) {
            String specKey = JSON_EXPECTED_KEYS[i];
            if (resultJSONObject.has(specKey)) {
                JSONArray games = resultJSONObject.getJSONArray(specKey);
                returnResult.add(getMatchesFromJSONArray(games));
            }
        }

        // The raw ArrayList array is needed because Java cannot create a generic array for the
        // varargs parameter.
        onDownloadGames.onDownloadGames(returnResult.toArray(new ArrayList[returnResult.size()]));
    }

    /**
     * Returns null only for a null array. If any element fails to parse, the loop stops and the
     * matches parsed so far are returned.
     */
    private static ArrayList<Tip> getMatchesFromJSONArray(JSONArray arr) {
        if(arr == null)return null;
        ArrayList<Tip> list = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        try {
            for (int i = 0; i < arr.length(); i++) {
                Tip match = gson.fromJson(arr.getJSONObject(i).toString(), Tip.class);
                match.fillData();
                match.setTrustArtificial();
                list.add(match);
            }
        } catch (Exception e) {
        }
        return list;
    }


    public interface DownloadGamesResponse {
        void onDownloadGames(ArrayList<Tip>... matches_weeks);
    }

    public interface DownloadDelayed {
        void OnDownloadDelayed();
    }

    public interface ErrorResponse {
        void OnErrorResponse();
    }

}
