package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemList;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;
import com.sollazo.skyview.SkyViewZenithDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start page (dashboard) shows the live sky tile for the stored location at the current time. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    private static SkyViewZenithDashboard find(View view) {
        if (view instanceof SkyViewZenithDashboard) return (SkyViewZenithDashboard) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SkyViewZenithDashboard found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startPageShowsLiveSkyTile() {
        MobileObservatoryNew main = MainScreenTestHost.open(m -> { });
        MainScreenTestHost.waitFor(() -> SkyViewFragmentTest.page(main) instanceof DashboardFragment
                && find(SkyViewFragmentTest.page(main).getView()) != null
                && find(SkyViewFragmentTest.page(main).getView()).getWidth() > 0);
        DashboardFragment page = (DashboardFragment) SkyViewFragmentTest.page(main);
        SkyViewZenithDashboard tile = find(page.getView());
        assertTrue(tile.isShown());
        SkyViewFragmentTest.drawFrames(tile);

        // The tile draws the sky of the model's place and time.
        assertEquals(52.52, tile.getDatePosition().getGeoLatitude(), 0.01);
        assertEquals(page.model.getDateTime().getMillis(), tile.getDatePosition().getMillis(), 60000);
        // The Sun lies inside the tile's horizon circle by day and outside it by night.
        SolarSystemList bodies = ObjectCoordinatesManager.getInstance(main, tile.getDatePosition()).solarSystemArray;
        double sunFromZenith = SkyViewZenithFragmentTest.fromZenith(tile, bodies.getAzimuth(0), bodies.getAltitude(0));
        double horizonFromZenith = SkyViewZenithFragmentTest.fromZenith(tile, bodies.getAzimuth(0), 0);
        assertTrue(horizonFromZenith > 0.3 * tile.getWidth());
        assertEquals(bodies.getAltitude(0) > 0, sunFromZenith < horizonFromZenith);
    }
}
