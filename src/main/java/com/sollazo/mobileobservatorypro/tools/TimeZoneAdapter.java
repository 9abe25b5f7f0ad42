/*
 * Lists time zones in a dropdown, labelling each row with its GMT offset and zone id, and maps a
 * location's zone setting back to a row index. All offsets are evaluated at one instant, taken
 * from ClockSettings when the adapter is built, so daylight-saving shifts reflect that moment.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.ClockSettings;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;

import java.util.ArrayList;

import org.joda.time.DateTimeZone;

/**
 * Adapter for time zone display used in dropdown lists
 */
public class TimeZoneAdapter extends ArrayAdapter<DateTimeZone> {
	private final Activity activity;
	private final long time;
	private ArrayList<DateTimeZone> timeZones = null;

	public TimeZoneAdapter(Activity activity, int textViewResourceId, ArrayList<DateTimeZone> timeZones) {
		super(activity, textViewResourceId, timeZones);
		this.activity = activity;
		this.timeZones = timeZones;
		// Fixed here, so a later clock change does not update the rows.
		this.time = ClockSettings.getInstance(activity).getDateTime().getMillis();
	}

	/**
	 * Prefers a match on the named zone id and otherwise matches the numeric hour offset.
	 */
	public int indexOfSelected(GeoLocation loc) {
		if (loc.hasTimeZoneId())
			return indexOfName(loc.getTimezoneId());
		else
			return indexOfOffset(loc.getTimeZoneOffset());
	}

	private int indexOfName(String name) {
		final int c = getCount();
		for (int i = 0; i < c; i++)
			if (getItem(i).getID().equals(name))
				return i;
		// With no match it falls back to the first row rather than a negative index.
		return 0;
	}

	private int indexOfOffset(float lo) {
		final int c = getCount();
		// offset in hours converted to milliseconds
		final float msoffset = 3.6E06F * lo;
		for (int i = 0; i < c; i++)
			if (getItem(i).getOffset(time) == msoffset)
				return i;
		return 0;
	}

	public String getZoneName(int timeZoneIndex) {
		return getItem(timeZoneIndex).getID();
	}

	public int getOffsetHours(int timeZoneIndex) {
		// Integer division truncates toward zero, so -5:30 (-19,800,000 ms) gives -5.
		return getItem(timeZoneIndex).getOffset(time) / 3600000;
	}

	private static String formatZone(Context context, DateTimeZone tz, long time) {
		// For example, -330 min gives ohr -5 and omin abs(-30) = 30, printed as "-5:30". A zone
		// with an empty id omits the parenthesised id.
		final int offsetMinutes = tz.getOffset(time) / 1000 / 60;
		final int ohr = offsetMinutes / 60;
		final int omin = Math.abs(offsetMinutes % 60);
		if (tz.getID().length() == 0) {
			return String.format("%s %+d:%02d", context.getString(R.string.GMT), ohr, omin);
		}
		return String.format("%s %+d:%02d (%s)", context.getString(R.string.GMT), ohr, omin, tz.getID());
	}

	public static String formatOffset(Context context, DateTimeZone tz, long time)
	{
		final double so=tz.getOffset(time);
		final int omin=Math.abs(((int)(so/60000))%60);
		return String.format("%+d:%02d",(int)(so/3600000),omin);
	}

	public static void showZone(Context context, TextView tv, DateTimeZone tz, long time) {
		tv.setText(formatZone(context, tz, time));
	}

	/**
	 * Dropdown rows use the same layout and text as the closed spinner.
	 */
	@Override
	public View getDropDownView(int pos, View view, ViewGroup parent) {
		return getView(pos, view, parent);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// Inflates a new row only when no recycled one is given.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.timezone_view, parent, false);
		}

		final DateTimeZone timeZone = timeZones.get(position);
		if (timeZone != null) {
			final TextView tv = (TextView) row.findViewById(R.id.textView);
			int offsetMinutes = timeZone.getOffset(time) / 1000 / 60;
			int ohr = offsetMinutes / 60;
			Math.abs(offsetMinutes % 60);
			showZone(activity, tv, timeZone, time);
		}
		return row;
	}
}
