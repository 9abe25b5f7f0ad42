/*
 * Gathers a meteor shower's activity figures for the activity table. load reuses or creates one
 * MeteorActivityData result and calls site.onPrepare with currentTime. It then fills the row tags,
 * the formatted dates and the numbers from the site's descriptor. The first three row tags must
 * stay in the same order as startTime, peakTime and endTime, because MeteorActivityView reads them
 * by index for the From, Maximum and To cells.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.JulianDateUtil;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class EphemerisDataLoader2 extends EphemerisDataLoader<EphemerisDataLoader2.MeteorActivityData> {

	public class MeteorActivityData extends EphemerisData {
		public String startTime;
		public String endTime;
		public String peakTime;
		public float zhr;
		public float velocity;
		/**
		 * Five date tags in fixed order: info entry, parent and link, then two built from a Julian
		 * date of 0.0.
		 */
		public List<Object> rowTags;
	}

	public EphemerisDataLoader2(final Context context, final CelestialObject site, final DatePositionModel controller) {
		super(context, site, controller);
	}

	@Override
	public void load() {
		if (result == null) {
			result = new MeteorActivityData();
		}
		site.onPrepare(currentTime);
		// A new list on every load keeps the size at exactly five instead of growing across calls.
		result.rowTags = new ArrayList<>();
		// Each tag is the midnight Julian date of a descriptor entry combined with currentTime by
		// withTime.
		double lastDate = JulianDateUtil.getMidnightJulianDate(site.getDescriptor().getInfoEntry());
		result.rowTags.add(JulianDateUtil.withTime(lastDate, currentTime));
		lastDate = JulianDateUtil.getMidnightJulianDate(site.getDescriptor().getParent());
		result.rowTags.add(JulianDateUtil.withTime(lastDate, currentTime));
		lastDate = JulianDateUtil.getMidnightJulianDate(site.getDescriptor().getLink());
		result.rowTags.add(JulianDateUtil.withTime(lastDate, currentTime));
		result.rowTags.add(JulianDateUtil.withTime(0.0, currentTime));
		result.rowTags.add(JulianDateUtil.withTime(0.0, currentTime));
		final Context context = this.context;
		SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, currentTime);
		result.startTime = formatter.formatDateOnly(site.getDescriptor().getInfoEntry().getDateTime());
		result.endTime = formatter.formatDateOnly(site.getDescriptor().getLink().getDateTime());
		result.peakTime = formatter.formatDateOnly(site.getDescriptor().getParent().getDateTime());
		result.zhr = site.getDescriptor().getOffset();
		result.velocity = site.getDescriptor().getExtra();
	}

}
