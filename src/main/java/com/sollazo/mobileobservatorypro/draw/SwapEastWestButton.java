/*
 * A compound view with two text labels that trades East and West between them on each tap of its
 * inner layout. One flag holds the current orientation. It is loaded from the legacy preferences
 * in the constructor and written back on every change, so the choice outlives the view. Every
 * change goes through setEastWest, which relabels, notifies the single listener and persists.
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
public class SwapEastWestButton extends LinearLayout {
	public interface EastWestListener {
		void onToggled(boolean west);
	}

	private EastWestListener eastWestListener;
	private final Context context;
	private boolean eastWest = true;
	private final TextView leftText;
	private final TextView rightText;

	public SwapEastWestButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);

		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.swap_east_west_button, this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		leftText = (TextView) findViewById(R.id.textViewLeft);
		rightText = (TextView) findViewById(R.id.textViewRight);

		// Only the flag is restored here. The labels keep their layout text until setEastWest
		// runs, for example when a listener is registered.
		eastWest = LegacyPrefs.getBooleanPref(context, "SwapEastWestButton", true);

			((LinearLayout) findViewById(R.id.linearLayout)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setEastWest(!eastWest);
				}
			});
	}

	private void setEastWest(boolean eastWest) {
		this.eastWest = eastWest;
		if (eastWest) {
			leftText.setText(R.string.East);
			rightText.setText(R.string.West);
		}
		else {
			leftText.setText(R.string.West);
			rightText.setText(R.string.East);
		}
		// The listener receives the flag itself, where true means East on the left.
		if (eastWestListener != null) eastWestListener.onToggled(eastWest);
		LegacyPrefs.setBooleanPref(context, "SwapEastWestButton", eastWest);
	}

	public void resetEastWest() {
		setEastWest(true);
	}

	public void setOnEastWestClickedListener(EastWestListener eastWestListener) {
		this.eastWestListener = eastWestListener;
		// Re-applying the stored flag calls the new listener at once with the current orientation.
		setEastWest(eastWest);
	}
}
