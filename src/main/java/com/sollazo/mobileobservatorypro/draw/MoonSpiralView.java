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
import com.sollazo.mobileobservatorypro.astronomy.JupiterMoons2;
import com.sollazo.mobileobservatorypro.astronomy.JupiterPlanet;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * A embeddable widget to show the UI for simulation of time dependent jupiter moon motion.
 */
@SuppressLint("NewApi")
public class MoonSpiralView extends RelativeLayout implements MoonSpiralDraw.SizeChangedListener {

    private final Context context;
    private final CachedRender moonModel = new CachedRender();
    private final MoonSpiralLoader viewState = new MoonSpiralLoader();
    private MoonSpiralDraw spiralDraw;

    /**
     * @param context containing context of the parenting view.
     * @param attrs   view attributes.
     */
    public MoonSpiralView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Any size change of the spiral drawing asks the loader to refresh for the new dimensions.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        viewState.refresh(width, height);
    }

    /**
     * Sets all required values to dynamically generate the jupiter moon position.
     * It requires planetary details about jupiter and its orbiting moons
     *
     * @param settings provides the current date and time
     */
    public void initView(DatePositionModel settings) {

        // A ViewGroup skips onDraw by default; this turns drawing back on for the view.
        setWillNotDraw(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.jupiter_moons_spiral, this);

        // Software layer for this view and its children; some Canvas operations are not supported
        // with hardware acceleration.
        MoonSpiralView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final ImageView resetButton = findViewById(R.id.imageViewReset);
        final SwapEastWestButton swapEastWestButton = (SwapEastWestButton) findViewById(R.id.swapEastWestButton);
        final ShowVisibilityButton showVisibilityButton = (ShowVisibilityButton) findViewById(R.id.showVisibilityButton);

        spiralDraw = (MoonSpiralDraw) findViewById(R.id.basisMoonSpiralDraw);
        JupiterPlanet jupiter = new JupiterPlanet();
        JupiterMoons2 jupiterMoons = new JupiterMoons2();

        swapEastWestButton.setOnEastWestClickedListener(new SwapEastWestButton.EastWestListener() {
            @Override
            public void onToggled(boolean eastWest) {
                spiralDraw.setOrientationEastWest(eastWest);
            }
        });

        showVisibilityButton.setOnShowVisibilityClickedListener(new ShowVisibilityButton.OnShowVisibilityClickedListener() {
            @Override
            public void onVisibilityChanged(boolean visibility) {
                spiralDraw.setShowVisibility(visibility);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Resets the spiral view and the east/west button.
             */
            @Override
            public void onClick(View view) {
                spiralDraw.reset();
                swapEastWestButton.resetEastWest();
            }
        });

        // The model must be initialised before frames are added and before it is handed to
        // spiralDraw.setup.
        moonModel.init(jupiter, R.string.Jupiter, 71492f, 153189.34f / 200f, 200, -1);
        moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Io, 7500f);
        moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Europa, 6000f);
        moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Ganymede, 9000f);
        moonModel.addFrame(SatelliteBase.SaturnJupiterMoon.Callisto, 6000f);

        // Called before the size listener is registered, so the view is set up before any resize
        // reaches the loader.
        spiralDraw.setup(settings, moonModel, 4E06f, false, 2);
        spiralDraw.setOnSizeChangedListener(MoonSpiralView.this);
        spiralDraw.setDrawRedSpot(true);

        // The loader needs both the draw view and the moon model before load is called; initView
        // must run before updateProgress.
        viewState.setSpiralView(spiralDraw);
        viewState.setMoonModel(jupiterMoons);
        viewState.setPlanet(new JupiterPlanet());
    }

    /**
     * Loads the moon positions for the given date and time.
     *
     * @param position provides the current date and time.
     * @param progress a ProgressBar on top of the view widget indicating the loading progress.
     */
    public void updateProgress(DatePosition position, ProgressBar progress) {
        this.viewState.load(position, progress);
    }
}
