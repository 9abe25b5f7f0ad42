package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.FavoriteObjectsDatabase;

import java.util.ArrayList;

/**
 * Process-wide singleton holding the favorite objects in memory, mirrored into
 * FavoriteObjectsDatabase; every change updates both and then notifies listeners.
 */
public class FavoriteList extends AbstractItemHandler {
	private static FavoriteList instance;
	private final SkyObjectList favorites = new SkyObjectList();
	private final ArrayList<ListChangeListener> listeners = new ArrayList<>();
	private final FavoriteObjectsDatabase storage;
	private final Context context;
	private DatePosition observer;

	private FavoriteList(Context context, DatePosition observer) {
		this.context = context;
		storage = FavoriteObjectsDatabase.getInstance(context);
		reload(context, observer);
	}

	/**
	 * Keeps the application context; forceUpdate reloads the list from storage with the given
	 * observer, otherwise the observer is only used on the first call.
	 */
	public static synchronized FavoriteList getInstance(Context context, boolean forceUpdate, DatePosition observer) {
		if (instance == null) {
			instance = new FavoriteList(context.getApplicationContext(), observer);
		} else if (forceUpdate) {
			instance.reload(context.getApplicationContext(), observer);
		}
		return instance;
	}

	private void reload(Context context, DatePosition observer) {
		this.observer = observer;
		favorites.clear();
		for (String id : storage.getObjectIds()) {
			CelestialObject object = ObjectFactory.createFromId(context, id, observer);
			if (object != null)
				favorites.add(object);
		}
	}

	private void notifyListeners(CelestialObject object, boolean isFavorite) {
		for (ListChangeListener listener : listeners)
			listener.onListChanged(object, isFavorite, favorites.size());
	}

	/** Adds object unless it is already a favorite. */
	public void add(Context context, CelestialObject object) {
		if (object == null || favorites.contains(object))
			return;
		favorites.add(object);
		storage.addObject(object);
		notifyListeners(object, true);
	}

	/**
	 * Toggles object: a favorite is removed, any other object becomes a favorite. Listeners get the
	 * resulting state.
	 */
	public void removeFavorite(Context context, CelestialObject object) {
		if (object == null)
			return;
		boolean isFavorite = favorites.toggle(object);
		storage.toggleObject(object);
		notifyListeners(object, isFavorite);
	}

	public boolean isFavorite(CelestialObject object) {
		return favorites.contains(object);
	}

	/** The live list, not a copy. */
	public SkyObjectList getList() {
		return favorites;
	}

	@Override
	public int getItemCount() {
		return favorites.size();
	}

	@Override
	public void addListener(ListChangeListener listener) {
		if (listeners.indexOf(listener) < 0)
			listeners.add(listener);
	}

	@Override
	public void removeListener(ListChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void refresh() {
		reload(context, observer);
	}

	@Override
	public void clear() {
		favorites.clear();
		storage.resetTable();
	}

	@Override
	public int getNameResId() {
		return R.string.FavoriteObjectList;
	}

	@Override
	public boolean applyOptions(Context context, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6) {
		return storage.applyOptions(context, option1, option2, option3, option4, option5, option6);
	}

	@Override
	public boolean revertOptions(Context context, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6) {
		return storage.revertOptions(context, option1, option2, option3, option4, option5, option6);
	}
}
