/*
 * Defines the two sky view presets, realistic and visibility, as titled items. Each constant's
 * constructor stores a title and a description string resource for the TitledItem getters to
 * return.
 */
package com.sollazo.skyview;

import com.sollazo.mobileobservatorypro.R;

public enum SkyViewPreset implements TitledItem
{
	SkyViewPresetRealistic (R.string.PreferenceSkyViewPresetRealistic, R.string.PreferenceSkyViewPresetRealisticDescription),
	SkyViewPresetVisibility (R.string.PreferenceSkyViewPresetVisibility, R.string.PreferenceSkyViewPresetVisibilityDescription),
	;
	
	@Override public int getTitleResId()       { return this.titleResId; }
	@Override public int getDescriptionResId() { return this.descriptionResId; }

	SkyViewPreset(int titleResId, int descriptionResId) 
	{
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
	}

	private final int titleResId;
	private final int descriptionResId;
}
