/*
 * Represents the Moon reaching a declination extremum, with amount holding the extreme value. The
 * sign of amount picks north or south for the icon, the title and the description. The constructor
 * asks RiseSetCalculator.findAlternating for a moment in the event window and marks the event
 * unobservable when the result is null. No fields are added, so parcelling carries only the
 * superclass state.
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
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class DeclinationExtremumEvent extends CelestialEvent {
	public DeclinationExtremumEvent(Context context, DatePosition moment, double extremum) {
		// The primary body is always a new Moon2; callers supply only the moment and the extremum
		// value.
		super(context,28,moment,extremum,new Moon2());
		RiseSetCalculator calc=new RiseSetCalculator(this.moment,this.start,this.end);
		if (calc.findAlternating(primaryBody, 10)==null)
			this.observable=false;			
	}

	public static final Parcelable.Creator<DeclinationExtremumEvent> CREATOR
	= new Parcelable.Creator<DeclinationExtremumEvent>() {
		@Override
		public DeclinationExtremumEvent createFromParcel(Parcel in) {
			return new DeclinationExtremumEvent(in);
		}

		@Override
		public DeclinationExtremumEvent[] newArray(int size) {
			return new DeclinationExtremumEvent[size];
		}
	};



	protected DeclinationExtremumEvent(Parcel in) {
		super(in);
	}

	@Override
	public int getIconResource() {
		// A positive amount selects the northern icon; zero or a negative amount selects the
		// southern one.
		return (amount>0 ? R.drawable.icon_max_declination_n : R.drawable.icon_max_declination_s);
	}

	@Override
	public void setIcons(ImageView icon1, ImageView icon2) {
		// Only the first icon is set; icon2 is left as the caller passed it.
		icon1.setImageResource(getIconResource());
	}

	@Override
	public TextView createView() {
		SkyTimeFormatter f=SkyTimeFormatter.getInstance(context, moment);
		String ds=f.formatWeekdayDate(moment.getDateTime());
		String es=f.formatShortTime(moment.getDateTime());
		// Uses the same sign test as the icon, so an amount of exactly zero is described as south.
		String o=(amount>0? context.getString(R.string.North) : context.getString(R.string.South)  );		

		NiceTextView tvHeaderStartDateTime = new NiceTextView(context,
				null);
		// getDetails supplies the declination text, e.g. amount 28.5 gives the short declination
		// label, "=", then formatDegrees(28.5, 1).
		tvHeaderStartDateTime.setTextHtml(context.getString(R.string.DeclinationExtremumDescriptionTable, ds,es, getDetails(), o));
		tvHeaderStartDateTime.setTextAppearance(context, R.style.TextViewNormal);
		Coordinates p=primaryBody.getPosition(moment);
		return tvHeaderStartDateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		// The title uses the short direction strings, while the description above uses the full
		// North or South strings.
		String n=(amount>0? context.getString(R.string.DirectionN) : context.getString(R.string.DirectionS)  );
		return context.getString(R.string.DeclinationExtremumTitle,n);
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nothing beyond the superclass is written, matching the Parcel constructor, which calls
		// only super(in).
		super.writeToParcel(dest, flags);
	}	

	@Override
	public String getDetails() {
		return context.getString(R.string.DeclinationShort)+"="+SkyFormatter.formatDegrees(amount, 1);
	}	
}
