/*
 * Marks the evening on which a body becomes visible, tied to a date found by a RiseSetCalculator
 * search. The constructor runs findAlternating for primaryBody over the base class's start and end
 * around moment and keeps the result in linkedDate; a null result marks the event as not
 * observable. getHeader, getMoment and getTime then report linkedDate when it is present, while
 * the description, visibility message and icon stay tied to moment. linkedDate is parceled after
 * the base state and read back in the same order.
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

public class BecomesVisibleEvening extends CelestialEvent {
	public static final Parcelable.Creator<BecomesVisibleEvening> CREATOR = new Parcelable.Creator<BecomesVisibleEvening>() {
		public BecomesVisibleEvening createFromParcel(final Parcel source) {
			return new BecomesVisibleEvening(source);
		}

		public BecomesVisibleEvening[] newArray(final int size) {
			return new BecomesVisibleEvening[size];
		}
	};
	/**
	 * This is the date that findAlternating returns. It stays null when none is found, and every
	 * getter below falls back to moment in that case.
	 */
	private DatePosition linkedDate;

	public BecomesVisibleEvening(final Context context,
			final DatePosition datePosition, final double time,
			final CelestialObject object1) {
		super(context, 43, datePosition, time, object1);
		// The calculator is built from the base class's moment, start and end, so the search
		// covers only that window.
		final RiseSetCalculator riseSetCalculator = new RiseSetCalculator(
				moment, start, end);
		linkedDate = riseSetCalculator.findAlternating(primaryBody,
				5);
		// The event is kept with its base moment, and the getters below still work because each
		// falls back to moment when linkedDate is null.
		if (linkedDate == null)
			observable = false;
	}

	protected BecomesVisibleEvening(final Parcel source) {
		super(source);
		// Parcel.readParcelable returns null when null was written, so an event without a linked
		// date survives the round trip unchanged.
		linkedDate = source.readParcelable(DatePosition.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		final String nameObject1 = primaryBody.getDisplayName(context);
		return context.getString(R.string.BecomesVisibleEveningTitle,
				nameObject1);
	}

	@Override
	public ObjectLabel getHeader() {
		final DatePosition internalDate = (linkedDate != null) ? linkedDate
				: moment;
		final DatePosition dateTime = internalDate.copy();
		final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter.getInstance(
				context, dateTime);

		// Only the weekday date is shown in the header, with no time of day; the empty string
		// turns the concatenation into a String for Html.fromHtml.
		return new ObjectLabel(Html.fromHtml("" + skyTimeFormatter.formatWeekdayDate(dateTime.getDateTime())));
	}

	@Override
	public DatePosition getMoment() {
		// This returns a copy, so callers can change the result without changing linkedDate or
		// moment.
		return (linkedDate != null) ? linkedDate.copy() : moment.copy();
	}

	@Override
	public double getTime() {
		// Uses the same choice as getMoment, so getTime and getMoment describe the same instant.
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
		// The description still uses moment and not linkedDate, so it can name a different day
		// from the header.
		niceTextView.setTextHtml(context.getString(
				R.string.BecomesVisibleEveningDescription, nameObject1, date));
		niceTextView.setTextAppearance(context, R.style.TextViewNormal);
		// Called for its effect before getVisibilityMessage; the returned position is not used
		// here.
		primaryBody.getPosition(moment);
		niceTextView.append(" "+primaryBody.getVisibilityMessage(context, moment));
		return niceTextView;
	}

	@Override
	public void setIcons(final ImageView asteroid, final ImageView topLeft) {
		asteroid.setImageResource(primaryBody.getStringIdFor(moment, context));
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base state, in the same order the Parcel constructor reads it back.
		dest.writeParcelable(linkedDate, flags);
	}
}
