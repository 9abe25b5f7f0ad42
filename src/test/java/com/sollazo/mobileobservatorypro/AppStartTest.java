package com.sollazo.mobileobservatorypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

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

    /** Starts the app at its launcher screen and returns the screen it opens once loading is done. */
    public static Intent startSplash() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        for (int i = 0; i < 50 && shadowOf(controller.get()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void withoutStoredLocationSplashOpensLocationDetection() {
        Intent next = startSplash();
        assertNotNull(next);
        assertEquals(LocationListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AutoDetectLocation", false));
    }

    @Test
    public void withStoredLocationSplashOpensMainScreen() {
        LegacyPrefs.saveGeoLocation(RuntimeEnvironment.getApplication(),
                new GeoLocation(1, "Berlin", "Europe/Berlin", 13.40f, 52.52f));
        Intent next = startSplash();
        assertNotNull(next);
        assertEquals(MobileObservatoryNew.class.getName(), next.getComponent().getClassName());
    }
}
