/*
 * Describes a body halting and turning to prograde motion. The constructor runs a
 * RiseSetCalculator search over the base class's start and end around moment and marks the event
 * unobservable when findAlternating returns null, keeping no result. createView picks the inner or
 * outer table description from the body's category, fills in the name, date and time, then appends
 * the visibility message. getView builds on createView and adds the matching dialog sentence.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class StationaryToPrograde extends CelestialEvent {
	public static final Parcelable.Creator<StationaryToPrograde> CREATOR = new Parcelable.Creator<StationaryToPrograde>() {
		public StationaryToPrograde createFromParcel(final Parcel source) {
			return new StationaryToPrograde(source);
		}

		public StationaryToPrograde[] newArray(final int size) {
			return new StationaryToPrograde[size];
		}
	};

	public StationaryToPrograde(final Context context,
			final DatePosition datePosition, final double time,
			final CelestialObject object1) {
		super(context, 12, datePosition, time, object1);
		final RiseSetCalculator riseSetCalculator = new RiseSetCalculator(
				moment, start, end);
		// Only the null check matters here; unlike the BecomesVisible events, the found date is
		// not stored, so getMoment and getTime stay those of the base class.
		if (riseSetCalculator.findAlternating(primaryBody,
				10) == null)
			observable = false;
	}

	protected StationaryToPrograde(final Parcel source) {
		super(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		final String nameObject1 = primaryBody.getDisplayName(context);
		return context.getString(R.string.StationaryToProgradeTitle, nameObject1);
	}

	@Override
	public TextView createView() {
		final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter
				.getInstance(context, moment);
		final String nameObject1 = primaryBody.getDisplayName(context);
		final String date = skyTimeFormatter.formatWeekdayDate(moment
				.getDateTime());
		final String time = skyTimeFormatter.formatShortTime(moment
				.getDateTime());
		final NiceTextView niceTextView = new NiceTextView(context, null);
		int stringId;
		// Categories 2 and 3 select the Inner strings and every other category selects the Outer
		// strings; getView repeats this test, so the table and dialog text stay paired.
		if (primaryBody.getCategory() == 2 || primaryBody.getCategory() == 3)
			stringId = R.string.StationaryToProgradeDescriptionInnerTable;
		else
			stringId = R.string.StationaryToProgradeDescriptionOuterTable;
		niceTextView.setTextHtml(context.getString(stringId, nameObject1, date,
				time));
		niceTextView.setTextAppearance(context, R.style.TextViewNormal);
		// The position is computed for moment before getVisibilityMessage is asked, so the
		// message is based on the event's own moment.
		primaryBody.getPosition(moment);
		niceTextView.append(" "+primaryBody.getVisibilityMessage(context, moment));
		return niceTextView;
	}

	@Override
	public void setIcons(final ImageView asteroid, final ImageView topLeft) {
		asteroid.setImageResource(primaryBody.getStringIdFor(moment, context));
	}

	@Override
	public TextView getView() {
		int stringId;
		// createView runs first, so the dialog sentence is appended after the table text and the
		// visibility message.
		final TextView textView = createView();
		if (primaryBody.getCategory() == 2 || primaryBody.getCategory() == 3)
			stringId = R.string.StationaryToProgradeDescriptionInnerDialog;
		else
			stringId = R.string.StationaryToProgradeDescriptionOuterDialog;
		textView.append(" "
				+ context.getString(stringId, primaryBody.getDisplayName(context)));
		return textView;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// No extra fields exist, so only the base state is written.
		super.writeToParcel(dest, flags);
	}
}
