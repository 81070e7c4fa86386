/*
 * Runs MainActivity in a Robolectric test as a device would and reads back what it shows. launch
 * starts the activity through an ActivityController kept in a static field, which close tears
 * down. waitFor and settle advance the main looper in small steps while watching the screen.
 * screen, find, tap, type and back all work on the shown root windows from WindowManagerGlobal:
 * views are matched by resource id name or by text, and only the top fragment in the container is
 * visited.
 */
package com.evvirio.paradigm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvirio.paradigm.app.MainActivity;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.stub.BackendStub;
import com.google.android.gms.ads.MobileAdsInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the device for the start and the tests: backend, content providers, looper, taps. */
public class AppRunner {

    /**
     * Null once closed, so a second close does nothing.
     */
    private static ActivityController<MainActivity> controller;
    /**
     * A different Application from this one means a new test, and so a new install.
     */
    private static Application providersOf;

    /** Starts MainActivity as the launcher would; a running one is closed first (a new start). */
    public static MainActivity launch() {
        close();
        BackendStub.start();
        // Robolectric gives each test its own Application, while restarts within one test reuse
        // it. That is what separates a fresh install from a second start.
        if (providersOf != RuntimeEnvironment.getApplication()) {
            // a new install: a new process would start without the last test's static state
            providersOf = RuntimeEnvironment.getApplication();
            // These statics outlive the Application. Without clearing them, a test would see the
            // previous test's preferences, request queue and ad flag.
            GlobalSingleton.prefs = null;
            if (GlobalSingleton.requestQueue != null) GlobalSingleton.requestQueue.stop();
            GlobalSingleton.requestQueue = null;
            GlobalSingleton.banner_ads_disabled = false;
            // Registered once per Application and before the activity is built, so what they
            // initialise is ready when MainActivity is created.
            Robolectric.setupContentProvider(PicassoProvider.class, "com.evvirio.paradigm.com.squareup.picasso");
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.evvirio.paradigm.firebaseinitprovider");
            Robolectric.setupContentProvider(MobileAdsInitProvider.class, "com.evvirio.paradigm.mobileadsinitprovider");
        }
        // setup() runs create, start, postCreate, resume and visible, leaving the activity on
        // screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** A first start: the consent answered with personalised ads, today's games shown. */
    public static MainActivity launchToGames() {
        MainActivity activity = launch();
        // This wait's result is not checked: if the consent button never appears, tap fails with
        // the screen in its message.
        waitFor(() -> find("YES, PERSONALISED ADS") != null);
        tap("YES, PERSONALISED ADS");
        if (!waitFor(() -> find("list") != null || find("list_all") != null)) throw new AssertionError(screen());
        return activity;
    }

    /** The fragment on top of the activity's container: the screen the user sees. */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Stops the running activity, so that it leaves the event bus. */
    public static void close() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    /** Runs the main looper until the condition holds; false when it still fails after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each step moves the looper clock by 100 ms. With
        // 30 ms sleeps, at most about 115 steps fit, and fewer when steps do more work.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the main looper until the screen has not changed for a second (15 s at most). */
    public static void settle() {
        // last starts empty, so the first non-empty screen counts as a change. If the screen keeps
        // changing, the method gives up after 15 s without failing.
        String last = "";
        long stableSince = System.currentTimeMillis(), end = stableSince + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            String now = screen();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                return;
            }
        }
    }

    private static void step() {
        // Runs the tasks due within the next 100 ms of the looper's clock, including delayed posts
        // up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // a device's frames move a sliding drawer; nothing draws here
        for (View root : roots()) {
            View drawer = root.findViewById(R.id.drawer_layout);
            if (drawer != null) drawer.computeScroll();
        }
        try {
            // The real sleep gives other threads time to post their results to the main looper.
            Thread.sleep(30);
        } catch (InterruptedException ignored) {
        }
    }

    /** The root views on screen, bottom first: the activity, then dialogs and popups. */
    public static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isShown()) roots.add(root);
        }
        return roots;
    }

    public static String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            out.append("----\n");
            dump(root, out);
        }
        // A toast has no root here, so the latest one is added as a text line. waitScreen's
        // "toast:" texts are matched against this line.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) out.append("toast: ").append(toast).append('\n');
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (!view.isShown()) return;
        // CheckBox and EditText are tested before TextView because both are TextViews. An EditText
        // shows with its id name, for example "[user: abcd]", which gives the key type needs.
        if (view instanceof CheckBox) {
            out.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ").append(((CheckBox) view).getText()).append('\n');
        } else if (view instanceof EditText) {
            out.append("[").append(idName(view)).append(": ").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = firstSeen(group); i < group.getChildCount(); i++) dump(group.getChildAt(i), out);
        }
    }

    /** Fragments are added on top of each other in container: only the top one is seen and touched. */
    private static int firstSeen(ViewGroup group) {
        // For a container with three children only index 2 is visited. An empty one gives 0, and
        // the loop does not run.
        return "container".equals(idName(group)) ? Math.max(0, group.getChildCount() - 1) : 0;
    }

    static String idName(View view) {
        try {
            // getResourceEntryName throws for ids not in the resources, such as generated ones;
            // these count as having no name.
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The top-most view on screen whose id name or text is key. */
    public static View find(String key) {
        List<View> roots = roots();
        // Roots are searched top down, and within each root an id match anywhere beats a text
        // match. So tap("login") finds the view with id login before any view whose text reads
        // LOGIN.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key, false);
            if (found == null) found = find(roots.get(i), key, true);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String key, boolean byText) {
        if (!view.isShown()) return null;
        // Text is trimmed and compared ignoring case, while ids must match exactly.
        if (byText ? view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(key)
                : key.equals(idName(view))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = firstSeen(group); i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, byText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest ancestor that listens, or the list row it sits in. */
    public static void tap(String key) {
        View view = find(key);
        if (view == null) throw new AssertionError("nothing on screen is " + key + "\n" + screen());
        // Walks up from the found view, so text inside a clickable row or button reaches the view
        // that listens.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // A view sitting directly in an AdapterView is clicked as that list's item, at the
            // position the list reports for it.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    public static void type(String key, String text) {
        View view = find(key);
        if (!(view instanceof EditText)) throw new AssertionError("no field " + key + "\n" + screen());
        ((EditText) view).setText(text);
    }

    public static void back(Activity activity) {
        List<View> roots = roots();
        View top = roots.get(roots.size() - 1);
        // A dialog or popup on top gets the back key as a down and up pair. With only the activity
        // showing, its own back handling runs.
        if (roots.size() > 1) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            activity.onBackPressed();
        }
    }

    public static void png(File file) throws IOException {
        List<View> roots = roots();
        View base = roots.get(0);
        // The bitmap takes the activity root's size, at least 1 by 1. Each window is drawn at its
        // place on screen, so dialogs land over the activity.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
