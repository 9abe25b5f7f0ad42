/*
 * Sizes a view held in RelativeLayout params from a height stored in default shared preferences.
 * refresh reads that height, falling back to 100 dp when the key is missing or cannot be read as
 * an int, then applies it; setScale only stores the scale, so a new scale takes effect on the next
 * refresh.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

public class ViewScaler
{
	private final View view;
	private final String prefKey;
	private final float density;
	private final SharedPreferences prefs;
	private float scale = 0f;
	private int height = 0;

	public ViewScaler(Context context, View view, View panel, String prefKey) {
		this.view = view;
		this.prefKey = prefKey;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.density = context.getResources().getDisplayMetrics().density;
	}

	private void applyLayout() {
		var p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (scale == 0f) {
			p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			p.height = height;
		} else {
			// Width follows height times scale, truncated to int; for example density 2 and no
			// saved value give height 200, so scale 1.5 gives width 300.
			p.width = (int) (height * scale);
			p.height = height;
		}
		view.setLayoutParams(p);
	}

	public void refresh() {
		loadSavedHeight(view, prefKey);
	}

	public void loadSavedHeight(View view, String prefKey) {
		try {
			height = prefs.getInt(prefKey, (int) (100f * density));
		} catch (Exception e) {
			height = (int) (100f * density);
		}
		applyLayout();
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
