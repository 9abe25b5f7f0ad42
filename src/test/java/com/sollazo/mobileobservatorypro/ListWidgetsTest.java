/*
 * Renders the events widget and the favourite-object list widget for London at a frozen instant,
 * and checks both halves of each. One half is the header the provider writes through
 * AppWidgetManager; the other is the rows the matching RemoteViewsService factory produces. update
 * saves the widget's location under its id and provider class, binds the id and runs onUpdate.
 * factory then builds the rows for the same id, so a test must update a widget before asking for
 * its factory. Each test uses its own widget id, so saved settings do not clash.
 */
package com.sollazo.mobileobservatorypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;
import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.database.FavoriteObjectsDatabase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** List widgets: the provider fills the header, and the list service's factory returns the rows. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
    private Application app;
    private AppWidgetManager manager;
    // London, 21 June 2024 12:00 UTC; sunrise 04:43, sunset 21:21 BST (timeanddate.com).
    private final GeoLocation london = new GeoLocation(7, "London", "Europe/London", -0.1278f, 51.5074f, -999);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // The shipped star and minor-planet databases, installed as the app's first start does.
        StarDatabaseHelper.Companion.ensureDatabase(app, false);
        FeatureFlags.createDatabase(app, false);
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.UTC).getMillis());
        // Turns on 24-hour display, so sunset prints as 21:21 with no am/pm suffix; commit writes
        // it before the widgets read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference24Hour", true).commit();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private View update(android.appwidget.AppWidgetProvider provider, int id) {
        // Stored under both the widget id and the provider's class name, as the settings screen
        // would save it.
        WidgetSettingsActivity.Companion.setSavedLocationKey(app, id, provider.getClass().getName(), new Gson().toJson(london));
        // Binding the id to the provider's component lets the shadow manager keep the views the
        // provider pushes for that id.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, provider.getClass()));
        provider.onUpdate(app, manager, new int[]{id});
        // The pushed RemoteViews, inflated into a real view tree so their texts can be read.
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> cls, int id) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory f = Robolectric.setupService(cls).onGetViewFactory(intent);
        // onCreate and then onDataSetChanged, the order the launcher uses, load the rows before
        // getCount is read.
        f.onCreate();
        f.onDataSetChanged();
        return f;
    }

    @Test
    public void eventsWidgetShowsSunTimesAndItsServiceListsTodaysEvents() {
        View v = update(new EventsWidget(), 21);
        assertEquals("London", text(v, R.id.textViewLocation));
        // In June London is on UTC+1, and hours print without a leading zero, so 04:43 shows as
        // 4:43.
        assertEquals("4:43", text(v, R.id.textViewSunRise));
        assertEquals("21:21", text(v, R.id.textViewSunSet));

        RemoteViewsService.RemoteViewsFactory f = factory(EventsWidgetService.class, 21);
        assertTrue(f.getCount() > 0);
        // apply inflates the row's RemoteViews into a view so its text can be read.
        View row = f.getViewAt(0).apply(app, null);
        assertTrue(text(row, R.id.textView1).length() > 0);
    }

    /** Two events widgets: refresh on the first updates the first, not the one updated last. */
    @Test
    public void eventsWidgetRefreshUpdatesItsOwnWidget() {
        // Widget 24 is updated first and 25 last; a refresh click on the first must not carry the
        // id of the last one updated.
        View first = update(new EventsWidget(), 24);
        update(new EventsWidget(), 25);
        first.findViewById(R.id.refresh).performClick();
        // The refresh click sends a broadcast, and the last one sent is the one the click caused.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(24, sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }

    @Test
    public void objectListWidgetListsFavouritesWithRiseTransitSet() {
        // The Sun is the only favourite, so the list has one row, and its second and fourth
        // columns hold sunrise and sunset.
        FavoriteObjectsDatabase.getInstance(app).addObject(new SunBody2());
        View v = update(new CelestialObjectListWidget(), 22);
        assertEquals("London", text(v, R.id.textViewLocation));

        RemoteViewsService.RemoteViewsFactory f = factory(CelestialObjectListWidgetService.class, 22);
        assertEquals(1, f.getCount());
        View row = f.getViewAt(0).apply(app, null);
        assertEquals("4:43", text(row, R.id.textViewColumn2));
        assertEquals("21:21", text(row, R.id.textViewColumn4));
    }

    /** The background transparency chosen in the widget's settings shows on the object list widget. */
    @Test
    public void objectListWidgetTakesTheChosenBackground() {
        // Alpha 128 out of 255, about half transparent; the background image's alpha must carry it
        // unchanged.
        WidgetSettingsActivity.Companion.setBkColor(app, 23, CelestialObjectListWidget.class.getName(), Color.argb(128, 0, 0, 0));
        View v = update(new CelestialObjectListWidget(), 23);
        assertEquals(128, ((ImageView) v.findViewById(R.id.widget_background_image)).getImageAlpha());
    }
}
