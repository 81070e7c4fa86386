/*
 * Robolectric tests drive the app through the games list into the game details, leagues and
 * settings screens, and check what each screen draws and what it saves. Every test starts a reset
 * BackendStub and launches MainActivity through AppRunner. From there a test taps views by text or
 * id name and waits for the wanted fragment to be on top with a view. Small helpers read back what
 * the screen shows: visible text in tree order, the image resource in an ImageView, or a
 * highlighted team name. UserSettings, SharedPrefsHandler and GlobalSingleton are read afterwards
 * to prove that a choice was kept.
 */
package com.evvirio.paradigm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.evvirio.paradigm.app.MainActivity;
import com.evvirio.paradigm.app.storage.RemoteLeague;
import com.evvirio.paradigm.app.storage.nomenclator.NomContainer;
import com.evvirio.paradigm.app.storage.nomenclator.NomGameContainer;
import com.evvirio.paradigm.app.storage.nomenclator.NomenclatorHandler;
import com.evvirio.paradigm.app.ui.AppLeaguesFragment;
import com.evvirio.paradigm.app.ui.AppSettingsFragment;
import com.evvirio.paradigm.app.ui.GameDetailsFragment;
import com.evvirio.paradigm.app.ui.GamesExpandableAdapter;
import com.evvirio.paradigm.app.ui.MainGamesFragment;
import com.evvirio.paradigm.app.ui.RemoteLeagueAdapter;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.backup.UserSettings;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.NotificationHandler;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.stub.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailsLeaguesSettingsTest {

    /**
     * Starts the backend stub and clears its state before each test, so one test's failing
     * requests or recorded calls never leak into the next.
     */
    @Before
    public void setUp() {
        BackendStub.start();
        BackendStub.reset();
    }

    /**
     * Closes whatever AppRunner launched, so the next test's launch starts from a fresh activity.
     */
    @After
    public void tearDown() {
        AppRunner.close();
    }

    /**
     * Passes only once the top fragment is of the given class and has already created its view; on
     * timeout the failure message is the screen dump from AppRunner.screen().
     */
    private static View open(MainActivity a, Class<?> page) {
        assertTrue(AppRunner.screen(), AppRunner.waitFor(() -> page.isInstance(AppRunner.top(a)) && AppRunner.top(a).getView() != null));
        return AppRunner.top(a).getView();
    }

    /** The details screen once the game's answer is laid out. */
    private static View details(MainActivity a) {
        // The odds container gets children only after the game's data has been bound, so waiting
        // for them avoids reading the header before it is filled.
        View d = open(a, GameDetailsFragment.class);
        assertTrue(AppRunner.waitFor(() -> ((ViewGroup) d.findViewById(R.id.parent_odds)).getChildCount() > 0));
        return d;
    }

    /**
     * Hidden views and their whole subtrees add nothing. Each non-empty TextView adds its text
     * plus a newline, depth first, so a row holding "1 / 1.68" followed by "X / 3.36" reads "1 /
     * 1.68\nX / 3.36\n".
     */
    private static String text(View v) {
        if (!v.isShown()) return "";
        String out = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += text(((ViewGroup) v).getChildAt(i));
        return out;
    }

    private static String str(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the ImageView's private mResource field by reflection, which holds the resource id
     * last passed to setImageResource, and compares it with the expected drawable id.
     */
    private static boolean shows(View root, int id, int drawable) {
        return ReflectionHelpers.<Integer>getField(root.findViewById(id), "mResource") == drawable;
    }

    /** The image that Picasso has set into the view, once it has loaded. */
    private static Bitmap loaded(View image) {
        // Waits until the view holds a BitmapDrawable; a placeholder set from a resource id of
        // another drawable type keeps the wait going.
        assertTrue(AppRunner.waitFor(() -> ((ImageView) image).getDrawable() instanceof BitmapDrawable));
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /**
     * A team counts as marked only when all three hold: a typeface is set, its style is exactly
     * BOLD, and the text has the highlight colour.
     */
    private static boolean marked(TextView t) {
        return t.getTypeface() != null && t.getTypeface().getStyle() == Typeface.BOLD && t.getCurrentTextColor() == Color.parseColor("#e81d1d");
    }

    @Test
    public void aTappedGameShowsHeaderOddsStandingsHeadToHeadStatsAndTheRateBanner() {
        MainActivity a = AppRunner.launchToGames();
        AppRunner.tap("Ashford Rovers");
        View d = details(a);
        // The league line joins country, league name and kick-off time as "Country: League |
        // time".
        assertEquals("England: Premier League | 13:30", str(d, R.id.league));
        TextView s1 = d.findViewById(R.id.score_1), s2 = d.findViewById(R.id.score_2);
        assertEquals("2 1", s1.getText() + " " + s2.getText());
        // The two score cells are styled differently: the first has white text on a filled
        // background, and the second uses that fill colour as its text colour.
        assertEquals(Color.WHITE, s1.getCurrentTextColor());
        assertEquals(Color.parseColor("#012327"), ((ColorDrawable) s1.getBackground()).getColor());
        assertEquals(Color.parseColor("#012327"), s2.getCurrentTextColor());
        String odds = text(d.findViewById(R.id.parent_odds));
        // Only the start and end of the odds text are checked, because the markets in between are
        // long; titles carry a leading "*" in the fixture.
        assertTrue(odds, odds.startsWith("*1X2\n1 / 1.68\nX / 3.36\n2 / 5.88\n*Double chance\n1X / 1.12\n"));
        assertTrue(odds, odds.endsWith("*AH (+1.5)\n1 / 1.03\n2 / 13.06\n") && !odds.contains("N/A"));

        AppRunner.tap("btn_standings");
        ViewGroup table = d.findViewById(R.id.parent_standings);
        // Switching tabs shows standings and hides the odds container, which makes text() of the
        // odds return empty from now on.
        assertTrue(table.isShown() && !d.findViewById(R.id.parent_odds).isShown());
        int rows = 0;
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView team = table.getChildAt(i).findViewById(R.id.txt_title);
            // Rows without a txt_title, such as headers, are skipped and not counted.
            if (team == null) continue;
            rows++;
            String name = team.getText().toString();
            // Exactly the two teams of this game are marked and every other row is not; the name
            // ends with the team because it carries a position prefix such as "2.".
            assertEquals(name, name.endsWith("Ashford Rovers") || name.endsWith("Kingsbridge City"), marked(team));
        }
        // Four team rows are expected in this fixture's table.
        assertEquals(4, rows);
        assertTrue(text(table), text(table).contains("2.Ashford Rovers\n22\n24 : 28\n30\n"));

        AppRunner.tap("btn_h2h");
        String forms = "";
        for (int id : new int[]{R.id.txt_h2h_1_1, R.id.txt_h2h_1_2, R.id.txt_h2h_1_3, R.id.txt_h2h_1_4, R.id.txt_h2h_1_5,
                R.id.txt_h2h_2_1, R.id.txt_h2h_2_2, R.id.txt_h2h_2_3, R.id.txt_h2h_2_4, R.id.txt_h2h_2_5}) forms += str(d, id);
        // Ten form letters, five per team, are read in order from the ten h2h cells and joined.
        assertEquals("DLLWLWLWLW", forms);
        assertEquals(Color.parseColor("#177f1c"), ((ColorDrawable) d.findViewById(R.id.txt_h2h_1_4).getBackground()).getColor());
        ViewGroup direct = d.findViewById(R.id.parent_1);
        // The direct meetings list first shows five visible rows. "Show More" reveals one more row
        // in this fixture, then "Show Less" hides it again, and the button label flips each time.
        assertEquals(5, shownChildren(direct));
        AppRunner.tap("load_1");
        assertEquals(6, shownChildren(direct));
        assertEquals("Show Less", str(d, R.id.load_1));
        AppRunner.tap("load_1");
        assertEquals(5, shownChildren(direct));
        assertEquals("Show More", str(d, R.id.load_1));

        AppRunner.tap("btn_stats");
        View possession = ((ViewGroup) d.findViewById(R.id.parent_stats)).getChildAt(0);
        assertEquals("52%\nBALL POSSESSION\n48%\n", text(possession));
        // The bar's weight of 52 out of a weight sum of 100 makes it fill 52% of the row, matching
        // the "52%" label.
        assertEquals(100f, ((LinearLayout) possession.findViewById(R.id.parent_percentage)).getWeightSum(), 0);
        assertEquals(52f, ((LinearLayout.LayoutParams) possession.findViewById(R.id.bar_percentage).getLayoutParams()).weight, 0);

        assertTrue(d.findViewById(R.id.rateView).isShown());
        // Closing the banner with closeRate only hides it here; saving the rating is covered in a
        // separate test.
        AppRunner.tap("closeRate");
        assertFalse(d.findViewById(R.id.rateView).isShown());
    }

    private static int shownChildren(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) if (group.getChildAt(i).getVisibility() == View.VISIBLE) n++;
        return n;
    }

    @Test
    public void oddsFollowTheSavedNomenclatorWithNAWhereTheGameHasNoOdd() throws Exception {
        MainActivity a = AppRunner.launchToGames();
        // Two rows are saved. The first holds a title and two gray odds, one with code ODD_Y that
        // the game has no value for. The second starts with an "empty" cell before odd X.
        NomenclatorHandler.saveNomenclatoare(new JSONObject("{\"odds_format_game_screen\":[[{\"type\":\"pink\",\"title\":\"*1X2\"},"
                + "{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"ODD_1\"},{\"type\":\"gray\",\"title\":\"Y / \",\"code\":\"ODD_Y\"}],"
                + "[{\"type\":\"empty\"},{\"type\":\"gray\",\"title\":\"X / \",\"code\":\"ODD_X\"}]]}"), a);
        AppRunner.tap("Ashford Rovers");
        ViewGroup odds = details(a).findViewById(R.id.parent_odds);
        assertEquals(2, odds.getChildCount());
        // The missing code is drawn as "N/A", while the other cells take their values from the
        // game.
        assertEquals("*1X2\n1 / 1.68\nY / N/A\nX / 3.36\n", text(odds));
        ViewGroup second = odds.getChildAt(1).findViewById(R.id.parent);
        // The "empty" entry keeps its place in the row but makes its odds text INVISIBLE, not
        // GONE, so the next cell stays aligned.
        assertEquals(View.INVISIBLE, second.getChildAt(0).findViewById(R.id.txt_oddz).getVisibility());
        // The cell after the empty one carries a layout weight of 15.
        assertEquals(15f, ((LinearLayout.LayoutParams) second.getChildAt(1).getLayoutParams()).weight, 0);
    }

    @Test
    public void aShootoutShowsThePenaltiesAndAGameWithoutStandingsOrMeetingsSaysSo() {
        MainActivity a = AppRunner.launchToGames();
        GameDetailsFragment game = new GameDetailsFragment();
        // match_id is set before the fragment is added, because details(a) waits for the data of
        // that game.
        game.match_id = "1011";
        a.addFragmentWithTag(game, "F_GAME_DETAILS");
        View d = details(a);
        // Game 1011 went to penalties, so each score shows the shootout goals in parentheses after
        // the regular score.
        assertEquals("1 (4) 1 (3)", str(d, R.id.score_1) + " " + str(d, R.id.score_2));
        assertEquals(Color.parseColor("#012327"), ((TextView) d.findViewById(R.id.score_1)).getCurrentTextColor());
        ViewGroup table = d.findViewById(R.id.parent_standings);
        // This game has no standings, so no child of the table may hold a team title.
        for (int i = 0; i < table.getChildCount(); i++) assertEquals(null, table.getChildAt(i).findViewById(R.id.txt_title));
        AppRunner.tap("btn_h2h");
        String h2h = text(d.findViewById(R.id.parent_h2h));
        assertTrue(h2h, h2h.contains("No Games"));
    }

    @Test
    public void failedDetailsAndLeaguesRequestsHideTheLoadingAndSaySo() {
        MainActivity a = AppRunner.launchToGames();
        // The stub fails these two named requests; the test expects both screens to stop loading
        // and show the same toast.
        BackendStub.failing.addAll(Arrays.asList("getGameDetails", "paramLeagues"));
        String failed = "Service temporary unavailable. Please try again Later.";
        AppRunner.tap("Ashford Rovers");
        open(a, GameDetailsFragment.class);
        assertTrue(AppRunner.waitFor(() -> !a.loadingB && failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        AppRunner.back(a);
        open(a, MainGamesFragment.class);
        // The toast from the details failure is cleared first, otherwise it would already satisfy
        // the second wait.
        ShadowToast.reset();
        // Clearing leagues_remote makes the leagues screen start with no league list held in the
        // singleton.
        GlobalSingleton.leagues_remote = null;
        AppRunner.tap("btn_2");
        open(a, AppLeaguesFragment.class);
        assertTrue(AppRunner.waitFor(() -> !a.loadingB && failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void theBuiltInNomenclatorHasNoEmptyEntries() {
        NomContainer nomenclator = NomenclatorHandler.loadNomenclatoare(RuntimeEnvironment.getApplication());
        // For this provider code the short label returned equals the code itself.
        assertEquals("HA_1_-1.5", nomenclator.getShortLabelByProviderCode("HA_1_-1.5"));
        for (NomGameContainer[] row : nomenclator.odds_format_game_screen) assertNotNull(row);
    }

    @Test
    public void tappingTheRateBannerSavesTheRatingSoItIsGoneNextTime() {
        MainActivity a = AppRunner.launchToGames();
        AppRunner.tap("Ashford Rovers");
        details(a);
        AppRunner.tap("rateView");
        assertTrue(AppUtils.getDidRate(a));
        AppRunner.back(a);
        open(a, MainGamesFragment.class);
        AppRunner.tap("Marlow Town");
        assertFalse(details(a).findViewById(R.id.rateView).isShown());
    }

    @Test
    public void leaguesByCountryWithStarsThatMoveLeaguesBetweenTheSections() {
        MainActivity a = AppRunner.launchToGames();
        // The first list image is checked at 64 pixels wide; the league flags later load at 32x32.
        assertEquals(64, loaded(AppRunner.find("img_1")).getWidth());
        AppRunner.tap("btn_2");
        View l = open(a, AppLeaguesFragment.class);
        ListView list = l.findViewById(R.id.list);
        // Five leagues must be in the adapter and more than three rows laid out, so child index 3
        // exists. Country headers sit inside the league rows, which is why child 3 is Serie A.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 && list.getChildCount() > 3));
        assertTrue(text(list), text(list).startsWith("ENGLAND\nPremier League\nFA Cup\nGERMANY\nBundesliga\nITALY\nSerie A\n"));
        assertTrue(list.getChildAt(0).findViewById(R.id.img_group).isShown());
        Bitmap flag = loaded(list.getChildAt(0).findViewById(R.id.img_group));
        assertEquals("32x32", flag.getWidth() + "x" + flag.getHeight());
        View premier = list.getChildAt(0), serieA = list.getChildAt(3);
        assertTrue(shows(premier, R.id.star, R.drawable.star_full));
        assertTrue(shows(serieA, R.id.star, R.drawable.star_empty));
        // Both stars are clicked before settle(), so the two toggles are queued together and then
        // checked together.
        premier.findViewById(R.id.star).performClick();
        serieA.findViewById(R.id.star).performClick();
        AppRunner.settle();
        assertTrue(shows(list.getChildAt(0), R.id.star, R.drawable.star_empty));
        assertTrue(shows(list.getChildAt(3), R.id.star, R.drawable.star_full));
        UserSettings settings = SharedPrefsHandler.getUserSettings(a);
        // League 152 was touched and is no longer a favourite, while 207 became one.
        assertTrue(settings.isTouched(152) && !settings.isFavorite(152) && settings.isFavorite(207));

        AppRunner.back(a);
        View g = open(a, MainGamesFragment.class);
        GamesExpandableAdapter games = (GamesExpandableAdapter) ((ExpandableListView) g.findViewById(R.id.list)).getExpandableListAdapter();
        String order = "";
        for (int i = 0; i < games.getGroupCount(); i++) order += games.getGroup(i).id + (games.getGroup(i).favorite ? "* " : " ");
        // Favourites come first in the games list, marked with "*": 207 now leads, and 152 falls
        // into the other leagues.
        assertEquals("207* 302* 152 146 175 ", order);
    }

    @Test
    public void leagueRowsHideTheSeparatorBeforeAnotherCountryAndTheStarTogglesAfterTheFirstTouch() {
        MainActivity a = AppRunner.launchToGames();
        RemoteLeague[] leagues = new RemoteLeague[3];
        // Two English leagues followed by a German one whose country_logo is null; league 152
        // starts as a favourite.
        String[][] rows = {{"152", "England", "flag.png"}, {"146", "England", "flag.png"}, {"175", "Germany", null}};
        for (int i = 0; i < 3; i++) {
            leagues[i] = new RemoteLeague();
            leagues[i].league_id = rows[i][0];
            leagues[i].league_name = "L" + i;
            leagues[i].country_name = rows[i][1];
            leagues[i].country_logo = rows[i][2];
        }
        leagues[0].league_favorite = 1;
        RemoteLeagueAdapter adapter = new RemoteLeagueAdapter(a, 0, 0, Arrays.asList(leagues));
        FrameLayout parent = new FrameLayout(a);
        // Rows are given as {header, separator}. Row 0 opens England and is followed by the same
        // country, so both are visible. Row 1 repeats the country, so its header is GONE, and a
        // different country follows, so its separator is GONE too. Row 2 opens Germany and is the
        // last row, so its separator is INVISIBLE.
        int[][] expected = {{View.VISIBLE, View.VISIBLE}, {View.GONE, View.GONE}, {View.VISIBLE, View.INVISIBLE}};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals("header " + i, expected[i][0], row.findViewById(R.id.parent_group).getVisibility());
            assertEquals("separator " + i, expected[i][1], row.findViewById(R.id.separator_down).getVisibility());
        }
        // A null country_logo hides the flag image entirely.
        assertEquals(View.GONE, adapter.getView(2, null, parent).findViewById(R.id.img_group).getVisibility());

        View first = adapter.getView(0, null, parent);
        // League 152 starts as a favourite, so three clicks go empty, full, empty, and each click
        // is saved at once. Rebinding with the same convertView checks that getView draws the
        // saved state.
        int[] stars = {R.drawable.star_empty, R.drawable.star_full, R.drawable.star_empty};
        for (int star : stars) {
            first.findViewById(R.id.star).performClick();
            assertTrue(shows(adapter.getView(0, first, parent), R.id.star, star));
            assertEquals(star == R.drawable.star_full, SharedPrefsHandler.getUserSettings(a).isFavorite(152));
        }
    }

    @Test
    public void settingsFromTheBottomBarTheSideMenuAndTheOptionsIconAreKeptAndTheListFollows() {
        MainActivity a = AppRunner.launchToGames();
        AppRunner.tap("btn_3");
        View f = open(a, AppSettingsFragment.class);
        // Opened from the bottom bar, the screen shows only the sort and prediction choices; from
        // the side menu it shows only the notification and ads choices.
        assertFalse(f.findViewById(R.id.parent_settings).isShown());
        assertTrue(shows(f, R.id.sort_1, R.drawable.checked_1) && shows(f, R.id.prediction_1, R.drawable.checked_1));
        AppRunner.tap("All games by time");
        AppRunner.tap("Over / Under 2.5 goals");
        assertTrue(shows(f, R.id.sort_2, R.drawable.checked_1) && shows(f, R.id.sort_1, R.drawable.unchecked_1));
        assertTrue(shows(f, R.id.prediction_4, R.drawable.checked_1) && shows(f, R.id.prediction_1, R.drawable.unchecked_1));
        AppRunner.back(a);
        View g = open(a, MainGamesFragment.class);
        assertTrue(AppRunner.waitFor(() -> g.findViewById(R.id.list_all).isShown() && !g.findViewById(R.id.list).isShown()));
        // Sort option 2 swaps the grouped list for list_all, and prediction 4 labels its columns
        // "+2.5" and "-2.5".
        assertTrue(text(g), text(g.findViewById(R.id.list_all)).contains("+2.5\n-2.5\n"));
        AppRunner.tap("Real Solana");
        assertEquals("Spain: La Liga | 15:00", str(details(a), R.id.league));
        AppRunner.back(a);
        open(a, MainGamesFragment.class);
        AppRunner.tap("btn_3");
        View again = open(a, AppSettingsFragment.class);
        // Reopening settings shows the saved choices, not the defaults.
        assertTrue(shows(again, R.id.sort_2, R.drawable.checked_1) && shows(again, R.id.prediction_4, R.drawable.checked_1));
        AppRunner.back(a);

        AppRunner.tap("menu");
        a.findViewById(R.id.menu_app_options).performClick();
        View s = open(a, AppSettingsFragment.class);
        assertFalse(s.findViewById(R.id.parent_filters).isShown());
        assertTrue(shows(s, R.id.notif_on, R.drawable.checked_1) && shows(s, R.id.adds_on, R.drawable.checked_1));
        AppRunner.tap("Notifications off");
        AppRunner.tap("Non-personalised ads");
        assertTrue(shows(s, R.id.notif_off, R.drawable.checked_1) && shows(s, R.id.adds_off, R.drawable.checked_1));
        assertFalse(NotificationHandler.getNotificationsEnabled());
        // Choosing non-personalised ads stores "1" under "npa".
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", a));
        AppRunner.back(a);

        open(a, MainGamesFragment.class);
        AppRunner.tap("settings");
        View o = open(a, AppSettingsFragment.class);
        // The options icon opens the same settings, already showing the choices made from the side
        // menu.
        assertTrue(shows(o, R.id.notif_off, R.drawable.checked_1) && shows(o, R.id.notif_on, R.drawable.unchecked_1));
        assertTrue(shows(o, R.id.adds_off, R.drawable.checked_1) && shows(o, R.id.adds_on, R.drawable.unchecked_1));
    }
}
