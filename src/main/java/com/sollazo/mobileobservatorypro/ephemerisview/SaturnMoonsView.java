/*
 * Card that shows the Saturn moons drawing, sized from the display width and the column count.
 * createView inflates the layout once and returns the drawing view itself. refresh passes each new
 * date to it, and applyData does nothing.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.draw.SaturnMoons;

final public class SaturnMoonsView extends EphemerisCard {

	private SaturnMoons saturnMoons;

	public SaturnMoonsView(final Context context, final DatePositionModel controller, final boolean allowTextSizeChanges, final int columnCount) {
		super(context, null, controller, allowTextSizeChanges, columnCount);
		title = context.getString(R.string.SaturnMoons);
		helpResId = -1;
	}

	@Override
	public View createView() {
		if (saturnMoons == null) {
			final View view = LayoutInflater.from(context).inflate(R.layout.saturn_moons_adapter_layout, null);
			saturnMoons = view.findViewById(R.id.saturnMoons);
			// Width is 95% of the display split across the columns, and height is half of that
			// width. For example, 1080 pixels and 2 columns give 513 by 256.
			final int width = (int) (0.95f * ScreenMetrics.getDisplayWidth(context) / columns);
			final ViewGroup.LayoutParams params = saturnMoons.getLayoutParams();
			params.height = width / 2;
			params.width = width;
			saturnMoons.setLayoutParams(params);
			saturnMoons.initialize(true);
		}
		return saturnMoons;
	}

	@Override
	public void refresh(final DatePosition datePosition) {
		// Requires createView to have run first.
		saturnMoons.updateLocation(datePosition);
	}

	@Override
	public void applyData(final EphemerisData mydata) {
	}

}
