/*
 * A compound view with two stacked text labels that trades North and South between top and bottom
 * on each tap of its inner layout. One flag holds the orientation. It is read from the legacy
 * preferences at construction and saved on every change. Each change passes through setNorthSouth,
 * which relabels, informs the single listener and persists.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.LegacyPrefs;
import com.sollazo.mobileobservatorypro.R;

@SuppressLint("NewApi")
public class SwapNorthSouthButton extends LinearLayout {
	public interface NorthSouthListener {
		void onToggled(boolean north);
	}

	private NorthSouthListener northSouthListener;
	private final Context context;
	private boolean northSouth = true;
	private final TextView topText;
	private final TextView bottomText;

	public SwapNorthSouthButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);

		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.swap_north_south_button, this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		topText = (TextView) findViewById(R.id.textViewTop);
		bottomText = (TextView) findViewById(R.id.textViewBottom);

		// Only the flag is restored. The labels show their layout text until setNorthSouth runs,
		// for instance when a listener is set.
		northSouth = LegacyPrefs.getBooleanPref(context, "SwapNorthSouthButton", true);

		((LinearLayout) findViewById(R.id.linearLayout)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setNorthSouth(!northSouth);
			}
		});
	}

	private void setNorthSouth(boolean northSouth) {
		this.northSouth = northSouth;
		if (northSouth) {
			topText.setText(R.string.North);
			bottomText.setText(R.string.South);
		}
		else {
			topText.setText(R.string.South);
			bottomText.setText(R.string.North);
		}
		// The listener gets the flag unchanged, where true means North on top.
		if (northSouthListener != null) northSouthListener.onToggled(northSouth);
		LegacyPrefs.setBooleanPref(context, "SwapNorthSouthButton", northSouth);
	}

	public void resetNorthSouth() {
		setNorthSouth(true);
	}

	public void setOnNorthSouthClickedListener(NorthSouthListener northSouthListener) {
		this.northSouthListener = northSouthListener;
		// Re-applying the stored flag means a newly set listener is called immediately with the
		// current orientation.
		setNorthSouth(northSouth);
	}
}
