package com.sollazo.numberwheel;

/**
 * What a WheelView shows: a fixed number of items, each drawn as one line of text.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/** Text of the item at index (0 .. getItemsCount() - 1). */
	CharSequence getItemText(int index);

	/** The item text that needs the most room; the wheel measures its width with it. */
	CharSequence getWidestItemText();
}
