/*
 * Keeps one JSON document in the app's private SharedPreferences and turns it back into a
 * NomContainer. saveNomenclatoare writes the whole object as a single string under KEY_SAVE_N, and
 * loadNomenclatoare reads that string back from the same preferences file. If nothing has been
 * saved yet, loadNomenclatoare uses the built-in json_initial text instead. That text is first
 * checked by org.json and then mapped onto NomContainer by Gson. Both methods use the same
 * preferences file name and key, so a change to either must be made in both places, or loads will
 * stop seeing what was saved.
 */
package com.evvirio.paradigm.app.storage.nomenclator;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members, so callers use the class without creating an instance; each call supplies
 * its own Context for reaching SharedPreferences.
 */
public class NomenclatorHandler {
	/**
	 * The single preferences key that holds the whole serialized document; each save replaces the
	 * previous value under it instead of merging with it.
	 */
	private static final String KEY_SAVE_N="0942NAYF24e_nonemclator";

	/**
	 * Stores the object's full text, replacing whatever was saved before; a null json throws
	 * NullPointerException at json.toString() before anything is written.
	 */
	public static void saveNomenclatoare(JSONObject json, Context context){
		// This file name literal must match the one in loadNomenclatoare exactly, or a load will
		// read a different, empty preferences file and fall back to json_initial.
		SharedPreferences settings =context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a loadNomenclatoare call later in the same process already sees the new text even if
		// the disk write has not finished.
		settings.edit().putString(KEY_SAVE_N, json.toString()).apply();
	}

	/**
	 * Returns the saved document as a NomContainer, or the built-in default when nothing has been
	 * saved, or null when the text cannot be parsed by org.json.
	 */
	public static NomContainer loadNomenclatoare(Context context){
		// Opens the same private preferences file that saveNomenclatoare writes to.
		SharedPreferences prefs = context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
		// The second argument is returned only when the key is absent, so json_initial applies
		// until the first save; after that, the stored text always wins, even if the defaults
		// change.
		String strSave = prefs.getString(KEY_SAVE_N,
				json_initial);


		// Declared before the try so the parse result can be used inside it; it is never read
		// after the try ends.
		JSONObject json=null;
		// The try wraps both the org.json parse and the Gson conversion, but only JSONException is
		// caught below.
		try {
			// Parsing with org.json first rejects text that is not a JSON object and throws
			// JSONException, which sends control to the catch and then to the null return.
			json=new JSONObject(strSave);
			// A new default Gson is built on every call, with no custom adapters or naming policy,
			// so JSON keys must match NomContainer's field names as written.
			Gson gson = new GsonBuilder().create();

			// Gson receives org.json's re-serialization, not the raw stored string. Keys with no
			// matching NomContainer field are skipped, and fields with no matching key keep their
			// default values. For example, a saved object with only "odds_info_general" still
			// yields a container, and its other lists are left unset.
			return gson.fromJson(json.toString(), NomContainer.class);

		} catch (JSONException e1) {
			// The failure is only printed; the method then falls through to the null return below.
			e1.printStackTrace();
		}

		// Reached only after a JSONException, so callers must check for null before using the
		// result.
		return null;
	}


	/**
	 * Default data used until the first save. Entries in odds_format_game_screen refer to entries
	 * in odd_details_betgen through their "code" values, so a code changed in one list must also
	 * be changed in the other. Each inner array of odds_format_game_screen is one row. A "pink"
	 * entry starts a group, and an "empty" entry has no title and carries on the group above it:
	 * for example, the three HT/FT rows share the single "*HT / FT" heading. The "title" of a
	 * "gray" entry ends in " / ". No array may end with a comma before its closing bracket: the
	 * platform's org.json reads that as one more null entry. Changes must keep the text acceptable
	 * to org.json, because a parse failure makes loadNomenclatoare return null.
	 */
	private static final String json_initial="{\n" +
			"\t\"odds_info_general\":[\n" +
			"\t\t{\"title\":\"+1.5\",\"explanation\":\"Over 1.5 Goals (2 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"-1.5\",\"explanation\":\"Under 1.5 Goals (1 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"+2.5\",\"explanation\":\"Over 2.5 Goals (3 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"-2.5\",\"explanation\":\"Under 2.5 Goals (2 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"+3.5\",\"explanation\":\"Over 3.5 Goals (4 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"-3.5\",\"explanation\":\"Under 3.5 Goals (3 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\n" +
			"\t\t{\"title\":\"W1\",\"explanation\":\"Home team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n" +
			"\t\t{\"title\":\"W2\",\"explanation\":\"Away team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n" +
			"\n" +
			"\t\t{\"title\":\"1/1\",\"explanation\":\"Home wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"1/X\",\"explanation\":\"Home wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"1/2\",\"explanation\":\"Home wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"X/1\",\"explanation\":\"Draw 1st Half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"X/X\",\"explanation\":\"Draw 1st Half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"X/2\",\"explanation\":\"Draw 1st Half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"2/2\",\"explanation\":\"Away wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"2/X\",\"explanation\":\"Away wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"2/1\",\"explanation\":\"Away wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\n" +
			"\t\t{\"title\":\"AH(-1,5) 1\",\"explanation\":\"Home Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
			"\t\t{\"title\":\"AH(-1,5) 2\",\"explanation\":\"Home does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
			"\t\t{\"title\":\"AH(+1,5) 1\",\"explanation\":\"Away does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
			"\t\t{\"title\":\"AH(+1,5) 2\",\"explanation\":\"Away Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"}\n" +
			"\t\t],\n" +
			"\t\n" +
			"\t\"odd_details_betgen\":[\n" +
			"\t\t{\"l_name\":\"1 (home wins)\",\"s_name\":\"1\",\"code\":\"ODD_1\"},\n" +
			"\t\t{\"l_name\":\"X (draw)\",\"s_name\":\"X\",\"code\":\"ODD_X\"},\n" +
			"\t\t{\"l_name\":\"2 (away wins)\",\"s_name\":\"2\",\"code\":\"ODD_2\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"1X (home or draw)\",\"s_name\":\"1X\",\"code\":\"ODD_1X\"},\n" +
			"\t\t{\"l_name\":\"X2 (away or draw)\",\"s_name\":\"X2\",\"code\":\"ODD_X2\"},\n" +
			"\t\t{\"l_name\":\"12 (home or away)\",\"s_name\":\"12\",\"code\":\"ODD_12\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"GG  (goal goal) \",\"s_name\":\"GG\",\"code\":\"BTS_YES\"},\n" +
			"\t\t{\"l_name\":\"NGG  (no goal goal) \",\"s_name\":\"NGG\",\"code\":\"BTS_NO\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"+1.5 (over 1.5)\",\"s_name\":\"+1.5\",\"code\":\"O/U_OVER+1.5\"},\n" +
			"\t\t{\"l_name\":\"-1.5 (under 1.5)\",\"s_name\":\"-1.5\",\"code\":\"O/U_UNDER+1.5\"},\n" +
			"\t\t{\"l_name\":\"+2.5 (over 2.5)\",\"s_name\":\"+2.5\",\"code\":\"O/U_OVER+2.5\"},\n" +
			"\t\t{\"l_name\":\"-2.5 (under 2.5)\",\"s_name\":\"-2.5\",\"code\":\"O/U_UNDER+2.5\"},\n" +
			"\t\t{\"l_name\":\"+3.5 (over 3.5)\",\"s_name\":\"+3.5\",\"code\":\"O/U_OVER+3.5\"},\n" +
			"\t\t{\"l_name\":\"-3.5 (under 3.5)\",\"s_name\":\"-3.5\",\"code\":\"O/U_UNDER+3.5\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"W1   (home wins draw no bet)\",\"s_name\":\"W1\",\"code\":\"WI_1\"},\n" +
			"\t\t{\"l_name\":\"W2   (away wins draw no bet)\",\"s_name\":\"W2\",\"code\":\"WI_2\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"1/1  (half time 1 / final time 1)\",\"s_name\":\"1/1\",\"code\":\"HT/FT_1/1\"},\n" +
			"\t\t{\"l_name\":\"2/2  (half time 2 / final time 2)\",\"s_name\":\"2/2\",\"code\":\"HT/FT_2/2\"}\n" +
			"\n" +
			"\t],\n" +
			"\t\"odds_format_game_screen\":[\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*1X2\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"ODD_1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X / \",\"code\":\"ODD_X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"ODD_2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*Double chance\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1X / \",\"code\":\"ODD_1X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X2 / \",\"code\":\"ODD_X2\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"12 / \",\"code\":\"ODD_12\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*GG / NGG\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"GG / \",\"code\":\"BTS_YES\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"NGG / \",\"code\":\"BTS_NO\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 1.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"+1.5 / \",\"code\":\"O/U_OVER+1.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"-1.5 / \",\"code\":\"O/U_UNDER+1.5\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 2.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"+2.5 / \",\"code\":\"O/U_OVER+2.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"-2.5 / \",\"code\":\"O/U_UNDER+2.5\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 3.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"+3.5 / \",\"code\":\"O/U_OVER+3.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"-3.5 / \",\"code\":\"O/U_UNDER+3.5\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*WDNB\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"W1 / \",\"code\":\"WI_1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"W2 / \",\"code\":\"WI_2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*HT / FT\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1/1 / \",\"code\":\"HT/FT_1/1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1/X / \",\"code\":\"HT/FT_1/X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1/2 / \",\"code\":\"HT/FT_1/2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"empty\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2/1 / \",\"code\":\"HT/FT_2/1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2/X / \",\"code\":\"HT/FT_2/X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2/2 / \",\"code\":\"HT/FT_2/2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"empty\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X/1 / \",\"code\":\"HT/FT_X/1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X/X / \",\"code\":\"HT/FT_X/X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X/2 / \",\"code\":\"HT/FT_X/2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*AH (-1.5)\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_-1.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_-1.5\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*AH (+1.5)\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_+1.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_+1.5\"}\n" +
			"\t\t]\n" +
			"\t\t\n" +
			"\t]\n" +
			"\n" +
			"}";
	

}
