/*
 * Enumerates seven detail sections, each tying together a title and a subtitle string resource, a
 * sort position and a drawable icon. Values are fixed by the constructor and only read through the
 * getters.
 */
package com.sollazo.mobileobservatorypro.draw;

import com.sollazo.mobileobservatorypro.R;

public enum DetailSection {
	/**
	 * Every constant passes the same string resource as title and subtitle. Order runs from 1 to 7
	 * in declaration order, so sorting by getOrder gives the same sequence as values().
	 */
	GeneralData(R.string.GeneralData, R.string.GeneralData, 1, R.drawable.photo_icon_object_database),
	EarthMap(R.string.EarthMap, R.string.EarthMap, 2, R.drawable.icon_earth_map),
	Planisphere(R.string.Planisphere, R.string.Planisphere, 3, R.drawable.photo_icon_planisphere),
	JupiterMoons(R.string.JupiterMoons, R.string.JupiterMoons, 4, R.drawable.photo_icon_galileian_satellites),
	SaturnMoons(R.string.SaturnMoons, R.string.SaturnMoons, 5, R.drawable.photo_icon_saturn_satellites),
	TwilightTimes(R.string.Twilight, R.string.Twilight, 6, R.drawable.photo_icon_twilight),
	SunCurrentActivity(R.string.SunActivity, R.string.SunActivity, 7, R.drawable.icon_sun);

	private DetailSection(int title, int subtitle, int order, int iconResId) {
		this.titleResId = title;
		this.subtitleResId = subtitle;
		this.order = order;
		this.iconResId = iconResId;
	}

	public final int getSubtitleResId() {
		return subtitleResId;
	}
	public final int getIconResId() {
		return iconResId;
	}

	public final int getTitleResId() {
		return titleResId;
	}

	public final int getOrder() {
		return order;
	}
	private int titleResId;
	private int subtitleResId;
	private int iconResId;
	private int order;
}
