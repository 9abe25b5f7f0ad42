/*
 * Callback fired for every step of the current item, including steps passed over during a drag or
 * fling.
 */
package com.sollazo.numberwheel;

/**
 * Told each time the current item of a wheel changes, also while the wheel is still turning.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
