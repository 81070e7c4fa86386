/*
 * Drives the whole app under Robolectric through AppRunner, against BackendStub. It checks
 * sign-up, login, password reset and logout from the side menu, buying in-app products, resending
 * a purchase the server did not confirm, and how saved transactions turn ads and VIP tips on and
 * off. Results are read from the screen text AppRunner builds, the call names BackendStub records,
 * the backend's JSON state, and static fields such as GlobalSingleton.banner_ads_disabled and
 * BillingClient.consumed. Two private fields are read by reflection: the interstitial ad the
 * activity holds and the backend's session tokens.
 */
package com.evvirio.paradigm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.evvirio.paradigm.app.MainActivity;
import com.evvirio.paradigm.app.ui.account.content.VIPContentFragment;
import com.evvirio.paradigm.helper.backup.RemoteGameSimple;
import com.evvirio.paradigm.helper.backup.RemoteTransaction;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseActivity;
import com.evvirio.paradigm.stub.BackendStub;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountPurchaseTest {

    @Before
    public void setUp() {
        // The stub is started and then reset, so each test begins from the stub's reset state
        // whatever an earlier test left.
        BackendStub.start();
        BackendStub.reset();
    }

    @After
    public void tearDown() {
        // Without this the last activity would stay alive into the next test.
        AppRunner.close();
    }

    /** Taps MENU, waits for the drawer to slide open, taps the item and lets the drawer close. */
    private static void menu(MainActivity a, String item) {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        AppRunner.tap("menu");
        // The item is tapped only once the drawer is fully open. The method returns only when the
        // drawer is no longer visible at all, so the next find sees the new screen and not the
        // drawer.
        assertTrue(AppRunner.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START)));
        AppRunner.tap(item);
        assertTrue(AppRunner.waitFor(() -> !drawer.isDrawerVisible(GravityCompat.START)));
    }

    private static String menuText(MainActivity a) {
        return ((TextView) a.findViewById(R.id.login_txt_user)).getText().toString();
    }

    private static void waitScreen(String text) {
        // On failure the message holds the expected text and the whole screen dump.
        assertTrue(text + "\n" + AppRunner.screen(), AppRunner.waitFor(() -> AppRunner.screen().contains(text)));
    }

    /** Fills the sign-up form (the login screen must be showing) and waits for the menu to say My Account. */
    private static void signUp(MainActivity a, String name) {
        AppRunner.tap("Sign Up!");
        AppRunner.type("user", name);
        AppRunner.type("pass", "secret");
        AppRunner.type("pass2", "secret");
        AppRunner.tap("login");
        assertTrue(AppRunner.screen(), AppRunner.waitFor(() -> menuText(a).equals("My Account")));
    }

    private static MainActivity signedUpUser() {
        // Leaves user abcd, password secret, signed up and logged in.
        MainActivity a = AppRunner.launchToGames();
        menu(a, "LOGIN");
        signUp(a, "abcd");
        return a;
    }

    /** The backend's own transactions list of the user (set-up only). */
    private static JsonArray serverTransactions() {
        // Reads the first user in the stub's state, so a sign-up must come first. The tests add to
        // this array and expect the next checkin to hand the entries to the app.
        return BackendStub.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("transactions");
    }

    private static void addServerTransaction(int product, int days) {
        JsonObject t = new JsonObject();
        t.addProperty("productid", product);
        // A negative days gives an end in the past: (40, -1) is an expired entry and (41, 7) one
        // valid for a week.
        t.addProperty("time_end", LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        serverTransactions().add(t);
    }

    /** The next start of the same install; waits until the start's checkin has saved n transactions. */
    private static MainActivity restart(int n) {
        // launch closes the running activity but keeps the same Application, so statics and saved
        // preferences stay, as on a second start of one install. The wait needs all three: the
        // list on screen, a recorded checkin, and exactly n transactions saved.
        MainActivity a = AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("list") != null && BackendStub.calls.contains("checkin")
                && SharedPrefsHandler.getReadableTransactions(a).length == n));
        return a;
    }

    private static Object interstitial(MainActivity a) {
        try {
            // mInterstitialAd is declared in BaseActivity, so it is looked up there and read on
            // the MainActivity instance. A missing field fails the test as an AssertionError.
            Field f = BaseActivity.class.getDeclaredField("mInterstitialAd");
            f.setAccessible(true);
            return f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> backendTokens() {
        try {
            // tokens is static, hence get(null). The reference is the backend's own map, so
            // clearing it ends every session and putting entries back restores them.
            Field f = BackendStub.class.getDeclaredField("tokens");
            f.setAccessible(true);
            return (Map<String, Object>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static long adds() {
        // Each send of a purchase is recorded as "add". A count of 3 means the first send and two
        // resends.
        return BackendStub.calls.stream().filter("add"::equals).count();
    }

    @Test
    public void signUpLogInMyAccountResetPasswordAndLogOutFromTheSideMenu() {
        MainActivity a = AppRunner.launchToGames();
        assertEquals("LOGIN", menuText(a));
        menu(a, "LOGIN");
        AppRunner.tap("Sign Up!");
        AppRunner.type("user", "abc");
        AppRunner.type("pass", "secret");
        AppRunner.type("pass2", "secrex");
        AppRunner.tap("login");
        waitScreen("toast: Username and Password must both be over 4 characters in length");
        // "abc" fails the length rule first. Only once the name is abcd does the password mismatch
        // show.
        AppRunner.type("user", "abcd");
        AppRunner.tap("login");
        waitScreen("toast: Passwords do not match");
        // Both errors are caught in the app, since no register call reached the backend.
        assertFalse(BackendStub.calls.contains("register"));
        AppRunner.type("pass2", "secret");
        AppRunner.tap("login");
        assertTrue(AppRunner.waitFor(() -> menuText(a).equals("My Account") && AppRunner.find("Sign Up!") == null));

        menu(a, "My Account");
        waitScreen("You are logged in as abcd");
        String screen = AppRunner.screen();
        assertTrue(screen, screen.contains("Remove Ads - No subscription found"));
        assertTrue(screen, screen.contains("Sure Tips - No subscription found"));

        // After this reset the password is newpass. The later login shows that secret is refused
        // and newpass accepted.
        AppRunner.tap("reset");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("btn_reset") != null));
        AppRunner.type("pass", "newpass");
        AppRunner.type("pass2", "newpass");
        AppRunner.tap("btn_reset");
        waitScreen("toast: Your password was changed");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("btn_reset") == null));

        AppRunner.tap("LOG OUT");
        assertTrue(AppRunner.waitFor(() -> menuText(a).equals("LOGIN") && AppRunner.find("LOG OUT") == null));
        assertFalse(SharedPrefsHandler.isLoggedIn(a));

        menu(a, "LOGIN");
        AppRunner.tap("Sign Up!");
        // ABCD differs from abcd only in case and is still reported as taken.
        AppRunner.type("user", "ABCD");
        AppRunner.type("pass", "other");
        AppRunner.type("pass2", "other");
        AppRunner.tap("login");
        waitScreen("toast: This username is already taken");
        AppRunner.tap("Login!");
        AppRunner.type("pass", "secret");
        AppRunner.tap("login");
        waitScreen("toast: Wrong username or password");
        assertEquals("LOGIN", menuText(a));
        AppRunner.type("pass", "newpass");
        AppRunner.tap("login");
        assertTrue(AppRunner.waitFor(() -> menuText(a).equals("My Account")));
    }

    @Test
    public void buyOptionsAskForLoginThenOnlyAPaidPurchaseIsConsumedAddedAndShown() {
        MainActivity a = AppRunner.launchToGames();
        AppRunner.tap("NO ADS");
        waitScreen("$14.99");
        String screen = AppRunner.screen();
        for (String s : new String[]{"Remove Ads", "1 Month", "$1.99", "1 Year", "$9.99", "VIP Sure Tips", "Save 40% with 3 months", "1 Week", "$2.99", "3 Months"})
            assertTrue(s + "\n" + screen, screen.contains(s));

        // Without a login the buy options are listed, but tapping a price first asks for a login.
        AppRunner.tap("$1.99");
        waitScreen("Login required");
        AppRunner.tap("LOGIN");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("Sign Up!") != null));
        signUp(a, "abcd");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("Sign Up!") == null && AppRunner.find("$1.99") != null));

        // BillingClient.consumed is static and may hold entries from earlier tests, so it is
        // compared with this baseline and not with 0.
        int consumed = BillingClient.consumed.size();
        // Without allowNextPurchase, the app shows its toast and nothing is consumed, sent or
        // stored; banners stay on.
        AppRunner.tap("$1.99");
        waitScreen("toast: Purchase not available for the moment. please try again soon");
        AppRunner.settle();
        assertEquals(0, adds());
        assertEquals(consumed, BillingClient.consumed.size());
        assertEquals(0, serverTransactions().size());
        assertFalse(GlobalSingleton.banner_ads_disabled);

        // With the purchase allowed there is one consume, one add and one server transaction.
        // $1.99 turns out to be product 40, which turns banner ads off.
        BillingClient.allowNextPurchase();
        AppRunner.tap("$1.99");
        waitScreen("Thank you for your purchase");
        assertEquals(consumed + 1, BillingClient.consumed.size());
        assertEquals(1, adds());
        assertEquals(1, serverTransactions().size());
        JsonObject bought = serverTransactions().get(0).getAsJsonObject();
        assertEquals(40, bought.get("productid").getAsInt());
        assertTrue(GlobalSingleton.banner_ads_disabled);
        AppRunner.tap("OK");
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("Thank you for your purchase") == null));

        AppRunner.back(a);
        menu(a, "My Account");
        // substring(0, 10) keeps the yyyy-MM-dd part of time_end, the date My Account shows.
        waitScreen("Remove Ads valid until " + bought.get("time_end").getAsString().substring(0, 10));
    }

    @Test
    public void aPurchaseWhoseFirstSendFailsIsKeptAndSentAgainUntilTheServerConfirmsIt() {
        MainActivity a = signedUpUser();
        AppRunner.tap("NO ADS");
        waitScreen("$9.99");
        // saved is a copy of the sessions. Clearing the live map makes the backend refuse the add
        // with the session-expired message, after billing has already completed the purchase.
        Map<String, Object> tokens = backendTokens(), saved = new HashMap<>(tokens);
        tokens.clear();
        BillingClient.allowNextPurchase();
        AppRunner.tap("$9.99");
        waitScreen("toast: Your session has expired, please log in again");
        assertEquals(1, adds());
        assertEquals(0, serverTransactions().size());

        AppRunner.back(a);
        // After going back the test expects a second send, still refused because tokens are empty.
        assertTrue(AppRunner.waitFor(() -> adds() == 2));
        AppRunner.settle();
        tokens.putAll(saved);
        menu(a, "My Account");
        waitScreen("Remove Ads - No subscription found");
        // My Account showed no subscription, since no send had yet succeeded. Leaving it is
        // followed by a third send, now accepted.
        AppRunner.back(a);
        assertTrue(AppRunner.waitFor(() -> SharedPrefsHandler.getReadableTransactions(a).length == 1));
        assertEquals(3, adds());
        assertEquals(1, serverTransactions().size());
        // credentials[2] is the name, and credentials[1] is a token the backend had issued, so the
        // login was kept through the refused sends.
        String[] credentials = SharedPrefsHandler.getSavedRemoteUserCredentials(a);
        assertEquals("abcd", credentials[2]);
        assertTrue(saved.containsKey(credentials[1]));
        menu(a, "My Account");
        waitScreen("Remove Ads valid until " + serverTransactions().get(0).getAsJsonObject().get("time_end").getAsString().substring(0, 10));
        AppRunner.back(a);
        // The count stays at 3 after settling, so a confirmed purchase is not sent again.
        AppRunner.settle();
        assertEquals(3, adds());
    }

    @Test
    public void adsStayOnForALoggedInUserUntilProduct40IsValid() {
        signedUpUser();
        MainActivity a = restart(0);
        assertTrue(AppRunner.waitFor(() -> interstitial(a) != null));
        assertFalse(GlobalSingleton.banner_ads_disabled);

        addServerTransaction(40, 30);
        // A product 40 valid for 30 days, picked up by the next start's checkin, stops both banner
        // and interstitial ads.
        MainActivity b = restart(1);
        assertTrue(AppRunner.waitFor(() -> GlobalSingleton.banner_ads_disabled));
        AppRunner.settle();
        assertNull(interstitial(b));
        assertFalse(b.showInterstitialAd());

        menu(b, "My Account");
        // Logging out turns banners back on even though the transaction is still valid.
        AppRunner.tap("LOG OUT");
        assertTrue(AppRunner.waitFor(() -> menuText(b).equals("LOGIN")));
        assertFalse(GlobalSingleton.banner_ads_disabled);
    }

    @Test
    public void myAccountTellsExpiredFromActiveAndValidProduct41ListsTheVipGames() {
        signedUpUser();
        addServerTransaction(40, -1);
        addServerTransaction(41, 7);
        // An expired 40 next to a valid 41. My Account tells "No active subscription" apart from
        // the "No subscription found" of a user who never bought.
        MainActivity a = restart(2);
        assertTrue(AppRunner.waitFor(() -> interstitial(a) != null));
        assertFalse(GlobalSingleton.banner_ads_disabled);

        menu(a, "My Account");
        waitScreen("Remove Ads - No active subscription found");
        waitScreen("VIP Sure Tips valid until " + serverTransactions().get(1).getAsJsonObject().get("time_end").getAsString().substring(0, 10));

        AppRunner.back(a);
        menu(a, "VIP Tips");
        assertTrue(AppRunner.waitFor(() -> AppRunner.top(a) instanceof VIPContentFragment));
        ListView list = AppRunner.top(a).getView().findViewById(R.id.list);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));
        List<String> titles = new ArrayList<>();
        // Rows are RemoteGameSimple items. A title such as "Hollins-Vale Athletic - Ashford
        // Rovers" shows as two team names, split at " - " and not at the hyphen inside a name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((RemoteGameSimple) list.getAdapter().getItem(i)).title);
        assertTrue(titles.toString(), titles.contains("Ashford Rovers - Kingsbridge City") && titles.contains("Real Solana - Atletico Marbella"));
        assertFalse(titles.toString(), titles.contains("Kingsbridge City - Marlow Town"));
        View row = list.getAdapter().getView(titles.indexOf("Hollins-Vale Athletic - Ashford Rovers"), null, list);
        assertEquals("Hollins-Vale Athletic", ((TextView) row.findViewById(R.id.team_1)).getText().toString());
        assertEquals("Ashford Rovers", ((TextView) row.findViewById(R.id.team_2)).getText().toString());
        // With access granted, no offer to buy is shown.
        assertNull(AppRunner.find("GET VIP SURE TIPS"));
    }

    @Test
    public void vipTipsWithoutAValidProduct41SayWhyAndOfferTheBuyOptions() {
        MainActivity a = AppRunner.launchToGames();
        AppRunner.tap("VIP");
        waitScreen("Log in and get a VIP Sure Tips subscription to see the VIP tips.");
        AppRunner.tap("GET VIP SURE TIPS");
        waitScreen("$2.99");
        // Two backs leave the buy options and then the VIP screen.
        AppRunner.back(a);
        AppRunner.back(a);
        menu(a, "LOGIN");
        signUp(a, "abcd");
        // An expired 41 gives its own message, and the app then never asks the backend for
        // vip_games.
        addServerTransaction(41, -1);
        restart(1);
        AppRunner.tap("VIP");
        waitScreen("Your account has no active VIP Sure Tips subscription.");
        assertNotNull(AppRunner.find("GET VIP SURE TIPS"));
        assertFalse(BackendStub.calls.contains("vip_games"));
    }

    @Test
    public void aTransactionIsValidUntilItsEndTime() {
        // Two minutes ahead is valid and two minutes ago is not. A trailing fraction such as .0 or
        // .999 is accepted either way.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        RemoteTransaction t = new RemoteTransaction();
        t.time_end = LocalDateTime.now().plusMinutes(2).format(f);
        assertTrue(t.isValid());
        t.time_end = LocalDateTime.now().plusMinutes(2).format(f) + ".0";
        assertTrue(t.isValid());
        t.time_end = LocalDateTime.now().minusMinutes(2).format(f);
        assertFalse(t.isValid());
        t.time_end = LocalDateTime.now().minusYears(1).format(f) + ".999";
        assertFalse(t.isValid());
    }
}
