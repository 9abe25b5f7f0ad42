package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectSearchEngine;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.StateListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener;
import com.sollazo.mobileobservatorypro.callbacks.ZoomListener;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.newlayout.LayoutState;
import com.sollazo.mobileobservatorypro.textures.TextureLoader;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.TapDetector;

public class SkyView extends RelativeLayout implements ToggleListener, PairToggleListener, ItemChangeListener, DisplayInfo, ZoomListener, InfoVisibilityListener, SelectionListener, SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener, StateListener, Marker,
		DataListener, TimeSliderView.TimeSliderListener, ViewConfigListener, ImageOrientationTool.OrientationListener {

	private static float sharedScale;
	static final int highlightColor = Color.argb(200, 255, 100, 50);
	SkyViewScheduler scheduler;
	ObjectPathRenderer focusController;
	volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
	float currentPixelScale;
	float baseRadius;
	float baseScale;
	LayoutState newLayoutState;
	StarBuffer celestialObjectList;
	DatePosition observer;
	int selectedIndex;
	private MilkyWayType milkyWayType;
	protected LandscapeType landscapeType;
	int canvasWidth;
	int canvasHeight;
	float viewRadius;
	ObjectSearchEngine overlayRenderer;
	long lastFrameTimeMillis;
	float centerRightAscension;
	ObjectLabelRenderer objectLabelRenderer;
	DatePositionModel skyModel;
	float labelOffsetX;
	InfoOverlay celestialObjectOverlay;
	SkyViewProjection projection;
	protected float aspectRatio;
	float baseFov;
	private final float angle45Rad;
	private final float angle90Rad;
	private final float angle135Rad;
	private final float angle270Rad;
	protected final float[] fovSteps;
	float cachedAngle;
	final PointF centerPoint2;
	float drawAltitude;
	boolean isAnimating;
	boolean showGrid2;
	float rotationAngleDeg;
	private boolean isPaused3;
	boolean dirtyFlag;
	boolean showConstellations;
	boolean isFlipped;
	boolean isPinching2;
	boolean drawAll;
	boolean showMoon;
	boolean showConstellations2;
	boolean atmosphereVisible;
	int labelMode;
	int focusIndex;
	boolean showGrid;
	boolean fastMode;
	boolean highlightEnabled;
	boolean isPinching;
	float horizonOffset;
	boolean flipX;
	boolean atmosphereOn;
	boolean atmosphereOn2;
	protected float dimFactor;
	protected final float[] fovDegrees;
	final SkyBrightnessLayer starLayer;
	final AdditiveMeshLayer cloudLayer;
	final SkyGlowDrawer constellationLayer;
	final SkyFilterDrawer drawHandler;
	final SkyLightingDrawer animationHandler;
	boolean hasExtraLayer;
	protected boolean drawEnabled;
	final SoundScapeManager renderState;
	boolean awaitingSelection;
	float[] fovStartPoint;
	float[] cachedAlpha;
	float[] deltaVector;
	int degreeScale;
	final Coordinates pendingPoint;
	private CometLoadTask listenerA;
	private MinorPlanetLoadTask listenerB;
	final Context context;
	final Resources resources;
	final TextureLoader cloudTexture;
	final float density;
	float pixelScale;
	final TapDetector tapDetector;
	float diameterPixelsMoonSunStandard;
	final Paint axisPaint;
	final Paint borderPaint;
	final Paint alertPaint;
	private final Paint moonPaint;
	private final Paint sunPaint;
	final Paint constellationPaint;
	final Paint constellationNamePaint;
	final Paint cloudPaint;
	final Paint cometPaint;
	final Paint haloPaint;
	final Paint starPaint;
	final Paint starPaint2;
	final Paint bluePaint;
	final Paint cometPaint2;
	final Paint tintPaint;
	final Paint cometPaint3;
	private final Paint filterPaint;
	final Paint directionPaint;
	private final Paint darkRedPaint;
	private final Paint satellitePaint;
	ObjectCoordinatesManager skyData;
	final SharedPreferences prefs;

	public void refreshView() {
		// frames per second since the previous refresh
		degreeScale = (int) (1000.0F / (System.currentTimeMillis() - lastFrameTimeMillis));
		// The clock is read a second time here, so the stored time is a little later than the one
		// used for the rate above.
		lastFrameTimeMillis = System.currentTimeMillis();

		if (!skyModel.isLiveMode()) {
			// keep the selected object in the projection center
			if (skyModel.getSelectedObject() != null && awaitingSelection) {
				// getPosition is called first so that getRawPosition below returns the position
				// for the current observer.
				skyModel.getSelectedObject().getPosition(observer);

				// Turns the selected object's right ascension and declination into a horizontal
				// direction and writes it into pendingPoint. That vector then becomes the
				// projection center.
				CelestialMath.computeAzimuthAltitude(centerRightAscension, observer, skyModel.getSelectedObject().getRawPosition().getRightAscension(), skyModel.getSelectedObject().getRawPosition().getDeclination(), pendingPoint, skyData.getRenderer());
				skyModel.setProjectionCenterVector(pendingPoint);
			}
			// Normalized on every refresh outside live mode, whether or not the center was just
			// replaced above.
			skyModel.normalizeProjectionCenter();

			// Without an active layout state, distance and rotation are forced back to zero on
			// each refresh outside live mode.
			if (newLayoutState == null || !newLayoutState.isActive()) {
				skyModel.setDistance(0);
				rotationAngleDeg = 0.0f;
			}
		}

		showGrid2 = true;
		drawAltitude = (float) Math.toRadians(horizonOffset);
		// Negative radius that shrinks as zoom grows: 4 degrees at zoom 1, 2 degrees at zoom 2.
		viewRadius = -(float) Math.toRadians(4f) / skyModel.getZoom();

		focusController.setAltitude(drawAltitude);

		// The scale handed to the projection is baseFov times pixelScale times zoom. Every pixel
		// distance read below depends on this call having run first.
		projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, baseFov * pixelScale * skyModel.getZoom());
		setConstantFactorsRenderScript(skyData.saturationScript);

		// Index 1 of the solar system array drives baseScale, and index 0 drives baseRadius.
		baseScale = projection.getPixelDistance(skyData.solarSystemArray.getRightAscension(1), skyData.solarSystemArray.getDeclination(1));
		baseRadius = projection.getPixelDistance(skyData.solarSystemArray.getRightAscension(0), skyData.solarSystemArray.getDeclination(0));

		float scaleFactor2 = projection.getTargetScale();

		// The label size is the preference-scaled dimension times the projection's target scale.
		// It never goes below 20% of that dimension and never above dimension times target scale.
		// If target scale is under 0.2, the upper bound is below the lower bound, so Math.min
		// returns the upper bound.
		float newSize = clampFloat(LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), 0.2f * LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * scaleFactor2);
		constellationPaint.setTextSize(newSize);
		constellationNamePaint.setTextSize(newSize);
		cloudPaint.setTextSize(newSize);

		setStarArrayRenderParameters(skyData.saturationScript);

		// Textures are refreshed before the lighting pass, and buffers are reset before the
		// lighting buffers are copied. The two atmosphere steps keep this interleaving.
		starLayer.refreshTextures();
		if (atmosphereOn) {
			animationHandler.drawLighting();
		}
		starLayer.resetBuffers();
		if (atmosphereOn) {
			animationHandler.copyBuffers();
		}

		updateExposure();
		updateAlphas();

		drawHandler.refreshProjection();

		drawPendingLayer(skyData.starArray);

		// Minor planets, comets, satellites and meteor showers are updated only when the
		// projection is below the cutoff or the second atmosphere flag is off.
		if (projection.isBelowCutoff() || !atmosphereOn2) {
			SymbolPainter.computeScale(projection);

			applyBrightness();

			updateMinorPlanets();
			refreshComets();

			updateSatellites();

			updateMeteorShowers();
		}

		setSelectedObject(skyData.equatorialGridArray, showConstellations);
		clearTrailB(skyData.horizontalGridArray, dirtyFlag);

		setSelectedObject(skyData.eclipticArray, isFlipped);
		clearTrailA(skyData.localMeridianArray, drawAll);
		setSelectedObject(skyData.celestialEquatorArray, showMoon);
		clearTrailA(skyData.horizonArray, isPinching2);

		if (projection.isBelowCutoff() || !atmosphereOn2) {
			updatePosition();
			refreshOverlays();
		}
		// Constellation and galactic layers are skipped only when the atmosphere is visible, the
		// projection is not below the cutoff, and the second atmosphere flag is on.
		if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2) {
			constellationLayer.updateColorFilter(projection);
			setSelectedObject(skyData.galacticPlaneArray, showConstellations2);
			drawAnnotation(skyData.constellationLinesArray, showGrid);
			drawMarker(skyData.constellationNamesArray, focusIndex != 0);
		}
		drawHandler.updateColorFilter(projection);
		// Ends the star array frame after every layer for this refresh has been queued.
		skyData.starArray.finishFrame();
		focusController.setHighlightEnabled(highlightEnabled);

		starLayer.uploadColors();

		if (hasExtraLayer) {
			cloudLayer.readBack();
			cloudLayer.updateBuffers();
		}

		resetZoom();

		// The index is checked against the list capacity before the label position is read, so a
		// stale index after the list shrinks is skipped.
		if (skyModel.getSelectedObject() != null && celestialObjectList != null && selectedIndex < celestialObjectList.getCapacity()) {
			objectLabelRenderer.setPosition(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), celestialObjectList.getVisibility(selectedIndex));
		}
		// Any pending objects trigger onReset at the end of each refresh.
		if (skyModel.getPendingObjects().size() > 0)
			onReset();
	}

	void setLandscapeType(LandscapeType newLandscape) {
		// Reloads only when the landscape actually changes, or when there is no previous
		// landscape. The animationHandler null test only short-circuits the comparison. The calls
		// inside still dereference animationHandler.
		if ((animationHandler == null || landscapeType == null || !landscapeType.equals(newLandscape))) {
			this.landscapeType = newLandscape;
			animationHandler.attachRenderScript(skyData.renderScript, skyData.saturationScript);
			try {
				// Each case loads a bitmap and passes it with 32 by 16 tiles, a per-image numeric
				// parameter, 1, and a rotation angle in radians.
				switch (newLandscape) {

					case LandscapeFreiburg:
						skyData.getRangeSmall().loadFile(context, "freiburg_schlossbergturm.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 468, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeLueneburg:
						skyData.getRangeSmall().loadFile(context, "lueneburg_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 324, 1, -(float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeTuetsberg:
						skyData.getRangeSmall().loadFile(context, "tuetsberg_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 454, 1, 0, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeAltenwalderHeide:
						skyData.getRangeSmall().loadFile(context, "altenwalderheide_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 424, 1, 0, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeSeppensen:
						skyData.getRangeSmall().loadFile(context, "seppensen_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 397, 1, 0, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeCaussols:
						skyData.getRangeSmall().loadFile(context, "caussols_observatory_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 385, 1, (float) Math.PI, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeConcordia:
						skyData.getRangeSmall().loadFile(context, "concordia_s.png");
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 469, 1, 0, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeDreiSchwestern:
						skyData.getRangeSmall().loadResource(context, R.drawable.dreischwestern_s);
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 476, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeBlack:
						skyData.getRangeSmall().loadResource(context, R.drawable.landscape_black);
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 32, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;
					case LandscapeAugumented:
						skyData.getRangeSmall().loadResource(context, R.drawable.landscape_horizon);
						animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 32, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
						break;

				}
			} catch (Exception e) {
				// fall back to the bundled landscape and tell the user
				TipOfTheDayDialog.newInstance(R.string.LandscapesUpdated,
						R.string.LandscapesUpdatedHelp, "LANDSCAPES_UPDATED").
						showIfNeeded(((AppCompatActivity) context).getSupportFragmentManager(), "LANDSCAPES_UPDATED",
								context,
								"LANDSCAPES_UPDATED");
				this.landscapeType = LandscapeType.LandscapeDreiSchwestern;
				skyData.getRangeSmall().loadResource(context, R.drawable.dreischwestern_s);
				animationHandler.setupWithBitmap(skyData.getRangeSmall().getBitmap(), 32, 16, 476, 1, (float) Math.PI / 2, skyData.renderScript, skyData.saturationScript);
			}
			// The pixel mask is rebuilt from the new lighting setup only when the landscape
			// changed.
			starLayer.updatePixelMask(animationHandler);
		}

	}

	@Override
	public void onItemChanged(DatePosition observer, boolean triggerRefresh) {
		Log.d("SkyView", "onDatePositionChanged");
		// Events that arrive before the projection exists are ignored.
		if (projection == null) {
			return;
		}
		// The elevation is saved and preferences are reapplied only while the flag is set and the
		// location really changed.
		if (isPinching && !observer.isSameLocation(this.observer)) {
			SliderSetting.ObserverElevation.saveValue(prefs, observer.getGeoElevation());
			applyPreferences(prefs, "");
		}
		// A copy is stored, so later changes to the caller's object do not move this view's
		// observer.
		this.observer = observer.copy();
		setUpdateCelestialObjectManager(true);
		if (celestialObjectOverlay != null) {
			celestialObjectOverlay.updateSelection(context, observer, skyData.solarSystemArray.getRightAscension(0), skyData.solarSystemArray.getDeclination(0));
		}

		// Comets reload only when skyData reports a move away from the cached observer.
		getBrightestComets();

	}

	float clampFloat(float num, float min, float max) {

		// The result is min when num is below it and max when num is above it. If min is greater
		// than max, max wins.
		return Math.min(Math.max(num, min), max);
	}

	void setMilkyWayType(MilkyWayType milkyWayType) {
		// Reloads only when the type changes or none was set before. The null test on drawHandler
		// only affects the comparison.
		if (drawHandler == null || this.milkyWayType == null || !this.milkyWayType.equals(milkyWayType)) {
			this.milkyWayType = milkyWayType;
			switch (milkyWayType) {
				case CosmicBackground:
					skyData.getRangeMedium().loadFile(context, "microwave_background_planck_s.jpg");
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					// A projection of all zeros is passed for the full-sky maps. The other maps
					// pass their own four offsets.
					drawHandler.setProjection(0, 0, 0, 0);
					break;
				case MilkyWayHAlpha:
					skyData.getRangeMedium().loadFile(context, "milky_way_halpha_s.png");
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(0.03490658503988659, 6.736970912698112, 0.3141592653589793, -0.03316125578789226);
					break;
				case MilkyWayIRWise:
					skyData.getRangeMedium().loadFile(context, "milky_way_wise.png");
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(0, 0, 0, 0);
					break;
				case MilkyWayNearIR:
					skyData.getRangeMedium().loadFile(context, "allsky_2mass_s.png");
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(0, 0, 0, 0);
					break;
				case MilkyWayOptical:
					skyData.getRangeMedium().loadResource(context, R.drawable.map_eso_milkyway_6s);
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
					break;
				case MilkyWayOpticalExtremeHiRes:
					skyData.getRangeMedium().loadResource(context, R.drawable.milkyway_visible_huge3);
					drawHandler.setupWithBitmap(skyData.getRangeMedium().getBitmap(), 32, 16, 0, 1, 0, skyData.renderScript, skyData.saturationScript);
					drawHandler.setProjection(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
					break;

			}

		}
	}

	void getBrightestComets() {
		if (skyData != null && skyData.refreshIfMoved(context, observer)) {
			// A running comet task is cancelled before a new one starts, so only the newest one
			// applies its result.
			if(listenerA != null)
				listenerA.cancel(true);
			listenerA = new CometLoadTask();
			listenerA.execute();

		}
	}

	void getBrightestMinorPlanets() {
		if (skyData != null) {
			if (drawEnabled) {
				// A new minor-planet task replaces and cancels any earlier one, and only while
				// drawing is enabled.
				if(listenerB != null)
					listenerB.cancel(true);
				listenerB = new MinorPlanetLoadTask();
				listenerB.execute();
			}
		}
	}

	public float getCanvasHeight() {
		return canvasHeight;
	}

	public CelestialObjectPopupWindow getCelestialObjectPopupWindow() {
		return celestialObjectPopupWindow;
	}

	@Override
	public float getCurrentPixelScale() {
		return currentPixelScale;
	}

	public DatePosition getDatePosition() {
		return observer;
	}

	@Override
	public float getDiameterPixelsMoonSunStandard() {
		return diameterPixelsMoonSunStandard;
	}

	@Override
	public float getDisplayDensity() {
		return density;
	}

	public float getDrawAltitude() {
		return drawAltitude;
	}

	/**
	 * Measures the field of view along the horizontal center line of the canvas
	 * and returns its width and height in degrees.
	 */
	public float[] getFOV() {
		projection.getSkyCoordinates(0.0F, canvasHeight / 2, fovStartPoint);
		projection.getSkyCoordinates(canvasWidth / 2, canvasHeight / 2, cachedAlpha);
		projection.getSkyCoordinates(canvasWidth, canvasHeight / 2, deltaVector);
		float fov = CoordinateMath.angularDistance(fovStartPoint[0], fovStartPoint[1], cachedAlpha[0], cachedAlpha[1])
				+ CoordinateMath.angularDistance(deltaVector[0], deltaVector[1], cachedAlpha[0], cachedAlpha[1]);
		aspectRatio = (float) Math.sqrt(Math.pow((float) canvasHeight / canvasWidth, 2.0) + 1.0);
		projection.setDiagonalFieldOfView(aspectRatio * fov);
		// Radians are converted to degrees with 57.295776. The height is the width scaled by h/w,
		// so the pixels are treated as square.
		fovDegrees[0] = fov * 57.295776F;
		fovDegrees[1] = canvasHeight * 57.295776F * fov / canvasWidth;
		projection.setFieldOfView(fovDegrees);
		return fovDegrees;
	}

	public Paint getMoonPaint() {
		return moonPaint;
	}

	public Coordinates getRADecCenterFOV() {
		return CelestialMath.toEquatorial(observer, centerRightAscension, skyModel.getProjectionCenter());
	}

	public float getRotationAngleDeg() {
		return rotationAngleDeg;
	}

	public ObjectPathRenderer getSkyPathDrawer() {
		return focusController;
	}

	public Paint getStarPaint() {
		return starPaint;
	}

	public Paint getSunPaint() {
		return sunPaint;
	}

	@Override
	public void onViewConfigured(CelestialObject selectedObject, DatePosition observer, boolean drawLandscape, ProjectionType newProjection, boolean drawEnabled, boolean showOwnMagneticField) {
		// A value of -1 marks the cached angle as invalid, so it gets recomputed.
		cachedAngle = -1;
	}

	int clampInt(int num, int min, int max) {
		return Math.min(Math.max(num, min), max);
	}

	void scheduleUpdate() {
		scheduler.schedule();
	}

	private class MinorPlanetLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Fast mode asks for a subset of 1000 entries. Otherwise it asks for 5.
			skyData.loadCatalogSubset(context, fastMode ? 1000 : 5);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A cancelled task leaves caches and selection alone. A failure while reselecting is
			// logged and does not propagate.
			if (!isCancelled()) {
				try {
					clearCacheEntries();
					selectObject(skyModel.getSelectedObject());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

		@Override
		protected void onCancelled() {}
	}

	private class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on the background thread. The search starts on the UI thread only if the task
			// was not cancelled.
			computeVisibleSet();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled refresh resets the overlay renderer instead of starting a search.
			overlayRenderer.reset();
		}
	}

	class Throttle {

		long lastTime = 0;
		final double minInterval;

		Throttle(double hz) {
			// The interval is kept at 0.03 or more. The constructor argument is taken as the
			// interval directly, not inverted.
			minInterval = Math.max(0.03, hz);
		}

		void reset() {
			// Zero means no earlier event is recorded.
			lastTime = 0;
		}
	}

}
