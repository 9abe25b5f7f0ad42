/*
 * Enumerates the Milky Way and background image choices. Each constant pairs a title and a
 * description string resource that the TitledItem getters return; unlike LandscapeType, these
 * constants carry no height.
 */
package com.sollazo.skyview;

import com.sollazo.mobileobservatorypro.R;

public enum MilkyWayType implements TitledItem
{
	MilkyWayOptical (R.string.PreferenceMilkyWayOptical, R.string.PreferenceMilkyWayOpticalDescription),
	MilkyWayOpticalHiRes (R.string.PreferenceMilkyWayOpticalHiRes, R.string.PreferenceMilkyWayOpticalHiResDescription),
	MilkyWayOpticalExtremeHiRes (R.string.PreferenceMilkyWayOpticalExtremeHiRes, R.string.PreferenceMilkyWayOpticalExtremeHiResDescription),
	MilkyWayNearIR (R.string.PreferenceMilkyWayIR, R.string.PreferenceMilkyWayIRDescription),
	MilkyWayIRWise (R.string.PreferenceMilkyWayIRWise, R.string.PreferenceMilkyWayIRWiseDescription),	
	CosmicBackground (R.string.PreferenceCosmicBackground, R.string.PreferenceCosmicBackgroundDescription),
	MilkyWayHAlpha (R.string.PreferenceMilkyWayHAlpha, R.string.PreferenceMilkyWayHAlphaDescription),
	/**
	 * Download is the last constant, after every image choice, and reuses the shared DownloadMore
	 * title with its own DownloadMilkyWay description.
	 */
	Download (R.string.DownloadMore, R.string.DownloadMilkyWay),
	;
	
	@Override public int getTitleResId()       { return this.titleResId; }
	@Override public int getDescriptionResId() { return this.descriptionResId; }

	MilkyWayType(int titleResId, int descriptionResId) 
	{
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
	}

	private final int titleResId;
	private final int descriptionResId;
}
