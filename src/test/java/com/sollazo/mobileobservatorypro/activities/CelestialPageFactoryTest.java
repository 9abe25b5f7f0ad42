package com.sollazo.mobileobservatorypro.activities;

import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.fragments.ObjectListFragmentTest;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertTrue(shown, shown.contains("|Mars|"));
        assertTrue(shown, !shown.contains("Mars_("));
        // culmination about local (CET) midnight, 90 - 52.5 + 25 (Mars's declination) = 62.5 degrees high
        assertTrue(shown, shown.matches("(?s).*Rise and set\\|.*\\|(23:5\\d|0:[0-3]\\d) \\(h=6[1-4]°\\)\\|.*"));
    }
}
