/*
 * Wraps a context and a main menu entry into a new MenuItemData through one static factory method.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;

import com.sollazo.mobileobservatorypro.MenuItemData;

public class ObserverFactory {

	public static final MenuItemData create(Context context, MainMenuEntry entry) {
		return new MenuItemData(context, entry);
	}
}
