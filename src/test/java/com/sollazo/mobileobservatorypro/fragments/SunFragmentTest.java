package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubFileServer;

/**
 * The Sun page's events follow a change of place: their days give the new place's sunrise and sunset; its solar
 * images' refresh ends even when an image is not served.
 */
@RunWith(RobolectricTestRunner.class)
public class SunFragmentTest {

    @Test
    public void eventsFollowTheChosenPlace() {
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2024, 12, 15, 12);
            main.changeFragment(R.id.Sun, 0);
        });
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.findViewById(R.id.content_frame)).contains("8:17am|↓|4:01pm"));
        // as the location list hands its choice back
        host.handleEvent(new GeoLocation(2, "Sydney", "Australia/Sydney", 151.21f, -33.87f));
        // Sydney, 21 December 2024 (the Sun's list: the December solstice): sunrise 5:41, sunset 20:05 (AEDT)
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.findViewById(R.id.content_frame)).contains("12/21/2024|Sun|↑|5:4"));
        String shown = MainScreenTestHost.texts(host.findViewById(R.id.content_frame));
        assertTrue(shown, shown.matches("(?s).*12/21/2024\\|Sun\\|↑\\|5:4\\dam\\|↓\\|8:0\\dpm\\|.*") && !shown.contains("8:17am|↓|4:01pm"));
    }

    @Test
    public void refreshButtonStopsWhenTheAuroralOvalIsNotServed() throws Exception {
        View refresh;
        // The aurora forecast is not among the served files; the other solar images are.
        try (StubFileServer server = new StubFileServer(Integer.getInteger("http.proxyPort"), StubFileServer.SERVED_FILES)) {
            MobileObservatoryNew host = MainScreenTestHost.open(main -> main.changeFragment(R.id.Sun, 0));
            MainScreenTestHost.waitFor(() -> host.findViewById(R.id.ephemerisInformationSectionViewSunDataView) != null);
            refresh = host.findViewById(R.id.ephemerisInformationSectionViewSunDataView).findViewById(R.id.imageViewRefresh);
            MainScreenTestHost.waitFor(() -> refresh.getAnimation() == null);
        }
        assertNull(refresh.getAnimation());
    }
}
