/*
 * Robolectric tests that open the main screen through MainScreenTestHost, set the shared date
 * controller to noon in Berlin, switch to an events or eclipses page and poll until the content
 * frame's text holds an expected phrase. Assertions run on the frame's texts flattened into one
 * string with "|" between views. They are matched by regexes that allow a minute or two around
 * published times and use \h, so any horizontal space before AM or PM matches. Several tests reach
 * fragments through the fragment managers, click a table row and read the information dialog it
 * opens, or read private fields with ReflectionHelpers.
 */
package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyViewSection;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatorypro.preferences.PreferencesEvents;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.skyview.SkyView;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/** The events pages: coming moon phases in local (Berlin) time, the type filter, a constellation's opposition dialog and its chart, a lunar and a solar eclipse's contacts, the event page drawn readable and closed. */
@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

    /**
     * Reads the main screen's private "controller" field as its DatePositionModel and sets it to
     * 12:00 Europe/Berlin on the given day, with Berlin's coordinates; noon local is 11:00 UT in
     * winter and 10:00 UT under summer time, so the UT day is the same.
     */
    private static void setDate(MobileObservatoryNew m, int year, int month, int day) {
        DatePositionModel model = ReflectionHelpers.getField(m, "controller");
        model.setDateFromTime(m, new MutableDateTime(year, month, day, 12, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")),
                new GeoLocation(1, "Berlin", "Europe/Berlin", 13.40f, 52.52f), false);
    }

    /** Opens the page with the given id at noon (Berlin) of the given day and waits until it shows the text. */
    private static MobileObservatoryNew openOn(int year, int month, int day, int pageId, String awaited) {
        // The date is set before changeFragment inside the same callback, so the page is opened
        // once the date already holds.
        MobileObservatoryNew main = MainScreenTestHost.open(m -> {
            setDate(m, year, month, day);
            m.changeFragment(pageId, 0);
        });
        // Polls the whole frame text; the awaited phrase shows that the page has filled in its
        // rows, so the caller can read them at once.
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(main.findViewById(R.id.content_frame)).contains(awaited));
        return main;
    }

    @Test
    public void eventsPageShowsComingMoonPhasesInLocalTime() {
        // Opened on 2024-01-01, the list is read only once the new moon row is there.
        MobileObservatoryNew main = openOn(2024, 1, 1, R.id.Events, "New moon");
        String shown = MainScreenTestHost.texts(main.findViewById(R.id.content_frame));
        // USNO: last quarter 2024-01-04 03:30 UT = 4:30 CET; new moon 2024-01-11 11:57 UT = 12:57 CET.
        assertTrue(shown, day(shown, "01/04/2024").matches("(?s).*\\|4:(29|30|31|32)\\hAM\\s*[^|]*Last quarter.*"));
        // day() cuts out the rows under 01/11/2024; the pattern needs "|12:56" to "|12:59", then
        // horizontal space and PM, so 12:57 CET is accepted from one minute early to two minutes
        // late.
        assertTrue(shown, day(shown, "01/11/2024").matches("(?s).*\\|12:(56|57|58|59)\\hPM\\s*New moon.*"));
    }

    /** The rows shown under the day title of the given date, up to the next day title. */
    private static String day(String shown, String date) {
        // Uses the first occurrence of the date, so the date text must first appear as its day
        // title; a missing date fails the assertion with the whole text shown.
        int start = shown.indexOf(date);
        assertTrue(shown, start >= 0);
        String rest = shown.substring(start + date.length());
        // Splitting on the next title "|Ddd, MM/DD/YYYY|" and keeping piece 0 leaves only this
        // day's rows; e.g. "|4:30 AM Last quarter|Fri, 01/05/2024|..." after the date gives "|4:30
        // AM Last quarter". If no later title follows, the whole rest is returned.
        return rest.split("\\|\\w{3}, \\d\\d/\\d\\d/\\d{4}\\|")[0];
    }

    @Test
    public void eventsPageLeavesOutTheTypesUntickedInEventsPreferences() {
        MobileObservatoryNew main = MainScreenTestHost.open(m -> {
            // Building the preferences activity and unticking its framework CheckBoxPreferences
            // stores both choices before the date is set and the Events page is opened.
            PreferencesEvents screen = Robolectric.buildActivity(PreferencesEvents.class).create().get();
            ((CheckBoxPreference) screen.findPreference("preferenceShowAllObjectsEventMoonPhases")).setChecked(false);
            ((CheckBoxPreference) screen.findPreference("preferenceShowAllObjectsEventMeteorShowers")).setChecked(false);
            setDate(m, 2026, 12, 14);
            m.changeFragment(R.id.Events, 0);
        });
        // "winter" is awaited because Beginning of winter is a type left ticked, so its row shows
        // that the filtered list has been built.
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(main.findViewById(R.id.content_frame)).contains("winter"));
        String shown = MainScreenTestHost.texts(main.findViewById(R.id.content_frame));
        // Without the filter: Geminids at maximum 12-14, Ursids 12-22, full moon 12-24.
        assertTrue(shown, shown.contains("Beginning of winter"));
        // (?s) lets . cross line breaks, so none of the three unticked-type names may appear
        // anywhere in the frame.
        assertFalse(shown, shown.matches("(?s).*(Full moon|Geminids|Ursids).*"));
    }

    @Test
    public void typesUntickedWhileThePageIsOpenLeaveTheShownList() {
        // Opened with the Geminids awaited, so the meteor shower row is known to be shown before
        // the filter changes.
        MobileObservatoryNew main = openOn(2026, 12, 14, R.id.Events, "Geminids");
        // The page's menu opens the preferences screen over the main screen, which pauses until back.
        shadowOf(main).clickMenuItem(R.id.EventsPreferences);
        // performPause here and performResume below are private Activity methods, called by
        // reflection to play the main screen going behind the preferences screen and coming back.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        // The preferences activity is built from the intent the menu click started, so the menu
        // item is also shown to launch it.
        PreferencesEvents screen = Robolectric.buildActivity(PreferencesEvents.class, shadowOf(main).getNextStartedActivity()).create().get();
        // Each key is the shared prefix plus the type, e.g.
        // "preferenceShowAllObjectsEventMeteorShowers".
        for (String kind : new String[] {"MoonPhases", "MeteorShowers", "OppositionStarsConstellations"}) {
            ((CheckBoxPreference) screen.findPreference("preferenceShowAllObjectsEvent" + kind)).setChecked(false);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        // Waiting for the Geminids row to go shows the list is rebuilt after resume while the page
        // stays open.
        MainScreenTestHost.waitFor(() -> !MainScreenTestHost.texts(main.findViewById(R.id.content_frame)).contains("Geminids"));
        String shown = MainScreenTestHost.texts(main.findViewById(R.id.content_frame));
        // Before: Capella at opposition and the Geminids on 12-14, first quarter 12-17, full moon 12-24.
        assertTrue(shown, shown.contains("Moon at ascending node"));
        // "quarter" covers both first and last quarter, and "at opposition" covers any star or
        // constellation opposition row.
        assertFalse(shown, shown.matches("(?s).*(Geminids|Ursids|at opposition|quarter|Full moon).*"));
    }

    @Test
    public void constellationOppositionRowOpensItsDialogWithTheConstellationIcon() {
        MobileObservatoryNew main = openOn(2026, 12, 14, R.id.Events, "Orion at opposition");
        // The events table sits in a child fragment of the page in the content frame, picked out
        // by its type.
        EventsFragment page = (EventsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof EventsFragment).findFirst().get();
        // The rows array can hold nulls, so each row is checked before its text is read; every row
        // naming Orion at opposition is clicked.
        for (TableRow row : page.eventsTable.rows)
            if (row != null && MainScreenTestHost.texts(row).contains("Orion at opposition")) row.performClick();
        String shown = MainScreenTestHost.eventDialogTexts(page.getFragmentManager(), "Orion is at opposition");
        // The dialog gives the opposition day, 12/16/2026, two days after the opened date.
        assertTrue(shown, shown.contains("Orion is at opposition on Wed, 12/16/2026"));
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("EventInformationDialogFragment");
        ImageView icon = dialog.getDialog().getWindow().getDecorView().findViewById(R.id.imageViewObject1);
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.icon_constellation, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Its chart places the deep-sky objects by its own projection: the Orion Nebula (M42) lies by Orion's name.
        SkyView chart = dialog.getDialog().getWindow().getDecorView().findViewById(R.id.skyView);
        // The chart is refreshed so its own projection's positions are in skyData before M42 and
        // Orion's label are compared.
        chart.refreshView();
        ObjectCoordinatesManager sky = ReflectionHelpers.getField(chart, "skyData");
        int m42 = Arrays.asList(sky.deepSkyArray.getObjectIds()).indexOf("ID50DeepSky0,42");
        int orion = sky.constellationNamesArray.getIndexByAbbreviation("ORI");
        double apart = Math.hypot(sky.deepSkyArray.getX(m42) - sky.constellationNamesArray.getX(orion),
                sky.deepSkyArray.getY(m42) - sky.constellationNamesArray.getY(orion));
        // The screen distance between M42 and the Orion label must be under a tenth of the chart's
        // width, e.g. under 100 px on a 1000 px wide chart.
        assertTrue(apart + " px", apart < 0.1 * chart.getWidth());
    }

    @Test
    public void totalLunarEclipseDialogShowsTheUmbralContactsInOrder() {
        // The lunar eclipses page is opened by the view id its SkyViewSection gives, and the
        // 03/03/2026 eclipse is awaited from 02/01/2026.
        MobileObservatoryNew main = openOn(2026, 2, 1, SkyViewSection.LunarEclipses.getViewId(), "03/03/2026");
        // Here the eclipses page is the content frame's fragment itself, and its table is read
        // from its private "eventsTable" field.
        TableView table = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.content_frame), "eventsTable");
        table.rows[1].performClick();
        String shown = MainScreenTestHost.eventDialogTexts(main.getSupportFragmentManager(), "Last contact with the umbra");
        // Published (CET): umbra first contact 10:50, total 12:04 to 13:03, last umbral contact 14:17.
        assertTrue(shown, shown.matches("(?s).*First contact with the umbra\\|10:5[01]\\hAM\\s[^|]*\\|Start total phase\\|12:0[45]\\hPM"
                + "\\s[^|]*\\|Maximum eclipse\\|[^|]*\\|End total phase\\|1:0[34]\\hPM\\s[^|]*\\|Last contact with the umbra\\|2:1[78]\\hPM.*"));
    }

    @Test
    public void totalSolarEclipseDialogShowsMagnitudeAndContactsInOrder() {
        // The solar eclipse of 08/12/2026 is reached by the same path, opened from 08/01/2026.
        MobileObservatoryNew main = openOn(2026, 8, 1, SkyViewSection.SolarEclipses.getViewId(), "08/12/2026");
        TableView table = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.content_frame), "eventsTable");
        table.rows[1].performClick();
        String shown = MainScreenTestHost.eventDialogTexts(main.getSupportFragmentManager(), "Last contact");
        // Published: total, greatest eclipse 17:46 UT (7:46 PM CEST); the magnitude is the Moon's geocentric diameter
        // over the Sun's (1.031; 1.039 topocentric at greatest eclipse). Berlin sees it partial, about 85% obscured,
        // from about 7:15:30 PM to 8:58:50 PM (past sunset), 1h 43m; each contact is checked to within 2 minutes.
        assertTrue(shown, shown.contains("Total solar eclipse on Wed, 08/12/2026 at 7:46:12 PM, seen in the Northern hemisphere, magnitude 1.03."));
        // Each contact must fall in a window of a few minutes around the Berlin times, and the
        // duration between 1h 41m and 1h 45m. The pattern also fixes the order: First contact,
        // Maximum eclipse, Last contact, Duration, Maximum obscuration.
        assertTrue(shown, shown.matches("(?s).*\\|First contact\\|7:1[4-7]:\\d\\d\\hPM\\s[^|]*\\|Maximum eclipse\\|8:0\\d:\\d\\d\\hPM"
                + "\\s[^|]*\\|Last contact\\|(8:5[7-9]|9:00):\\d\\d\\hPM\\s[^|]*\\|Duration\\|1h 4[1-5]m \\d\\ds\\|Maximum obscuration\\|8[45]\\.\\d %.*"));
        // A full-screen page: opaque, its title, date and buttons light on it; Close closes it.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EventInformationDialogFragment");
        View page = dialog.getDialog().getWindow().getDecorView();
        // The dialog window's background must report OPAQUE, so nothing beneath shows through.
        assertEquals(PixelFormat.OPAQUE, page.getBackground().getOpacity());
        for (int id : new int[] {R.id.textViewTitle, R.id.textViewDate, R.id.buttonClose})
            assertTrue(Color.luminance(((TextView) page.findViewById(id)).getCurrentTextColor()) > 0.5f);
        page.findViewById(R.id.buttonClose).performClick();
        // Dismissing a DialogFragment commits a transaction that runs later, so its removal is
        // awaited.
        MainScreenTestHost.waitFor(() -> !dialog.isAdded());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void bestEveningVisibilityDialogGivesTheTimeItsRowShows() {
        MobileObservatoryNew main = MainScreenTestHost.open(m -> {
            setDate(m, 2026, 12, 14);
            // The object's observation screen is opened for 12/14/2026, and its view pager is
            // turned below to its third page, index 2.
            m.showObservation(ObjectFactory.createFromId(m, "ID20MinorPlanet4", null), 0);
        });
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(main.findViewById(R.id.content_frame)).contains("Best evening visibility of Vesta"));
        EventsFragment page = (EventsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof EventsFragment).findFirst().get();
        // The first non-null row naming Vesta's best evening visibility is clicked, and its text
        // is returned so its time can be taken.
        String row = Arrays.stream(page.eventsTable.rows).filter(r -> r != null && MainScreenTestHost.texts(r).contains("Best evening visibility of Vesta"))
                .findFirst().map(r -> { r.performClick(); return MainScreenTestHost.texts(r); }).get();
        // The lazy .*? keeps the first h:mm AM/PM time in the row, e.g. "|6:05 PM Best evening
        // visibility of Vesta" gives "6:05 PM". With no time the row stays whole, and the check
        // below fails.
        String time = row.replaceAll("(?s).*?(\\d+:\\d\\d\\h[AP]M).*", "$1");
        String shown = MainScreenTestHost.eventDialogTexts(page.getFragmentManager(), "is best seen in the evening");
        // Vesta (magnitude 7.8) needs a darker sky than the twilight the search starts from: the row gives the time it is found observable
        assertTrue(row + "\n" + shown, shown.contains(" " + time + ", "));
    }
}
