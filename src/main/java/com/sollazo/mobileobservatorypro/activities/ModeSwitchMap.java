/*
 * Maps LocationTable ordinals to fixed case numbers, History to 1 and Saved to 2, in two arrays
 * that end up with identical contents.
 */
package com.sollazo.mobileobservatorypro.activities;

import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;

public final class ModeSwitchMap
{
	// Case labels by ListType ordinal, used when switching on a ListType
	public static final int[] LIST_TYPE_SWITCH_MAP = new int[FavoriteLocationsDatabase.LocationTable.values().length];
	public static final int[] LIST_TYPE_SWITCH_MAP_ALT;

	static
	{
		// Entries for any other LocationTable constant keep the int array default of 0; both
		// arrays are sized to the full constant count so any ordinal indexes safely.
		FavoriteLocationsDatabase.LocationTable history = FavoriteLocationsDatabase.LocationTable.History;
		LIST_TYPE_SWITCH_MAP[history.ordinal()] = 1;
		FavoriteLocationsDatabase.LocationTable saved = FavoriteLocationsDatabase.LocationTable.Saved;
		LIST_TYPE_SWITCH_MAP[saved.ordinal()] = 2;
		LIST_TYPE_SWITCH_MAP_ALT = new int[FavoriteLocationsDatabase.LocationTable.values().length];
		LIST_TYPE_SWITCH_MAP_ALT[history.ordinal()] = 1;
		LIST_TYPE_SWITCH_MAP_ALT[saved.ordinal()] = 2;
	}
}
