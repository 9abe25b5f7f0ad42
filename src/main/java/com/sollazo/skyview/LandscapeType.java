/*
 * Lists the landscape choices. Each constant binds a title string resource, a description string
 * resource and a height value. The TitledItem getters return the two resources so each constant
 * can appear as a titled option, and getHeight returns the number given in that constant's
 * constructor call.
 */
package com.sollazo.skyview;

import com.sollazo.mobileobservatorypro.R;

public enum LandscapeType implements TitledItem
{
	LandscapeDreiSchwestern (R.string.PreferenceLandscapeDreiSchwestern, R.string.PreferenceLandscapeDreiSchwesternDescription, 2000f),
	LandscapeFreiburg (R.string.PreferenceLandscapeFreiburg, R.string.PreferenceLandscapeFreiburgDescription, 430f),
	LandscapeLueneburg (R.string.PreferenceLandscapeLueneburg, R.string.PreferenceLandscapeLueneburgDescription, 100f),
	LandscapeTuetsberg (R.string.PreferenceLandscapeTuetsberg, R.string.PreferenceLandscapeTuetsbergDescription, 80f),
	LandscapeSeppensen (R.string.PreferenceLandscapeSeppensen, R.string.PreferenceLandscapeSeppensenDescription, 30f),
	LandscapeCaussols (R.string.PreferenceLandscapeCaussols, R.string.PreferenceLandscapeCaussolsDescription, 300f),
	LandscapeConcordia (R.string.PreferenceLandscapeConcordia, R.string.PreferenceLandscapeConcordiaDescription, 3233f),
	LandscapeBlack (R.string.PreferenceLandscapeBlack, R.string.PreferenceLandscapeBlackDescription, 2000f),
	LandscapeAugumented (R.string.PreferenceLandscapeBlack, R.string.PreferenceLandscapeBlackDescription, 2000f),
	/**
	 * Download uses the shared DownloadMore title and the DownloadLandscapes description with a
	 * height of 0, so it sits in the same option list as the landscapes.
	 */
	Download (R.string.DownloadMore, R.string.DownloadLandscapes, 0f),
	LandscapeAltenwalderHeide (R.string.PreferenceLandscapeAltenwalderHeide, R.string.PreferenceLandscapeAltenwalderHeideDescription, 20f),;
	
	@Override public int getTitleResId()       { return this.titleResId; }
	@Override public int getDescriptionResId() { return this.descriptionResId; }
	public float getHeight() { return this.height; }
	
	LandscapeType(int titleResId, int descriptionResId, float height) 
	{
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
		this.height = height;
	}

	/**
	 * All three fields are final and set once by the constructor, so each constant's values never
	 * change at run time.
	 */
	private final int titleResId;
	private final int descriptionResId;
	private final float height;
}
