/*
 * Represents the day of the latest sunrise, created with a new SunBody2 as its primary body, a
 * fixed event code and a time of zero. createView fills the weekday date and short time of moment
 * into the description string. setIcons puts the icon_sunrise_early drawable into the top view
 * only. There are no fields beyond the base state, so parceling relies on the base class alone.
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
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

public class LatestSunRise extends CelestialEvent {
	/**
	 * Restores instances through the protected constructor, which reads the base state only.
	 */
	public static final Parcelable.Creator<LatestSunRise> CREATOR = new Parcelable.Creator<LatestSunRise>() {
		public LatestSunRise createFromParcel(final Parcel source) {
			return new LatestSunRise(source);
		}

		public LatestSunRise[] newArray(final int size) {
			return new LatestSunRise[size];
		}
	};

	public LatestSunRise(final Context context,
                         final DatePosition datePosition) {
		super(context, 14, datePosition, 0, new SunBody2());
	}

	protected LatestSunRise(final Parcel source) {
		super(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.LatestSunRiseTitle);
	}

	/**
	 * Only the date and time of moment are shown, with no object name or visibility text.
	 */
	@Override
	public TextView createView() {
		final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter
				.getInstance(context, moment);
		final String date = skyTimeFormatter.formatWeekdayDate(moment
				.getDateTime());
		final String time = skyTimeFormatter.formatShortTime(moment
				.getDateTime());
		final NiceTextView niceTextView = new NiceTextView(context, null);
		niceTextView
				.setTextHtml(context.getString(R.string.LatestSunRiseDescription,
						date, time));
		niceTextView.setTextAppearance(context, R.style.TextViewNormal);
		return niceTextView;
	}

	@Override
	public void setIcons(final ImageView top, final ImageView middle) {
		// The middle view is left unchanged; only the top view gets the icon.
		top.setImageResource(getIconResource());
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon_sunrise_early;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Writes only the base state, keeping the parcel layout identical to what the Parcel
		// constructor reads.
		super.writeToParcel(dest, flags);
	}
}
