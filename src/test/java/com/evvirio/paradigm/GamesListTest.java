/*
 * Robolectric tests cover the games list from first launch: ad consent, today's games grouped by
 * league, collapsed leagues, sort and prediction options, date picking, search and row contents.
 * Each test resets BackendStub, launches MainActivity through AppRunner and works through taps and
 * typed text. The tests then read back the adapters behind the grouped ExpandableListView and the
 * flat list_all ListView. What must persist is checked in UserSettings through SharedPrefsHandler
 * and in GlobalSingleton, often across a second launch. The BackendStub.calls log shows which
 * requests were made and in what order.
 */
package com.evvirio.paradigm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.paradigm.app.MainActivity;
import com.evvirio.paradigm.app.storage.RemoteGame;
import com.evvirio.paradigm.app.ui.GamesAdapter;
import com.evvirio.paradigm.app.ui.GamesExpandableAdapter;
import com.evvirio.paradigm.app.ui.MainGamesFragment;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.backup.UserSettings;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesListTest {

    /**
     * Ids of the twelve games in the fixture for today, in the order the flat list sorted by time
     * is expected to show them; the grouped list is only checked for the same count.
     */
    private static final List<Long> TODAY_BY_TIME = Arrays.asList(1001L, 1004L, 1002L, 1005L, 1003L, 1006L,
            1011L, 1007L, 1009L, 1010L, 1008L, 1012L);

    @Before
    public void setUp() {
        BackendStub.start();
        BackendStub.reset();
    }

    @After
    public void tearDown() {
        AppRunner.close();
    }

    @Test
    public void firstStartAsksConsentOnceAndShowsTodaysGamesByLeagueFavouritesFirst() {
        // A first launch has no saved user, so the consent choice must appear before the list.
        MainActivity activity = AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("YES, PERSONALISED ADS") != null));
        AppRunner.tap("YES, PERSONALISED ADS");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null));
        assertNull(AppRunner.find("NO, NON-PERSONALISED ADS"));
        // Personalised ads store "0" under "npa"; the other test expects "1".
        assertEquals("0", GlobalSingleton.getStringPersistant("npa", activity));
        String userId = SharedPrefsHandler.getSavedUserId(activity);
        assertNotNull(userId);
        UserSettings settings = SharedPrefsHandler.getUserSettings(activity);
        // Without a choice, the settings default to grouping by league and the 1X2 prediction.
        assertEquals(UserSettings.SORT_LEAGUE_NAMES, settings.sort_option);
        assertEquals(UserSettings.PREDICTION_1_X_2, settings.prediction_option);

        ExpandableListView list = (ExpandableListView) AppRunner.find("list");
        GamesExpandableAdapter adapter = (GamesExpandableAdapter) list.getExpandableListAdapter();
        List<String> leagues = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) leagues.add(adapter.getGroup(i).country + ": " + adapter.getGroup(i).name);
        assertEquals(Arrays.asList("England: Premier League", "Spain: La Liga", "England: FA Cup", "Germany: Bundesliga",
                "Italy: Serie A"), leagues);
        assertEquals(TODAY_BY_TIME.size(), shown(adapter).size());
        assertTrue(AppRunner.screen().contains("FAVORITE COMPETITIONS"));
        // A section caption shows only on the first group of each section, so group 2 opens the
        // other competitions and group 1 has none.
        assertEquals("OTHER COMPETITIONS", caption(adapter, 2));
        assertNull(caption(adapter, 1));
        // Group 3 is Germany: Bundesliga in the order checked above.
        settings.setFavorite(adapter.getGroup(3).id); // Germany: Bundesliga joins the favourites
        SharedPrefsHandler.saveUserSettings(settings.toJSON(), activity);
        // After saving the new favourite and resorting, the Bundesliga moves to group 1 and the
        // caption for other competitions moves from group 2 to group 3.
        adapter.resortItems(true);
        assertEquals("Germany: Bundesliga", adapter.getGroup(1).country + ": " + adapter.getGroup(1).name);
        assertNull(caption(adapter, 2));
        assertEquals("OTHER COMPETITIONS", caption(adapter, 3));

        // Only calls made after this point are checked, so requests from the first launch don't
        // count.
        int before = BackendStub.calls.size();
        activity = AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null));
        assertNull(AppRunner.find("YES, PERSONALISED ADS"));
        List<String> next = new ArrayList<>(BackendStub.calls.subList(before, BackendStub.calls.size()));
        // The second launch reuses the saved user and settings: it asks for games but neither for
        // a new guest id nor for the settings.
        assertTrue(next.toString(), next.contains("getGamesList") && !next.contains("generateGuestUserId") && !next.contains("getSettings"));
        assertEquals(userId, SharedPrefsHandler.getSavedUserId(activity));
    }

    @Test
    public void collapsedLeagueIsRestoredOnTheNextList() {
        MainActivity activity = AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("NO, NON-PERSONALISED ADS") != null));
        AppRunner.tap("NO, NON-PERSONALISED ADS");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null));
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));

        AppRunner.tap("England: Premier League");
        // Tapping the league header collapses it and saves its league id, 152.
        assertArrayEquals(new long[]{152}, SharedPrefsHandler.getUserSettings(activity).collapsed_leagues);
        AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null));
        ExpandableListView list = (ExpandableListView) AppRunner.find("list");
        assertFalse(list.isGroupExpanded(0));
        // After a relaunch only the saved league starts collapsed.
        assertTrue(list.isGroupExpanded(1));

        AppRunner.tap("England: Premier League");
        assertEquals(0, SharedPrefsHandler.getUserSettings(activity).collapsed_leagues.length);
        AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null));
        assertTrue(((ExpandableListView) AppRunner.find("list")).isGroupExpanded(0));

        UserSettings settings = SharedPrefsHandler.getUserSettings(activity);
        settings.collapseLeague(152);
        // Collapsing the same id twice keeps one entry, so a single expand empties the list again;
        // expanding 146, which was never collapsed, changes nothing.
        settings.collapseLeague(152);
        settings.expandLeague(152);
        settings.expandLeague(146);
        assertEquals(0, settings.collapsed_leagues.length);
    }

    @Test
    public void gamesWaitForTheSavedSettingsAndSortOptionTwoShowsAllGamesByTime() throws InterruptedException {
        MainActivity activity = AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("YES, PERSONALISED ADS") != null));
        AppRunner.tap("YES, PERSONALISED ADS");
        // The main thread runs one task at a time until the settings are asked for, then holds:
        // while their answer is not handled, the games must not be asked for.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // For up to 15 seconds, one main-thread task is run at a time until getSettings shows up
        // in the calls, sleeping 5 ms whenever the looper is idle.
        long end = System.currentTimeMillis() + 15000;
        while (!BackendStub.calls.contains("getSettings") && System.currentTimeMillis() < end) {
            if (main.isIdle()) Thread.sleep(5);
            else main.runOneTask();
        }
        // The looper is no longer run here, so the settings answer stays unhandled for up to one
        // second while the games request is watched for.
        end = System.currentTimeMillis() + 1000;
        while (!BackendStub.calls.contains("getGamesList") && System.currentTimeMillis() < end) Thread.sleep(10);
        // The games may have been requested only if settings had already been saved.
        assertTrue(SharedPrefsHandler.getUserSettings(activity) != null || !BackendStub.calls.contains("getGamesList"));
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null));

        chooseSetting(activity, "All games by time");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list_all") != null));
        // Sort option 2 fills list_all in time order.
        assertEquals(TODAY_BY_TIME, ids(((ListView) AppRunner.find("list_all")).getAdapter()));

        AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list_all") != null));
        // The sort choice survives a relaunch: list_all is shown and the grouped list is absent.
        assertNull(AppRunner.find("list"));
        assertEquals(TODAY_BY_TIME, ids(((ListView) AppRunner.find("list_all")).getAdapter()));
    }

    @Test
    public void pickingAnotherDayLoadsItsGamesAndTheShownDayDoesNothing() {
        MainActivity activity = AppRunner.launchToGames();
        MainGamesFragment shown = games(activity);
        String today = AppUtils.getTodayStringDateFormatTip();
        AppRunner.tap("PICK DATE");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker allows three days on either side of today; the first ten characters of the
        // formatted time are compared with ISO dates.
        assertEquals(day(-3), AppUtils.formatTimeMS(dialog.getDatePicker().getMinDate()).substring(0, 10));
        assertEquals(day(3), AppUtils.formatTimeMS(dialog.getDatePicker().getMaxDate()).substring(0, 10));
        int asked = BackendStub.calls.size();
        // Picking the day already shown must neither ask the backend again nor replace the games
        // fragment.
        pick(dialog, today);
        AppRunner.settle();
        assertEquals(asked, BackendStub.calls.size());
        assertTrue(shown == games(activity) && shown.isVisible());

        AppRunner.tap("PICK DATE");
        pick((DatePickerDialog) ShadowDialog.getLatestDialog(), day(1));
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("date") != null
                && day(1).equals(((TextView) AppRunner.find("date")).getText().toString())));
        // Another day triggers a games request and the date label changes; tomorrow's fixture
        // holds three games.
        assertTrue(BackendStub.calls.subList(asked, BackendStub.calls.size()).contains("getGamesList"));
        assertEquals(Arrays.asList(1022L, 1023L, 1024L), shown(
                (GamesExpandableAdapter) ((ExpandableListView) AppRunner.find("list")).getExpandableListAdapter()));
    }

    @Test
    public void searchNarrowsTheListByTeamLeagueOrCountry() {
        AppRunner.launchToGames();
        GamesExpandableAdapter adapter = (GamesExpandableAdapter) ((ExpandableListView) AppRunner.find("list")).getExpandableListAdapter();
        AppRunner.tap("search");
        // Matching ignores case and covers team names, league names and countries: "marlow",
        // "SERIE" and "germany" each narrow the list.
        search(adapter, "marlow", 1002L, 1003L, 1012L);
        search(adapter, "SERIE", 1007L, 1008L);
        search(adapter, "germany", 1009L, 1010L);
        String screen = AppRunner.screen();
        // Leagues left with no match disappear from what is drawn.
        assertTrue(screen, screen.contains("Germany: Bundesliga") && !screen.contains("England: Premier League"));
        AppRunner.type("search_edt", "g");
        // Only the count is compared here, so the wait passes once all twelve games are shown
        // again, in any order.
        assertTrue(AppRunner.waitFor(() -> shown(adapter).size() == TODAY_BY_TIME.size()));
    }

    @Test
    public void clearingASearchRestoresTheFlatListWithItsLeagueHeaders() {
        MainActivity activity = AppRunner.launchToGames();
        GamesExpandableAdapter adapter = (GamesExpandableAdapter) ((ExpandableListView) AppRunner.find("list")).getExpandableListAdapter();
        AppRunner.tap("search");
        search(adapter, "spain", 1004L, 1005L, 1006L);
        chooseSetting(activity, "All games by time");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list_all") != null));
        AppRunner.type("search_edt", "");
        ListView all = (ListView) AppRunner.find("list_all");
        // Both rows must have their cell visible before their league headers are checked.
        assertTrue(AppRunner.waitFor(() -> all.getChildCount() > 1 && all.getChildAt(0).findViewById(R.id.cell).isShown()
                && all.getChildAt(1).findViewById(R.id.cell).isShown()));
        // Without a search, the flat list puts a league header above each game whose league
        // differs from the one before. Game 1001 heads the list in the Premier League and 1004
        // follows in La Liga, so both rows show one.
        assertTrue(all.getChildAt(0).findViewById(R.id.cell_league).isShown());
        assertEquals("England: Premier League", text(all.getChildAt(0), R.id.txt_league));
        assertTrue(all.getChildAt(1).findViewById(R.id.cell_league).isShown());
        assertEquals("Spain: La Liga", text(all.getChildAt(1), R.id.txt_league));
    }

    @Test
    public void chosenPredictionShowsInTheGamesList() {
        MainActivity activity = AppRunner.launchToGames();
        // The adapter is kept so the wait can tell when the list was rebuilt after the new
        // setting.
        Object before = ((ExpandableListView) AppRunner.find("list")).getExpandableListAdapter();
        chooseSetting(activity, "Both teams to score (GG / NG)");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null
                && ((ExpandableListView) AppRunner.find("list")).getExpandableListAdapter() != before));
        String screen = AppRunner.screen();
        // Premier League header, then Ashford Rovers - Kingsbridge City: both score 48%, not 52%
        assertTrue(screen, screen.contains("England: Premier League\nGG\nNGG\n"));
        assertTrue(screen, screen.contains("Kingsbridge City\n1\n48%\n52%\n"));
    }

    @Test
    public void rowsShowTheChosenProbabilitiesStatusAndScoreInBothLists() {
        MainActivity activity = AppRunner.launchToGames();
        MainGamesFragment fragment = games(activity);
        // Rows cover prediction options 1 to 4. Each gives the three column labels, null when the
        // label is GONE, then the three percentages of game 1005. Options 3 and 4 hide the first
        // label and show "-" in the first percentage.
        String[][] expected = {
                {"1", "X", "2", "62%", "30%", "8%"},
                {"1X", "12", "X2", "92%", "70%", "38%"},
                {null, "GG", "NGG", "-", "40%", "60%"},
                {null, "+2.5", "-2.5", "-", "61%", "39%"}};
        for (int option = 1; option <= 4; option++) {
            UserSettings settings = SharedPrefsHandler.getUserSettings(activity);
            settings.prediction_option = option;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), activity);
            // Both adapters are built anew after each save, so no view drawn under the previous
            // option is reused.
            GamesAdapter flat = new GamesAdapter(activity, 0, fragment.all_games);
            GamesExpandableAdapter grouped = new GamesExpandableAdapter(activity, fragment.leagues, fragment.games, game -> { });
            View[] rows = {row(flat, 1005), row(grouped, 1005)};
            // The flat list carries its labels in each game row, and the grouped list carries them
            // in the header of the game's league, 302.
            View[] labels = {rows[0], grouped.getGroupView(group(grouped, 302), true, null, null)};
            for (int list = 0; list < 2; list++) {
                String[] want = expected[option - 1];
                String[] got = {shownText(labels[list], R.id.txt_1), shownText(labels[list], R.id.txt_2), shownText(labels[list], R.id.txt_3),
                        text(rows[list], R.id.percent_1), text(rows[list], R.id.percent_2), text(rows[list], R.id.percent_3)};
                assertArrayEquals("option " + option + " list " + list, want, got);
            }
            // The same status and score checks run against both adapters through ListAdapterRows.
            for (ListAdapterRows rowsOf : new ListAdapterRows[]{id -> row(flat, id), id -> row(grouped, id)}) {
                // Game 1006 is postponed: its status is "N/A", the hour is empty, and percentages
                // and scores all show "-".
                View postponed = rowsOf.row(1006);
                assertEquals("N/A", text(postponed, R.id.txt_ft));
                assertEquals("", text(postponed, R.id.hour));
                for (int id : new int[]{R.id.percent_1, R.id.percent_2, R.id.percent_3, R.id.score_1, R.id.score_2})
                    assertEquals("-", text(postponed, id));
                View finished = rowsOf.row(1001);
                assertEquals("FT", text(finished, R.id.txt_ft));
                assertEquals("2", text(finished, R.id.score_1));
                assertEquals("1", text(finished, R.id.score_2));
                // Game 1011 went to penalties, so the shootout goals follow each score in
                // parentheses.
                View onPenalties = rowsOf.row(1011);
                assertEquals("1 (4)", text(onPenalties, R.id.score_1));
                assertEquals("1 (3)", text(onPenalties, R.id.score_2));
            }
        }
    }

    /**
     * Lets the status checks look up a row by match id without caring which adapter type holds it.
     */
    private interface ListAdapterRows {
        View row(long matchId);
    }

    private static MainGamesFragment games(MainActivity activity) {
        return (MainGamesFragment) AppRunner.top(activity);
    }

    /**
     * Shifts today's date by the offset; the date helper's text must be ISO yyyy-MM-dd for
     * LocalDate.parse to accept it.
     */
    private static String day(int offset) {
        return LocalDate.parse(AppUtils.getTodayStringDateFormatTip()).plusDays(offset).toString();
    }

    /**
     * The string is split into year, month and day. The month is lowered by one because DatePicker
     * months count from 0, so a month part of 03 becomes index 2. Pressing the positive button
     * then confirms the choice.
     */
    private static void pick(DatePickerDialog dialog, String date) {
        String[] ymd = date.split("-");
        dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the settings from the bottom bar, taps the option and goes back to the games. */
    private static void chooseSetting(MainActivity activity, String option) {
        AppRunner.tap("btn_3");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find(option) != null));
        AppRunner.tap(option);
        AppRunner.back(activity);
    }

    private static void search(GamesExpandableAdapter adapter, String query, Long... expected) {
        AppRunner.type("search_edt", query);
        assertTrue(query, AppRunner.waitFor(() -> shown(adapter).equals(Arrays.asList(expected))));
    }

    /** Ids of the games the grouped list shows, in its order. */
    private static List<Long> shown(GamesExpandableAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g).hidden) continue;
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (!adapter.getChild(g, c).hidden) ids.add(adapter.getChild(g, c).match_id);
        }
        return ids;
    }

    private static List<Long> ids(ListAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((RemoteGame) adapter.getItem(i)).match_id);
        return ids;
    }

    /**
     * Returns the caption text only when its container is VISIBLE, else null.
     */
    private static String caption(GamesExpandableAdapter adapter, int group) {
        View view = adapter.getGroupView(group, true, null, null);
        return view.findViewById(R.id.league_header_parent).getVisibility() == View.VISIBLE ? text(view, R.id.league_header) : null;
    }

    /**
     * Throws an AssertionError naming the league, so a missing group fails the test with a clear
     * message.
     */
    private static int group(GamesExpandableAdapter adapter, long leagueId) {
        for (int g = 0; g < adapter.getGroupCount(); g++) if (adapter.getGroup(g).id == leagueId) return g;
        throw new AssertionError("no league " + leagueId);
    }

    /**
     * Builds a fresh row with no convertView for the first game with that id; a missing id fails
     * the test.
     */
    private static View row(GamesAdapter adapter, long matchId) {
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).match_id == matchId) return adapter.getView(i, null, null);
        throw new AssertionError("no game " + matchId);
    }

    /**
     * Searches every group's children in order and builds a fresh child view; a missing id fails
     * the test.
     */
    private static View row(GamesExpandableAdapter adapter, long matchId) {
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (adapter.getChild(g, c).match_id == matchId) return adapter.getChildView(g, c, false, null, null);
        throw new AssertionError("no game " + matchId);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only GONE counts as absent; an INVISIBLE label still returns its text.
     */
    private static String shownText(View view, int id) {
        return view.findViewById(id).getVisibility() == View.GONE ? null : text(view, id);
    }
}
