/*
 * Holds an ordered list of celestial objects. add, insert and addIfVisible skip null entries and
 * entries already present by equals; addAll, addList and loadObjects append without that check.
 * Sorting happens in place through comparators, and toggle re-sorts after every change. getList
 * and subList expose the backing storage rather than copies.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.mylistview.TextComparator;
import com.sollazo.mobileobservatorypro.skyviewopengl.CelestialObjectClickInfo;
import com.sollazo.mobileobservatorypro.tools.AltitudeComparator;
import com.sollazo.mobileobservatorypro.tools.ValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SkyObjectList implements Iterable<CelestialObject> {

	private List<CelestialObject> items = new ArrayList<CelestialObject>();

	public SkyObjectList() {
	}

	/**
	 * New list holding the same objects, so later adds or removes on either list do not affect the
	 * other.
	 */
	private SkyObjectList(SkyObjectList copy) {
		items.addAll(copy.items);
	}

	/**
	 * Wraps the given list directly; subList relies on this.
	 */
	private SkyObjectList(List<CelestialObject> list) {
		this.items = list;
	}

	private void sortItems() {
		List<String> names = new ArrayList<String>();
		for (CelestialObject o : this.items) {
			if (o != null) {
				names.add(o.getIdentifier());
			}
		}
		// Sorts all entries in place with TextComparator(1).
		Collections.sort(items, new TextComparator(1));
	}

	/**
	 * Returns true when the object was added and false when it was removed; either way the list is
	 * re-sorted.
	 */
	public boolean toggle(CelestialObject galaxy) {
		if (this.items.contains(galaxy)) {
			this.items.remove(galaxy);
			sortItems();
			return false;
		}
		this.items.add(galaxy);
		sortItems();
		return true;
	}

	public void insert(int index, CelestialObject value) {
		if ((value != null) && (this.items.indexOf(value) == -1)) {
			this.items.add(index, value);
		}
	}

	public void add(CelestialObject value) {
		if ((value != null) && (this.items.indexOf(value) == -1)) {
			this.items.add(value);
		}
	}

	public void clear() {
		this.items.clear();
	}

	public void addAll(SkyObjectList list) {
		this.items.addAll(list.getList());
	}

	/**
	 * Two lists are equal when they hold equal entries in the same order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SkyObjectList other = (SkyObjectList) obj;
		if (this.items == null) {
			if (other.items != null) {
				return false;
			}
		} else if (!this.items.equals(other.items)) {
			return false;
		}
		return true;
	}

	public void addList(List<CelestialObject> list) {
		this.items.addAll(list);
	}

	public void loadObjects(Context context, DatePosition dateTime, List<CelestialObjectClickInfo> list) {
		for (CelestialObjectClickInfo info : list) {
			// The clicked object's id is passed to the factory; null results are dropped,
			// duplicates are not checked.
			CelestialObject result = ObjectFactory.createFromId(context, info.getObjectId(), dateTime);
            if (result != null) {
                this.items.add(result);
            }
		}
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + ((this.items == null) ? 0 : this.items.hashCode());
		return result;
	}

	/**
	 * Also skips objects that CelestialMath.neverRises reports for the observer's location.
	 */
	public void addIfVisible(CelestialObject value, DatePosition datePosition) {
		if ((value != null) && (this.items.indexOf(value) == -1)
				&& (!CelestialMath.neverRises(datePosition.getGeoLocation(), value.getRawPosition(), value.getObserverLatitude()))) {
			this.items.add(value);
		}
	}

	@Override
	public Iterator<CelestialObject> iterator() {
		return this.items.iterator();
	}

	public void addAllVisible(SkyObjectList list, DatePosition datePosition) {
		Iterator<CelestialObject> localIterator = list.iterator();
        while (localIterator.hasNext()) {
            CelestialObject localIntPoint = localIterator.next();
            addIfVisible(localIntPoint, datePosition);
        }
	}

	public boolean contains(CelestialObject value) {
		return this.items.contains(value);
	}

	public SkyObjectList copy() {
		return new SkyObjectList(this);
	}

	/**
	 * Any exception, for example an index outside 0..size−1, yields null.
	 */
	public CelestialObject get(int index) {
		try {
			return this.items.get(index);
		} catch (Exception e) {
			return null;
		}
	}

	public List<CelestialObject> getList() {
		// Live storage: changes through it change this list.
		return this.items;
	}

	public CelestialObject findById(int id) {
		for (CelestialObject o : items) {
			// Every entry is cast to StarObject2, so any other type throws ClassCastException; the
			// first match is returned.
			if (((StarObject2) o).getHdNumber() == id) {
				return o;
			}
		}
		return null;
	}

	public int size() {
		return this.items.size();
	}

	public void removeAt(int index) {
		this.items.remove(index);
	}

	public void remove(CelestialObject value) {
		// Removes only the first equal entry.
		if ((value != null) && (this.items.indexOf(value) > -1)) {
			this.items.remove(value);
		}
	}

	public void sortByColumn(int columnIndex) {
		List<ArtificialSatellite2> list = new ArrayList<ArtificialSatellite2>();
		for (CelestialObject o : this.items) {
			// Casts each entry to ArtificialSatellite2, then replaces the contents with the sorted
			// copy.
			list.add((ArtificialSatellite2) o);
		}
		Collections.sort(list, new ValueComparator(columnIndex));
		this.items.clear();
		this.items.addAll(list);
	}

	public void sortBy(int column) {
		Collections.sort(items, new AltitudeComparator(column));
	}

	public SkyObjectList subList(int start, int end) {
        // Clamps start below 0 and end above size; start > end still throws.
        if (start < 0) {
            start = 0;
        }

        if (end > this.items.size()) {
            end = this.items.size();
        }
		// A view on items: changes through it reach this list, and a structural change to this
		// list invalidates it.
		return new SkyObjectList(this.items.subList(start, end));
	}
}
