/*
 * Finds a satellite's event ranges by repeated RiseSetCalculator searches. Each search gives one
 * EphemerisState with three ranges and their offset-applied times, and the next search starts an
 * hour after the third range. computeEvents repeats this across a span of days, getResult runs
 * eventCount searches, and load starts a LoadTask after cancelling any running one. onResult keeps
 * a copy of each non-null result, so a failed computation leaves the previous result in place.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.TimeAdjuster;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.planetary.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.planetary.RiseSetResult;

import java.util.ArrayList;

import org.joda.time.DurationFieldType;

/**
 * Computes the event ranges of a satellite over one or more days.
 */
public class TwilightEventsPage extends EphemerisDataLoader<TwilightEventsPage.TwilightData> {

	public class TwilightData extends EphemerisData {
        /**
         * Event states in the order the searches found them.
         */
        public ArrayList<EphemerisState> events = new ArrayList<EphemerisState>();

		TwilightData() {
        }

        /**
         * Makes a new list holding the same EphemerisState objects, so changing a state changes it
         * in both copies.
         */
        TwilightData(TwilightData data) {
            events = new ArrayList<EphemerisState>(data.events.size());
            events.addAll(data.events);
        }

        TwilightData copy() {
            return new TwilightData(this);
        }
	}

    /**
     * Number of searches getResult runs; with 1, its result holds one state.
     */
    private int eventCount = 1;
    /**
     * Passed as the last argument to every RiseSetCalculator.calculate call.
     */
    private int searchLimit = 30;

    /**
     * Instantiates a new twilight events page
     *
     * @param context the context
     * @param data the data
     * @param settings the date position model
     */
    public TwilightEventsPage(Context context, CelestialObject data, DatePositionModel settings) {
        super(context, data, settings);
    }

    @Override
    public void load() {
        if (result == null) {
            result = new TwilightData();
        }
        // A task still running is cancelled before a new one starts, so an older load is asked to
        // stop first.
        if (task != null) {
			task.cancel(true);
		}
        task = new LoadTask();
        task.execute();
    }

    /**
     * Computes the event ranges for the given number of days.
     * @param days the number of days to compute.
     * @param loadMonitor the progress bar to advance, may be null
     * @return the events, or null if a computation failed
     */
    public TwilightData computeEvents(int days, TextProgressBar loadMonitor) {
        // Searches start from a copy of currentTime, and maxTime lies the given number of days
        // later. For days = 2, the loop runs while myTime stays before maxTime, as judged by
        // isBeforeDateOf.
        TwilightData data = new TwilightData();
        DatePosition myTime = currentTime.copy();
		DatePosition maxTime = currentTime.copy().addField(DurationFieldType.days(), days);

        // Each pass yields one event state.
        while (myTime.isBeforeDateOf(maxTime)) {
            RiseSetResult result = RiseSetCalculator.calculate(myTime, (ArtificialSatellite2) site,
                    1.0f, -6.0f, searchLimit);
            // A failed search discards everything found so far and returns null.
            if (result == null) {
                return null;
            }
            EphemerisState state = new EphemerisState();
            SkyEvent evening = result.getEveningEvent();
            SkyEvent morning = result.getMorningEvent();
            SkyEvent night = result.getNightEvent();

            // Without an evening event, the first range falls back to the result's first event.
            if (evening == null) {
                state.firstRange = result.getFirstEvent();
            }
            else {
                state.firstRange = evening;
            }

            // The middle range prefers an evening event after the night event, then a morning
            // event before it, else the night event itself.
            if (evening != null && night != null && TimeAdjuster.applyOffsetTime(myTime, evening).isAfterDateOf(TimeAdjuster.applyOffsetTime(myTime, night))) {
                state.secondRange = evening;
            }
            else if (morning != null && night != null && TimeAdjuster.applyOffsetTime(myTime, morning).isBeforeDateOf(TimeAdjuster.applyOffsetTime(myTime, night))) {
                state.secondRange = morning;
            }
            else {
                state.secondRange = night;
            }
            state.scale = result.getScale();
            // Without a morning event, the third range falls back to the result's last event,
            // which also sets where the next search starts.
            if (morning == null) {
                state.thirdRange = result.getLastEvent();
            }
            else {
                state.thirdRange = morning;
            }
            state.positions = new ArrayList<>();
            // Any exception while applying offsets makes the whole computation return null.
            try {
                state.positions.add(TimeAdjuster.applyOffsetTime(myTime, state.firstRange));
                state.positions.add(TimeAdjuster
                        .applyOffsetTime(myTime, state.secondRange));
                state.positions.add(TimeAdjuster.applyOffsetTime(myTime, state.thirdRange));
                data.events.add(state);
            }
            catch (Exception e) {
                return null;
            }
            // Continue the search after the last event.
            myTime = TimeAdjuster.applyOffsetTime(myTime, state.thirdRange).copy();
			// The added hour keeps the next search past the third range; for a third range at
			// 05:00, the next search starts at 06:00.
			myTime.addField(DurationFieldType.minutes(), 60);
			// The monitor, when given, advances once per state found.
			if (loadMonitor != null) {
                loadMonitor.advance();
            }
        }
        return data;
    }

    @Override
    public TwilightData getResult() {
        // Runs the same search as computeEvents, but a fixed eventCount times rather than across a
        // span of days, and passes 0.0f where computeEvents passes 1.0f.
        DatePosition myTime = currentTime.copy();
        TwilightData data = new TwilightData();
        for (int i = 0 ; i < eventCount ; i++) {
            RiseSetResult result = RiseSetCalculator.calculate(myTime, (ArtificialSatellite2) site,
                    0.0f, -6.0f, searchLimit);
            if (result == null) {
                return null;
            }
            EphemerisState state = new EphemerisState();
            SkyEvent evening = result.getEveningEvent();
            SkyEvent morning = result.getMorningEvent();
            SkyEvent night = result.getNightEvent();

            if (evening == null) {
                state.firstRange = result.getFirstEvent();
            }
            else {
                state.firstRange = evening;
            }

            if (evening != null && night != null && TimeAdjuster.applyOffsetTime(myTime, evening).isAfterDateOf(TimeAdjuster.applyOffsetTime(myTime, night))) {
                state.secondRange = evening;
            }
            else if (morning != null && night != null && TimeAdjuster.applyOffsetTime(myTime, morning).isBeforeDateOf(TimeAdjuster.applyOffsetTime(myTime, night))) {
                state.secondRange = morning;
            }
            else {
                state.secondRange = night;
            }
            if (morning == null) {
                state.thirdRange = result.getLastEvent();
            }
            else {
                state.thirdRange = morning;
            }
            state.positions = new ArrayList<>();
            try {
                // Times here are offset from currentTime, while the search position still moves
                // from myTime.
                state.positions.add(TimeAdjuster.applyOffsetTime(currentTime, state.firstRange));
                state.positions.add(TimeAdjuster
                        .applyOffsetTime(currentTime, state.secondRange));
                state.positions.add(TimeAdjuster.applyOffsetTime(currentTime, state.thirdRange));
                data.events.add(state);
            }
            catch (Exception e) {
                return null;
            }
            // Continue the search after the last event.
            myTime = TimeAdjuster.applyOffsetTime(myTime, state.thirdRange).copy();
			myTime.addField(DurationFieldType.minutes(), 60);
        }
        return data;
    }


    @Override
    protected void onResult(TwilightData result) {
        if (result != null) {
            // A copy is stored, so the kept list is separate from the one passed in.
            this.result = result.copy();
        }
    }

}
