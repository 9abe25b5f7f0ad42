/*
 * Builds a month-long table of daily data for one celestial object and writes it into a TableView.
 * The constructor fixes the span from the first of the moment's month to one month later. Each
 * add*Rows call then walks that span date by date, evaluating the object at each date, and appends
 * one list of formatted cells as a new series. fillTable must run after those calls: it lays out
 * date labels and empty series labels, fills the cells from the stored lists and then sets the row
 * backgrounds. Every loop advances through stepFor from dayStart to dayEnd, so all lists and table
 * indices stay aligned.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Constellation;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class EventTableBuilder {
    /**
     * Starts false and only setDone changes it; this class reads it only in isDone.
     */
    private boolean done;

    /**
     * One inner list per added series, each holding one cell per walked date, in walk order.
     */
    private final ArrayList<ArrayList<SpannableString>> rows;
    /**
     * Kept equal to rows.size(); fillTable and addEmptyRows use it as the number of series.
     */
    private int rowCount;

    private final Context context;
    /**
     * The object whose data fills the table; the add methods evaluate it for each date in turn.
     */
    private final CelestialObject observer;

    private final DatePosition baseDate;
    private final DatePosition dayStart;
    private final DatePosition dayEnd;
    private final int stepDays;

    /**
     * The span starts on the first of the month of the given moment at midnight and ends one unit
     * month later.
     */
    public EventTableBuilder(Context context, DatePosition moment, CelestialObject object) {
        this.rowCount = 0;
        this.rows = new ArrayList<>();
        this.context = context;
        this.observer = object;
        this.baseDate = moment;
        this.dayStart = moment.copy();
        // dayStart is moved to day 1 at 00:00:00 of the moment's year and month; for example, a
        // moment on the 17th at 21:30 gives the 1st at midnight.
        this.dayStart.setDateTimeFields(moment.getField(DateTimeFieldType.year()), moment.getField(DateTimeFieldType.monthOfYear()), 1, 0, 0, 0);

        this.dayEnd = this.dayStart.copy();
        // dayEnd lies one calendar month after dayStart, so with a step of one the walk visits
        // each day of that month.
        this.dayEnd.addField(DurationFieldType.months(), 1);

        // Fixed at one here, so stepFor returns one and every date of the month gets its own
        // entry.
        this.stepDays = 1;
        this.done = false;
    }

    /**
     * Adds pos.copy() rather than pos because pos keeps being advanced; fillTable passes this list
     * as the table's per-date data.
     */
    private void collectDates(List<Object> list) {
        DatePosition pos = this.dayStart.copy();
        while (pos.isBeforeDateOf(this.dayEnd)) {
            list.add(pos.copy());
            pos.addField(DurationFieldType.days(), stepFor(pos));
        }
    }

    /**
     * Adds one empty label per series, so the label count matches rowCount.
     */
    private void addEmptyRows(InfoItemList list) {
        for (int i = 0; i < this.rowCount; i++) {
            list.addHtmlItem("");
        }
    }

    private void addDayHeaders(InfoItemList list) {
        DatePosition pos = this.dayStart.copy();
        while (pos.isBeforeDateOf(this.dayEnd)) {
            // Each date label is a small weekday name over a bold "day. month" line; %<tb reuses
            // the same Date argument as %td, and both use the default locale.
            list.addRawItem(new ObjectLabel(Html.fromHtml("<small>" + String.format("%tA", new Object[]{pos.getDateTime().toDate()}) + "</small><b><br />" + String.format("%td. %<tb", new Object[]{pos.getDateTime().toDate()}) + "</b>")));
            pos.addField(DurationFieldType.days(), stepFor(pos));
        }
    }

    /**
     * Walks the same dates as fillTable with a counter that starts at 1, which is the index
     * fillTable uses for a date's cells, and compares each date's day of month with main's.
     */
    private void highlightEvents(TableView table, DatePosition main) {
        DatePosition pos = this.dayStart.copy();
        int row = 1;
        while (pos.isBeforeDateOf(this.dayEnd)) {
            if (pos.getField(DateTimeFieldType.dayOfMonth()) == main.getField(DateTimeFieldType.dayOfMonth())) {
                table.rows[row].setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.gradient_event));
            } else {
                table.rows[row].setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.gradient_event));
            }
            pos.addField(DurationFieldType.days(), stepFor(pos));
            row++;
        }
    }

    /**
     * With a step above one, the step is one shorter on the first day of the week. With a step of one,
     * it is always one.
     */
    private int stepFor(DatePosition pos) {
        // Joda's dayOfWeek 1 is Monday; for example, stepDays 3 gives a step of 2 from a Monday
        // and 3 from any other day.
        if (pos.getField(DateTimeFieldType.dayOfWeek()) != 1 || this.stepDays <= 1) {
            return this.stepDays;
        }
        return this.stepDays - 1;
    }

    private void prepare() {
    }

    /**
     * Appends one series whose cell for each date shows the object's formatted Earth distance and,
     * on a second line, its visual magnitude to one decimal.
     */
    public void addMagnitudeRows() {
        DatePosition pos = this.dayStart.copy();
        ArrayList<SpannableString> row = new ArrayList<>();
        while (pos.isBeforeDateOf(this.dayEnd)) {
            // getPosition is called for each date before the getters below are read; its return
            // value is not kept here.
            this.observer.getPosition(pos);
            double distance = this.observer.getEarthDistance();
            double mag = this.observer.getMagnitude();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(this.observer.formatValue(this.context, distance));
            sb.append(Html.fromHtml("<br>m<sub><small>v</small></sub> = " + SkyFormatter.formatNumber(mag, 1)));
            row.add(SpannableString.valueOf(sb));
            pos.addField(DurationFieldType.days(), stepFor(pos));
        }
        this.rows.add(row);
        this.rowCount++;
    }

    public void addDiameterRows() {
        DatePosition pos = this.dayStart.copy();
        ArrayList<SpannableString> row = new ArrayList<>();
        while (pos.isBeforeDateOf(this.dayEnd)) {
            this.observer.getPosition(pos);
            double mag = this.observer.getMagnitude();
            double distance = this.observer.getEarthDistance();
            // Category 1 is sampled at a fixed 1.5 instead of the Earth distance.
            double angle = this.observer.getCategory() == 1 ? this.observer.getAltitudeAt(1.5d) : this.observer.getAltitudeAt(distance);
            String unit = "\"";
            // For categories 0 and 1 the value is divided by 60 and shown with a single prime; for
            // example, 1860 becomes 31'. Other categories keep the double prime.
            if (this.observer.getCategory() == 1 || this.observer.getCategory() == 0) {
                angle /= 60.0d;
                unit = "'";
            }
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(this.observer.formatValue(this.context, distance));
            sb.append(Html.fromHtml("<br>m<sub><small>v</small></sub> = " + SkyFormatter.formatNumber(mag, 1) + "<br>Ø " + SkyFormatter.formatWithSuffix(angle, 2, unit)));
            row.add(SpannableString.valueOf(sb));
            pos.addField(DurationFieldType.days(), stepFor(pos));
        }
        this.rows.add(row);
        this.rowCount++;
    }

    /**
     * Appends one series with right ascension, declination and constellation name for each date.
     */
    public void addEquatorialRows() {
        DatePosition pos = this.dayStart.copy();
        ArrayList<SpannableString> row = new ArrayList<>();
        while (pos.isBeforeDateOf(this.dayEnd)) {
            Coordinates co = this.observer.getPosition(pos);
            // The constellation is looked up from the observer after getPosition has run for this
            // date.
            Constellation constellation = StarDatabaseHelper.Companion.getConstellationOf(this.context, this.observer);
            // Right ascension arrives in radians; its degrees divided by 15 give hours, so π/2 rad
            // is 90° and is shown as 6 h.
            row.add(new SpannableString(Html.fromHtml("α = " + SkyFormatter.formatRaHoursMinutes(Math.toDegrees(co.getRightAscension()) / 15.0d) + "<br>δ = " + SkyFormatter.formatDegMin(Math.toDegrees(co.getDeclination())) + "<br>" + constellation.getEnglishName())));
            pos.addField(DurationFieldType.days(), stepFor(pos));
        }
        this.rows.add(row);
        this.rowCount++;
    }

    /**
     * Appends one series with rise, culmination and set times for each date, each formatted with
     * that date's daylight-saving flag.
     */
    public void addPositionRows() {
        DatePosition pos = this.dayStart.copy();
        ArrayList<SpannableString> row = new ArrayList<>();
        while (pos.isBeforeDateOf(this.dayEnd)) {
            SkyEvent riseEvent = this.observer.computeRiseEvent(pos);
            SkyEvent culminationEvent = this.observer.computeCulminationEvent(pos);
            SkyEvent setEvent = this.observer.computeSetEvent(pos);
            row.add(new SpannableString(Html.fromHtml("↑  " + SkyFormatter.formatTime(riseEvent.getDegrees(), pos.isDaylightSaving()) + "<br>→ " + SkyFormatter.formatTime(culminationEvent.getDegrees(), pos.isDaylightSaving()) + "<br>↓  " + SkyFormatter.formatTime(setEvent.getDegrees(), pos.isDaylightSaving()))));
            pos.addField(DurationFieldType.days(), stepFor(pos));
        }
        this.rows.add(row);
        this.rowCount++;
    }

    public void fillTable(TableView table) {
        table.clearTable();
        InfoItemList columnHeaderItems = new InfoItemList(this.context);
        addDayHeaders(columnHeaderItems);
        ArrayList<Object> columnData = new ArrayList<>();
        collectDates(columnData);
        InfoItemList rowHeaderItems = new InfoItemList(this.context);
        addEmptyRows(rowHeaderItems);
        // Per-date tags are built only for category-1 objects; for any other category null is
        // passed.
        List<Integer> columnTags = null;
        if (this.observer.getCategory() == 1) {
            columnTags = new ArrayList<>();
            DatePosition pos = this.dayStart.copy();
            while (pos.isBeforeDateOf(this.dayEnd)) {
                columnTags.add(Integer.valueOf(this.observer.getOrderFor(pos)));
                pos.addField(DurationFieldType.days(), stepFor(pos));
            }
        }
        table.setRowHeaderTopLeft(true);
        table.setCellGravity(3);
        table.setVerticalFieldPadding(3);
        table.setMaxRowHeightPixels((int) this.context.getResources().getDimension(R.dimen.ImageViewCelestialObjectEventList));
        // The day labels go in the first label argument and the empty series labels in the second.
        table.setDataWithTags(columnHeaderItems, rowHeaderItems, columnData, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, columnTags, null);
        prepare();
        DatePosition pos = this.dayStart.copy();
        // Cells are indexed by date first, counting from 1, and by series second, counting from 0.
        // A date's value sits at index cx - 1 of each series list.
        int cx = 1;
        while (pos.isBeforeDateOf(this.dayEnd)) {
            for (int i = 0; i < this.rowCount; i++) {
                table.cells[cx][i].setText(this.rows.get(i).get(cx - 1));
                // -3355444 is the opaque ARGB int 0xFFCCCCCC, applied to every filled cell.
                table.cells[cx][i].setTextColor(-3355444);
            }
            pos.addField(DurationFieldType.days(), stepFor(pos));
            cx++;
        }
        // Backgrounds are set last, once every row and cell has been filled.
        highlightEvents(table, this.baseDate);
    }

    public boolean isDone() {
        return this.done;
    }

    public void setDone() {
        this.done = true;
    }
}
