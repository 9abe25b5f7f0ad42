/*
 * Runs a backup or a restore across every stored part of the app by forwarding the six dialog
 * flags to each store in a fixed order. The order is: the preferences database with the shared
 * preferences, favorite objects, favorite locations, the seen-it list, sky view saves and menu
 * items. Both directions follow the same sequence, and each reports true if at least one store did
 * something.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;
import com.sollazo.mobileobservatorypro.database.FavoriteObjectsDatabase;
import com.sollazo.mobileobservatorypro.database.MenuItemsHelper;
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase;
import com.sollazo.mobileobservatorypro.database.SeenItDatabase;
import com.sollazo.mobileobservatorypro.database.SkyViewSaveDatabase;

/**
 * Backup (revertOptions) and restore (applyOptions) of everything the backup dialog offers. The
 * six flags are, in order: preferences, favorite objects, locations, seen-it list, sky view saves
 * and menu items; each store acts only on its own flag.
 */
public class PreferencesBackup implements OptionsListener {

	/** Restores the chosen parts from the external backup files; true if any part was restored. */
	@Override
	public boolean applyOptions(Context context, boolean preferences, boolean favoriteObjects, boolean locations,
			boolean seenList, boolean skyViewSaves, boolean menuItems) {
		// Results are combined with |= rather than ||, so every store is still asked after an
		// earlier one has succeeded.
		boolean done = false;
		if (preferences) {
			// The preferences database gets only its own flag set, whatever the dialog chose for
			// the others, so it never touches another part.
			done |= PreferencesDatabase.getInstance(context).applyOptions(context, true, false, false, false, false, false);
			// Shared preferences come back together with the preferences database, under the same
			// flag.
			done |= BackupRestoreHelper.restoreSharedPreferences(context);
		}
		// Favorites and locations get every flag and are always called; each checks its own flag
		// itself.
		done |= FavoriteObjectsDatabase.getInstance(context).applyOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		done |= FavoriteLocationsDatabase.getInstance(context).applyOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		// Seen-it and sky view saves are only called when their flag is set.
		if (seenList)
			done |= SeenItDatabase.getInstance(context).applyOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		if (skyViewSaves)
			done |= SkyViewSaveDatabase.getInstance(context).applyOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		// Menu items are called last with every flag and filter them themselves.
		done |= MenuItemsHelper.Companion.getHelper(context).applyOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		return done;
	}

	/** Writes the chosen parts to the external backup files; true if any part was saved. */
	@Override
	public boolean revertOptions(Context context, boolean preferences, boolean favoriteObjects, boolean locations,
			boolean seenList, boolean skyViewSaves, boolean menuItems) {
		boolean done = false;
		if (preferences) {
			// Same order and same flag handling as the restore, writing instead of reading.
			done |= PreferencesDatabase.getInstance(context).revertOptions(context, true, false, false, false, false, false);
			done |= BackupRestoreHelper.backupSharedPreferences(context);
		}
		done |= FavoriteObjectsDatabase.getInstance(context).revertOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		done |= FavoriteLocationsDatabase.getInstance(context).revertOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		if (seenList)
			done |= SeenItDatabase.getInstance(context).revertOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		if (skyViewSaves)
			done |= SkyViewSaveDatabase.getInstance(context).revertOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		done |= MenuItemsHelper.Companion.getHelper(context).revertOptions(context, preferences, favoriteObjects, locations, seenList, skyViewSaves, menuItems);
		return done;
	}
}
