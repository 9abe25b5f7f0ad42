/*
 * Keeps one process-wide list of objects marked as seen, mirrored in SeenItDatabase. getInstance
 * builds it from the stored ids for an observer and reloads it only when forceUpdate is set.
 * Adding or toggling changes the in-memory list and storage together, then tells each listener the
 * object, its new status and the list size. clear empties both without notifying, and the option
 * methods pass straight to storage.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.SeenItDatabase;

import java.util.ArrayList;

import me.drakeet.support.toast.ToastCompat;

public class SeenItListManager extends AbstractItemHandler {
	private static SeenItListManager instance;
	private final SkyObjectList seen = new SkyObjectList();
	private final ArrayList<ListChangeListener> listeners = new ArrayList<>();
	private final SeenItDatabase storage;
	private final Context context;
	/**
	 * Observer of the last reload, reused by refresh.
	 */
	private DatePosition observer;

	private void notifyListeners(CelestialObject body, boolean seenStatus) {
		for (ListChangeListener listener : listeners)
			listener.onListChanged(body, seenStatus, seen.size());
	}

	/**
	 * Replaces the list with an object built from each stored id for this observer.
	 */
	private void reload(Context context, DatePosition observer) {
		this.observer = observer;
		seen.clear();
		ArrayList<String> ids = new ArrayList<>();
		for (String id : storage.getObjectIds())
			seen.add(ObjectFactory.createFromId(context, id, observer));
	}

	private SeenItListManager(Context context, DatePosition observer) {
		this.context = context;
		storage = SeenItDatabase.getInstance(context);
		reload(context, observer);
	}

	/**
	 * The first call creates the instance with the application context. Later calls ignore the
	 * arguments unless forceUpdate reloads for the given observer. synchronized stops two
	 * concurrent first calls from building two instances.
	 */
	public static synchronized SeenItListManager getInstance(Context context, boolean forceUpdate, DatePosition observer) {
		if (instance == null) {
			instance = new SeenItListManager(context.getApplicationContext(), observer);
		} else if (forceUpdate) {
			instance.reload(context.getApplicationContext(), observer);
		}
		return instance;
	}

	@Override
	public void addListener(ListChangeListener listener) {
		// A listener already present, by equals, is not added a second time.
		if (listeners.indexOf(listener) < 0)
			listeners.add(listener);
	}

	@Override
	public void removeListener(ListChangeListener listener) {
		int idx = listeners.indexOf(listener);
		if (idx >= 0)
			listeners.remove(idx);
	}

	@Override
	public boolean applyOptions(Context context, boolean showPlanets, boolean showDeepSky, boolean showSatellites, boolean showArtificialSatellites, boolean showEvents, boolean showPlanetaryMoons) {
		return storage.applyOptions(context, showPlanets, showDeepSky, showSatellites, showArtificialSatellites, showEvents, showPlanetaryMoons);
	}

	@Override
	public void clear() {
		// Listeners are not told about the clear.
		seen.clear();
		storage.resetTable();
	}

	@Override
	public boolean revertOptions(Context context, boolean showPlanets, boolean showDeepSky, boolean showSatellites, boolean showArtificialSatellites, boolean showEvents, boolean showPlanetaryMoons) {
		return storage.revertOptions(context, showPlanets, showDeepSky, showSatellites, showArtificialSatellites, showEvents, showPlanetaryMoons);
	}

	public void addToSeenList(Context context, CelestialObject body) {
		// Null bodies and bodies already in the list are ignored, so storage, toast and
		// notification happen once per object.
		if (body == null || seen.contains(body))
			return;
		seen.add(body);
		storage.addObject(body);
		// A duration of 0 is Toast.LENGTH_SHORT.
		ToastCompat.makeText(
				context,
				context.getString(R.string.AddedToSeenItList, body.getDetailText(context)),
				0).show();
		notifyListeners(body, true);
	}

	public void toggleSeen(Context context, CelestialObject body) {
		if (body == null)
			return;
		// The value from toggle is passed to listeners as the new status. Storage toggles on its
		// own, so the two stay matched only if they matched before.
		boolean isSeen = seen.toggle(body);
		storage.toggleObject(body);
		notifyListeners(body, isSeen);
	}

	@Override
	public int getItemCount() {
		return seen.size();
	}

	/** Rebuilds the list from storage for the last observer. */
	@Override
	public void refresh() {
		reload(context, observer);
	}

	public boolean isSeen(CelestialObject body) {
		return seen.contains(body);
	}

	/**
	 * Returns the live list itself; changes made through it bypass storage and listeners.
	 */
	public SkyObjectList getSeenSet() {
		return seen;
	}

	@Override
	public int getNameResId() {
		return R.string.SeenItList;
	}

}
