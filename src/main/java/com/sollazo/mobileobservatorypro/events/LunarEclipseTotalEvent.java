/*
 * Turns a precomputed total lunar eclipse result into a displayable event. The eclipse maximum
 * becomes the moment, first and last penumbral contact bound the window, and visibility comes
 * directly from the result. The visibility note is worked out once for the observer location and
 * parcelled with the result, so a restored event keeps it. createView stacks a description above a
 * nine-row table: seven contact and phase times, each with the Moon's altitude and azimuth, then
 * the umbral and penumbral magnitudes. getText2 gives the description alone as text.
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

public class LunarEclipseTotalEvent extends CelestialEvent {
	private EclipseResult2 conditions;
	private String note;

	/**
	 * conditions must be non-null and supply every contact time used here and in createView, since
	 * all of them are read without checks.
	 */
	public LunarEclipseTotalEvent(Context context, EclipseResult2 conditions) {
		// amount is 0 because the eclipse figures are read from conditions instead.
		super(context,35,conditions.getMaximum(),0,new Moon2());
		this.conditions=conditions;
		this.start=conditions.getFirstContact().copy();
		this.end=conditions.getLastContact().copy();
		// The note is built for the stored moment's location, the same location later paired with
		// every contact time in the table.
		this.note=conditions.describeVisibility(context, moment.getGeoLocation());
		observable = conditions.isVisible();
	}

	public static final Parcelable.Creator<LunarEclipseTotalEvent> CREATOR
	= new Parcelable.Creator<LunarEclipseTotalEvent>() {
		@Override
		public LunarEclipseTotalEvent createFromParcel(Parcel in) {
			return new LunarEclipseTotalEvent(in);
		}

		@Override
		public LunarEclipseTotalEvent[] newArray(int size) {
			return new LunarEclipseTotalEvent[size];
		}
	};

	/**
	 * Reads conditions and then note, the order writeToParcel writes them after the superclass
	 * fields.
	 */
	protected LunarEclipseTotalEvent(Parcel in) {
		super(in);
		conditions = in.readParcelable(EclipseResult2.class.getClassLoader());
		note = in.readString();
	}	

	@Override
	public int getIconResource() {
		return R.drawable.icon_lunar_eclipse_total;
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
		tvHeaderStartDateTime.setTextHtml(context.getString(R.string.LunarEclipseTotalDescription, ds,es));
		tvHeaderStartDateTime.setTextAppearance(context, R.style.TextViewNormal);
		// The note is appended after the HTML description, so the visibility sentence follows the
		// date and time.
		tvHeaderStartDateTime.append(" "+note);

		TableView table=new TableView(context, null);

		table.setPadding(4, 4, 4, 4);
		table.setCellGravity(1);

		// The nine header items map in order to cells[1][0] through cells[9][0] below. Inserting
		// or reordering a header means renumbering every following row.
		InfoItemList ltHeaderItems=new InfoItemList(context);
		ltHeaderItems.addHtmlItem(context.getString(R.string.FirstContactPenumbra));
		ltHeaderItems.addHtmlItem(context.getString(R.string.FirstContactUmbra));
		ltHeaderItems.addHtmlItem(context.getString(R.string.StartTotalPhase));
		ltHeaderItems.addHtmlItem(context.getString(R.string.MaximumEclipse));
		ltHeaderItems.addHtmlItem(context.getString(R.string.EndTotalPhase));
		ltHeaderItems.addHtmlItem(context.getString(R.string.LastContactUmbra));
		ltHeaderItems.addHtmlItem(context.getString(R.string.LastContactPenumbra));
		ltHeaderItems.addHtmlItem(context.getString(R.string.UmbralMagnitude));
		ltHeaderItems.addHtmlItem(context.getString(R.string.PenumbralMagnitude));

		InfoItemList ltSummaries=new InfoItemList(context);
		ltSummaries.addHtmlItem(context.getString(R.string.EmptyString));

		table.setVerticalFieldPadding(1);

		table.setData(ltHeaderItems, ltSummaries, R.style.TextViewNormal, R.style.TextViewSmall, null, null);

		// A separate Moon2 instance supplies the positions for the horizon shading and the
		// altitude-azimuth text of each time row.
		Moon2 planet=new Moon2();
		DatePosition p1=new DatePosition(conditions.getFirstContact(), moment.getGeoLocation());
		// EclipseResult2 keeps the umbral contacts in umbraStart/umbraEnd and the total phase in
		// penumbraStart/penumbraEnd.
		DatePosition p2=new DatePosition(conditions.getUmbraStart(), moment.getGeoLocation());
		DatePosition p3=new DatePosition(conditions.getPenumbraStart(), moment.getGeoLocation());
		// The maximum sits fourth of the seven times, between the start and end of totality,
		// matching the header order.
		DatePosition p4=new DatePosition(conditions.getMaximum(), moment.getGeoLocation());
		DatePosition p5=new DatePosition(conditions.getPenumbraEnd(), moment.getGeoLocation());
		DatePosition p6=new DatePosition(conditions.getUmbraEnd(), moment.getGeoLocation());
		DatePosition p7=new DatePosition(conditions.getLastContact(), moment.getGeoLocation());

		// Each of the seven time rows is shaded from the Moon's horizon state at that instant and
		// gets its altitude-azimuth summary.
		table.setRowHorizonBackground(planet, p1,1);
		table.cells[1][0].setTextAltAzSummary(planet,p1,0);		
		table.setRowHorizonBackground(planet, p2,2);
		table.cells[2][0].setTextAltAzSummary(planet,p2,0);		
		table.setRowHorizonBackground(planet, p3,3);
		table.cells[3][0].setTextAltAzSummary(planet,p3,0);		
		table.setRowHorizonBackground(planet, p4,4);
		table.cells[4][0].setTextAltAzSummary(planet,p4,0);		
		table.setRowHorizonBackground(planet, p5,5);
		table.cells[5][0].setTextAltAzSummary(planet,p5,0);		
		table.setRowHorizonBackground(planet, p6,6);
		table.cells[6][0].setTextAltAzSummary(planet,p6,0);		
		table.setRowHorizonBackground(planet, p7,7);
		table.cells[7][0].setTextAltAzSummary(planet,p7,0);		
		// Rows 8 and 9 hold the umbral and penumbral magnitudes with three decimals, e.g. 1.2345
		// shows as 1.235 (or 1.234, depending on how setTextNumber rounds).
		table.cells[8][0].setTextNumber(conditions.getUmbraMagnitude(),3);
		table.cells[9][0].setTextNumber(conditions.getPenumbraMagnitude(),3);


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
		// Builds a NiceTextView only to turn the HTML description plus the note into a string; the
		// table and text style are left out.
		SkyTimeFormatter f=SkyTimeFormatter.getInstance(context, moment);
		String ds=f.formatWeekdayDate(moment.getDateTime());
		String es=f.formatShortTime(moment.getDateTime());

		NiceTextView tvHeaderStartDateTime = new NiceTextView(context,
				null);
		tvHeaderStartDateTime.setTextHtml(context.getString(R.string.LunarEclipseTotalDescription, ds,es));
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
		return context.getString(R.string.LunarEclipseTotalTitle);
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
