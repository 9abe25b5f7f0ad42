package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.PreviousDatabase;

import java.util.ArrayList;

/**
 * Process-wide singleton holding the recently viewed objects, newest first, mirrored into
 * PreviousDatabase; every change updates both and then notifies listeners.
 */
public class PreviousObjectsList extends AbstractItemHandler {
	private static PreviousObjectsList instance;
	private final SkyObjectList previous = new SkyObjectList();
	private final ArrayList<ListChangeListener> listeners = new ArrayList<>();
	private final PreviousDatabase storage;
	private final Context context;
	private DatePosition observer;

	private PreviousObjectsList(Context context, DatePosition observer) {
		this.context = context;
		storage = PreviousDatabase.getInstance(context);
		reload(context, observer);
	}

	/**
	 * Keeps the application context; forceUpdate reloads the list from storage with the given
	 * observer, otherwise the observer is only used on the first call.
	 */
	public static synchronized PreviousObjectsList getInstance(Context context, boolean forceUpdate, DatePosition observer) {
		if (instance == null) {
			instance = new PreviousObjectsList(context.getApplicationContext(), observer);
		} else if (forceUpdate) {
			instance.reload(context.getApplicationContext(), observer);
		}
		return instance;
	}

	private void reload(Context context, DatePosition observer) {
		this.observer = observer;
		previous.clear();
		for (String id : storage.getObjectIds()) {
			CelestialObject object = ObjectFactory.createFromId(context, id, observer);
			if (object != null)
				previous.add(object);
		}
	}

	private void notifyListeners(CelestialObject object, boolean isInList) {
		for (ListChangeListener listener : listeners)
			listener.onListChanged(object, isInList, previous.size());
	}

	/**
	 * Records object as the most recently viewed one: it moves to the front of the list and its
	 * stored time is renewed.
	 */
	public void add(Context context, CelestialObject object) {
		if (object == null)
			return;
		if (previous.contains(object)) {
			previous.toggle(object);
			storage.removeObject(object);
		}
		previous.insert(0, object);
		storage.addObject(object);
		notifyListeners(object, true);
	}

	/** The live list, not a copy. */
	public SkyObjectList getList() {
		return previous;
	}

	@Override
	public int getItemCount() {
		return previous.size();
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
		previous.clear();
		storage.resetTable();
	}

	@Override
	public int getNameResId() {
		return R.string.PreviousObjects;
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
