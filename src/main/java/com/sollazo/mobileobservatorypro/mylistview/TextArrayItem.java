package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;

import java.util.List;

/**
 * An item to display multiple text values
 * The number of values needs to match the number of text fields in the layout file for the holder
 * @see ListItemViewHolder
 * @see ListItem
 *
 */
public class TextArrayItem extends ListItem {
	/**
	 * One slot per text column. The length is fixed at construction and must equal the holder's
	 * text view count, or bind skips the item.
	 */
	public final CharSequence[] texts;
	
	public TextArrayItem(Context context, int numElements) {
		super(context);
		texts = new CharSequence[numElements];
	}
	
	/**
	 * Copy constructor
	 */
	private TextArrayItem(final TextArrayItem other) {
		super(other);
		// This is a shallow copy of the array. The CharSequence values are shared between the copy
		// and the original, not cloned.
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
		// This writes one slot per field. More fields than the array length throws
		// ArrayIndexOutOfBoundsException, and slots past items.size() keep their old text.
		for (int i = 0; i < items.size(); i++) {
			texts[i] = items.get(i).formatSpanned(context, object, localDate, reuseCoordinates1, reuseCoordinates2, tag);
		}
	}

	@Override
	public TextArrayItem copy() {
		return new TextArrayItem(this);
	}

}
