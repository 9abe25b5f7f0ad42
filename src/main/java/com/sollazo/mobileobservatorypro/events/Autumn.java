/*
 * Describes the autumn seasonal event for the Sun. The constructor hands the base class a fixed
 * event code, the given date, a time of zero and a new SunBody2 as the primary body. createView
 * formats the stored moment as a weekday date and a short time and fills both into the autumn
 * description string. setIcons draws the fixed autumn icon into the top view and leaves the middle
 * view unchanged.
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

public class Autumn extends CelestialEvent {
	/**
	 * Android restores events through this creator, which goes through the protected Parcel
	 * constructor, so the read order matches what writeToParcel wrote.
	 */
	public static final Parcelable.Creator<Autumn> CREATOR = new Parcelable.Creator<Autumn>() {
		public Autumn createFromParcel(final Parcel source) {
			return new Autumn(source);
		}

		public Autumn[] newArray(final int size) {
			return new Autumn[size];
		}
	};

	public Autumn(final Context context, final DatePosition datePosition) {
		super(context, 31, datePosition, 0, new SunBody2());
	}

	protected Autumn(final Parcel source) {
		super(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.AutumnTitle);
	}

	@Override
	public TextView createView() {
		final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter
				.getInstance(context, moment);
		final String date = skyTimeFormatter.formatWeekdayDate(moment
				.getDateTime());
		final String time = skyTimeFormatter.formatShortTime(moment
				.getDateTime());
		final NiceTextView niceTextView = new NiceTextView(context, null);
		niceTextView.setTextHtml(context.getString(R.string.AutumnDescription,
				date, time));
		niceTextView.setTextAppearance(context, R.style.TextViewNormal);
		return niceTextView;
	}

	@Override
	public void setIcons(final ImageView top, final ImageView middle) {
		top.setImageResource(getIconResource());
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon_autumn;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Autumn adds no fields of its own, so writing only the base state keeps the parcel in
		// step with the Parcel constructor, which also reads only the base state.
		super.writeToParcel(dest, flags);
	}
}
