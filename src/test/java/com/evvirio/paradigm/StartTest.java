package com.evvirio.paradigm;

import static org.junit.Assert.assertTrue;

import com.evvirio.paradigm.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
