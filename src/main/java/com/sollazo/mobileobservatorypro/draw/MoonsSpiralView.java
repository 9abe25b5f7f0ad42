/*
 * Compound view that inflates the jupiter_moons_spiral layout, wires its reset, east-west and
 * visibility buttons to the embedded MoonSpiralDraw, and drives a MoonSpiralLoader. setup() must
 * run before loadMoons() or any size change, because it supplies the loader with its view and
 * models. Each size change of the drawing triggers a forced rebuild of the spiral.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CachedRender;
import com.sollazo.mobileobservatorypro.astronomy.EarthOrientation;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase;
import com.sollazo.mobileobservatorypro.astronomy.SaturnMoonsEphemeris;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

@SuppressLint("NewApi")
public class MoonsSpiralView extends RelativeLayout implements
		MoonSpiralDraw.SizeChangedListener {
	private final MoonSpiralLoader loader = new MoonSpiralLoader();
	private MoonSpiralDraw spiralView;
	private final Context context;
	private final CachedRender moonModel = new CachedRender();
	
	public MoonsSpiralView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	@Override
	public void onSizeChanged(int w, int h) {
		// The drawing's width becomes the number of points and its height the step in seconds, so
		// a 400×300 view gives 400 points 300 s apart. Before any loadMoons call the loader has no
		// date, and the build returns null, so nothing is delivered.
		loader.refresh(w, h);
	}

	public void setup(DatePositionModel datePositionModel) {
		this.setWillNotDraw(false);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.jupiter_moons_spiral, this);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
		final ImageView resetView = (ImageView) findViewById(R.id.imageViewReset);
		final SwapEastWestButton swapEastWestButton = (SwapEastWestButton) findViewById(R.id.swapEastWestButton);
		final ShowVisibilityButton showVisibilityButton = (ShowVisibilityButton) findViewById(R.id.showVisibilityButton);
		spiralView = (MoonSpiralDraw) findViewById(R.id.basisMoonSpiralDraw);		
		EarthOrientation earthOrientation = new EarthOrientation();
		SaturnMoonsEphemeris obj = new SaturnMoonsEphemeris();

		swapEastWestButton.setOnEastWestClickedListener(new SwapEastWestButton.EastWestListener() {

			@Override
			public void onToggled(boolean orientationEastWest) {
				spiralView.setOrientationEastWest(orientationEastWest);
			}
		});
		showVisibilityButton.setOnShowVisibilityClickedListener(new ShowVisibilityButton.OnShowVisibilityClickedListener() {

			@Override
			public void onVisibilityChanged(boolean visible) {
				spiralView.setShowVisibility(visible);
			}
		});
		resetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				spiralView.reset();
				swapEastWestButton.resetEastWest();
			}
		});
		// moonModel, a CachedRender, feeds the drawing, while the loader computes spiral points
		// from the separate SaturnMoonsEphemeris obj; the two are not linked here.
		moonModel.init(earthOrientation, R.string.Saturn, 60268F, 301340F / 200, 200, -1);
		moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Enceladus, 5000F);
		moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Tethys, 720F);
		moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Dione, 7000F);
		moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Rhea, 8000F);
		moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Titan, 10000F);
		spiralView.setup(datePositionModel, moonModel, 3000000F, false, 2);
		spiralView.setOnSizeChangedListener(this); 
		spiralView.setSaturn(true);
		loader.setSpiralView(spiralView);
        loader.setMoonModel(obj);
        // The planet used for visibility checks is a new EarthOrientation, not the instance passed
        // to moonModel.init.
        loader.setPlanet(new EarthOrientation());
	}

	public void loadMoons(DatePosition datePosition,
			ProgressBar progressBar) {
		loader.load(datePosition, progressBar);
	}
}
