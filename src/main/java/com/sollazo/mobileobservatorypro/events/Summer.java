/*
 * Describes the summer seasonal event for the Sun, created with a new SunBody2, a fixed event code
 * and a time of zero. createView formats moment as a weekday date and a short time, adds the day
 * length that CelestialMath.getDayLength gives for moment, and passes all three into the summer
 * description. setIcons shows the fixed summer icon in the top view, and parceling uses only the
 * base state.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

public class Summer extends CelestialEvent {
	public static final Parcelable.Creator<Summer> CREATOR = new Parcelable.Creator<Summer>() {
		public Summer createFromParcel(final Parcel source) {
			return new Summer(source);
		}

		public Summer[] newArray(final int size) {
			return new Summer[size];
		}
	};

	public Summer(final Context context, final DatePosition datePosition) {
		super(context, 30, datePosition, 0, new SunBody2());
	}

	protected Summer(final Parcel source) {
		super(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.SummerTitle);
	}

	@Override
	public TextView createView() {
		final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter
				.getInstance(context, moment);
		final String date = skyTimeFormatter.formatWeekdayDate(moment.getDateTime());
		final String time = skyTimeFormatter.formatShortTime(moment.getDateTime());
		// The daylight hours for moment are shown in the same hours-and-minutes format used for
		// right ascension, then parsed as HTML.
		final String daylight = SkyFormatter.formatRaHoursMinutes(CelestialMath
				.getDayLength(moment));
		// getString formats its arguments with String.format, so this Spanned enters the
		// description as text before setTextHtml parses the whole string.
		final Spanned hoursMinutesDaylight = Html.fromHtml(daylight);
		final NiceTextView niceTextView = new NiceTextView(context, null);
		niceTextView.setTextHtml(context.getString(R.string.SummerDescription, date, time,
				hoursMinutesDaylight));
		niceTextView.setTextAppearance(context, R.style.TextViewNormal);
		return niceTextView;
	}

	@Override
	public void setIcons(final ImageView top, final ImageView middle) {
		// Only the top view gets an icon; middle is left as it was.
		top.setImageResource(getIconResource());
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon_summer;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Only the base state is written, matching what the Parcel constructor reads.
		super.writeToParcel(dest, flags);
	}
}
