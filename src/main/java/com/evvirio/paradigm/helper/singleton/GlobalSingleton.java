/*
 * Holds process-wide static state and helpers. It stores the chosen ads provider in preferences,
 * reads a rate flag from a server config object, and works out banner-ad status from stored
 * transactions. It shares one Volley queue that fetches the league list and posts ticket updates.
 * It also offers typed SharedPreferences getters and setters and two numeric helpers. Two static
 * references must be set before use: `activity` before any network call, and `context` through
 * init before refreshAdsStatus. Volley delivers responses on the main thread, so the listeners
 * write the shared statics there.
 */
package com.evvirio.paradigm.helper.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.paradigm.app.MainActivity;
import com.evvirio.paradigm.app.storage.RemoteLeague;
import com.evvirio.paradigm.app.storage.RemoteTicket;
import com.evvirio.paradigm.helper.backup.RemoteTransaction;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.paradigm.helper.storage.StorePrice;
import com.evvirio.paradigm.helper.storage.Tip;
import com.evvirio.paradigm.helper.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSingleton {
	/**
	 * Set only by setRateCoveringGames. It reads false until that method has been called.
	 */
	private static boolean rateCoveringGames;
	/**
	 * File name shared by every typed get/set helper below. Renaming it leaves values already
	 * saved under the old file unread.
	 */
	public static final String PREFS_NAME = "tipspro3456643";
	/**
	 * Opened and cached by whichever persistent helper runs first, then reused. It is null until
	 * then.
	 */
	public static SharedPreferences prefs;
	private static GlobalSingleton instance;
	public static Map<Integer, SmartBannerData> smartBannersMap;
	public static String price_promo;
	public static MainActivity activity;
	public static int ads_interstitial_delta_1 = 60;
	public static int ads_interstitial_delta_2 = 120;

	public static ArrayList<StorePrice> prices_store;

	/**
	 * Reads key rate_3 from a config object, and only the integer 1 turns the flag on. A missing
	 * key, any other number, or a value getInt rejects (after its stack trace is printed) leaves
	 * it false. Example: {"rate_3":1} gives true, {} gives false.
	 */
	public static void setRateCoveringGames(JSONObject object) {
		boolean online_status = object.has("rate_3");
		int status = 0;
		if (online_status) {
			try {
				status = object.getInt("rate_3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		rateCoveringGames = (status == 1);
	}

	public static boolean rateCoveringGamesEnabled() {
		return rateCoveringGames;
	}

	/**
	 * Filters the value before saving, and only PROVIDER_ADMOB is in the allowed list. Any other
	 * value is stored as DEFAULT_PROVIDER, so passing PROVIDER_APPLOVIN (2) saves 4. apply()
	 * updates the in-memory preferences at once, so getCurrentAdsProvider sees the new value right
	 * away.
	 */
	public static void saveNewAdsProvider(Context context, int newProvider){
		ArrayList<Integer> availableProviders = new ArrayList<Integer>();
		availableProviders.add(PROVIDER_ADMOB);

		if (!availableProviders.contains(newProvider) ) {
			newProvider = DEFAULT_PROVIDER;
		}

		context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit()
				.putInt("key_ads_provides", newProvider).apply();
	}

	/**
	 * Must use the same file name and key as saveNewAdsProvider. Returns DEFAULT_PROVIDER until
	 * some provider has been saved.
	 */
	public static int getCurrentAdsProvider(Context context) {
		return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getInt("key_ads_provides", DEFAULT_PROVIDER);
	}



	public static final int PROVIDER_ADMOB = 1;
	public static final int PROVIDER_APPLOVIN = 2;
	public static final int PROVIDER_APPLOVIN_MAX = 3;
	public static final int PROVIDER_UNITY = 4;
	/**
	 * The fallback used both by the save filter and by the read default above.
	 */
	public static final int DEFAULT_PROVIDER = PROVIDER_UNITY;

	public static String unityGameID = "YOUR_UNITY_GAME_ID";
	/**
	 * Constant false, so callers always get non-test mode.
	 */
	public static boolean getUnityTestMode(){
		return false;
	}

	public static int interstitial_ads_enabled = 1;
	public static int huawei_ads_enabled = 1;
	public static int video_ads_enabled = 1;
	public static boolean banner_ads_disabled = false;

	/**
	 * Recomputes banner_ads_disabled from scratch. It resets to false first, so a transaction that
	 * no longer qualifies stops the flag. It then sets true if any stored transaction has
	 * productid 40 and reports isValid(). A logged-out user keeps false. It reads the static
	 * context, so init must have run first.
	 */
	public static void refreshAdsStatus() {
		banner_ads_disabled = false;
		if (!SharedPrefsHandler.isLoggedIn(context)) {
			return;
		}
		RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(context);
		for (RemoteTransaction transaction : transactions) {
			if (transaction.productid == 40 && transaction.isValid()) {
				banner_ads_disabled = true;
			}
		}
	}

	public static RequestQueue requestQueue;

	/**
	 * The app's one request queue, made on first use, so its dispatcher threads start once and
	 * not once per request.
	 */
	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			// Uses the application context, so the long-lived queue does not hold on to an
			// activity after it is destroyed.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Requests the league list for the saved user id. On a good reply it replaces leagues_remote
	 * with the parsed leagues, sorted by country name ignoring case. Network errors and JSON
	 * failures are ignored.
	 */
	public static void startDownload() {
		// Needs activity to be set.
		RequestQueue queue = getRequestQueue(activity);

		StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,
				"https://www.tips-backend.example/clients/app/appApi_client.php?app=GLOBAL4&fn=paramLeagues&daysAfter=183&daysBefore=183&order=true&user_id="
						+ SharedPrefsHandler.getSavedUserId(activity),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							JSONArray array = object.getJSONArray("leagues");

							Gson gson = new GsonBuilder()
									.create();

							// A fresh list is assigned only after the reply parses and has a
							// leagues array, so a reply without one keeps the previous list. An
							// element that fails to parse leaves this new list partly filled and
							// unsorted.
							leagues_remote = new ArrayList<>();

							for (int i = 0; i < array.length(); i++) {
								JSONObject object1 = array.getJSONObject(i);
								RemoteLeague leag = gson.fromJson(object1.toString(), RemoteLeague.class);
								leagues_remote.add(leag);

							}

							// Sorts in place after every league is added. For example, "italy",
							// "England", "France" become England, France, italy.
							Collections.sort(leagues_remote, new Comparator<RemoteLeague>() {
								@Override
								public int compare(RemoteLeague o1, RemoteLeague o2) {
									return o1.country_name.compareToIgnoreCase(o2.country_name);
								}
							});

						} catch (JSONException e) {

						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		queue.add(stringRequest);

	}

	/**
	 * Posts the ticket's hash with an empty games array to the saveTicket function, under the
	 * URL-formatted saved user id. Only on success, and only while logged in, does it send the
	 * same post for the locally generated id. The two calls therefore run one after the other,
	 * never in parallel. Failures of either call are ignored.
	 */
	public static void deleteTicketAsync(final RemoteTicket t) {
		RequestQueue queue = getRequestQueue(activity);

		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://www.tips-backend.example/clients/app/appApi_client.php?app=GLOBAL4&fn=saveTicket&user_id="+SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(activity),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(SharedPrefsHandler.isLoggedIn(activity)){
							deleteTicketAsyncGeneratedUID(t);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			// The body is built when Volley asks for it, so t.hash is read at send time. It looks
			// like {"hash": ..., "games": []}.
			@Override
			public byte[] getBody() throws AuthFailureError {
				JSONObject object = new JSONObject();

				try {
					object.put("hash", t.hash);
					JSONArray array = new JSONArray();
					object.put("games", array);
				} catch (JSONException e) {

				}

				String requestBody = object.toString();

				try {
					// Encoded as UTF-8 to match the charset that getBodyContentType declares.
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
					return null;
				}
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

		};

		queue.add(stringRequest);

	}

	/**
	 * Sends the same body as deleteTicketAsync but keyed by the locally generated user id. The
	 * response and any error are ignored, so nothing follows this call.
	 */
	public static void deleteTicketAsyncGeneratedUID(final RemoteTicket t) {
		RequestQueue queue = getRequestQueue(activity);

		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://www.tips-backend.example/clients/app/appApi_client.php?app=GLOBAL4&fn=saveTicket&user_id="+SharedPrefsHandler.getLocalGeneratedUserId(activity),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				JSONObject object = new JSONObject();

				try {
					object.put("hash", t.hash);
					JSONArray array = new JSONArray();
					object.put("games", array);
				} catch (JSONException e) {

				}

				String requestBody = object.toString();

				try {
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
					return null;
				}
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

		};

		queue.add(stringRequest);

	}

	/**
	 * Replaced as a whole by startDownload's listener. It is null until the first reply that
	 * parses.
	 */
	public static ArrayList<RemoteLeague> leagues_remote;

	/**
	 * Set by init and read by refreshAdsStatus and getActivity. It is separate from `activity`,
	 * which the network methods use.
	 */
	static BaseActivity context;

	/**
	 * Call early with the current activity. The reference is static, so it stays until init is
	 * called again.
	 */
	public static void init(BaseActivity context) {
		GlobalSingleton.context = context;
	}

	/**
	 * An instance method, yet it returns the static context that every instance shares.
	 */
	public BaseActivity getActivity() {
		return context;
	}

	/**
	 * Creates the single instance on the first call. Its games_* and games_vip lists start null.
	 */
	public static GlobalSingleton getInstance() {
		if (instance == null) {
			instance = new GlobalSingleton();
		}
		return instance;
	}

	public ArrayList<Tip> games_4;
	public ArrayList<Tip> games_1;
	public ArrayList<Tip> games_2;
	public ArrayList<Tip> games_3;
	public ArrayList<Tip> games_5;
	public ArrayList<Tip> games_6;
	public ArrayList<Tip> games_7;

	public int adsEnabled = 0;
	public int timeAds = 40;


	public ArrayList<Tip> games_vip;

	/**
	 * Each setter opens PREFS_NAME on first use and writes with commit(), which blocks until the
	 * value is written. The getters read the same cached prefs.
	 */
	public static void setIntPersistant(int data, String key, Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, data);
		editor.commit();
	}

	public static int getIntPersistant(String key, Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		// Returns 0 when the key is absent.
		return prefs.getInt(key, 0);
	}

	public static void setStringPersistant(String data, String key, Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, data);
		editor.commit();
	}



	public static String getStringPersistant(String key, Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		// Returns an empty string when the key is absent. The overload below takes another
		// default.
		return prefs.getString(key, "");
	}

	public static String getStringPersistant(String key, Context context, String default_value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs.getString(key, default_value);
	}

	public static long getLongPersistent(String key, Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		// Returns 0 when the key is absent.
		return prefs.getLong(key, 0);
	}

	public static void setLongPersistant(long value, String key, Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

		private static String getUUID() {
			return md5(Build.SERIAL);
		}

		/**
		 * Returns the lowercase hex MD5 of input's bytes in the platform default charset, two
		 * digits per byte. Byte 0x0A pads to "0a", and -1 masked with 0xFF gives "ff", so a
		 * successful result has 32 characters. Returns an empty string if MD5 is unavailable, and
		 * input must be non-null.
		 */
		public static final String md5(String input) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(input.getBytes());
				byte[] messageDigest = digest.digest();
				StringBuilder hexString = new StringBuilder();
				for (byte aMessageDigest : messageDigest) {
					String h = Integer.toHexString(0xFF & aMessageDigest);
					while (h.length() < 2) {
						h = "0" + h;
					}
					hexString.append(h);
				}
				return hexString.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return "";
		}



		/**
		 * Rounds half-up to `decimal` places starting from Float.toString, so the short decimal
		 * text is rounded rather than the float's exact binary value. precision(2, 1.005f) gives
		 * 1.01, where new BigDecimal(1.005f) would give 1.00. A null value throws on unboxing.
		 */
		public static Float precision(int decimal, Float value) {
			return new BigDecimal(Float.toString(value))
					.setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
		}

}
