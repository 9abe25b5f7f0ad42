/*
 * Holds one app-wide clock: a single mutable date-time plus the 24-hour display flag. Other
 * classes obtain it through getInstance, then read or change the date-time it holds.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.preference.PreferenceManager;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.MutableDateTime;

public class ClockSettings {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static ClockSettings instance;

    /**
     * Handed out by reference in getDateTime, so a caller that changes the returned object changes
     * the shared clock directly.
     */
    private MutableDateTime dateTime;
    private boolean use24Hour;

    //Initialize
    private ClockSettings(Context c) {
        JodaTimeAndroid.init(c);
        dateTime = new MutableDateTime();
        loadPreferences(c);
    }

    //Singleton
    public static synchronized ClockSettings getInstance(Context c) {
        if (instance == null) {
            instance = new ClockSettings(c);
        }
        // Runs on every call, so a value set through set24Hour lasts only until the next
        // getInstance call, which rereads the stored preference.
        instance.loadPreferences(c);
        return instance;
    }

    private void loadPreferences(Context c) {
        // When "preference24Hour" has never been stored, the device's own 24-hour setting is used.
        use24Hour = PreferenceManager.getDefaultSharedPreferences(c).getBoolean("preference24Hour", DateFormat.is24HourFormat(c));
    }

    //Reference Variables

    public final MutableDateTime getDateTime() {
        return dateTime;
    }

    public boolean is24Hour() {
        return use24Hour;
    }

    //Set Variables

    public void setFromRecord(GeoLocation location) {
        if (location == null) return;
        // Sets the clock to the current moment in the location's time zone. A null location leaves
        // the clock unchanged.
        dateTime = MutableDateTime.now(location.getTimeZone());
    }

    public void setDateTime(MutableDateTime value) {
        // Stores a copy, so later changes to the caller's object do not reach the clock, and any
        // object handed out earlier by getDateTime is no longer the shared one.
        dateTime = value.copy();
    }

    public void set24Hour(boolean value) {
        use24Hour = value;
    }

}
