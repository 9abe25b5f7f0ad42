package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertTrue;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The events page lists the coming moon phases with their local (Berlin) date and time. */
@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

    @Test
    public void eventsPageShowsComingMoonPhasesInLocalTime() {
        MobileObservatoryNew main = MainScreenTestHost.open(m -> {
            DatePositionModel model = ReflectionHelpers.getField(m, "controller");
            model.setDateFromTime(m, new MutableDateTime(2024, 1, 1, 12, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")),
                    new GeoLocation(1, "Berlin", "Europe/Berlin", 13.40f, 52.52f), false);
            m.changeFragment(R.id.Events, 0);
        });
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(main.findViewById(R.id.content_frame)).contains("New moon"));
        String shown = MainScreenTestHost.texts(main.findViewById(R.id.content_frame));
        // USNO: last quarter 2024-01-04 03:30 UT = 4:30 CET; new moon 2024-01-11 11:57 UT = 12:57 CET.
        assertTrue(shown, day(shown, "01/04/2024").matches("(?s).*\\|4:(29|30|31|32)\\hAM\\s*[^|]*Last quarter.*"));
        assertTrue(shown, day(shown, "01/11/2024").matches("(?s).*\\|12:(56|57|58|59)\\hPM\\s*New moon.*"));
    }

    /** The rows shown under the day title of the given date, up to the next day title. */
    private static String day(String shown, String date) {
        int start = shown.indexOf(date);
        assertTrue(shown, start >= 0);
        String rest = shown.substring(start + date.length());
        return rest.split("\\|\\w{3}, \\d\\d/\\d\\d/\\d{4}\\|")[0];
    }
}
