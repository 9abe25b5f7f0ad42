/*
 * Lists five time-lapse modes, with Off as the first constant and so ordinal zero.
 */
package com.sollazo.skyview;

public enum TimeLapseMode {
	Off,
	Normal100,
	SunConstantAltitude,
	Day,
	SiderialDay
}
