/*
 * Supplies rows to a home-screen list widget that shows upcoming sky events for a location saved
 * per widget. On each refresh, onDataSetChanged applies the chosen language, decodes the widget's
 * stored location JSON and passes it to loadGeoLocation. loadGeoLocation sets a DatePosition to
 * the current time in that location's time zone, loads the ephemeris and calls computeEvents.
 * computeEvents fills eventsList, the state shared with getCount and getViewAt; a null list means
 * zero rows. Failures are swallowed, so the widget shows an empty or unchanged list instead of
 * crashing.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.sollazo.mobileobservatorypro.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.EventLoader;
import com.sollazo.mobileobservatorypro.fragments.EventListPreferences;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.Locale;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

public final class EventsWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private int widgetId;
    private EventList eventsList;
    private final Context context;
    private DatePosition currentModel;
    private DatePositionModel modelHolder;
    private GeoLocation geoLocation;
    private SharedPreferences preferences;

    /**
     * widgetId falls back to 0 when the intent has no "appWidgetId" extra; if anything here
     * throws, preferences stays null.
     */
    public EventsWidgetFactory(Context context, Intent intent) {
        this.context = context;
        try {
            this.widgetId = intent.getIntExtra("appWidgetId", 0);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        catch (Exception e) {
            // ignored
        }
    }

    /**
     * Loads every object event for the day, keeps those between midnight of dateTime's day and the
     * same clock time two days later, then sorts them. Example: for 14:37 on day D, the window
     * runs from D 00:00:00 to D+2 14:37.
     */
    private void computeEvents(Context context, DatePosition dateTime) {
        EventFactory.EventType eventType = EventFactory.EventType.ALL_OBJECT_EVENTS_TODAY;

        // date is the same object as dateTime, so loadLocalDate changes the caller's DatePosition,
        // and every copy below is taken after that change.
        DatePosition date = dateTime;

        date.loadLocalDate(context);
        EventLoader eventLoader = EventFactory.create(eventType, context, null, date);
        EventListPreferences eventListPreferences = new EventListPreferences(preferences, eventType);
        TextProgressBar progress = new TextProgressBar(context);
        // The loader receives its own copy, so whatever it does to that date does not move the
        // dateTime used for the window bounds.
        DatePosition localDate = dateTime.copy();
        try {
            eventsList = eventLoader != null ? eventLoader.load(eventListPreferences, localDate, progress) : null;

            DatePosition startDate = dateTime.copy();
            if (startDate != null) {
                // Hour, minute and second are zeroed one field at a time; milliseconds are not
                // touched.
                startDate.setField(DateTimeFieldType.hourOfDay(), 0);
            }
            if (startDate != null) {
                startDate.setField(DateTimeFieldType.minuteOfHour(), 0);
            }
            if (startDate != null) {
                startDate.setField(DateTimeFieldType.secondOfMinute(), 0);
            }

            DatePosition endDate = dateTime.copy();
            if (endDate != null) {
                // The end bound is two days after dateTime itself, not after midnight.
                endDate.addField(DurationFieldType.days(), 2);
            }
            if (eventsList != null) {
                eventsList.filterByDate(startDate, endDate);
            }
            if (eventsList != null) {
                eventsList.sortAndReset();
            }
        }
        catch (Exception e) {
            // Any error while loading, filtering or sorting leaves no list, so getCount reports 0.
            eventsList = null;
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.events_list_view_item_widget);
        try {
            if(  eventsList == null) {
                return rv;
            }

            // Text color is read from this widget's own settings, keyed by widgetId.
            int textColor = WidgetSettingsActivity.Companion.getTextColor(context, widgetId, "com.sollazo.mobileobservatorypro.EventsWidget");

            CharSequence text = eventsList.getEvents().get(position).getText2();
            int iconId = eventsList.getEvents().get(position).getIconResource();
            int seInconId = eventsList.getEvents().get(position).getSecondaryIconResource();

            rv.setTextViewText(R.id.textView1, text.toString());
            rv.setInt(R.id.textView1, "setTextColor", textColor);

            rv.setImageViewResource(R.id.imageView1, iconId);
            // The second icon is shown only when its id is positive and differs from the primary
            // icon; otherwise INVISIBLE hides it but keeps its space in the row.
            if (seInconId > 0 && iconId != seInconId) {
                rv.setViewVisibility(R.id.imageView2, View.VISIBLE);
                rv.setImageViewResource(R.id.imageView2, seInconId);
            } else {
                rv.setViewVisibility(R.id.imageView2, View.INVISIBLE);
            }
            return rv;
        } catch (Exception e) {
            return rv;
        }
    }

    /**
     * Order matters: Joda time data is initialized first, then the date is set to now in the
     * location's zone, the model is updated, and the ephemeris is loaded before events are
     * computed. A null location, or one that still needs lookup, returns early and leaves
     * eventsList as it was.
     */
    public final void loadGeoLocation(GeoLocation loc) {
        ClockSettings sysClock;
        DatePosition d;

        JodaTimeAndroid.init(this.context);

        ClockSettings settings = ClockSettings.getInstance(this.context);

        if(loc ==null) { return; }
        if(loc.needsLookup()) return;

        modelHolder = new DatePositionModel(this.context, null, false);
        currentModel = new DatePosition(settings, loc);

        d = currentModel;
        sysClock = settings;
        sysClock.is24Hour();
        // Uses the saved location's time zone, so "now" is the local time at that site, not the
        // device's time.
        d.setDateTimeCopy(MutableDateTime.now(loc.getTimeZone()));

        DatePositionModel model = modelHolder;
        model.updateDate(context, currentModel, false, false);

        VsopEphemeris.loadInstance(context);

        computeEvents(context, currentModel);
    }

    @Override
    public int getCount() {
        if(eventsList != null) {
            eventsList.size();
        }
        // Zero rows when no list has been computed.
        return eventsList == null ? 0 : eventsList.size();
    }

    @Override
    public long getItemId(int postion) {
        // The position doubles as the id, matching the stable-ids answer below.
        return postion;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return  true;
    }

    @Override public void onCreate() {}

    /**
     * Runs on each widget refresh and rebuilds eventsList from the saved settings.
     */
    @Override
    public void onDataSetChanged() {
        try {
            String language1 = PreferencesDatabase.getInstance(context).getPreference("preferenceLanguage", "default");
            // "default" means use the language of the device locale.
            if ("default".equals(language1)) {
                language1 = Locale.getDefault().getLanguage();
            }
            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(new Locale(language1));
            // Updating the shared Resources configuration makes later string lookups in this
            // process use that language.
            res.updateConfiguration(config, res.getDisplayMetrics());
            LanguageSetting.setCurrentLanguage(context, language1);

            String value = WidgetSettingsActivity.Companion.getSavedLocationKey(this.context, this.widgetId, "com.sollazo.mobileobservatorypro.EventsWidget");

            Gson gson = new Gson();
            GeoLocation loc = null;

            // If the stored JSON does not parse, it is retried once with renamed single-letter
            // keys; if that also fails, loc stays null and loadGeoLocation returns early.
            try {
                loc = gson.fromJson(value, GeoLocation.class);
            } catch (Exception e) {
                String value2 = LegacyPrefs.renameLegacyKeys(value);
                try {
                    loc = gson.fromJson(value2, GeoLocation.class);
                } catch (Exception e2) {
                    // ignored
                }
            }
            geoLocation = loc;
            loadGeoLocation(geoLocation);


        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onDestroy() {
    }
}
