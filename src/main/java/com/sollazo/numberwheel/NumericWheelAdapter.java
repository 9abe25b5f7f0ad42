/*
 * Maps wheel indexes to whole numbers by their offset from minValue and back, formatting each
 * number on request, so no list of items is ever built.
 */
package com.sollazo.numberwheel;

import android.content.Context;

/**
 * Wheel items for the whole numbers minValue .. maxValue, each shown through a format such as
 * "%02d". Item index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	protected final Context context;
	protected final int minValue;
	protected final int maxValue;
	protected final String format;
	/** The value whose text is the widest; the wheel takes its width from it. */
	protected final int widestValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int widestValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.widestValue = widestValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: -5 .. 5 gives 11 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return formatValue(getValue(index));
	}

	@Override
	public CharSequence getWidestItemText() {
		return formatValue(widestValue);
	}

	private String formatValue(int value) {
		// Without a format the value is printed as a plain decimal number.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	/** The number shown at item index. */
	public int getValue(int index) {
		// With minValue -5, index 3 stands for -2.
		return minValue + index;
	}

	/** The number the wheel stands on. */
	public int getValue(WheelView wheel) {
		return getCurrentValue(wheel);
	}

	public int getCurrentValue(WheelView wheel) {
		// Reads the wheel's current index and turns it into its number.
		return getValue(wheel.getCurrentItem());
	}

	/** Item index of value; values outside minValue .. maxValue give index 0. */
	public int getItemIndex(int value) {
		// With minValue 10 and maxValue 20, value 15 gives index 5 and value 25 gives 0.
		if ((value < minValue) || (value > maxValue)) return 0;
		return value - minValue;
	}
}
