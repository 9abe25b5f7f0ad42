/*
 * Keeps one FavoriteList per process, loaded from FavoriteObjectsDatabase on first use. add and
 * toggleFavorite change the in-memory list first, then the table, then tell listeners, so
 * listeners read a list already in its new state. storedIds and resetStorage tie the shared list
 * logic to the favorites table.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.database.FavoriteObjectsDatabase;

import java.util.ArrayList;

/**
 * Process-wide singleton holding the favorite objects in memory, mirrored into
 * FavoriteObjectsDatabase; every change updates both and then notifies listeners.
 */
public class FavoriteList extends StoredObjectList<FavoriteObjectsDatabase> {
	private static FavoriteList instance;

	private FavoriteList(Context context, DatePosition observer) {
		super(context, FavoriteObjectsDatabase.getInstance(context));
		reload(context, observer);
	}

	/**
	 * Keeps the application context; forceUpdate reloads the list from storage with the given
	 * observer, otherwise the observer is only used on the first call.
	 */
	public static synchronized FavoriteList getInstance(Context context, boolean forceUpdate, DatePosition observer) {
		if (instance == null) {
			// The application context is kept, so the singleton does not hold on to an activity.
			instance = new FavoriteList(context.getApplicationContext(), observer);
		} else if (forceUpdate) {
			instance.reload(context.getApplicationContext(), observer);
		}
		return instance;
	}

	@Override
	protected ArrayList<String> storedIds() {
		return storage.getObjectIds();
	}

	@Override
	protected void resetStorage() {
		storage.resetTable();
	}

	/** Adds object unless it is already a favorite. */
	public void add(Context context, CelestialObject object) {
		// A null object or one already in the list, by its equality, is ignored without notifying
		// listeners.
		if (object == null || objects.contains(object))
			return;
		objects.add(object);
		storage.addObject(object);
		notifyListeners(object, true);
	}

	/**
	 * Toggles object: a favorite is removed, any other object becomes a favorite. Listeners get the
	 * resulting state.
	 */
	public void toggleFavorite(Context context, CelestialObject object) {
		// A null object is ignored and listeners are not told.
		if (object == null)
			return;
		boolean isFavorite = objects.toggle(object);
		storage.toggleObject(object);
		notifyListeners(object, isFavorite);
	}

	public boolean isFavorite(CelestialObject object) {
		return objects.contains(object);
	}

	@Override
	public int getNameResId() {
		return R.string.FavoriteObjectList;
	}
}
