/*
 * Describes an inferior conjunction between two bodies and decides whether it counts as a transit
 * across the primary body. The constructor measures the angular separation of the two bodies at
 * getMoment in arcseconds, stores both radius values and sets observable from isSolarTransit.
 * getTitle and createView branch on the same test; for a transit, createView calls
 * findOccultationBounds to find when the discs start and stop overlapping. separation and the two
 * radius values are parceled after the base state in a fixed order.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;

import org.joda.time.DurationFieldType;

public class InferiorConjunction extends CelestialEvent {
	public static final Parcelable.Creator<InferiorConjunction> CREATOR = new Parcelable.Creator<InferiorConjunction>() {
		public InferiorConjunction createFromParcel(final Parcel source) {
			return new InferiorConjunction(source);
		}

		public InferiorConjunction[] newArray(final int size) {
			return new InferiorConjunction[size];
		}
	};
	private double separation;
	private double sunRadius;
	private double moonRadius;

	public InferiorConjunction(final Context context,
			final DatePosition datePosition, final double time,
			final CelestialObject object1, final CelestialObject object2) {
		super(context, 10, datePosition, time, object1, object2);
		// The absolute great-circle distance is converted to degrees, and the next line scales it
		// by 3600 to arcseconds; for example 0.01 degrees becomes 36 arcseconds.
		separation = Math.toDegrees(Math.abs(CoordinateMath
				.greatCircleDistance(secondaryBody.getPosition(getMoment()),
						primaryBody.getPosition(getMoment()))));
		separation *= 3600;
		sunRadius = primaryBody.getRadius();
		moonRadius = secondaryBody.getRadius();
		observable = isSolarTransit();
	}

	protected InferiorConjunction(final Parcel source) {
		super(source);
		// Read in the same order writeToParcel writes them: separation, sunRadius, moonRadius.
		separation = source.readDouble();
		sunRadius = source.readDouble();
		moonRadius = source.readDouble();
	}

	// Steps through a window around the event and records when the two discs start and stop overlapping
	private void findOccultationBounds(final DatePosition earliestOccultation,
			final DatePosition latestOccultation) {
		// Both arguments are changed in place: the earliest bound moves 300 minutes back and the
		// latest 300 minutes forward, and the loop below scans that 600-minute window one minute
		// at a time.
		earliestOccultation.addField(DurationFieldType.minutes(),-300);
		latestOccultation.addField(DurationFieldType.minutes(),300);
		final DatePosition currentDate = earliestOccultation.copy();
		boolean first = true;
		for (int i = 0; i < 600; i++) {
			double separation = Math.toDegrees(Math.abs(CoordinateMath
							.greatCircleDistance(
									secondaryBody.getPosition(currentDate),
									primaryBody.getPosition(currentDate))));
			if (overlapsWithin((separation * 3600),
					primaryBody.getRadius(), secondaryBody.getRadius())) {
				// The first overlapping minute becomes the start, and the first non-overlapping
				// minute after it becomes the end and stops the scan. If no overlap occurs, or it
				// lasts past the 600 steps, the affected bound keeps its shifted window edge.
				if (first) {
					earliestOccultation.copyFrom(currentDate.copy());
					first = false;
				}
			} else if (!first) {
				latestOccultation.copyFrom(currentDate.copy());
				return;
			}
			currentDate.addField(DurationFieldType.minutes(),1);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		final String nameObject1 = primaryBody.getDisplayName(context);
		if (isSolarTransit())
			return context.getString(R.string.SolarTransitTitle, nameObject1);
		return context
				.getString(R.string.InferiorConjunctionTitle, nameObject1);
	}

	@Override
	public TextView createView() {
		final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter
				.getInstance(context, moment);
		final String nameObject1 = primaryBody.getDisplayName(context);
		final String date = skyTimeFormatter.formatWeekdayDate(moment
				.getDateTime());
		final String time = skyTimeFormatter.formatShortTime(moment
				.getDateTime());
		final String separationString = SkyFormatter.formatSeparation(context,
				secondaryBody.getPosition(getMoment()),
				primaryBody.getPosition(getMoment()), 1);

		String text;
		final NiceTextView niceTextView = new NiceTextView(context, null);
		if (isSolarTransit()) {
			// Each bound gets its own copy of moment because findOccultationBounds shifts and
			// overwrites both.
			final DatePosition earliestOccultation = moment.copy();
			final DatePosition latestOccultation = moment.copy();
			findOccultationBounds(earliestOccultation, latestOccultation);
			final String start = skyTimeFormatter.formatShortTime(earliestOccultation
							.getDateTime());
			final String startdate = skyTimeFormatter
					.formatWeekdayDate(earliestOccultation.getDateTime());
			final String end = skyTimeFormatter.formatShortTime(latestOccultation
							.getDateTime());
			final String enddate = skyTimeFormatter
					.formatWeekdayDate(latestOccultation.getDateTime());
			text = " "
					+ context
							.getString(
									R.string.InferiorConjunctionOccultationTakesPlace,
									nameObject1, date, time, startdate,
									start, enddate, end);

		} else {
			text = context.getString(
					R.string.InferiorConjunctionDescription, nameObject1, date,
					time, separationString);
		}
		niceTextView.setTextHtml(text);
		niceTextView.setTextAppearance(context, R.style.TextViewNormal);
		return niceTextView;
	}

	public boolean isSolarTransit() {
		// Example: with radius values of 1800 and 1900 the threshold is 900 + 950 = 1850, so a
		// separation of 1000 arcseconds counts as a transit and one of 2000 does not.
		return separation < sunRadius / 2 + moonRadius / 2;
	}

	public boolean overlapsWithin(final double sep, final double rad1, final double rad2) {
		// The same test as isSolarTransit, but for a separation and radii passed in, so
		// findOccultationBounds can apply it minute by minute.
		return sep < rad1 / 2 + rad2 / 2;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeDouble(separation);
		dest.writeDouble(sunRadius);
		// The order here must match the reads in the Parcel constructor.
		dest.writeDouble(moonRadius);
	}
}
