/*
 * Menu entry view that differs from MenuItem only by passing the sub_menu_item layout to its
 * constructor.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;

import com.sollazo.mobileobservatorypro.R;

public class SubMenuItem extends MenuItem {

	public SubMenuItem(Context context, AttributeSet attributes) {
		super(context, attributes, R.layout.sub_menu_item);
	}

}
