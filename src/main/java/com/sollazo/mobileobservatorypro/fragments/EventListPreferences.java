/*
 * Holds the settings for an event list, chosen by the event mode: ALL_OBJECT_EVENTS_TODAY and
 * NOTIFICATIONS get fixed values (all events, long text, 3 days), while other modes read them from
 * shared preferences and keep a snapshot of all stored preferences. reload re-reads the settings
 * and sets prefsChanged when any stored value differs from that snapshot. equals and hashCode
 * compare only the three settings.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.SharedPreferences;

import com.sollazo.mobileobservatorypro.events.EventFactory.EventType;

import java.util.Map;

public class EventListPreferences {
	/**
	 * Null for the two fixed modes; reload then returns before comparing, so a NOTIFICATIONS list
	 * never reports a change.
	 */
	private Map<String, ?> allPreferences;
	private double eventDays;
	private EventType mode;
	private boolean longEventsDescription;
	private boolean onlyVisibleEvents;
	private boolean prefsChanged = false;
	private SharedPreferences preferences;

	public EventListPreferences(SharedPreferences preferences, EventType mode) {
		this.preferences = preferences;
		this.mode = mode;
		switch (mode) {
		case ALL_OBJECT_EVENTS_TODAY:
		case NOTIFICATIONS:
			onlyVisibleEvents = false;
			longEventsDescription = true;
			eventDays = 3.0;
			break;
		default:
			onlyVisibleEvents = preferences.getBoolean("preferenceOnlyVisibleEvents", false);
			longEventsDescription = preferences.getBoolean("preferenceLongEventsDescription", true);
			// The day count is stored as text and parsed as an int, for example "15" becomes 15.0;
			// text that is not an integer throws NumberFormatException.
			eventDays = Integer.parseInt(preferences.getString("preferenceEventDays", "15"));
			allPreferences = preferences.getAll();
			break;
		}
	}
	
	public double getEventDays() {
		return eventDays;
	};
	
	public boolean getPrefsChanged () {
		return prefsChanged;
	};
	
	public boolean getLongEventsDescription() {
		return longEventsDescription;
	};
	
	/**
	 * Titles only (no time or details) when the long descriptions are off.
	 */
	public boolean showLabels() {
		return !longEventsDescription;
	}

	public boolean getOnlyVisibleEvents() {
		return onlyVisibleEvents;
	};
	
	
	public void setPrefsChanged(boolean prefschanged) {
		this.prefsChanged = prefschanged;
	}
	
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals this one.
		if (EventListPreferences.class != obj.getClass())
			return false;
		EventListPreferences other = (EventListPreferences) obj;
		if (longEventsDescription != other.longEventsDescription)
			return false;
		if (onlyVisibleEvents != other.onlyVisibleEvents)
			return false;
		// Compares bit patterns to match the hashCode below.
		if (Double.doubleToLongBits(eventDays) != Double.doubleToLongBits(other.eventDays))
			return false;
		return true;
	}

	public void reload() {
		if (mode == EventType.ALL_OBJECT_EVENTS_TODAY) {
			onlyVisibleEvents = false;
			longEventsDescription = true;
			eventDays = 3.0;			
			return;
		}
		
 		if (allPreferences == null) {
 			return;
 		}
 		
		prefsChanged = false;
		// Only keys present now are checked, so a key removed since the last snapshot does not
		// count; any key's change counts, not just the three read here.
		for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
			Object oldValue = allPreferences.get(e.getKey());
			if (oldValue == null || !oldValue.equals(e.getValue())) {
				prefsChanged = true;
			}
		}
		
		boolean onlyVisibleEvents = preferences.getBoolean("preferenceOnlyVisibleEvents", false);
		boolean longEventsDescription = preferences.getBoolean("preferenceLongEventsDescription", true);
		double eventDays = Integer.parseInt(preferences.getString("preferenceEventDays", "15"));
		
		
		this.onlyVisibleEvents = onlyVisibleEvents;
		this.longEventsDescription = longEventsDescription;
		this.eventDays = eventDays;				
		allPreferences = preferences.getAll();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses; the last step folds the double the
		// same way as Double.hashCode.
		result = prime * result + (longEventsDescription ? 1231 : 1237);
		result = prime * result + (onlyVisibleEvents ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(eventDays);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
