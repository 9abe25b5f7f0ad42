package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.astronomy.StarObject2;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

import java.util.List;

/**
 * An item to display multiple text values, using additional data queried from the database for a star object
 * The number of values needs to match the number of text fields in the layout file for the holder.
 * @see ListItemViewHolder
 * @see ListItem
 *
 */
public class ComputedTextArrayItem extends ListItem {
	/**
	 * Same sizing rule as TextArrayItem: the length must match the holder's text view count.
	 */
	public final CharSequence[] texts;
	
	public ComputedTextArrayItem(Context context, int numElements) {
		super(context);
		texts = new CharSequence[numElements];
	}
	
	private ComputedTextArrayItem(final ComputedTextArrayItem other) {
		super(other);
		// This is a shallow copy, so both arrays reference the same CharSequence values.
		texts = new CharSequence[other.texts.length];
		int i = 0;
		for (CharSequence s : other.texts) {
			texts[i++] = s;
		}
	}
	
	@Override
	public void compute(DatePosition localDate, List<ObjectField> items,
			ListItemViewHolder holder, CelestialObject object,
			Coordinates reuseCoordinates1, Coordinates reuseCoordinates2) {
		// This casts to StarObject2, so compute throws ClassCastException for any other object
		// type. One database lookup is made per compute, and the result is passed to every field.
		com.sollazo.mobileobservatorypro.database.CelestialObject dbObject = StarDatabaseHelper.Companion.getInstance(context).getVariableStarInfo((StarObject2) object);
        
		for (int i = 0; i < items.size(); i++) {
			texts[i] = items.get(i).formatSpanned(context, object, localDate, reuseCoordinates1, reuseCoordinates2, dbObject);
		}
	}

	@Override
	public ComputedTextArrayItem copy() {
		return new ComputedTextArrayItem(this);
	}

}
