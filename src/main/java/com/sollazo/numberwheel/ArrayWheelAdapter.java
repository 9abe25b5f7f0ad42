/*
 * Feeds a WheelView from a fixed array, turning each element into text on demand and reporting one
 * chosen element as the widest.
 */
package com.sollazo.numberwheel;

import android.content.Context;

/**
 * Wheel items taken from an array; each is shown through its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	protected final Context context;
	private final T[] items;
	/** Index of the item with the widest text; the wheel takes its width from it. */
	private final int widestIndex;

	public ArrayWheelAdapter(Context context, T[] items, int widestIndex) {
		this.context = context;
		this.items = items;
		this.widestIndex = widestIndex;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside the array and null elements show as empty text, so a widestIndex outside
		// the array measures as empty text.
		if (index < 0 || index >= items.length || items[index] == null) return "";
		return items[index].toString();
	}

	@Override
	public CharSequence getWidestItemText() {
		return getItemText(widestIndex);
	}

	public T getItem(int index) {
		return items[index];
	}
}
