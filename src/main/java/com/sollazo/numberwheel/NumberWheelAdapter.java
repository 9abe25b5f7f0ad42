/*
 * Adds nothing to NumericWheelAdapter: all five arguments pass through unchanged, so range, format
 * and widest value behave exactly as there.
 */
package com.sollazo.numberwheel;

import android.content.Context;

/**
 * Numeric wheel items for wide ranges of whole numbers, such as -180000 .. 180000; the wheel only
 * formats the items it draws, so the size of the range costs nothing.
 */
public class NumberWheelAdapter extends NumericWheelAdapter {

	public NumberWheelAdapter(Context context, int minValue, int maxValue, String format, int widestValue) {
		super(context, minValue, maxValue, format, widestValue);
	}
}
