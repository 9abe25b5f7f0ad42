/*
 * Writes satellite element files where SatelliteFileLoader reads them, opens the main screen
 * through MainScreenTestHost and checks what is built from them. This covers the satellites list,
 * a satellite page's tabs, cards and passes, the Earth map's ground track, the favourites after
 * the file changes, and an event passed through a Parcel. The tests set the date with
 * ObjectListFragmentTest.setDate before switching fragments, so the expected values hold only for
 * that date and the element file used.
 */
package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactoryTest;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.draw.EarthMapView;
import com.sollazo.mobileobservatorypro.events.CelestialEvent;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatorypro.tools.FavoriteList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** The artificial satellites page lists the satellites of the downloaded element file. */
@RunWith(RobolectricTestRunner.class)
public class ArtificialSatelliteListTest {

    @Test
    public void downloadedSatelliteIsListed() throws IOException {
        // The ISS element set of Wikipedia's "Two-line element set" article, as the download stores it.
        try (FileWriter out = new FileWriter(SatelliteFileLoader.getSatelliteFilePath(RuntimeEnvironment.getApplication()))) {
            // A name line followed by the two element lines. The list must show the name line as
            // the row text.
            out.write("ISS (ZARYA)\n"
                    + "1 25544U 98067A   08264.51782528 -.00002182  00000-0 -11606-4 0  2927\n"
                    + "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563537\n");
        }
        // The date is set before the fragment change inside the open hook, so the list is computed
        // for that date.
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2008, 9, 20, 14);
            main.changeFragment(R.id.ISS, 0);
        });
        // The list fills asynchronously, so the test waits for at least one row.
        MainScreenTestHost.waitFor(() -> host.findViewById(R.id.listView) != null
                && ((ListView) host.findViewById(R.id.listView)).getCount() > 0);
        String shown = ObjectListFragmentTest.rowTexts(host);
        assertTrue(shown, shown.contains("ISS (ZARYA)"));
    }

    @Test
    public void issPageListsPassesOfTheServedElements() throws IOException {
        Files.copy(Paths.get("stubs/server/www/MobileObservatory/norad_visual.txt"),
                new File(SatelliteFileLoader.getSatelliteFilePath(RuntimeEnvironment.getApplication())).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2026, 12, 14, 16);
            main.changeFragment(R.id.ISS, 0);
        });
        // the ISS row of the satellites list opens the satellite's page: Overview and Events, no Calendar
        ListView list = host.findViewById(R.id.listView);
        // Rows are found by their text, and clicking the row that holds the name opens that
        // satellite's page.
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(list).contains("ISS (ZARYA)"));
        for (int i = 0; i < list.getChildCount(); i++)
            if (MainScreenTestHost.texts(list.getChildAt(i)).contains("ISS (ZARYA)")) list.getChildAt(i).performClick();
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.findViewById(R.id.sliding_tabs)).contains("Overview"));
        String tabs = MainScreenTestHost.texts(host.findViewById(R.id.sliding_tabs));
        // texts appends "|" after each piece, so exactly these two tabs read "Overview|Events|".
        assertTrue(tabs, tabs.equalsIgnoreCase("Overview|Events|"));
        // Overview: the orbit's elements as the served element set gives them (i 51.64°, e 0.0004), and the
        // ephemeris's orbital speed at about 420 km, 7.66 km/s
        String overview = CelestialPageFactoryTest.allCardTexts(host, "Velocity\\|\\d");
        // The velocity pattern accepts 27400.0 to 27699.9 km/h. 7.66 km/s × 3600 = 27576 km/h
        // falls inside it.
        assertTrue(overview, overview.contains("|NORAD number|25544|") && overview.contains("|Inclination|51.64°|")
                && overview.contains("|Eccentricity|0.0004|") && overview.matches("(?s).*\\|Velocity\\|27[4-6]\\d\\d\\.\\d km/h\\|.*"));
        // seen from Berlin at 15:00 UT, 15 hours after the elements' epoch: azimuth 154.18°, altitude -51.22° (SGP4)
        assertTrue(overview, overview.matches("(?s).*\\|Azimuth\\|154\\.[12]\\d°\\|Altitude\\|-51\\.[12]\\d°\\|.*"));
        // Events tab: the morning passes over Berlin that the served elements give, with no conjunctions;
        // a pass as high as 45° is about magnitude -2.5 at its highest (the ISS's standard magnitude -1.8 at 1000 km)
        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Tab 1 is Events. Its passes are computed asynchronously, so the test waits for an "ISS
        // pass" line.
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.findViewById(R.id.content_frame)).contains("ISS pass"));
        String events = MainScreenTestHost.texts(host.findViewById(R.id.content_frame));
        // Requires a pass on Tue, 12/15/2026 between 6:40 and 6:49 AM, with a magnitude of -2.x
        // and a highest altitude of 40° to 49°.
        assertTrue(events, events.matches("(?s).*Tue, 12/15/2026\\|.*6:4\\d AM\\s*ISS pass \\(mv = -2\\.\\d, 4\\d°\\).*")
                && !events.contains("Conjunction"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void earthMapDrawsTheIssGroundTrack() throws IOException {
        // Files.copy without REPLACE_EXISTING fails if the file already exists.
        Files.copy(Paths.get("stubs/server/www/MobileObservatory/norad_visual.txt"),
                new File(SatelliteFileLoader.getSatelliteFilePath(RuntimeEnvironment.getApplication())).toPath());
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2026, 12, 14, 16);
            main.changeFragment(R.id.EarthMap, 0);
        });
        // Waits until the map is laid out with a nonzero width, because the screen coordinates
        // depend on its size.
        MainScreenTestHost.waitFor(() -> host.findViewById(R.id.earthmap) != null && host.findViewById(R.id.earthmap).getWidth() > 0);
        EarthMapView map = host.findViewById(R.id.earthmap);
        // the served elements put the ISS over 51.7° E, 47.5° S at 15:00 UT and over 108.2° E, 48.0° S ten minutes later
        float x = map.toScreenX(108.2f / 360 + 0.5f), y = map.toScreenY(0.5f + 48.0f / 180);
        Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        boolean[] track = new boolean[1];
        MainScreenTestHost.waitFor(() -> {
            map.draw(new Canvas(drawn));
            // Redraws the map into the bitmap on each poll and looks for any pixel with red above
            // 130 in a 7×7 box around the point.
            for (int px = (int) x - 3; px <= x + 3; px++)
                for (int py = (int) y - 3; py <= y + 3; py++) track[0] |= Color.red(drawn.getPixel(px, py)) > 130;
            return track[0];
        });
        assertTrue("no track over 108.2 E, 48.0 S", track[0]);
    }

    @Test
    public void favouriteSatelliteMissingFromANewDownloadIsLeftOut() throws IOException {
        File file = new File(SatelliteFileLoader.getSatelliteFilePath(RuntimeEnvironment.getApplication()));
        // The full file is copied first, so the NORAD 20580 satellite exists when it is added to
        // the favourites.
        Files.copy(Paths.get("stubs/server/www/MobileObservatory/norad_visual.txt"), file.toPath());
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2026, 12, 14, 16);
            // The date model is read from a private field by reflection and gives the date for the
            // favourites and the new objects.
            DatePositionModel model = ReflectionHelpers.getField(main, "controller");
            FavoriteList favourites = FavoriteList.getInstance(main, false, model.getDateTime());
            favourites.add(main, ObjectFactory.createFromId(main, SolarSystemBody.BodyType.Sun.getId(), model.getDateTime()));
            favourites.add(main, ObjectFactory.createFromId(main, "ID90ArtificialSatellite20580", model.getDateTime()));
            // a later download no longer holds the Hubble telescope (NORAD 20580)
            try (FileWriter out = new FileWriter(file)) {
                out.write("ISS (ZARYA)\n"
                        + "1 25544U 98067A   26348.00000000  .00015000  00000-0  27000-3 0  9991\n"
                        + "2 25544  51.6400 123.4567 0004000  95.1234 265.0123 15.50000000489308\n");
            } catch (IOException e) {
                // A lambda cannot throw the checked IOException, so it is wrapped.
                throw new RuntimeException(e);
            }
            main.changeFragment(R.id.ObjectsFavorites, 0);
        });
        MainScreenTestHost.waitFor(() -> host.findViewById(R.id.listView) != null
                && MainScreenTestHost.texts(host.findViewById(R.id.listView)).contains("Sun"));
        ListView list = host.findViewById(R.id.listView);
        String shown = ObjectListFragmentTest.rowTexts(host);
        // Exactly one row, the Sun: the favourite that the new file no longer holds is left out of
        // the list.
        assertTrue(list.getCount() + " rows: " + shown, list.getCount() == 1 && shown.contains("|Sun|"));
    }

    /** An ISS pass handed on as a Parcelable (the event dialog's argument, kept when the system ends the app) keeps the
     *  start and end of its pass. */
    @Test
    public void issPassKeepsItsTimesThroughAParcel() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Files.copy(Paths.get("stubs/server/www/MobileObservatory/norad_visual.txt"),
                new File(SatelliteFileLoader.getSatelliteFilePath(context)).toPath());
        // The series are loaded before the event is computed.
        VsopEphemeris.loadInstance(context);
        DatePosition date = new DatePosition();
        date.setGeoLocation(new GeoLocation("Berlin", "Europe/Berlin", 13.40f, 52.52f));
        date.setDateTimeFields(2026, 12, 15, 0, 0, 0);
        CelestialEvent pass = EventFactory2.createSatelliteEvent(context,
                ObjectFactory.createArtificialSatellite(context, "ID90ArtificialSatellite25544"), 2, date, 1, null).get(0);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(pass, 0);
        // Rewinds the parcel so the read starts at the written event. restoreBodies is called on
        // the read copy before its view is built.
        parcel.setDataPosition(0);
        CelestialEvent restored = parcel.<CelestialEvent>readParcelable(CelestialEvent.class.getClassLoader()).restoreBodies(context);
        // Compares the texts of both events' views, which show the pass's start and end.
        assertEquals(((TextView) pass.getView()).getText().toString(), ((TextView) restored.getView()).getText().toString());
    }
}
