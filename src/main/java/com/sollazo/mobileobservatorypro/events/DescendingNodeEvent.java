/*
 * Marks a body crossing its descending node at the given moment. The constructor keeps the event
 * observable only if RiseSetCalculator.findAlternating returns a moment for the body inside the
 * event window. createView builds the short HTML description from the body name, weekday date and
 * time, and getView extends that same view with a longer dialog sentence. No fields are added, so
 * parcelling carries only the superclass state.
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
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class DescendingNodeEvent extends CelestialEvent {
	public DescendingNodeEvent(Context context, DatePosition moment, double magnitude, CelestialObject object) {
		super(context,24,moment,magnitude,object);
		RiseSetCalculator calc=new RiseSetCalculator(this.moment,this.start,this.end);
		// A null result from findAlternating is the only case that clears observable here.
		if (calc.findAlternating(primaryBody, 10)==null)
			this.observable=false;			
	}

	public static final Parcelable.Creator<DescendingNodeEvent> CREATOR
	= new Parcelable.Creator<DescendingNodeEvent>() {
		@Override
		public DescendingNodeEvent createFromParcel(Parcel in) {
			return new DescendingNodeEvent(in);
		}

		@Override
		public DescendingNodeEvent[] newArray(int size) {
			return new DescendingNodeEvent[size];
		}
	};

	protected DescendingNodeEvent(Parcel in) {
		super(in);
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon_descending_node;
	}	

	@Override
	public void setIcons(ImageView icon1, ImageView icon2) {
		icon1.setImageResource(getIconResource());
		// The second icon comes from the body's getStringIdFor at the event moment, so it can
		// depend on the date.
		icon2.setImageResource(primaryBody.getStringIdFor(moment,context));
	}

	@Override
	public TextView getView() {
		TextView tvHeaderStartDateTime = createView();
		// Appends to the view that createView returns, so any change to createView's text shows in
		// both places.
		tvHeaderStartDateTime.append(" "+context.getString(R.string.DescendingNodeDescriptionDialog));
		return tvHeaderStartDateTime;
	}

	@Override
	public TextView createView() {
		SkyTimeFormatter f=SkyTimeFormatter.getInstance(context, moment);
		String s=primaryBody.getDisplayName(context);
		String ds=f.formatWeekdayDate(moment.getDateTime());
		String es=f.formatShortTime(moment.getDateTime());

		NiceTextView tvHeaderStartDateTime = new NiceTextView(context,
				null);
		tvHeaderStartDateTime.setTextHtml(context.getString(R.string.DescendingNodeDescriptionTable,s,ds,es));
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
		String s=primaryBody.getDisplayName(context);
		return context.getString(R.string.DescendingNodeTitle,s);
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nothing beyond the superclass is written, matching the Parcel constructor.
		super.writeToParcel(dest, flags);
	}	
}
