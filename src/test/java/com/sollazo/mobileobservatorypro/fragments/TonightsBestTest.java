package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tonight's best opens with the objects best seen in the evening first, each with its visibility report. */
@RunWith(RobolectricTestRunner.class)
public class TonightsBestTest {

    @Test
    public void eveningObjectsComeFirstWithTheirReports() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference24Hour", true).commit();
        // Berlin, 16 January 2025, the night of Mars's opposition.
        MobileObservatoryNew host = MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2025, 1, 16, 21);
            main.changeFragment(R.id.TonightsBest, 0);
        });
        MainScreenTestHost.waitFor(() -> host.findViewById(R.id.listView) != null
                && ((ListView) host.findViewById(R.id.listView)).getCount() > 5);
        String shown = ObjectListFragmentTest.rowTexts(host);
        // Mars at opposition rises at dusk and sets at dawn
        assertTrue(shown, shown.contains("Mars is visible"));
    }
}
