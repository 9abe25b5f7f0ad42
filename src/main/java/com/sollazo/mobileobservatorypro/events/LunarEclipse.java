/*
 * Presents a lunar eclipse computed by EclipseResult2 as an event. The event moment is the eclipse
 * maximum, and start and end are the first and last contacts. The constructor also fixes a
 * visibility summary for the event's location and takes observability from the result. createView
 * stacks a description above a seven-row table that gives the Moon's altitude and azimuth at each
 * contact on a horizon-shaded row, followed by the umbral and penumbral magnitudes. getText2
 * returns the same description as plain text. The result and summary are parceled after the base
 * fields and read back in that order.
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

public class LunarEclipse extends CelestialEvent {


    public static final Parcelable.Creator<LunarEclipse> CREATOR = new Parcelable.Creator<LunarEclipse>() {
        @Override
        public LunarEclipse createFromParcel(Parcel in) {
            return new LunarEclipse(in);
        }

        @Override
        public LunarEclipse[] newArray(int size) {
            return new LunarEclipse[size];
        }
    };
    /**
     * The computed eclipse whose contact times and magnitudes feed createView.
     */
    private EclipseResult2 eclipse;
    /**
     * Visibility text for the location at construction time, reused by both views rather than
     * rebuilt.
     */
    private String eclipseSummary;

    public LunarEclipse(Context context2, EclipseResult2 algo) {
        // Type 35 with an amount of 0; the eclipse maximum becomes the event moment.
        super(context2, 35, algo.getMaximum(), 0.0d, new Moon2());
        this.eclipse = algo;
        // Replaces the start and end set by the base constructor with the first and last contact
        // times.
        this.start = algo.getFirstContact().copy();
        this.end = algo.getLastContact().copy();
        this.eclipseSummary = algo.describeVisibility(context2, this.moment.getGeoLocation());
        this.observable = algo.isVisible();
    }

    protected LunarEclipse(Parcel in) {
        super(in);
        // Reads must follow writeToParcel's order: base fields, then the eclipse, then the
        // summary.
        this.eclipse = (EclipseResult2) in.readParcelable(EclipseResult2.class.getClassLoader());
        this.eclipseSummary = in.readString();
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon_lunar_eclipse_partial;
    }

    @Override
    public View createView() {
        SkyTimeFormatter dateFormatter = SkyTimeFormatter.getInstance(this.context, this.moment);
        String date = dateFormatter.formatWeekdayDate(this.moment.getDateTime());
        String time = dateFormatter.formatShortTime(this.moment.getDateTime());
        LinearLayout layout = new LinearLayout(this.context);
        // -2 is WRAP_CONTENT for both sides and orientation 1 is vertical, so the text sits above
        // the table.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        layout.setOrientation(1);
        NiceTextView tv = new NiceTextView(this.context, null);
        tv.setTextHtml(this.context.getString(R.string.LunarEclipsePartialDescription, new Object[]{date, time}));
        tv.setTextAppearance(this.context, R.style.TextViewNormal);
        tv.append(" " + this.eclipseSummary);
        TableView eclipseTable = new TableView(this.context, null);
        eclipseTable.setPadding(4, 4, 4, 4);
        eclipseTable.setCellGravity(1);
        // The seven labels match cell rows 1 to 7 filled below; the single column header is empty.
        InfoItemList rowHeaderItems = new InfoItemList(this.context);
        rowHeaderItems.addHtmlItem(this.context.getString(R.string.FirstContactPenumbra));
        rowHeaderItems.addHtmlItem(this.context.getString(R.string.FirstContactUmbra));
        rowHeaderItems.addHtmlItem(this.context.getString(R.string.MaximumEclipse));
        rowHeaderItems.addHtmlItem(this.context.getString(R.string.LastContactUmbra));
        rowHeaderItems.addHtmlItem(this.context.getString(R.string.LastContactPenumbra));
        rowHeaderItems.addHtmlItem(this.context.getString(R.string.UmbralMagnitude));
        rowHeaderItems.addHtmlItem(this.context.getString(R.string.PenumbralMagnitude));
        InfoItemList columnHeaderItems = new InfoItemList(this.context);
        columnHeaderItems.addHtmlItem(this.context.getString(R.string.EmptyString));
        eclipseTable.setVerticalFieldPadding(1);
        eclipseTable.setData(rowHeaderItems, columnHeaderItems, R.style.TextViewNormal, R.style.TextViewSmall, null, null);
        Moon2 pos = new Moon2();
        // Each contact time is paired with the event moment's location, so every row refers to the
        // same observer.
        DatePosition firstContact = new DatePosition(this.eclipse.getFirstContact(), this.moment.getGeoLocation());
        DatePosition umbraStart = new DatePosition(this.eclipse.getUmbraStart(), this.moment.getGeoLocation());
        DatePosition maximum = new DatePosition(this.eclipse.getMaximum(), this.moment.getGeoLocation());
        DatePosition umbraEnd = new DatePosition(this.eclipse.getUmbraEnd(), this.moment.getGeoLocation());
        DatePosition lastContact = new DatePosition(this.eclipse.getLastContact(), this.moment.getGeoLocation());
        // The row index given to setRowHorizonBackground matches the first cells index; for
        // example, the maximum is row 3.
        eclipseTable.setRowHorizonBackground(pos, firstContact, 1);
        eclipseTable.cells[1][0].setTextAltAzSummary(pos, firstContact, 0);
        eclipseTable.setRowHorizonBackground(pos, umbraStart, 2);
        eclipseTable.cells[2][0].setTextAltAzSummary(pos, umbraStart, 0);
        eclipseTable.setRowHorizonBackground(pos, maximum, 3);
        eclipseTable.cells[3][0].setTextAltAzSummary(pos, maximum, 0);
        eclipseTable.setRowHorizonBackground(pos, umbraEnd, 4);
        eclipseTable.cells[4][0].setTextAltAzSummary(pos, umbraEnd, 0);
        eclipseTable.setRowHorizonBackground(pos, lastContact, 5);
        eclipseTable.cells[5][0].setTextAltAzSummary(pos, lastContact, 0);
        // Both magnitudes are shown to three decimals.
        eclipseTable.cells[6][0].setTextNumber(this.eclipse.getUmbraMagnitude(), 3);
        eclipseTable.cells[7][0].setTextNumber(this.eclipse.getPenumbraMagnitude(), 3);
        layout.addView(tv);
        layout.addView(eclipseTable);
        return layout;
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        iv1.setImageResource(getIconResource());
    }

    @Override
    public String getText2() {
        // Builds the description in a temporary text view only to take its plain string; the table
        // is not included.
        SkyTimeFormatter dateFormatter = SkyTimeFormatter.getInstance(this.context, this.moment);
        String date = dateFormatter.formatWeekdayDate(this.moment.getDateTime());
        String time = dateFormatter.formatShortTime(this.moment.getDateTime());
        NiceTextView tv = new NiceTextView(this.context, null);
        tv.setTextHtml(this.context.getString(R.string.LunarEclipsePartialDescription, new Object[]{date, time}));
        tv.append(" " + this.eclipseSummary);
        return tv.getText().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.LunarEclipsePartialTitle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor.
        dest.writeParcelable(this.eclipse, flags);
        dest.writeString(this.eclipseSummary);
    }
}
