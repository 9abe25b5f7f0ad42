/*
 * Shows whether the object-list filter is in effect and lets the user change it from one image. A
 * tap opens the PreferencesObjectList activity, and a long press flips the "preferenceUseFilter"
 * boolean in the default shared preferences. The view registers itself as a shared-preference
 * listener, so any change, from this button or from elsewhere, repaints the background through
 * isFilterActive.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.preferences.PreferencesObjectList;

public class FilterButton extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private final ImageView filterImage;

	private final SharedPreferences preferences;

	public FilterButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.filter_button, this);

		filterImage = (ImageView) findViewById(R.id.imageViewFilter);
		// This gray background only lasts until the end of the constructor, because the call to
		// onSharedPreferenceChanged there replaces it with the green or off drawable.
		filterImage.setBackgroundResource(R.drawable.box_transparent_gray);

		filterImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				context.startActivity(new Intent(context, PreferencesObjectList.class));
			}
		});

		// A long click toggles the filter on or off
		filterImage.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
            public boolean onLongClick(final View v) {
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			    final boolean useFilter = !preferences.getBoolean("preferenceUseFilter", false);
			    // commit writes synchronously, and the change reaches the listener registered
			    // below, which repaints the button.
			    final SharedPreferences.Editor editor = preferences.edit();
			    editor.putBoolean("preferenceUseFilter", useFilter);
			    editor.commit();
			    // Returning true consumes the long press, so the click listener does not also open
			    // the preferences screen.
			    return true;
            }
		});

		// The field must be set before the call below, because updateBackground reads it.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Paints the initial state; the key argument is ignored, so an empty string is enough.
		onSharedPreferenceChanged(preferences, "");
	}

	private void updateBackground() {
		if (isFilterActive(preferences))
			filterImage.setBackgroundResource(R.drawable.column_header_green);
		else
			filterImage.setBackgroundResource(R.drawable.column_header_off);
	}

	/**
	 * Requires the master switch plus at least one criterion. For example, with the switch on, the
	 * display filter at "0" and both flags off, the result is false and the background shows off.
	 * Integer.parseInt throws NumberFormatException if the stored string is not an integer.
	 */
	private static boolean isFilterActive(final SharedPreferences preferences)
	{
		final int filterOnLessThanXItemsValue = Integer.parseInt(preferences.getString(
			"preferenceObjectListDisplayFilter", "0"));

		final boolean useMagnitudeFilter = preferences.getBoolean("preferenceUseMagnitudeFilter", false);
		final boolean useAltitudeFilter = preferences.getBoolean("preferenceUseAltitudeFilter", false);

		return preferences.getBoolean("preferenceUseFilter", false)
			&& (filterOnLessThanXItemsValue > 0 || useAltitudeFilter || useMagnitudeFilter);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		updateBackground();
	}

}
