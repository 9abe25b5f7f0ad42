package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.io.IOException;

/** The artificial satellites page lists the satellites of the downloaded element file. */
@RunWith(RobolectricTestRunner.class)
public class ArtificialSatelliteListTest {

    @Test
    public void downloadedSatelliteIsListed() throws IOException {
        // The ISS element set of Wikipedia's "Two-line element set" article, as the download stores it.
        try (FileWriter out = new FileWriter(SatelliteFileLoader.getSatelliteFilePath(RuntimeEnvironment.getApplication()))) {
            out.write("ISS (ZARYA)\n"
                    + "1 25544U 98067A   08264.51782528 -.00002182  00000-0 -11606-4 0  2927\n"
                    + "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563537\n");
        }
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2008, 9, 20, 14);
            main.changeFragment(R.id.ISS, 0);
        });
        MainScreenTestHost.waitFor(() -> host.findViewById(R.id.listView) != null
                && ((ListView) host.findViewById(R.id.listView)).getCount() > 0);
        String shown = ObjectListFragmentTest.rowTexts(host);
        assertTrue(shown, shown.contains("ISS (ZARYA)"));
    }
}
