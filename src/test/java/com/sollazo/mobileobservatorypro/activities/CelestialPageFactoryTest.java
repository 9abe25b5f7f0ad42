package com.sollazo.mobileobservatorypro.activities;

import static org.junit.Assert.assertTrue;

import android.widget.TableRow;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.fragments.EventsFragment;
import com.sollazo.mobileobservatorypro.fragments.ObjectListFragmentTest;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatorypro.table.TableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Opening Mars on the main screen shows its information page with its name and rise, transit and set times. */
@RunWith(RobolectricTestRunner.class)
public class CelestialPageFactoryTest {

    /** Texts of the information cards, scrolling through them as a user does. */
    static String cardTexts(MobileObservatoryNew host, String until) {
        RecyclerView cards = host.findViewById(R.id.recyclerView);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < cards.getAdapter().getItemCount() && !all.toString().contains(until); i++) {
            cards.scrollToPosition(i);
            int[] steps = {0};
            MainScreenTestHost.waitFor(() -> ++steps[0] > 3);
            all.append(MainScreenTestHost.texts(cards)).append('\n');
        }
        // the card's times come from a background load
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(cards).matches("(?s).*" + until + "\\|.*\\d:\\d\\d.*"));
        return all.append(MainScreenTestHost.texts(cards)).toString();
    }

    @Test
    public void marsPageShowsNameAndBerlinTimes() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference24Hour", true).commit();
        // Mars at opposition (16 January 2025, 02:38 UT) culminates about local midnight.
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2025, 1, 16, 3);
            main.showObservation(ObjectFactory.createFromId(main, SolarSystemBody.BodyType.Mars.getId(), null), 0);
        });
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.getWindow().getDecorView()).contains("Mars"));
        String shown = cardTexts(host, "Rise and set");
        assertTrue(shown, shown.matches("(?s)(.*[|\n])?Mars\\|.*"));
        assertTrue(shown, !shown.contains("Mars_("));
        // culmination about local (CET) midnight, 90 - 52.5 + 25 (Mars's declination) = 62.5 degrees high
        assertTrue(shown, shown.matches("(?s).*Rise and set\\|.*\\|(23:5\\d|0:[0-3]\\d) \\(h=6[1-4]°\\)\\|.*"));
    }

    /** Texts of all information cards once the last one has its values. */
    public static String allCardTexts(MobileObservatoryNew host, String last) {
        RecyclerView cards = host.findViewById(R.id.recyclerView);
        StringBuilder all = new StringBuilder();
        MainScreenTestHost.waitFor(() -> {
            all.setLength(0);
            for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                cards.scrollToPosition(i);
                int[] steps = {0};
                MainScreenTestHost.waitFor(() -> ++steps[0] > 2);
                all.append(MainScreenTestHost.texts(cards)).append('\n');
            }
            return all.toString().matches("(?s).*" + last + ".*");
        });
        return all.toString();
    }

    @Test
    public void marsPageShowsPositionPhaseSizeAndSections() {
        // Berlin, 14 December 2026, 20:00 CET: Mars in Leo, 1.057 AU from the Earth, 1.635 AU from the Sun
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2026, 12, 14, 20);
            main.showObservation(ObjectFactory.createFromId(main, SolarSystemBody.BodyType.Mars.getId(), null), 0);
        });
        String shown = allCardTexts(host, "Equation of time\\|\\d");
        assertTrue(shown, shown.contains("Visibility on Mon, 12/14/2026|") && shown.contains("|Constellation|Leo\n"));
        // geocentric ecliptic 156.4° and 2.7°; phase angle 35.3° and 90.8% lit (law of cosines);
        // 9.36" at 1 AU gives 8.9"; equation of time +5.2 min at 19:00 UT (Meeus ch. 28)
        assertTrue(shown, shown.matches("(?s).*Ecliptic longitude \\(geocentric\\)\\|156\\.4\\d°\\|Ecliptic latitude \\(geocentric\\)\\|2\\.7\\d°.*"));
        assertTrue(shown, shown.contains("|Angular diameter|8.9\"|Phase angle|35.29°|Illuminated fraction|90.8 %|"));
        assertTrue(shown, shown.contains("|Equation of time|5m 1"));
        // Mars 4 weeks before its station of January 2027 still moves about 0.3° a day among the stars
        assertTrue(shown, shown.contains("|Angular velocity|0.28 °/d"));
        // Events tab: the Moon is searched from three starts a month apart; no event may be listed twice
        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(3);
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.findViewById(R.id.content_frame)).contains("02/21/2027"));
        String events = MainScreenTestHost.texts(host.findViewById(R.id.content_frame));
        // and the opposition of 2027 Feb 19, 15:47 UT (published)
        assertTrue(events, events.matches("(?s).*Fri, 02/19/2027\\|.*4:4\\d PM\\s*Mars at opposition.*"));
        assertTrue(events, events.contains("Conjunction Mars - Moon") && !events.matches("(?s).*\\|((?!Moon\\|)[^|]*Moon[^|]*)\\|.*\\|\\1\\|.*"));
    }

    @Test
    public void venusEventsTabListsItsOwnEvents() {
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2026, 12, 14, 20);
            main.showObservation(ObjectFactory.createFromId(main, SolarSystemBody.BodyType.Venus.getId(), null), 0);
        });
        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(2);
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.findViewById(R.id.content_frame)).contains("Venus at perihelion"));
        String events = MainScreenTestHost.texts(host.findViewById(R.id.content_frame));
        // greatest western elongation (47°) ten weeks after the inferior conjunction of 2026 Oct 24
        assertTrue(events, events.matches("(?s).*Sun, 01/03/2027\\|.*Venus at greatest morning elongation.*"));
        // a perihelion row opens its dialog
        EventsFragment page = (EventsFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof EventsFragment).findFirst().get();
        for (TableRow row : ReflectionHelpers.<TableView>getField(page, "eventsTable").rows)
            if (row != null && MainScreenTestHost.texts(row).contains("Venus at perihelion")) row.performClick();
        String shown = MainScreenTestHost.eventDialogTexts(page.getFragmentManager(), "smallest distance from the Sun");
        assertTrue(shown, shown.contains("Venus is at perihelion, its smallest distance from the Sun"));
    }

    /** Saturn's Description card shows the object's description text, not its name (the stored descriptions are empty here, so the card stays away). */
    @Test
    public void saturnDescriptionIsNotItsName() {
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2026, 12, 14, 20);
            main.showObservation(ObjectFactory.createFromId(main, SolarSystemBody.BodyType.Saturn.getId(), null), 0);
        });
        String shown = cardTexts(host, "Rise and set");
        assertTrue(shown, !shown.contains("Description|Saturn|"));
    }
}
