package com.evvirio.paradigm;

import com.evvirio.paradigm.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, not a test (left out of the test run): starts the app as a device would, prints the
 * screen, then carries out -Dsteps="tap X; type X TEXT; back" and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRunner.launch();
        AppRunner.settle();
        System.out.println("==== start\n" + AppRunner.screen());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            // Skips empty steps and a value still in ${...} form.
            if (step.isEmpty() || step.startsWith("${")) continue;
            String[] words = step.split(" ", 3);
            // tap takes everything after "tap ", so its key may hold spaces. type splits at the
            // first two spaces, so its key has none while its text may.
            if (words[0].equals("tap")) AppRunner.tap(step.substring(4).trim());
            else if (words[0].equals("type")) AppRunner.type(words[1], words.length > 2 ? words[2] : "");
            else if (words[0].equals("back")) AppRunner.back(activity);
            else throw new IllegalArgumentException("unknown step: " + step);
            // Settling after each step makes the printed screen show that step's result.
            AppRunner.settle();
            System.out.println("==== " + step + "\n" + AppRunner.screen());
        }
        AppRunner.png(new File("target/screen.png"));
    }
}
