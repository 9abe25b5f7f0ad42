/*
 * Marks the morning on which a body becomes visible, using a date found by
 * RiseSetCalculator.findAlternating for primaryBody within the base class's start and end around
 * moment. When the search returns null the event is flagged unobservable and the getters use
 * moment instead. The header, getMoment and getTime report the linked date when there is one,
 * while createView and setIcons work from moment. The linked date is parceled after the base
 * state, so the Parcel constructor must read it in that order.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

public class BecomesVisibleMorning extends CelestialEvent {
	public static final Parcelable.Creator<BecomesVisibleMorning> CREATOR = new Parcelable.Creator<BecomesVisibleMorning>() {
		public BecomesVisibleMorning createFromParcel(final Parcel source) {
			return new BecomesVisibleMorning(source);
		}

		public BecomesVisibleMorning[] newArray(final int size) {
			return new BecomesVisibleMorning[size];
		}
	};
	/**
	 * Result of the constructor's findAlternating search; null when nothing was found, in which
	 * case each getter below uses moment.
	 */
	private DatePosition linkedDate;

	public BecomesVisibleMorning(final Context context,
			final DatePosition datePosition, final double time,
			final CelestialObject object1) {
		super(context, 42, datePosition, time, object1);
		final RiseSetCalculator riseSetCalculator = new RiseSetCalculator(
				moment, start, end);
		linkedDate = riseSetCalculator.findAlternating(primaryBody,
				5);
		// A missing linked date does not stop construction; the event only loses its observable
		// flag.
		if (linkedDate == null)
			observable = false;
	}

	protected BecomesVisibleMorning(final Parcel source) {
		super(source);
		// Read after super(source) because writeToParcel writes it after the base state; a written
		// null reads back as null.
		linkedDate = source.readParcelable(DatePosition.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		final String nameObject1 = primaryBody.getDisplayName(context);
		return context.getString(R.string.BecomesVisibleMorningTitle,
				nameObject1);
	}

	@Override
	public ObjectLabel getHeader() {
		final DatePosition internalDate = (linkedDate != null) ? linkedDate
				: moment;
		final DatePosition dateTime = internalDate.copy();
		final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter.getInstance(
				context, dateTime);

		// The header shows a weekday date only, taken from a copy of the linked date or moment.
		return new ObjectLabel(Html.fromHtml("" + skyTimeFormatter.formatWeekdayDate(dateTime.getDateTime())));
	}

	@Override
	public DatePosition getMoment() {
		// The moment and getTime both fall back to moment when no linked date exists.
		return (linkedDate != null) ? linkedDate.copy() : moment.copy();
	}

	@Override
	public double getTime() {
		// Returns the Julian day of the same date getMoment picks.
		return (linkedDate != null) ? linkedDate.getJulianDay() : moment
				.getJulianDay();
	}

	@Override
	public TextView createView() {
		final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter
				.getInstance(context, moment);
		final String nameObject1 = primaryBody.getDisplayName(context);
		final String date = skyTimeFormatter.formatWeekdayDate(moment
				.getDateTime());
		final NiceTextView niceTextView = new NiceTextView(context, null);
		// The description formats moment, even when the header shows linkedDate.
		niceTextView.setTextHtml(context.getString(
				R.string.BecomesVisibleMorningDescription, nameObject1, date));
		niceTextView.setTextAppearance(context, R.style.TextViewNormal);
		// Positions primaryBody at moment before the visibility message is asked for; the return
		// value is discarded.
		primaryBody.getPosition(moment);
		niceTextView.append(" "+primaryBody.getVisibilityMessage(context, moment));
		return niceTextView;
	}

	@Override
	public void setIcons(final ImageView asteroid, final ImageView topLeft) {
		// The icon id comes from primaryBody for moment; the second view is not touched.
		asteroid.setImageResource(primaryBody.getStringIdFor(moment, context));
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(linkedDate, flags);
	}
}
