/*
 * Represents a body reaching its greatest brightness, with amount holding the visual magnitude.
 * The constructor marks the event unobservable when RiseSetCalculator.findAlternating finds no
 * moment for the body in the event window. createView combines the body name, date, time and the
 * magnitude from getDetails, then appends the body's own visibility message. No fields are added,
 * so parcelling carries only the superclass state.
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
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class MaxBrightnessEvent extends CelestialEvent {
	public MaxBrightnessEvent(Context context, DatePosition moment, double magnitude, CelestialObject object) {
		super(context,4,moment,magnitude,object);
		RiseSetCalculator calc=new RiseSetCalculator(this.moment,this.start,this.end);
		if (calc.findAlternating(primaryBody, 10)==null)
			this.observable=false;			
	}

	public static final Parcelable.Creator<MaxBrightnessEvent> CREATOR
	= new Parcelable.Creator<MaxBrightnessEvent>() {
		@Override
		public MaxBrightnessEvent createFromParcel(Parcel in) {
			return new MaxBrightnessEvent(in);
		}

		@Override
		public MaxBrightnessEvent[] newArray(int size) {
			return new MaxBrightnessEvent[size];
		}
	};

	protected MaxBrightnessEvent(Parcel in) {
		super(in);
	}

	@Override
	public void setIcons(ImageView icon1, ImageView icon2) {
		// Only the first icon is set, chosen by the body's getStringIdFor at the event moment;
		// icon2 is left untouched.
		icon1.setImageResource(primaryBody.getStringIdFor(moment,context));
	}

	@Override
	public TextView createView() {
		SkyTimeFormatter f=SkyTimeFormatter.getInstance(context, moment);
		String s=primaryBody.getDisplayName(context);
		String ds=f.formatWeekdayDate(moment.getDateTime());
		String es=f.formatShortTime(moment.getDateTime());
		// getDetails returns HTML with a subscript, so it is parsed to a Spanned before being
		// passed into the description format.
		Spanned ss=Html.fromHtml(getDetails());

		NiceTextView tvHeaderStartDateTime = new NiceTextView(context,
				null);
		tvHeaderStartDateTime.setTextHtml(context.getString(R.string.MaxBrightnessDescription,s,ds,es,ss));
		tvHeaderStartDateTime.setTextAppearance(context, R.style.TextViewNormal);
		Coordinates p=primaryBody.getPosition(moment);
		// The visibility sentence comes from the body for the event moment and follows the
		// description after a space.
		tvHeaderStartDateTime.append(" "+primaryBody.getVisibilityMessage(context, moment));

		return tvHeaderStartDateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		String s=primaryBody.getDisplayName(context);
		return context.getString(R.string.MaxBrightnessTitle,s);
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}	

	@Override
	public String getDetails() {
		// Values below -30 or above 30 are shown as "-", e.g. 99 gives "-", while -30 and 30
		// themselves still print as numbers.
		if (amount < -30 || amount > 30) return "-";
		// Formats with one decimal, e.g. -4.63 becomes "m = -4.6" with a small subscript v after
		// the m.
		return "m<sub><small>v</small></sub> = "+SkyFormatter.formatNumber(amount, 1);
	}	
}
