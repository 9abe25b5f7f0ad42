/*
 * Turns a precomputed penumbral lunar eclipse result into a displayable event. The eclipse maximum
 * becomes the moment, first and last contact bound the window, and visibility comes directly from
 * the result instead of a rise/set search. The visibility note is worked out once for the observer
 * location and parcelled with the result, so a restored event shows it without recomputing.
 * createView stacks a description above a table of the Moon's altitude and azimuth at three
 * contacts plus both magnitudes; getText2 renders the description alone as text.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult2;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.table.TableView;

public class LunarEclipsePenumbralEvent extends CelestialEvent {
	private EclipseResult2 conditions;
	private String note;

	/**
	 * conditions must be non-null with first contact, maximum and last contact available, because
	 * the constructor reads all three before anything else.
	 */
	public LunarEclipsePenumbralEvent(Context context, EclipseResult2 conditions) {
		// amount is 0 because the magnitudes are read from conditions instead.
		super(context,35,conditions.getMaximum(),0,new Moon2());
		this.conditions=conditions;
		this.start=conditions.getFirstContact().copy();
		this.end=conditions.getLastContact().copy();
		// The stored moment's location is the observer location, used both for this note and for
		// every table row in createView.
		this.note=conditions.describeVisibility(context, moment.getGeoLocation());
		observable = conditions.isVisible();
	}

	public static final Parcelable.Creator<LunarEclipsePenumbralEvent> CREATOR
	= new Parcelable.Creator<LunarEclipsePenumbralEvent>() {
		@Override
		public LunarEclipsePenumbralEvent createFromParcel(Parcel in) {
			return new LunarEclipsePenumbralEvent(in);
		}

		@Override
		public LunarEclipsePenumbralEvent[] newArray(int size) {
			return new LunarEclipsePenumbralEvent[size];
		}
	};

	/**
	 * Reads conditions and then note, the order writeToParcel writes them after the superclass
	 * fields.
	 */
	protected LunarEclipsePenumbralEvent(Parcel in) {
		super(in);
		conditions = in.readParcelable(EclipseResult2.class.getClassLoader());
		note = in.readString();
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon_lunar_eclipse_penumbral;
	}

	@Override
	public View createView() {
		SkyTimeFormatter f=SkyTimeFormatter.getInstance(context, moment);
		String ds=f.formatWeekdayDate(moment.getDateTime());
		String es=f.formatShortTime(moment.getDateTime());

		LinearLayout llFullLayout = new LinearLayout(context);
		LinearLayout.LayoutParams llFullParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llFullLayout.setLayoutParams(llFullParams);
		llFullLayout.setOrientation(LinearLayout.VERTICAL);

		NiceTextView tvHeaderStartDateTime = new NiceTextView(context,
				null);
		tvHeaderStartDateTime.setTextHtml(context.getString(R.string.LunarEclipsePenumbralDescription, ds,es));
		tvHeaderStartDateTime.setTextAppearance(context, R.style.TextViewNormal);
		tvHeaderStartDateTime.append(" "+note);

		TableView table=new TableView(context, null);

		table.setPadding(4, 4, 4, 4);
		table.setCellGravity(1);

		// The table rows are addressed as cells[1][0] to cells[5][0] in the order of these five
		// header items. Adding, removing or reordering a header means shifting the indices below.
		InfoItemList ltHeaderItems=new InfoItemList(context);
		ltHeaderItems.addHtmlItem(context.getString(R.string.FirstContactPenumbra));
		ltHeaderItems.addHtmlItem(context.getString(R.string.MaximumEclipse));
		ltHeaderItems.addHtmlItem(context.getString(R.string.LastContactPenumbra));
		ltHeaderItems.addHtmlItem(context.getString(R.string.UmbralMagnitude));
		ltHeaderItems.addHtmlItem(context.getString(R.string.PenumbralMagnitude));

		InfoItemList ltSummaries=new InfoItemList(context);
		ltSummaries.addHtmlItem(context.getString(R.string.EmptyString));

		table.setVerticalFieldPadding(1);

		table.setData(ltHeaderItems, ltSummaries, R.style.TextViewNormal, R.style.TextViewSmall, null, null);

		// A separate Moon2 instance supplies the positions for the row shading and the
		// altitude-azimuth text.
		Moon2 planet=new Moon2();
		DatePosition p1=new DatePosition(conditions.getFirstContact(), moment.getGeoLocation());
		DatePosition p2=new DatePosition(conditions.getMaximum(), moment.getGeoLocation());
		DatePosition p3=new DatePosition(conditions.getLastContact(), moment.getGeoLocation());

		// Each time row is shaded from the Moon's horizon state at that instant and gets an
		// altitude-azimuth summary in its cell.
		table.setRowHorizonBackground(planet, p1,1);
		table.cells[1][0].setTextAltAzSummary(planet,p1,0);		
		table.setRowHorizonBackground(planet, p2,2);
		table.cells[2][0].setTextAltAzSummary(planet,p2,0);		
		table.setRowHorizonBackground(planet, p3,3);
		table.cells[3][0].setTextAltAzSummary(planet,p3,0);		
		// Both magnitudes are shown with three decimals, e.g. 0.9167 appears as 0.917.
		table.cells[4][0].setTextNumber(conditions.getUmbraMagnitude(),3);
		table.cells[5][0].setTextNumber(conditions.getPenumbraMagnitude(),3);


		llFullLayout.addView(tvHeaderStartDateTime);
		llFullLayout.addView(table);

		return llFullLayout;
	}

	@Override
	public void setIcons(ImageView icon1, ImageView icon2) {
		icon1.setImageResource(getIconResource());
	}

	@Override
	public String getText2() {
		SkyTimeFormatter f=SkyTimeFormatter.getInstance(context, moment);
		String ds=f.formatWeekdayDate(moment.getDateTime());
		String es=f.formatShortTime(moment.getDateTime());

		NiceTextView tvHeaderStartDateTime = new NiceTextView(context,
				null);
		tvHeaderStartDateTime.setTextHtml(context.getString(R.string.LunarEclipsePenumbralDescription, ds,es));
		tvHeaderStartDateTime.append(" "+note);

		String ret=tvHeaderStartDateTime.getText().toString();
		return ret;
	}	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.LunarEclipsePenumbralTitle);
	}		

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// conditions and note follow the superclass data, in the order the Parcel constructor
		// reads them.
		dest.writeParcelable(conditions, flags);
		dest.writeString(note);
	}	
}
