/*
 * Holds a list of objects in memory next to the table storage that mirrors it, and rebuilds the
 * list from the stored ids through ObjectFactory on each reload. Subclasses supply how ids are
 * read and how the table is emptied. Backup and restore calls go straight to the storage object.
 * The observer of the last reload is kept so refresh can rebuild with the same one.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;

import java.util.ArrayList;

/**
 * A list of objects held in memory and mirrored into a database table (the favorites, the
 * recently viewed objects): every change updates both and then notifies the listeners. Each
 * list says how its table reads, stores and empties.
 */
public abstract class StoredObjectList<D extends OptionsListener> extends AbstractItemHandler {
	protected final SkyObjectList objects = new SkyObjectList();
	private final ArrayList<ListChangeListener> listeners = new ArrayList<>();
	/**
	 * Also the target of applyOptions and revertOptions.
	 */
	protected final D storage;
	private final Context context;
	/**
	 * Set by each reload; refresh reuses it.
	 */
	private DatePosition observer;

	protected StoredObjectList(Context context, D storage) {
		this.context = context;
		this.storage = storage;
	}

	/** The object ids the table holds, in list order. */
	protected abstract ArrayList<String> storedIds();

	/** Empties the table. */
	protected abstract void resetStorage();

	protected void reload(Context context, DatePosition observer) {
		this.observer = observer;
		objects.clear();
		for (String id : storedIds()) {
			// Ids the factory cannot turn into an object give null and are left out of the list,
			// while the table still holds them.
			CelestialObject object = ObjectFactory.createFromId(context, id, observer);
			if (object != null)
				objects.add(object);
		}
	}

	protected void notifyListeners(CelestialObject object, boolean isInList) {
		for (ListChangeListener listener : listeners)
			listener.onListChanged(object, isInList, objects.size());
	}

	/** The live list, not a copy. */
	public SkyObjectList getList() {
		return objects;
	}

	@Override
	public int getItemCount() {
		return objects.size();
	}

	@Override
	public void addListener(ListChangeListener listener) {
		// A listener added twice is kept once, so it is told of each change once.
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
		objects.clear();
		resetStorage();
	}

	@Override
	public boolean applyOptions(Context context, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6) {
		// Backup and restore act on the table object only; the in-memory list stays as it was
		// until the next reload.
		return storage.applyOptions(context, option1, option2, option3, option4, option5, option6);
	}

	@Override
	public boolean revertOptions(Context context, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6) {
		return storage.revertOptions(context, option1, option2, option3, option4, option5, option6);
	}
}
