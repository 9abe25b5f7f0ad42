/*
 * Clears a drawable's state set by giving it an empty array; null drawables are ignored.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.graphics.drawable.Drawable;

public class DrawableStates {
	private static final int[] EMPTY_STATE = {};

	public static void resetDrawableState(Drawable d) {
		if (d != null) {
			d.setState(EMPTY_STATE);
		}
	}
}
