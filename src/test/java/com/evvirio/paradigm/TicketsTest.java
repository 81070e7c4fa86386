/*
 * Robolectric tests of the bet generator, ticket saving and the My Tickets list, driven through
 * AppRunner against BackendStub. Tickets are seeded by posting straight to the stub's API, and
 * results are checked on screen and through the stub's state and call log. Before each test, setUp
 * zeroes two static timestamps of RewardedVideoWrapper, so no video popup from an earlier test is
 * retried. The last test runs GamesTicketAdapter and RemoteTicket alone, without launching the
 * app.
 */
package com.evvirio.paradigm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.paradigm.app.MainActivity;
import com.evvirio.paradigm.app.storage.RemoteGame;
import com.evvirio.paradigm.app.storage.RemoteTicket;
import com.evvirio.paradigm.app.storage.RemoteTicketPrediction;
import com.evvirio.paradigm.app.ui.GamesTicketAdapter;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.RewardedVideoWrapper;
import com.evvirio.paradigm.stub.BackendStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * Base path of the app API, for direct posts to the stub.
     */
    private static final String API = "http://www.provider.example/app/";

    @Before
    public void setUp() throws Exception {
        BackendStub.start();
        BackendStub.reset();
        // a new install is a new process: no retry of an earlier test's video popup
        for (String f : new String[]{"timeOfFirstTry", "time_click_yes"}) {
            java.lang.reflect.Field field = RewardedVideoWrapper.class.getDeclaredField(f);
            field.setAccessible(true);
            field.setDouble(null, 0);
        }
    }

    @After
    public void tearDown() {
        AppRunner.close();
    }

    private static String today(int days) {
        // Parses the app's date string as an ISO date, so it must be yyyy-MM-dd; today(-3) is
        // three days before that date.
        return LocalDate.parse(AppUtils.getTodayStringDateFormatTip()).plusDays(days).toString();
    }

    private static String text(String id) {
        // Throws if nothing is found by that name or the view is not a TextView.
        return ((TextView) AppRunner.find(id)).getText().toString();
    }

    /** The first row's status icon on the top screen. */
    private static ImageView status(MainActivity a) {
        // findViewById returns the first match, so with a list on screen this is the first row's
        // icon.
        return AppRunner.top(a).getView().findViewById(R.id.img_status);
    }

    private static int tickets() {
        // Counts the tickets the stub holds for all users.
        return BackendStub.state().getAsJsonArray("tickets").size();
    }

    private static long saves() {
        // Counts every saveTicket call in the stub's log, including ones that did not add a
        // ticket.
        return BackendStub.calls.stream().filter("saveTicket"::equals).count();
    }

    private static String post(String url, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException on an HTTP error status, so a rejected post fails the
        // test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Saves a ticket of "match_id code odd" predictions for the user, as another device would. */
    private static void saveTicket(String user, String... games) throws IOException {
        // Each game string must split on spaces into exactly id, code and odd; values are inserted
        // without escaping.
        StringBuilder body = new StringBuilder("{\"games\":[");
        for (String g : games) {
            String[] p = g.split(" ");
            // A comma goes before every entry except the first, which is found when the buffer
            // still ends in "[".
            body.append(body.charAt(body.length() - 1) == '[' ? "" : ",")
                    .append("{\"match_id\":\"").append(p[0]).append("\",\"code\":\"").append(p[1]).append("\",\"odd\":\"").append(p[2]).append("\"}");
        }
        // The user id goes in the query string, so tickets can be saved for any user, guest or
        // registered.
        post(API + "appApi_client.php?app=GLOBAL4&fn=saveTicket&user_id=" + user, "application/json", body + "]}");
    }

    private static void openBetGen() {
        AppRunner.tap("BET GEN");
        // The GENERATE button showing marks the generator screen as ready.
        shows("GENERATE");
    }

    private static void shows(String key) {
        // The failure message is the screen read before the wait begins.
        assertTrue(AppRunner.screen(), AppRunner.waitFor(() -> AppRunner.find(key) != null));
    }

    private static void openMyTickets(MainActivity a) {
        AppRunner.tap("menu");
        a.findViewById(R.id.my_tickets).performClick();
        // Waits until the title shows and "Loading..." is gone, so the rows are read after the
        // list has loaded.
        assertTrue(AppRunner.screen(), AppRunner.waitFor(() -> AppRunner.screen().contains("My Tickets") && AppRunner.find("Loading...") == null));
    }

    private static void generateAndSave() {
        AppRunner.tap("GENERATE");
        shows("Generated Ticket");
        AppRunner.tap("SAVE TICKET");
        // The details screen showing confirms that the save went through.
        shows("Ticket Details");
    }

    /**
     * The generator refuses to run with no bet type, and asks for a video before the first ticket.
     * It then lists four games by kick-off time and recomputes the total as games are removed,
     * down to two. Saving opens the details with status icons; saving again from there returns to
     * the main screen.
     */
    @Test
    public void betGeneratorMakesATicketAfterTheVideoThenSavesItAndShowsItsDetails() {
        MainActivity a = AppRunner.launchToGames();
        openBetGen();
        AppRunner.tap("GENERATE");
        // The regex is greedy and (?s) lets it cross lines, so it keeps only the text after the
        // last "toast: ".
        assertEquals("Please choose at least one bet type", AppRunner.screen().replaceAll("(?s).*toast: ", "").trim());
        AppRunner.tap("1X (home or draw)");
        AppRunner.tap("btn_plus");
        AppRunner.tap("GENERATE");
        shows("Watch a video");
        AppRunner.tap("WATCH");
        // the ad never loads here: the wrapper lets the user through after a few more tries
        for (int i = 0; i < 8 && RewardedVideoWrapper.getLastTimeVideoViewed(a) == 0; i++) AppRunner.tap("GENERATE");
        // Without a loaded ad, up to eight further GENERATE taps are made until the wrapper
        // records a view time.
        shows("Generated Ticket");
        ListView list = AppRunner.top(a).getView().findViewById(R.id.list);
        String kickoffs = "";
        for (int i = 0; i < list.getCount(); i++) kickoffs += ((RemoteTicketPrediction) list.getItemAtPosition(i)).match.match_time + " ";
        assertEquals("17:30 18:45 19:00 20:00 ", kickoffs);
        assertEquals("3.57", text("total_odd"));
        String[] totals = {"2.17", "1.49", "1.49"};
        for (String total : totals) {
            AppRunner.tap("btn_remove");
            // Waits for the list to finish its layout, so the total is read after the removal has
            // been applied.
            assertTrue(AppRunner.waitFor(() -> !list.isLayoutRequested()));
            assertEquals(total, text("total_odd"));
        }
        // The third removal is refused: the total stays 1.49 and the toast gives the two-game
        // minimum.
        assertTrue(AppRunner.screen().endsWith("toast: Ticket must have 2 games\n"));

        AppRunner.tap("SAVE TICKET");
        shows("Ticket Details");
        assertNull(AppRunner.find("Generated Ticket"));
        assertEquals(1, tickets());
        // Only the two remaining games are stored in the saved ticket.
        assertEquals(2, BackendStub.state().getAsJsonArray("tickets").get(0).getAsJsonObject().getAsJsonArray("games").size());
        // The details screen shows the status icons that generator rows do not.
        assertEquals(View.VISIBLE, status(a).getVisibility());
        AppRunner.tap("info_btn");
        shows("Ticket info");
        AppRunner.tap("OK");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("Ticket info") == null));

        AppRunner.tap("SAVE TICKET");
        assertTrue(AppRunner.waitFor(() -> AppRunner.screen().contains("toast: Ticket saved!")));
        // The second save from the details screen is another saveTicket call.
        assertEquals(2, saves());
        assertNull(AppRunner.find("Ticket Details"));
        assertNull(AppRunner.find("Bet Generator"));
        // Both the details and the generator are closed, leaving the main screen.
        assertTrue(AppRunner.find("BET GEN") != null);
    }

    /**
     * With a valid purchase no video is asked; a failing save shows the unavailable toast, clears
     * the loading flag and keeps the generated ticket on screen.
     */
    @Test
    public void aFailedSaveHidesTheLoadingAndSaysSo() {
        MainActivity a = AppRunner.launchToGames();
        SharedPrefsHandler.saveUserTransactions(a, "[{\"productid\":40,\"time_end\":\"2999-01-01 00:00:00\"}]");
        openBetGen();
        AppRunner.tap("1X (home or draw)");
        AppRunner.tap("GENERATE");
        shows("Generated Ticket");
        BackendStub.failing.add("saveTicket");
        AppRunner.tap("SAVE TICKET");
        assertTrue(AppRunner.waitFor(() -> AppRunner.screen().contains("toast: Service temporary unavailable. Please try again Later.")));
        assertFalse(a.loadingB);
        assertNotNull(AppRunner.find("Generated Ticket"));
    }

    /**
     * A lapsed purchase still asks for a video, and LATER dismisses the prompt. With a valid
     * purchase, tickets save without a video. NEW TICKET returns to the generator, and HOME
     * returns to the main screen; both tickets are stored.
     */
    @Test
    public void boughtAdsSkipTheVideoAndDetailsRouteToANewTicketOrHome() {
        MainActivity a = AppRunner.launchToGames();
        SharedPrefsHandler.saveUserTransactions(a, "[{\"productid\":40,\"time_end\":\"2001-01-01 00:00:00\"}]");
        openBetGen();
        for (int i = 0; i < 3; i++) AppRunner.tap("btn_minus");
        // Three minus taps leave the game count at 2.
        assertEquals("2", text("txt_games"));
        AppRunner.tap("2 (away wins)");
        AppRunner.tap("GENERATE");
        shows("Watch a video");
        AppRunner.tap("LATER");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("Watch a video") == null));

        SharedPrefsHandler.saveUserTransactions(a, "[{\"productid\":40,\"time_end\":\"2999-01-01 00:00:00\"}]");
        generateAndSave();
        // No video view was recorded, so the purchase skipped the video.
        assertEquals(0, RewardedVideoWrapper.getLastTimeVideoViewed(a), 0);
        AppRunner.tap("NEW TICKET");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("Ticket Details") == null));
        assertTrue(AppRunner.find("Bet Generator") != null);
        for (int i = 0; i < 9; i++) AppRunner.tap("btn_plus");
        // Nine plus taps after NEW TICKET give a count of 10.
        assertEquals("10", text("txt_games"));

        generateAndSave();
        AppRunner.tap("HOME");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("Ticket Details") == null));
        assertNull(AppRunner.find("Bet Generator"));
        // The menu and date picker show that the main screen is back.
        assertTrue(AppRunner.find("MENU") != null && AppRunner.find("PICK DATE") != null);
        assertEquals(2, tickets());
    }

    /**
     * Of two seeded tickets, the newer one, Ticket 2 with total 1.50 * 2.00 = 3.00, is listed
     * above Ticket 1 with 2.10 * 1.50 = 3.15. The two totals are drawn in different colors.
     * Opening Ticket 1 shows its date and time and a won icon, with no HOME button. Delete asks
     * first, CANCEL keeps the ticket, and after "Do not ask me again" the next delete needs no
     * popup.
     */
    @Test
    public void myTicketsListsNewestFirstDeletesWithThePopupAndOpensATicket() throws IOException {
        MainActivity a = AppRunner.launchToGames();
        String user = SharedPrefsHandler.getSavedUserId(a);
        saveTicket(user, "1003 ODD_1 2.10", "1013 ODD_1 1.50");
        saveTicket(user, "1001 ODD_1 1.50", "1007 ODD_1 2.00");
        openMyTickets(a);
        String s = AppRunner.screen();
        assertTrue(s, s.indexOf("Ticket 2") < s.indexOf("3.00") && s.indexOf("3.00") < s.indexOf("Ticket 1") && s.indexOf("Ticket 1") < s.indexOf("3.15"));
        // The seeded matches are dated three days before today.
        assertTrue(s, s.contains(today(-3)));
        assertEquals(0xffffe21f, ((TextView) AppRunner.find("3.00")).getCurrentTextColor());
        assertEquals(0xffffffff, ((TextView) AppRunner.find("3.15")).getCurrentTextColor());

        AppRunner.tap("Ticket 1");
        shows("Ticket Details");
        assertTrue(AppRunner.screen().contains(today(-3) + "  14:00"));
        assertEquals(R.drawable.won, shadowOf(status(a).getDrawable()).getCreatedFromResId());
        // A ticket opened from the list offers no HOME button.
        assertNull(AppRunner.find("HOME"));
        AppRunner.back(a);
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("Ticket Details") == null));

        AppRunner.tap("btn_delete");
        shows("Do you want to delete this ticket?");
        AppRunner.tap("CANCEL");
        // Lets the cancelled popup close fully before checking that the ticket is still there.
        AppRunner.settle();
        assertTrue(AppRunner.find("Ticket 2") != null);
        assertEquals(2, tickets());
        AppRunner.tap("btn_delete");
        AppRunner.tap("Do not ask me again");
        AppRunner.tap("DELETE");
        assertTrue(AppRunner.waitFor(() -> tickets() == 1 && AppRunner.find("Ticket 2") == null));
        assertNull(AppRunner.find("3.00"));
        AppRunner.tap("btn_delete");
        // This delete runs with no popup, because the earlier choice is remembered.
        assertTrue(AppRunner.waitFor(() -> tickets() == 0 && AppRunner.find("Ticket 1") == null));
        assertNull(AppRunner.find("Do you want to delete this ticket?"));
    }

    /**
     * A ticket saved under the guest id (1.03 * 1.45 shown as 1.49) and one saved under a newly
     * registered id (1.65 * 1.20 = 1.98) both show in My Tickets, and each can be deleted.
     */
    @Test
    public void aLoggedInUserSeesAndDeletesTheTicketsMadeAsAGuest() throws IOException {
        MainActivity a = AppRunner.launchToGames();
        String guest = SharedPrefsHandler.getSavedUserId(a);
        saveTicket(guest, "1005 ODD_1X 1.03", "1008 ODD_1X 1.45");
        // Registers through the stub's purchase API as a form post, and reads the id and token
        // from the returned user object.
        JsonObject user = JsonParser.parseString(post(API + "purchase_api_v1.php", "application/x-www-form-urlencoded",
                "data=" + URLEncoder.encode("{\"function\":\"register\",\"user\":\"sam\",\"pass\":\"secret1\",\"serial\":\"x\"}", "UTF-8")))
                .getAsJsonObject().getAsJsonObject("user");
        // An empty transaction list saves the credentials without any purchase.
        SharedPrefsHandler.saveRemoteUserCredentials(a, user.get("id").getAsString(), "sam", user.get("token").getAsString(), "[]");
        saveTicket(user.get("id").getAsString(), "1010 ODD_1X 1.65", "1012 ODD_1X 1.20");

        openMyTickets(a);
        assertTrue(AppRunner.screen(), AppRunner.find("Ticket 2") != null && AppRunner.find("1.49") != null && AppRunner.find("1.98") != null);
        AppRunner.tap("btn_delete");
        AppRunner.tap("DELETE");
        assertTrue(AppRunner.waitFor(() -> tickets() == 1 && AppRunner.find("Ticket 2") == null));
        AppRunner.tap("btn_delete");
        AppRunner.tap("DELETE");
        assertTrue(AppRunner.waitFor(() -> tickets() == 0));
    }

    /**
     * Statuses are hidden until they are turned on. Then "1", "2", "0" and null map to the won,
     * push, close and unknown icons. The ticket total is the product of the odds, 1.50 * 2.00 *
     * 1.25 * 1.10 = 4.125, shown as 4.13.
     */
    @Test
    public void ticketRowsShowEachStatusOnlyInDetailsAndTheTotalIsTheProduct() {
        Context c = RuntimeEnvironment.getApplication();
        String[] wins = {"1", "2", "0", null};
        int[] icons = {R.drawable.won, R.drawable.push, R.drawable.close, R.drawable.unknown};
        RemoteTicketPrediction[] games = new RemoteTicketPrediction[wins.length];
        for (int i = 0; i < wins.length; i++) {
            games[i] = new RemoteTicketPrediction();
            // Match ids run 1001 to 1004.
            games[i].match_id = "" + (1001 + i);
            games[i].code = "ODD_1";
            games[i].odd = new String[]{"1.50", "2.00", "1.25", "1.10"}[i];
            games[i].win = wins[i];
            // An empty RemoteGame is enough for the adapter to build a row.
            games[i].match = new RemoteGame();
        }
        GamesTicketAdapter adapter = new GamesTicketAdapter(c, 0, Arrays.asList(games));
        // A fresh adapter hides the status icon.
        assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.img_status).getVisibility());
        adapter.setShowStatuses(true);
        for (int i = 0; i < wins.length; i++) {
            ImageView status = adapter.getView(i, null, null).findViewById(R.id.img_status);
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(icons[i], shadowOf(status.getDrawable()).getCreatedFromResId());
        }
        RemoteTicket ticket = new RemoteTicket();
        ticket.games = games;
        assertEquals("4.13", ticket.getOdd());
    }
}
