package com.sollazo.mobileobservatorypro.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.DrawBuffer;
import com.sollazo.mobileobservatorypro.draw.YearVisibilityBar;
import com.sollazo.mobileobservatorypro.fragments.ObjectListFragmentTest;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Opening a deep-sky object and a star by their ids shows their pages with their published values. */
@RunWith(RobolectricTestRunner.class)
public class DeepSkyAndStarPageTest {

    private static MobileObservatoryNew open(String id) {
        return MainScreenTestHost.open(main -> {
            ObjectListFragmentTest.setDate(main, 2024, 10, 1, 22);
            DatePositionModel model = ReflectionHelpers.getField(main, "controller");
            main.showObservation(ObjectFactory.createFromId(main, id, model.getDateTime()), 0);
        });
    }

    @Test
    public void andromedaGalaxyPage() {
        MobileObservatoryNew host = open("ID50DeepSky0,31");
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.getWindow().getDecorView()).contains("Tue, 10/01/2024|"));
        String shown = MainScreenTestHost.texts(host.getWindow().getDecorView());
        // declination +41.3 degrees: above 90 - 52.5 = 37.5, so it never rises or sets in Berlin (calendar: no rise, no set)
        assertTrue(shown, shown.contains("|Andromeda Galaxy|") && shown.matches("(?s).*Tue, 10/01/2024\\|.*?↑ -\n→ \\d.*?\n↓ -\\|.*"));
    }

    private static YearVisibilityBar yearBar(View view) {
        if (view instanceof YearVisibilityBar) return (YearVisibilityBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            YearVisibilityBar found = yearBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The page's year chart, once its data is loaded. */
    private static YearVisibilityBar loadedYearBar(MobileObservatoryNew host) {
        RecyclerView cards = host.findViewById(R.id.recyclerView);
        YearVisibilityBar[] bar = {null};
        int[] card = {0};
        MainScreenTestHost.waitFor(() -> {
            cards.scrollToPosition(card[0]++ % cards.getAdapter().getItemCount());
            return (bar[0] = yearBar(cards)) != null && ReflectionHelpers.getField(bar[0], "yearData") != null;
        });
        return bar[0];
    }

    @Test
    public void andromedaYearChartLabelsMonthsByDayOfYear() {
        YearVisibilityBar bar = loadedYearBar(open("ID50DeepSky0,31"));
        // the chart starts on 1 October 2024: its month letters sit at the 15th of each month and its grid lines at
        // the 1st of the eleven months after the first, by day of the year
        DrawBuffer year = ReflectionHelpers.getField(bar, "yearData");
        assertArrayEquals(new int[] {289, 320, 350, 15, 46, 74, 105, 135, 166, 196, 227, 258}, year.strokeColors);
        assertArrayEquals(new int[] {0, 306, 336, 1, 32, 60, 91, 121, 152, 182, 213, 244}, year.fillColors);
    }

    @Test
    public void tapOnTheYearChartOffersTheDayDrawnThere() {
        MobileObservatoryNew host = open("ID50DeepSky0,31");
        YearVisibilityBar bar = loadedYearBar(host);
        // a tap as a user taps, through the window, at the middle of the chart that starts on 1 October 2024
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() / 2f, y = at[1] + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        host.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        MainScreenTestHost.runLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // half a year after the chart's start: 1 April 2025
        String shown = MainScreenTestHost.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("04/01/2025"));
    }

    @Test
    public void irisNebulaPositionAbove12h() {
        MobileObservatoryNew host = open("ID50DeepSky1,4");
        // Caldwell 4 (NGC 7023): J2000 21h 01m 36s, +68.2 degrees; precessed 17s to 21h 01m 53s by Oct 2024 (not -2h 58m)
        String cards = CelestialPageFactoryTest.allCardTexts(host, "Right ascension \\(geocentric\\)\\|");
        assertTrue(cards, cards.matches("(?s).*\\|Right ascension \\(geocentric\\)\\|21h 01m 5\\ds\\|.*"));
    }

    @Test
    public void siriusPage() {
        MobileObservatoryNew host = open("ID40Star32349");
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(host.getWindow().getDecorView()).contains("Tue, 10/01/2024|"));
        String shown = MainScreenTestHost.texts(host.getWindow().getDecorView());
        // declination -16.7 degrees: Sirius rises and sets in Berlin every day (calendar: rise, transit, set times)
        assertTrue(shown, shown.contains("|Sirius|") && shown.matches("(?s).*Tue, 10/01/2024\\|.*?↑ \\d.*?\n→ \\d.*?\n↓ \\d.*"));
        // Hipparcos: V = -1.44, parallax 379 mas
        String cards = CelestialPageFactoryTest.allCardTexts(host, "Parallax\\|\\d");
        assertTrue(cards, cards.contains("|Magnitude|-1.44|") && cards.contains("|Parallax|379.00 mas|"));
        // Sirius A and B (WDS 06451-1643): the Binary row answers yes, not the constellation's code
        assertTrue(cards, cards.contains("|Binary|yes|"));
    }
}
