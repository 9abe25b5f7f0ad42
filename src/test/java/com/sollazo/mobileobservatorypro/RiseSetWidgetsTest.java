/*
 * Runs each rise/set widget provider's onUpdate for London at a frozen instant and reads the times
 * back from the views the shadow AppWidgetManager kept. update stores the location under the
 * widget id and class name, binds the id and builds the provider through its no-argument
 * constructor, so every provider under test needs one. setUp sets the instant and tearDown
 * releases it. 24-hour display is switched on so sun times print like 21:21. Without a saved
 * location the widget shows its prompt instead of times.
 */
package com.sollazo.mobileobservatorypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rise/set widgets: onUpdate through AppWidgetManager renders the stored location's sun times. */
@RunWith(RobolectricTestRunner.class)
public class RiseSetWidgetsTest {
    private Application app;
    private AppWidgetManager manager;
    // London, 21 June 2024, 12:00 UTC. Published (timeanddate.com, London): sunrise 04:43, sunset 21:21 BST
    // (NOAA: 04:43:11, 21:21:40; the widget shows whole minutes, cut off).
    private final GeoLocation london = new GeoLocation(7, "London", "Europe/London", -0.1278f, 51.5074f, -999);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.UTC).getMillis());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference24Hour", true).commit();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private View update(Class<? extends android.appwidget.AppWidgetProvider> cls, int id) throws Exception {
        WidgetSettingsActivity.Companion.setSavedLocationKey(app, id, cls.getName(), new Gson().toJson(london));
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, cls));
        // Reflection lets one helper serve every provider class; a provider without an accessible
        // no-argument constructor throws here.
        cls.getDeclaredConstructor().newInstance().onUpdate(app, manager, new int[]{id});
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void riseSetWidgetShowsSunriseAndSunsetOfStoredLocation() throws Exception {
        View v = update(RiseSetWidget.class, 11);
        assertEquals("4:43", text(v, R.id.TextViewRise));
        assertEquals("21:21", text(v, R.id.TextViewSet));
        assertEquals("London", text(v, R.id.textViewLocation));
        // The moonrise text is checked only for its shape: hours, then two-digit minutes, such as
        // 4:43 or 21:21.
        assertTrue(text(v, R.id.TextViewMoonRise).matches("\\d+:\\d\\d"));
    }

    @Test
    public void smallWidgetShowsSunriseAndSunsetOfStoredLocation() throws Exception {
        View v = update(RiseSetWidgetSmall.class, 12);
        assertEquals("4:43", text(v, R.id.TextViewRise));
        assertEquals("21:21", text(v, R.id.TextViewSet));
    }

    @Test
    public void solarSystemWidgetShowsSunAndEveryBodyRow() throws Exception {
        View v = update(RiseSetSolarsystemWidget.class, 13);
        assertEquals("4:43", text(v, R.id.TextViewRise));
        assertEquals("21:21", text(v, R.id.TextViewSet));
        // Nine rows, from the Moon to Vesta; a row id the layout lacks makes text fail.
        int[] rows = {R.id.TextViewMoonRise, R.id.TextViewMercuryRise, R.id.TextViewVenusRise, R.id.TextViewMarsRise,
                R.id.TextViewJupiterRise, R.id.TextViewSaturnRise, R.id.TextViewUranusRise, R.id.TextViewNeptuneRise,
                R.id.TextViewVestaRise};
        StringBuilder got = new StringBuilder();
        for (int id : rows) got.append(text(v, id)).append(' ');
        // Each text is appended with a trailing space, so the pattern asks for exactly nine
        // time-shaped texts in a row; an empty or dashed row breaks the match.
        assertTrue(got.toString(), got.toString().matches("(\\d+:\\d\\d ){9}"));
    }

    @Test
    public void widgetWithoutLocationAsksForOne() throws Exception {
        // No location is saved for id 14, so the widget must ask for one.
        shadowOf(manager).bindAppWidgetId(14, new ComponentName(app, RiseSetWidget.class));
        new RiseSetWidget().onUpdate(app, manager, new int[]{14});
        View v = shadowOf(manager).getViewFor(14);
        assertEquals(View.VISIBLE, v.findViewById(R.id.textViewPleaseSelectLocation).getVisibility());
        assertEquals(app.getString(R.string.PleaseSelectLocation), text(v, R.id.textViewPleaseSelectLocation));
        // The times layout is hidden while the prompt shows.
        assertEquals(View.GONE, v.findViewById(R.id.linearLayout).getVisibility());
    }
}
