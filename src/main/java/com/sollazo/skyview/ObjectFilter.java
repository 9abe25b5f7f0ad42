/*
 * Enumerates the object list filters as titled items, each holding a title and a description
 * string resource returned through the TitledItem getters.
 */
package com.sollazo.skyview;

import com.sollazo.mobileobservatorypro.R;

public enum ObjectFilter implements TitledItem
{
	/**
	 * ShowAllObjects passes the same ShowAllObjects resource as both title and description, while
	 * every other filter has a separate Title resource.
	 */
	ShowAllObjects (R.string.ShowAllObjects, R.string.ShowAllObjects),
	ShowObjectsAboveHorizon (R.string.ShowObjectsAboveHorizonTitle, R.string.ShowObjectsAboveHorizon),
	ShowObjectsVisibleAtNight (R.string.ShowObjectsVisibleAtNightTitle, R.string.ShowObjectsVisibleAtNight),
	ShowObjectsVisibleLatitude (R.string.ShowObjectsVisibleLatitudeTitle, R.string.ShowObjectsVisibleLatitude),
	ShowObjectsVisibleAbove10 (R.string.ShowObjectsVisibleAbove10Title, R.string.ShowObjectsVisibleAbove10),
	ShowObjectsVisibleUnaided (R.string.ShowObjectsVisibleUnaidedTitle, R.string.ShowObjectsVisibleUnaided),
	ShowObjectsNowVisible (R.string.ShowObjectsVisibleNowTitle, R.string.ShowObjectsVisibleNow),
	;
	
	@Override public int getTitleResId()       { return this.titleResId; }
	@Override public int getDescriptionResId() { return this.descriptionResId; }

	ObjectFilter(int titleResId, int descriptionResId) 
	{
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
	}

	private final int titleResId;
	private final int descriptionResId;
}
