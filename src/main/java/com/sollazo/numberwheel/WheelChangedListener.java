/*
 * Callback fired once per settled change, with the item the wheel started from and the one it
 * stopped on.
 */
package com.sollazo.numberwheel;

/**
 * Told when a wheel has come to a new item: after it is set from code, or once a drag or fling
 * has come to rest on another item than the one it started from.
 */
public interface WheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
