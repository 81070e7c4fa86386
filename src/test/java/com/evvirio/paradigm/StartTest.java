/*
 * Robolectric tests of app start against BackendStub, which is started and reset before each test,
 * while AppRunner is closed after it. They check the consent screen on a first launch, today's
 * games from the stub after consent, the retry of start requests the stub is told to fail, and
 * that a closed app no longer reacts to losing the network.
 */
package com.evvirio.paradigm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.evvirio.paradigm.app.MainActivity;
import com.evvirio.paradigm.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void firstStartShowsTheConsentScreen() {
        AppRunner.launch();
        // The consent screen offers the personalised and non-personalised choices together.
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("YES, PERSONALISED ADS") != null));
        assertTrue(AppRunner.screen().contains("NO, NON-PERSONALISED ADS"));
    }

    @Test
    public void acceptedConsentShowsTodaysGamesFromTheBackend() {
        AppRunner.launchToGames();
        assertTrue(AppRunner.waitFor(() -> AppRunner.screen().contains("Ashford Rovers")));
        String screen = AppRunner.screen();
        assertTrue(screen, screen.contains("England: Premier League"));
        assertTrue(screen, screen.contains("Kingsbridge City"));
    }

    @Test
    public void failedStartRequestsAreToldAndTriedAgain() {
        // All three start functions fail until they are removed from the stub's failing set.
        BackendStub.failing.addAll(Arrays.asList("generateGuestUserId", "getSettings", "getGamesList"));
        MainActivity a = AppRunner.launch();
        assertTrue(AppRunner.waitFor(() -> AppRunner.find("YES, PERSONALISED ADS") != null));
        AppRunner.tap("YES, PERSONALISED ADS");
        for (String fn : new String[]{"generateGuestUserId", "getSettings"}) {
            // A second call in the stub log proves a retry; the function is then allowed to
            // succeed before the next one is waited on.
            assertTrue(fn, AppRunner.waitFor(() -> Collections.frequency(BackendStub.calls, fn) >= 2));
            BackendStub.failing.remove(fn);
        }
        // With only the games list still failing, loading ends and the unavailable toast shows,
        // instead of the app waiting forever.
        assertTrue(AppRunner.waitFor(() -> !a.loadingB
                && "Service temporary unavailable. Please try again Later.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        BackendStub.failing.clear();
        // Once nothing fails, the games list is retried and its teams appear.
        assertTrue(AppRunner.screen(), AppRunner.waitFor(() -> AppRunner.screen().contains("Ashford Rovers")));
    }

    @Test
    public void aClosedAppStopsCheckingTheConnection() {
        MainActivity a = AppRunner.launchToGames();
        AppRunner.close();
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Two seconds of looper time with no active network would run any pending connection
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The no-internet layout stays hidden, so no check ran after close.
        assertEquals(View.GONE, a.findViewById(R.id.layout_no_internet).getVisibility());
    }
}
