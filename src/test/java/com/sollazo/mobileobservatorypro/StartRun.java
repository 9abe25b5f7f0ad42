/*
 * Plays a scripted user session against the whole app inside one Robolectric test. run sets up the
 * camera, the location and a file server, launches the splash screen, then for each step calls act
 * and settle and records the outcome with show. A list of Screen records stands in for Android's
 * activity stack: launch pushes, finish pops and hands back results, and settle drives both while
 * it steps the looper. Lookups go through WindowManagerGlobal's window list, so taps, keys and
 * text search reach the topmost dialog or popup. show and act read top(), which is null once every
 * activity has finished.
 */
package com.sollazo.mobileobservatorypro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubFileServer;

/**
 * The start run of scripts/start.sh (not a test: surefire's default includes leave it out). It starts the app as
 * Android does on a fresh install, at SplashScreen, with the device's location fix from LOCATION="lat,lon" (default
 * Berlin) given to the location manager as GPS and network fix, and the file server of stubs/server running. Each
 * activity the app starts is started from the app's intent (and recreated as Android does); the device has a back
 * camera; the main looper is stepped as MainScreenTestHost does, and frames come only as that moves the clock.
 * The steps come one a line in START_STEPS: a shown text, one line of it or a content description is tapped (a text
 * not shown is scrolled to in a list or menu, else waited for), "=WORDS" types WORDS into the text field and sends
 * its search/enter action, "back" presses back. After the start and each step the top window, with any dialog or
 * popup over it, is drawn to target/screens/NN-step.png and its texts are written to target/screens/screens.txt; a
 * step that finds nothing ends the run with its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = StartRun.RecreatedActivity.class)
public class StartRun {
    /**
     * Output folder; run empties it first, so pictures from an earlier run never mix in.
     */
    private static final File SCREENS = new File("target/screens");

    /**
     * Activity.recreate() as Android does it: Robolectric's ActivityController.recreate() runs the lifecycle on the
     * main looper. The clock step queued behind it runs while the controller waits for the new window, so a frame
     * lays that window out before it takes the focus (frames come only as the clock moves here).
     */
    @Implements(Activity.class)
    public static class RecreatedActivity extends ShadowActivity {
        @Implementation
        @Override
        protected void recreate() {
            super.recreate();
            new Handler(Looper.getMainLooper()).post(() -> ShadowSystemClock.advanceBy(Duration.ofMillis(20)));
        }
    }

    /** An activity the app started, with the one that started it and its request, for the result. */
    private static final class Screen {
        /**
         * Runs this activity's lifecycle; its get() is how entries are matched against activities.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Null for the launcher start, which has no activity to answer.
         */
        final Activity caller;
        /**
         * Null for the launcher start; a request code below zero marks a plain start that gets no
         * result.
         */
        final ShadowActivity.IntentForResult request;

        Screen(ActivityController<? extends Activity> controller, Activity caller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    /**
     * The activity stack, bottom first: the last entry is the top, and an empty list means the app
     * has closed.
     */
    private final List<Screen> screens = new ArrayList<>();
    /**
     * Requests already answered. The shadow keeps returning its last request, so without this list
     * every settle round would answer it again.
     */
    private final List<Object> permissionRequests = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Autoflushing, so the report is on disk even when a step fails and the run throws.
     */
    private PrintStream report;
    /**
     * The device's two Location objects, stamped with a new time and sent again by feedLocation.
     */
    private Location gps;
    private Location network;

    @Test
    public void run() throws Exception {
        // Steps are separated by newlines; an empty value records only the start screen.
        String steps = System.getenv().getOrDefault("START_STEPS", "").trim();
        // LOCATION gives latitude then longitude, separated by a comma; Berlin is used when it is
        // unset.
        String[] at = System.getenv().getOrDefault("LOCATION", "52.52,13.40").split(",");
        // frames come only as the run steps the clock (not each moving it on 15 ms), so a tap's down and up are 20 ms
        // apart however busy the machine is
        ShadowChoreographer.setPaused(true);
        // the device's back camera, mounted as a phone's is
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        gps = fix(LocationManager.GPS_PROVIDER, at);
        network = fix(LocationManager.NETWORK_PROVIDER, at);
        SCREENS.mkdirs();
        // Old pictures and the old report are removed, so the folder holds only this run.
        for (File old : SCREENS.listFiles()) old.delete();
        report = new PrintStream(new FileOutputStream(new File(SCREENS, "screens.txt")), true, "UTF-8");
        // The server is closed when the steps end, also when one of them fails.
        try (StubFileServer server = serveFiles()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
            // No caller and no request: nothing waits for the splash screen's result.
            launch(launcher, null, null);
            // The splash screen loads and then finishes; this waits until the screen it opened is
            // on top.
            settle(() -> !(top() instanceof SplashScreen));
            show(0, "start");
            int n = 0;
            for (String step : steps.isEmpty() ? new String[0] : steps.split("\n")) {
                n++;
                // A closed app cannot act, so done stays false and the step fails.
                boolean done = top() != null && act(step);
                // The first try failed while the app is open: wait for the text, then try once
                // more.
                if (!done && top() != null) {
                    // a text not shown yet, such as a list's row while the list loads, is waited for as a user waits
                    settle(() -> find(topWindow(), step) != null);
                    done = top() != null && act(step);
                }
                if (!done) {
                    report.println("STEP FAILED: " + n + " \"" + step + "\": "
                            + (top() == null ? "the app has closed" : "nothing shown has this text"));
                    throw new AssertionError("step " + n + " \"" + step + "\" found nothing");
                }
                // The condition is always true, so this runs only the minimum rounds plus any that
                // a launch or finish restarts, letting the step's effects land before the picture.
                settle(() -> true);
                if (top() == null) report.println("== the app has closed after step " + n);
                else show(n, step);
            }
        }
    }

    /**
     * The file server on the proxy ports of the run's settings; where another run on this machine holds them, on
     * free ports, with the proxy settings (read at each connection) pointed there.
     */
    private StubFileServer serveFiles() throws IOException {
        try {
            // The first try uses the port that the run's http proxy setting names.
            return new StubFileServer(Integer.getInteger("http.proxyPort"), StubFileServer.SERVED_FILES);
        } catch (java.net.BindException busy) {
            // Each proxy setting that is set is moved to a port the system reports free, so the
            // app's connections follow the server there.
            for (String proxy : new String[] {"http.proxyPort", "https.proxyPort"}) {
                if (System.getProperty(proxy) == null) continue;
                // Port 0 asks the system for any free port; the socket is closed again before the
                // server binds that port.
                try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                    System.setProperty(proxy, String.valueOf(free.getLocalPort()));
                }
                report.println("(" + proxy + " was taken by another run: " + System.getProperty(proxy) + ")");
            }
            return new StubFileServer(Integer.getInteger("http.proxyPort"), StubFileServer.SERVED_FILES);
        }
    }

    private static Location fix(String provider, String[] latLon) {
        // Text in LOCATION that is not a number throws NumberFormatException here, before the app
        // starts; the accuracy is 10 m.
        Location location = new Location(provider);
        location.setLatitude(Double.parseDouble(latLon[0].trim()));
        location.setLongitude(Double.parseDouble(latLon[1].trim()));
        location.setAccuracy(10);
        return location;
    }

    /** The device's fix, as the location manager reports it now. */
    private void feedLocation() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (Location location : new Location[] {gps, network}) {
            // Stamped with the current wall-clock and elapsed time on every call, so each reading
            // carries the time it was sent.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).setProviderEnabled(location.getProvider(), true);
            shadowOf(manager).setLastKnownLocation(location.getProvider(), location);
            // Sent to registered listeners as well as stored as last known, which serves both ways
            // the app may ask.
            shadowOf(manager).simulateLocation(location);
        }
    }

    private Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** Starts the activity of an intent the app gave, over the one that gave it, as Android does. */
    private void launch(Intent intent, Activity caller, ShadowActivity.IntentForResult request) throws Exception {
        // Permission requests arrive as started activities; they are dropped here and answered in
        // settle.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // answered by allowPermissions
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // Intents that resolve to nothing, or to another app's activity, are reported and not run,
        // as if the user came straight back.
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            report.println("(the app asks another app for " + intent + ")");
            return;
        }
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        // The caller is paused before the new activity is created and stopped after it resumes,
        // the order Android follows.
        if (caller != null) screens.get(screens.size() - 1).controller.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent)
                .create().start().postCreate(null).resume().postResume();
        // setup()/visible() idle the looper, which never idles once the main screen runs: show the window by hand.
        Activity activity = controller.get();
        // Reflection into Activity's private members: mDecor is set and makeVisible is called,
        // which is what showing the activity does, without idling the looper.
        ReflectionHelpers.setField(Activity.class, activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        if (caller != null) screens.get(screens.size() - 1).controller.stop();
        // Pushed only after its window shows, so top() returns it from here on.
        screens.add(new Screen(controller, caller, request));
    }

    /**
     * Ends a finished activity and gives its result to the one that started it; where it was on top, the one below
     * comes back (one that finishes under another, as the splash screen does, was already stopped).
     */
    private void finish(Screen screen) {
        // Tested before removal, because afterwards top() is the activity below.
        boolean onTop = top() == screen.controller.get();
        screens.remove(screen);
        // Only the top activity is still resumed and needs pausing.
        if (onTop) screen.controller.pause();
        Activity below = onTop ? top() : null;
        if (below != null) screen(below).controller.restart();
        // A negative request code marks a plain start, which gets no result.
        if (screen.caller != null && screen.request != null && screen.request.requestCode >= 0) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            // Delivered before the activity below resumes, since onActivityResult comes before
            // onResume on a device.
            shadowOf(screen.caller).receiveResult(screen.request.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (below != null) screen(below).controller.resume().postResume();
        if (onTop) screen.controller.stop();
        // Destroyed last, after its result has been read.
        screen.controller.destroy();
    }

    private Screen screen(Activity activity) {
        for (Screen screen : screens) if (screen.controller.get() == activity) return screen;
        // An activity not on the list stops the run here.
        throw new IllegalStateException(activity + " is not running");
    }

    /**
     * Steps the main looper (background work on its own threads) for at least ~1.5 s, then until the condition
     * holds and no drawer is sliding (at most ~20 s); starts what the app starts, ends what it finishes, answers
     * permission requests as a user who allows them.
     */
    private void settle(java.util.function.BooleanSupplier done) throws Exception {
        boolean sliding = false;
        // At about 50 ms a round, 30 rounds give the ~1.5 s minimum and 400 the ~20 s maximum.
        // Running out of rounds returns without error and leaves the step to fail later.
        for (int round = 0; round < 400 && (round < 30 || sliding || !done.getAsBoolean()); round++) {
            // Every 10th round, about every half second, the location is sent again.
            if (round % 10 == 0) feedLocation();
            MainScreenTestHost.runLooper();
            sliding = slideDrawers(top().getWindow().getDecorView());
            Thread.sleep(50);
            // The start is taken off the for-result queue and the plain queue together, so neither
            // queue hands it over again in a later round.
            ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(top()).getNextStartedActivity();
                launch(started.intent, top(), started);
                // A new screen restarts the count, so the new activity gets the full minimum time.
                round = 0;
            }
            // Iterates over a copy, as finish removes entries from the list.
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.controller.get().isFinishing()) {
                    finish(screen);
                    round = 0;
                }
            }
            // Everything has finished, so there is nothing left to step or answer.
            if (top() == null) return;
            allowPermissions(top());
        }
    }

    /**
     * Moves the drawers and pagers of the tree on, as drawing a frame does on a device (nothing draws frames here),
     * and tells whether a drawer is still opening or closing.
     */
    private static boolean slideDrawers(View view) {
        boolean sliding = false;
        // computeScroll moves a scroller or drag helper one step on; a ViewPager is moved but
        // never counts as sliding.
        if (view instanceof androidx.viewpager.widget.ViewPager) view.computeScroll();
        if (view instanceof DrawerLayout) {
            view.computeScroll();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // openState is a private field of DrawerLayout.LayoutParams, read by reflection.
                int openState = ReflectionHelpers.getField(((ViewGroup) view).getChildAt(i).getLayoutParams(), "openState");
                sliding |= (openState & 6) != 0; // DrawerLayout.LayoutParams.FLAG_IS_OPENING | FLAG_IS_CLOSING
            }
        }
        // Recurses through the whole tree, so nested drawers and pagers are moved too.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sliding |= slideDrawers(((ViewGroup) view).getChildAt(i));
        }
        return sliding;
    }

    private void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only a request not seen before is answered.
        if (asked == null || permissionRequests.contains(asked)) return;
        permissionRequests.add(asked);
        // Granted app-wide first, so checks made inside the callback see the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Every requested permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        report.println("(allowed: " + String.join(", ", asked.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** The top activity's window and the dialog and popup windows shown over it, bottom first. */
    private List<View> windows() {
        // WindowManagerGlobal's private list of every added window's root view, in the order they
        // were added.
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View decor = top().getWindow().getDecorView();
        List<View> over = new ArrayList<>();
        // Starts from the top activity's window. Windows of activities below, and any added before
        // it, are left out, and so are invisible ones and ones not yet laid out (width 0).
        for (int i = all.indexOf(decor); i >= 0 && i < all.size(); i++) {
            if (all.get(i).getVisibility() == View.VISIBLE && all.get(i).getWidth() > 0) over.add(all.get(i));
        }
        // as on a device, a popup (a sub-window) lies just over the window it belongs to, under later dialogs
        List<View> layered = new ArrayList<>();
        for (View window : over) {
            // A sub-window is placed just after its parent by the inner loop, not where it was
            // added; one that comes before any parent keeps its place. For example, [decor,
            // dialog, popup of decor] becomes [decor, popup, dialog].
            if (isSubWindow(window) && !layered.isEmpty()) continue;
            layered.add(window);
            for (View sub : over) {
                if (isSubWindow(sub) && ((WindowManager.LayoutParams) sub.getLayoutParams()).token == window.getWindowToken()) layered.add(sub);
            }
        }
        // Sub-windows whose parent is not listed go on top, so none is dropped.
        for (View window : over) if (!layered.contains(window)) layered.add(window);
        return layered;
    }

    private static boolean isSubWindow(View window) {
        int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
        // The sub-window type range of WindowManager.LayoutParams, the range popups use.
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    private View topWindow() {
        List<View> windows = windows();
        // The last layered window, the one that takes touches and keys.
        return windows.get(windows.size() - 1);
    }

    private boolean act(String step) throws Exception {
        if (step.equals("back")) {
            View window = topWindow();
            // Down and up go to the top window's root view, which passes them on to a dialog or to
            // the activity.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        if (step.startsWith("=")) return type(step.substring(1));
        // a dialog or popup takes the touches while it shows: only the top window is tapped
        View window = topWindow();
        View view = find(window, step);
        // Drawers are tried only when no dialog or popup shows, since one would take the touch.
        if (view == null && windows().size() == 1 && tapInDrawer(window, step)) return true;
        // As a last resort, any scrollable view is scrolled until the text shows.
        view = view != null ? view : scrolledTo(window, window, step);
        if (view != null) tap(view);
        return view != null;
    }

    /** The shown view of the text: the whole text as written, else ignoring case and spaces, else one of its lines. */
    private static View find(View window, String step) {
        // The stricter passes run over the whole window first, so an exact match anywhere wins
        // over a looser one earlier in the tree. With rows "Mars " and "Mars", the step Mars taps
        // the second.
        for (int match = EXACT; match <= LINE; match++) {
            View view = find(window, step, match, true);
            if (view != null) return view;
        }
        return null;
    }

    /**
     * A text in a scrollable list, menu or page of the window but not shown: each is scrolled down, then up, half its
     * height at a time as a user scrolls, until the text shows.
     */
    private static View scrolledTo(View view, View window, String step) {
        // Hidden views and their children are not searched.
        if (!view.isShown()) return null;
        for (int direction = 1; direction >= -1; direction -= 2) {
            // Down first (direction 1), then back up (-1), at most 200 half-heights each way; the
            // scrolling is not undone afterwards.
            for (int i = 0; i < 200 && view.canScrollVertically(direction); i++) {
                int by = direction * view.getHeight() / 2;
                // List views scroll through scrollListBy, which moves their rows; other views
                // scroll with scrollBy.
                if (view instanceof AbsListView) ((AbsListView) view).scrollListBy(by);
                else view.scrollBy(0, by);
                // Running the looper lets a list bind and lay out its new rows before the search.
                MainScreenTestHost.runLooper();
                View found = find(window, step);
                if (found != null) return found;
            }
        }
        // The children are tried depth first, but only after this view itself cannot reveal the
        // text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scrolledTo(((ViewGroup) view).getChildAt(i), window, step);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A drawer entry not shown: the drawer is opened as a user slides it in (and the entry's group expanded and
     * scrolled to in a drawer's expandable list), then the entry is tapped.
     */
    private boolean tapInDrawer(View view, String step) throws Exception {
        if (view instanceof DrawerLayout) {
            DrawerLayout drawers = (DrawerLayout) view;
            for (int i = 0; i < drawers.getChildCount(); i++) {
                View drawer = drawers.getChildAt(i);
                // Children without gravity are the drawer layout's content, not a drawer.
                if (((DrawerLayout.LayoutParams) drawer.getLayoutParams()).gravity == Gravity.NO_GRAVITY) continue;
                ExpandableListView list = find(drawer, ExpandableListView.class);
                // The closed drawer is searched off screen (onScreen false). The expandable list
                // is searched for a matching child row only when no view in the drawer holds the
                // text.
                int[] child = list == null || find(drawer, step, LINE, false) != null ? null : childHolding(list, step);
                // Neither a view nor a list row holds the text, so the next drawer is tried.
                if (child == null && find(drawer, step, LINE, false) == null) continue;
                // Opened without animation; settle still waits until the layout reports the drawer
                // open.
                drawers.openDrawer(drawer, false);
                settle(() -> drawers.isDrawerOpen(drawer));
                if (child != null && !list.isGroupExpanded(child[0])) {
                    // the entry's group is tapped open first, then the list scrolled to the entry
                    int header = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(child[0]));
                    list.setSelection(header);
                    settle(() -> true);
                    // Tapped through the row on screen, whose child index is the flat position
                    // minus the first visible position.
                    tap(list.getChildAt(header - list.getFirstVisiblePosition()));
                    settle(() -> true);
                    // With the group expanded, the child row is scrolled into view.
                    list.setSelectedChild(child[0], child[1], false);
                    settle(() -> true);
                }
                View entry = find(drawer, step);
                // A drawer that should hold the text but still shows none ends the drawer search
                // with false.
                if (entry == null) return false;
                tap(entry);
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapInDrawer(((ViewGroup) view).getChildAt(i), step)) return true;
            }
        }
        return false;
    }

    /** Group and child position of the list's row that shows the text, whether its group is expanded or not. */
    private static int[] childHolding(ExpandableListView list, String text) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                // A fresh row view from the adapter, with no recycled view given; it is searched
                // off screen because it is never attached.
                View row = adapter.getChildView(group, child, false, null, list);
                if (find(row, text, LINE, false) != null) return new int[] {group, child};
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first; the first match in child order is returned.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Ordered from strict to loose; find(window, step) counts through them in this order.
     */
    private static final int EXACT = 0, IGNORING_CASE = 1, LINE = 2;

    /**
     * The first view in the tree whose text or content description is the step's text (shown on screen): as written
     * (EXACT), ignoring case and surrounding spaces (IGNORING_CASE), or that too or one line of a shown text (LINE).
     */
    private static View find(View view, String text, int match, boolean onScreen) {
        // A view that is not shown, or whose visible rect is empty, is pruned along with its
        // children.
        if (onScreen && (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))) return null;
        // a text field's words are what was typed, not a label to tap
        CharSequence shown = view instanceof TextView && !(view instanceof EditText) ? ((TextView) view).getText() : null;
        for (CharSequence label : new CharSequence[] {shown, view.getContentDescription()}) {
            if (label == null) continue;
            // EXACT compares the whole text as written; the other two trim it and ignore case.
            if (match == EXACT ? label.toString().equals(text) : label.toString().trim().equalsIgnoreCase(text)) return view;
            // Lines are split only from a shown text, never from a description. In LINE, the step
            // rises 4:43 matches a two-line text whose second line is Rises 4:43.
            for (String line : match == LINE && label == shown ? label.toString().split("\n") : new String[0]) {
                if (line.trim().equalsIgnoreCase(text)) return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, match, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A finger's tap at the middle of the view's shown part, through its window, as the touch screen sends it: the up
     * comes one looper step (20 ms) after the down, well before a long press.
     */
    private static void tap(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        // Centre of the visible part, so a view half off screen is tapped where it shows.
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        // Both events share this down time, as one gesture does.
        long down = SystemClock.uptimeMillis();
        // Sent through the root view of the view's own window, which is a dialog's or popup's
        // window when the view lies in one.
        View window = view.getRootView();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(press);
        // Each event is recycled once it has been dispatched.
        press.recycle();
        MainScreenTestHost.runLooper();
        MotionEvent release = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(release);
        release.recycle();
    }

    /** Types the words into the text field that has focus (else the first one shown) and sends its action. */
    private boolean type(String words) {
        EditText field = null;
        List<View> windows = windows();
        // Top window first, taking its focused field or else its first shown field; lower windows
        // are tried only when it has neither.
        for (int i = windows.size() - 1; i >= 0 && field == null; i--) {
            View focused = windows.get(i).findFocus();
            field = focused instanceof EditText ? (EditText) focused : firstField(windows.get(i));
        }
        if (field == null) return false;
        field.requestFocus();
        field.setText(words);
        // The cursor goes to the end, as it would after typing.
        field.setSelection(words.length());
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        // A field with no action of its own gets Enter, the key a keyboard sends; a field with an
        // action such as search, go or done gets that action.
        if (action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE) {
            field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else {
            field.onEditorAction(action);
        }
        return true;
    }

    private static EditText firstField(View view) {
        // Depth first; the first shown field in child order is returned.
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws the top window with the windows over it to NN-step.png and writes the texts they show. */
    private void show(int n, String step) throws IOException {
        View decor = top().getWindow().getDecorView();
        // One screen-sized picture; each window is drawn into it in layer order.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Each run of other characters becomes one underscore, so step 3 named Sky view gives
        // 03-Sky_view.png.
        String name = String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9=_-]+", "_"));
        report.println("== " + name + " (" + top().getClass().getSimpleName() + ")");
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // A dimming window first darkens everything drawn so far: a dimAmount of 0.6 gives
            // black at alpha 153.
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(255 * params.dimAmount), 0, 0, 0));
            }
            // placed on the screen as the window manager places it (a dialog's gravity 0 is the centre)
            Rect at = new Rect();
            // Gravity.apply places the window's size within the screen rect, with its x and y
            // offsets, and gives its top-left corner.
            Gravity.apply(Gravity.getAbsoluteGravity(params.gravity == 0 ? Gravity.CENTER : params.gravity,
                    window.getLayoutDirection()), window.getWidth(), window.getHeight(),
                    new Rect(0, 0, decor.getWidth(), decor.getHeight()), params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
            // Each window's texts go on their own line of the report, bottom window first.
            StringBuilder texts = new StringBuilder();
            collectTexts(window, texts);
            report.println(texts);
        }
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Texts shown on screen, '|' between them; a tappable view with no text by its description in brackets. */
    private static void collectTexts(View view, StringBuilder out) {
        // Hidden or off-screen views and their subtrees are left out, as in find.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text != null && text.toString().trim().length() > 0) {
            // Texts are trimmed and their line breaks turned into spaces, so each window's texts
            // stay on one line of the report.
            out.append(out.length() > 0 ? " | " : "").append(text.toString().trim().replace('\n', ' '));
        } else if (view.isClickable() && view.getContentDescription() != null) {
            // Used only for views with no text, so a text view's text always wins over its
            // description.
            out.append(out.length() > 0 ? " | " : "").append('[').append(view.getContentDescription()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
