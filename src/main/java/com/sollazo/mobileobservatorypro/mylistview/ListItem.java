/*
 * Base row model. It holds the object id, the horizon flags and a computing flag. Subclasses fill
 * their display data in compute and duplicate themselves through copy. Holders lock on the item
 * while reading it.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;

import java.util.List;

public abstract class ListItem {
	public Object tag;
	public String objectId;
	public boolean belowHorizon;
	public boolean alwaysBelowHorizon;
	public boolean computing = false;
	Context context;
	
	ListItem(Context context) {
		this.context = context;
	}
	/**
	 * Copies only the object id and the two horizon flags. The new item's context and tag stay
	 * null and computing stays false.
	 */
	ListItem(final ListItem other) {
		this.belowHorizon = other.belowHorizon;
		this.alwaysBelowHorizon = other.alwaysBelowHorizon;
		this.objectId = other.objectId;
	}
	
	public abstract void compute(DatePosition localDate, List<ObjectField> items,
			ListItemViewHolder holder, CelestialObject object,
			Coordinates eq, Coordinates hor);

	/**
	 * Create a copy of this list item
	 */
	public abstract ListItem copy();
	
	@Override
	public String toString() {
		return "AbstractItem{" +
				"isBelowHorizon=" + belowHorizon +
					   ", isAlwaysBelowHorizon=" + alwaysBelowHorizon +
					   ", objectID='" + objectId + '\'' +
					", isComputing=" + computing +
					   '}';
	}
}
