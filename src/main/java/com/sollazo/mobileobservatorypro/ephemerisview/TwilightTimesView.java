/*
 * Shows a table of the Sun's twilight, rise, transit, set and anti-transit times, day and night
 * length and equation of time for three dates. build() must run first: it inflates the layout,
 * finds the TableView and sets up thirteen row labels and three columns. populate(dp) then stores
 * dp in observation, titles the columns and fills every cell. Column 0 is dp's date, column 1 is
 * firstOffsetDays later, and column 2 adds secondOffsetDays on top of that. setTwilightRows and
 * the populate loop apply the same cumulative offsets, so titles and figures match.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.astronomy.TimeAdjuster;
import com.sollazo.mobileobservatorypro.table.TableView;

import org.joda.time.DurationFieldType;

@SuppressLint("NewApi")
public final class TwilightTimesView extends RelativeLayout {
	private final DurationFieldType dayFieldType = DurationFieldType.days();
	private TableView tableView;
	private DatePosition observation;
	/**
	 * Added once to reach column 1. secondOffsetDays is then added on top for column 2, so with
	 * both at 7 the columns sit 0, 7 and 14 days from the observation.
	 */
	private int firstOffsetDays = 7;
	private int secondOffsetDays = 7;

	public TwilightTimesView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Row order here must match the cells row indices written in populate: the first item is row 1
	 * and EquationOfTime is row 13. Reordering one means reordering the other.
	 */
	private final void setupTable() {
		// create table for rows
		final InfoItemList headerList = new InfoItemList(getContext(), true);
		headerList.addHeaderItem(ObjectField.AstronomicalTwilightStart);
		headerList.addHeaderItem(ObjectField.NauticalTwilightStart);
		headerList.addHeaderItem(ObjectField.CivilTwilightStart);
		headerList.addHeaderItem(ObjectField.Rise);
		headerList.addHeaderItem(ObjectField.Transit);
		headerList.addHeaderItem(ObjectField.Set);
		headerList.addHeaderItem(ObjectField.CivilTwilightEnd);
		headerList.addHeaderItem(ObjectField.NauticalTwilightEnd);
		headerList.addHeaderItem(ObjectField.AstronomicalTwilightEnd);
		headerList.addHeaderItem(ObjectField.AntiTransit);
		headerList.addHeaderItem(ObjectField.LengthOfDay);
		headerList.addHeaderItem(ObjectField.LengthOfNight);
		headerList.addHeaderItem(ObjectField.EquationOfTime);
		// populate replaces all three of these column titles with dated ones through
		// setColumnName.
		final InfoItemList fieldList = new InfoItemList(getContext());
		fieldList.addHtmlItem(getContext().getString(R.string.Today));
		fieldList.addHtmlItem(getContext().getString(R.string.Tomorrow));
		fieldList.addHtmlItem(getContext().getString(R.string.InTwoDays));
		tableView.setData(headerList, fieldList, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
	}

	/**
	 * Titles columns 1 and 2 with a label resource and the date in small type. When observation is
	 * null, no date is computed and formatDate receives null.
	 */
	private final void setTwilightRows(final int firstOffsetResId, final int secondOffsetResId) {
		final SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(getContext(), observation);
		final DatePosition calPlusD = observation != null ? observation.copy() : null;
		if (calPlusD != null) {
			calPlusD.addField(dayFieldType, firstOffsetDays);
		}
		tableView.setColumnName(1,
				getContext().getString(firstOffsetResId) + "<br><small>" + formatter.formatDate(calPlusD != null ? calPlusD.getDateTime() : null) + "</small>");
		if (calPlusD != null) {
			// Added to the already advanced date, not to observation, so 7 + 7 places column 2
			// fourteen days out.
			calPlusD.addField(dayFieldType, secondOffsetDays);
		}
		tableView.setColumnName(2,
				getContext().getString(secondOffsetResId) + "<br><small>" + formatter.formatDate(calPlusD != null ? calPlusD.getDateTime() : null) + "</small>");
	}

	/**
	 * Must be called before populate, because tableView is assigned only here. It returns this so
	 * calls can be chained.
	 */
	public final TwilightTimesView build() {
		// A ViewGroup skips its own drawing by default, so this turns drawing back on.
		setWillNotDraw(false);
		LayoutInflater.from(getContext()).inflate(R.layout.twilight_table, this);
		final View theView = findViewById(R.id.tableView);
		tableView = (TableView) theView;

		setupTable();
		return this;
	}

	public final void populate(final DatePosition dp) {
		observation = dp;
		final SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(getContext(), observation);
		// draw tableView headers
		if (dp.isSameDateAsLocation(getContext())) {
			tableView.setColumnName(0, getContext().getString(R.string.Today) + "<br><small>" + formatter.formatDate(dp.getDateTime()) + "</small>");
		} else {
			tableView.setColumnName(0, formatter.formatDate(dp.getDateTime()));
		}
		setTwilightRows(R.string.InOneWeek, R.string.InTwoWeeks);
		// calPlusD starts at dp and is advanced in the loop by the same offsets setTwilightRows
		// uses for the titles.
		final DatePosition calPlusD = dp.copy();
		final SunBody2 sun = new SunBody2();
		// Offsets are added only on reaching columns 1 and 2, so column 0 uses dp's date, column 1
		// dp + 7 days and column 2 dp + 14. Any further column would reuse column 2's date.
		for (int i = 0, numCols = tableView.getNumCols(); i < numCols; i++) {
			if (i == 1) {
				calPlusD.addField(dayFieldType, firstOffsetDays);
			} else if (i == 2) {
				calPlusD.addField(dayFieldType, secondOffsetDays);
			}
			// The Sun is updated to the column's date before any event for that date is computed.
			sun.update(calPlusD);
			final SkyEvent sunDay = sun.computeRiseEvent(calPlusD);
			final SkyEvent sunMeridian = sun.computeTransitEvent(calPlusD);
			final SkyEvent sunAntiMeridian = sun.getAntiTransit(calPlusD);
			final SkyEvent sunNight = sun.computeSetEvent(calPlusD);
			// Twilight bounds are found at fixed solar altitudes converted to radians: -18 degrees
			// astronomical, -12 nautical and -6 civil. Morning times come from
			// positionWithAltitudeOffset and evening times from settingWithAltitudeOffset.
			final SkyEvent sunMorningAstronomical = sun.positionWithAltitudeOffset(calPlusD, Math.toRadians(-18));
			final SkyEvent sunEveningAstronomical = sun.settingWithAltitudeOffset(calPlusD, Math.toRadians(-18));
			final SkyEvent sunMorningNautical = sun.positionWithAltitudeOffset(calPlusD, Math.toRadians(-12));
			final SkyEvent sunEveningNautical = sun.settingWithAltitudeOffset(calPlusD, Math.toRadians(-12));
			final SkyEvent sunMorningCivil = sun.positionWithAltitudeOffset(calPlusD, Math.toRadians(-6));
			final SkyEvent sunEveningCivil = sun.settingWithAltitudeOffset(calPlusD, Math.toRadians(-6));
			final double lengthDay = CelestialMath.getDayLength(calPlusD);
			// Night is the 24-hour complement of day length, so a 9.5 h day gives a 14.5 h night.
			final double lengthNight = 24 - lengthDay;
			final double equationOfTime = SunBody2.equationOfTimeAt(calPlusD);
			// Each time cell stores the TimeAdjuster.applyOffsetTime result as its tag and shows
			// the event as text. The daylight-saving flag comes from dp for every column, not from
			// the shifted date.
			tableView.cells[1][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunMorningAstronomical));
			tableView.cells[1][i].setTextTime(sunMorningAstronomical.getDegrees(), dp.isDaylightSaving());
			tableView.cells[2][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunMorningNautical));
			tableView.cells[2][i].setTextTime(sunMorningNautical.getDegrees(), dp.isDaylightSaving());
			tableView.cells[3][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunMorningCivil));
			tableView.cells[3][i].setTextTime(sunMorningCivil.getDegrees(), dp.isDaylightSaving());
			tableView.cells[4][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunDay));
			tableView.cells[4][i].setTextRiseSet(sunDay, dp.isDaylightSaving(), true);
			tableView.cells[5][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunMeridian));
			tableView.cells[5][i].setTextTransit(sunMeridian, dp.isDaylightSaving(), true);
			tableView.cells[6][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunNight));
			tableView.cells[6][i].setTextRiseSet(sunNight, dp.isDaylightSaving(), true);
			tableView.cells[7][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunEveningCivil));
			tableView.cells[7][i].setTextTime(sunEveningCivil.getDegrees(), dp.isDaylightSaving());
			tableView.cells[8][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunEveningNautical));
			tableView.cells[8][i].setTextTime(sunEveningNautical.getDegrees(), dp.isDaylightSaving());
			tableView.cells[9][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunEveningAstronomical));
			tableView.cells[9][i].setTextTime(sunEveningAstronomical.getDegrees(), dp.isDaylightSaving());
			tableView.cells[10][i].setTag(TimeAdjuster.applyOffsetTime(calPlusD, sunAntiMeridian));
			tableView.cells[10][i].setTextTransit(sunAntiMeridian, dp.isDaylightSaving(), true);
			// 11: length of day
			tableView.cells[11][i].setTextRAHM(lengthDay);
			// 12: length of night
			tableView.cells[12][i].setTextRAHM(lengthNight);
			// 13: eot
			tableView.cells[13][i].setTextMS(equationOfTime);
		}
		// Gradient backgrounds are set only on rows 1 to 9. Evening twilight rows use the reverse
		// drawables of the matching morning rows.
		tableView.rows[1].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_astronomical_twilight));
		tableView.rows[2].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_nautical_twilight));
		tableView.rows[3].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_civil_twilight));
		tableView.rows[4].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_sunrise));
		tableView.rows[5].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_transit));
		tableView.rows[6].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_sunset));
		tableView.rows[7].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_civil_twilight_reverse));
		tableView.rows[8].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_nautical_twilight_reverse));
		tableView.rows[9].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.gradient_astronomical_twilight_reverse));
		// The header shows the Sun's visibility status for dp, the first column's date.
		tableView.setHeader(sun.getVisibilityStatus(getContext(), dp));
	}
}
