/*
 * Loads eclipse events into an EventList for the chosen type: lunar, solar or both. Each search
 * starts one day before now, and the loader steps through ten eclipses of each selected kind,
 * starting every new search twenty days after the previous result. A repeat call for the same day
 * and location with unchanged preferences returns null instead of recomputing, because lastTime
 * records the day of the last load.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult2;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.fragments.EventListPreferences;

import org.joda.time.DurationFieldType;

public class EclipseEventLoader extends EventLoader
  {
    private final EventFactory.EventType eventType;

    public EclipseEventLoader(Context context, DatePosition time, EventFactory.EventType eventType)
      {
        super(context, null, time);
        this.eventType = eventType;
      }

    @Override
    public EventList load(EventListPreferences preferences, DatePosition now, TextProgressBar progressBar)
      {
        DatePosition time = now.copy();
        // Starting one day back keeps an eclipse from the previous day within range; with now on
        // the 10th, the search begins on the 9th.
        time.addField(DurationFieldType.days(), -1);

        // A null result means there is nothing new to load, and the caller gets no list.
        if (!preferences.getPrefsChanged() && lastTime != null && lastTime.isSameDayAndLocation(time))
          return null;

        // Twenty steps cover ten lunar plus ten solar searches. With only one kind selected, the
        // bar advances ten times and stops halfway.
        progressBar.setMax(20);
        lastTime = time.copy();
        EventList events = new EventList(preferences.getOnlyVisibleEvents());
        if (eventType == EventFactory.EventType.ECLIPSE_EVENTS || eventType == EventFactory.EventType.LUNAR_ECLIPSE_EVENTS)
          {
            time = lastTime.copy();
            for (int i = 0; i < 10; i++)
              {
                // Cancelling returns null before events.close() runs and before the preferences
                // flag is cleared.
                if (cancelled) return null;
                progressBar.advance();
                progressBar.setText(R.string.LunarEclipses);
                EclipseResult2 eclipseResult = new EclipseResult2();
                CelestialEvent lunarEclipseGroup = eclipseResult.createVisibilityView(context, time, 365);
                events.add(lunarEclipseGroup);
                // The next search starts at the eclipse maximum plus 20 days, so a maximum on day
                // M moves the search to M+20 and skips past the eclipse just found.
                time = eclipseResult.getMaximum().copy();
                time.addField(DurationFieldType.days(), 20);
              }
          }

        if (eventType == EventFactory.EventType.ECLIPSE_EVENTS || eventType == EventFactory.EventType.SOLAR_ECLIPSE_EVENTS)
          {
            // The solar search restarts from lastTime, not from where the lunar loop stopped, so
            // both kinds begin from the same day.
            time = lastTime.copy();
            for (int i = 0; i < 10; i++)
              {
                if (cancelled) return null;
                progressBar.advance();
                progressBar.setText(R.string.SolarEclipses);
                EclipseResult eclipseResult = new EclipseResult();
                CelestialEvent solarEclipseGroup = eclipseResult.createRenderer(context, time, 365);
                events.add(solarEclipseGroup);
                time = eclipseResult.getDefaultTime().copy();
                time.addField(DurationFieldType.days(), 20);
              }
          }

        events.close();
        // Clearing the flag after a complete load lets the early return above apply on the next
        // call for the same day.
        preferences.setPrefsChanged(false);
        return events;
      }
  }
