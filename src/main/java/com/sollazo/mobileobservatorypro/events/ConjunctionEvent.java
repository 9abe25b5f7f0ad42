/*
 * Models a conjunction of two bodies. When show is set, the constructor measures their angular
 * separation in arcseconds, keeps both radius values, and asks RiseSetCalculator for a joint
 * moment inside the event window; if there is none, it marks the event unobservable. When that
 * partner moment is found, it replaces the stored moment in getMoment, getTime, getHeader and
 * getExtraInfo, while createView and getView still describe the stored moment. Separation, radii
 * and partner are parcelled after the superclass state and read back in the same order.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

public class ConjunctionEvent extends CelestialEvent {
	private double separation;
	private double firstRadius;
	private double secondRadius;
	private DatePosition partner;

	/**
	 * When show is false the block is skipped, so separation and both radii stay 0 and partner
	 * stays null, which leaves every getter on the stored moment.
	 */
	public ConjunctionEvent(Context context, DatePosition moment, double separation, CelestialObject object1, CelestialObject object2,boolean show) {
		super(context,17,moment,separation,object1, object2);
		if (show){
			// partner is still null at this point, so getMoment() yields the stored moment. The
			// radian distance becomes arcseconds as degrees times 3600, e.g. 0.001 rad gives about
			// 206 arcseconds.
			this.separation = Math.abs(Math.toDegrees(CoordinateMath.greatCircleDistance(secondaryBody.getPosition(getMoment()), primaryBody.getPosition(getMoment()))))*3600;
			this.firstRadius=primaryBody.getRadius();
			this.secondRadius=secondaryBody.getRadius();
			RiseSetCalculator calc=new RiseSetCalculator(this.moment,this.start,this.end);
			// A null result means no joint moment was found, and that is the only case in which
			// the block clears observable.
			partner=calc.findJointEvent(primaryBody, secondaryBody, 10);
			if (partner==null){
				this.observable=false;
			}
		}		
	}

	public static final Parcelable.Creator<ConjunctionEvent> CREATOR
	= new Parcelable.Creator<ConjunctionEvent>() {
		@Override
		public ConjunctionEvent createFromParcel(Parcel in) {
			return new ConjunctionEvent(in);
		}

		@Override
		public ConjunctionEvent[] newArray(int size) {
			return new ConjunctionEvent[size];
		}
	};

	/**
	 * Reads the four fields in exactly the order writeToParcel writes them, after the superclass
	 * fields.
	 */
	protected ConjunctionEvent(Parcel in) {
		super(in);
		separation=in.readDouble();
		firstRadius=in.readDouble();
		secondRadius=in.readDouble();
		partner=in.readParcelable(DatePosition.class.getClassLoader());
	}

	private boolean isOverlapping(){
		// Compares the separation with half of each radius value summed, e.g. separation 1000 with
		// radii 1200 and 900 gives 1000 < 600 + 450 = 1050, so the discs count as overlapping.
		return separation<firstRadius/2+secondRadius/2;
	}

	private boolean isNearlyOverlapping(){
		// Adds a fixed margin of 7200 to the same threshold, so with those radii a separation of
		// 5000 is below 8250 and counts as nearly overlapping.
		return separation<firstRadius/2+secondRadius/2 + 7200.0;
	}


	@Override
	public TextView getView() {
		String ds1=primaryBody.getDisplayName(context);
		String ds2=secondaryBody.getDisplayName(context);

		String s=SkyFormatter.formatSeparation(context, secondaryBody.getPosition(moment), primaryBody.getPosition(moment), 1);

		TextView tv=createView();
		String ts=" "+context.getString(R.string.ConjuctionMoreDescription,ds1,s,ds2);

		tv.append(ts);

		return tv;		
	}

	@Override
	public TextView createView() {
		String ds1=primaryBody.getDisplayName(context);
		String ds2=secondaryBody.getDisplayName(context);
		DatePosition m;
		SkyTimeFormatter f;		
		m=moment;
		f=SkyTimeFormatter.getInstance(context, m);
		String ds=f.formatWeekdayDate(m.getDateTime());
		String es=f.formatShortTime(m.getDateTime());

		String s=SkyFormatter.formatSeparation(context, secondaryBody.getPosition(moment), primaryBody.getPosition(moment), 1);

		NiceTextView tvHeaderStartDateTime = new NiceTextView(context, null);
		// Joins the date-and-time description with the separation sentence and renders the
		// combined string as HTML.
		String ts=context.getString(R.string.ConjunctionDescription,ds1,ds2,ds,es)+" "+context.getString(R.string.ConjunctionMoreDescription,ds1,s,ds2);
		tvHeaderStartDateTime.setTextHtml(ts);
		tvHeaderStartDateTime.setTextAppearance(context, R.style.TextViewNormal);
		return tvHeaderStartDateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}	

	/**
	 * Prefers partner over the stored moment and returns a copy() result rather than the field
	 * itself.
	 */
	@Override
	public DatePosition getMoment() {
		DatePosition moment;
		if (this.partner!=null)
			moment=partner.copy();
		else
			moment=this.moment.copy();
		return moment;
	}

	@Override
	public String getTitle() {
		String ds1=primaryBody.getDisplayName(context);
		String ds2=secondaryBody.getDisplayName(context);
		return context.getString(R.string.ConjunctionTitle,ds1,ds2);
	}
	
	@Override
	public double getTime(){
		double time;
		if (this.partner!=null)
			time=partner.getJulianDay();
		else
			time=this.moment.getJulianDay();
		return time;
	}

	@Override
	public ObjectLabel getHeader() {
		DatePosition m;
		SkyTimeFormatter f;		
		if (this.partner!=null)
		 m=partner.copy();
		else
			m=this.moment.copy();
		f=SkyTimeFormatter.getInstance(context, m);
		String ds=f.formatWeekdayDate(m.getDateTime());
		// The header carries only the weekday date of the chosen moment, without a time.
		return new ObjectLabel(Html.fromHtml(ds+""));
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeDouble(separation);
		dest.writeDouble(firstRadius);
		dest.writeDouble(secondRadius);
		dest.writeParcelable(partner,flags);
	}		

	@Override
	public String getExtraInfo() {
		String extra = "";
		// Overlap is tested first, so an overlapping pair gets "!!" and never also "!".
		if (isOverlapping())
			extra = " <b>!!</b>";
		else if (isNearlyOverlapping())
			extra = " <b>!</b>";
		// Measures the separation again at getMoment(), which can be the partner moment, so the
		// shown value can differ from the stored separation that decides the flags.
		return SkyFormatter.formatSeparation(context, secondaryBody.getPosition(getMoment()), primaryBody.getPosition(getMoment()),2)+extra;
	}
}
