/*
 * Drives the app's launcher screen under Robolectric and checks which screen it opens next. With
 * no saved location it opens location detection; with a GPS reading it stores the named place and
 * goes on to the main screen; with a saved location it goes straight there. Every test begins with
 * startSplash, which clears process-wide stores and polls for the next started activity. The
 * static splash and controller it leaves behind are what later steps of a test use to hand results
 * back.
 */
package com.sollazo.mobileobservatorypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.database.SkyViewSaveDatabase;
import com.sollazo.mobileobservatorypro.draw.DownloadManager2;

import com.sollazo.mobileobservatorypro.activities.LocationListActivity;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app starts at SplashScreen, which loads its data and then opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** A new process holds none of the stores that earlier tests opened on their own data folders. */
    public static void forgetEarlierProcess() {
        // Each store keeps a static instance; nulling it by field name makes the next use open it
        // afresh for this test's data folder. The names must match the fields exactly, as
        // setStaticField fails on a name it cannot find.
        ReflectionHelpers.setStaticField(LocationHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(FavoriteLocationsDatabase.class, "FavoriteLocationsDatabaseSingleton", null);
        ReflectionHelpers.setStaticField(LocationDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(SkyViewSaveDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
    }

    /**
     * Left by the last startSplash for the test that called it; tests that hand back a result or
     * restart the screen use these rather than the returned intent.
     */
    private static SplashScreen splash;
    private static ActivityController<SplashScreen> splashController;

    /** Starts the app at its launcher screen and returns the screen it opens once loading is done. */
    public static Intent startSplash() {
        forgetEarlierProcess();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        splash = controller.get();
        splashController = controller;
        // Up to 50 rounds of running the main looper and then sleeping 100 ms, about 5 s in all,
        // so the splash screen's loading on other threads can finish. peek leaves the started
        // intent queued.
        for (int i = 0; i < 50 && shadowOf(controller.get()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }
        // Takes the intent off the queue, or returns null when nothing was started within those
        // rounds.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void withoutStoredLocationSplashOpensLocationDetection() {
        Intent next = startSplash();
        assertNotNull(next);
        assertEquals(LocationListActivity.class.getName(), next.getComponent().getClassName());
        // With false as the default, the assertion fails when the extra is absent as well as when
        // it is false.
        assertTrue(next.getBooleanExtra("AutoDetectLocation", false));
    }

    /** A new user's device has a GPS fix in Paris: the location screen names it Paris, with Paris's zone, and the main screen opens. */
    @Test
    public void firstStartTakesTheDeviceLocationAndOpensMainScreen() {
        giveTheDeviceAFixInParis();
        Intent detection = startSplash();
        // Built from the very intent the splash screen sent, so it sees the auto-detect extra and
        // reads the GPS provider's last known location set before.
        LocationListActivity locationList = Robolectric.buildActivity(LocationListActivity.class, detection).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(locationList).getResultCode());
        GeoLocation stored = LegacyPrefs.getSavedGeoLocation(locationList);
        assertEquals("Paris", stored.getName());
        assertEquals("Europe/Paris", stored.getTimezoneId());

        // Handing back the location screen's result, as Android would, is what makes the splash
        // screen go on to the main screen.
        shadowOf(splash).receiveResult(detection, Activity.RESULT_OK, shadowOf(locationList).getResultIntent());
        assertEquals(MobileObservatoryNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static void giveTheDeviceAFixInParis() {
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        // Granted first, so the location screen has the permission when it reads the GPS
        // provider's last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
    }

    /** Back from the location screen, Android restarts the splash screen before it gets the result: one main screen opens, told of the first install. */
    @Test
    public void backFromLocationDetectionSplashOpensMainScreenOnceAsFirstInstall() {
        giveTheDeviceAFixInParis();
        Intent detection = startSplash();
        // Leaving for the location screen stops the splash screen. Restarting it before the result
        // arrives is the order this test guards, and in that order exactly one main screen must
        // open.
        splashController.pause().stop();
        LocationListActivity locationList = Robolectric.buildActivity(LocationListActivity.class, detection).setup().get();
        splashController.restart();
        shadowOf(splash).receiveResult(detection, Activity.RESULT_OK, shadowOf(locationList).getResultIntent());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MobileObservatoryNew.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("IsFirstInstall", false));
        // A second started intent would mean the main screen opened twice.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withStoredLocationSplashOpensMainScreen() {
        // With a saved place the splash screen skips detection altogether.
        LegacyPrefs.saveGeoLocation(RuntimeEnvironment.getApplication(),
                new GeoLocation(1, "Berlin", "Europe/Berlin", 13.40f, 52.52f));
        Intent next = startSplash();
        assertNotNull(next);
        assertEquals(MobileObservatoryNew.class.getName(), next.getComponent().getClassName());
    }
}
