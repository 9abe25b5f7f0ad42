package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.PlanetSignIcons;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyData;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Comet2;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.OverlayRenderer;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyModel;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.StateListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener;
import com.sollazo.mobileobservatorypro.callbacks.ZoomListener;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.draw.TouchHandler;
import com.sollazo.mobileobservatorypro.newlayout.CenterAnimator;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import java.util.HashSet;

public class SkyView extends RelativeLayout
		implements
			// Interfaces
			ToggleListener, PairToggleListener, ItemChangeListener,
			DisplayInfo, ZoomListener, InfoVisibilityListener, SelectionListener,
			SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener, StateListener,
			Marker, DataListener, TimeSliderView.TimeSliderListener, ViewConfigListener,
			ImageOrientationTool.OrientationListener {

	private static float baseScale3;
	static final int HIGHLIGHT_COLOR = Color.argb(200, 255, 100, 50);
	float viewRotation;
	boolean showGrid2;
	FocusController focusController;
	volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
	private short frameCounter;
	float currentPixelScale;
	float baseRadius;
	float baseScale;
	CenterAnimator newLayoutState;
	StarBuffer celestialObjectList;
	DatePosition observer;
	int selectedIndex;
	private Bitmap cachedBitmap;
	private Bitmap haloBitmap;
	int viewWidth;
	int viewHeight;
	OverlayRenderer overlayRenderer;
	float centerRightAscension;
	double centerDriftRate;
	SkyModel skyModel;
	ObjectOverlay celestialObjectOverlay;
	Projection projection;
	private int cachedWidth;
	protected float initialFov;
	float baseFov;
	float lastZoomDrag;
	private final float minFov;
	private final float maxFov;
	protected final float[] rotationMatrix;
	final int touchSlop;
	public float displayScale;
	final PointF centerPoint2;
	int drawCount;
	double lastFrameTime;
	float pinchDistance;
	protected float[] orientationValues;
	DatePosition referencePosition;
	boolean isAnimating;
	boolean isTouching;
	float brightnessLimit;
	boolean dirtyFlag;
	boolean showDeepSky3;
	boolean isFlipped;
	boolean showLabels;
	boolean drawAll;
	boolean showMoon;
	boolean atmosphereFlag;
	boolean showStars;
	boolean showConstellations2;
	boolean atmosphereVisible;
	int focusIndex;
	boolean showGrid;
	boolean showMilkyWay;
	boolean constellationArtsVisible;
	boolean nightMode;
	boolean pendingFlag;
	boolean atmosphereActive;
	boolean highlightEnabled;
	boolean hideInfoText;
	float scaleX;
	float scaleY;
	boolean atmosphereOn;
	boolean atmosphereOn2;
	boolean showHorizon;
	protected float rotationAngle;
	float horizonOffset2;
	protected Bitmap[] planetIcons;
	final StarLayer starLayer;
	final CloudLayer cloudLayer;
	final ConstellationLayer constellationLayer;
	final AtmosphereLayer drawHandler;
	final AnimationHandler animationHandler;
	boolean atmosphereEnabled;
	boolean hasExtraLayer;
	protected boolean drawEnabled;
	protected boolean hasArtificialSatellites;
	private final StarCatalog labelBuffer;
	final FlareLayer ephemerisA;
	final FlareLayer cometRenderer;
	Coordinates lastTimeSnapshot;
	float labelRadius;
	boolean awaitingSelection;
	float minorFovLimit;
	int driftRateFactor;
	private final StarCatalog labelBufferAlt;
	protected final Rect srcRect;
	protected HashSet<Integer> drawnCells;
	protected int gridWidth;
	private final Rect bitmapRect;
	String celestialObjectName;
	protected boolean autoRefresh;
	protected float autoRotateSpeed;
	final Context context;
	final float densityFactor;
	float pixelScale;
	boolean isPaused;
	boolean dragging;
	float touchX;
	float touchY;
	final Paint textPaint;
	private final Paint labelPaint;
	final Paint constellationPaint;
	final Paint constellationLinePaint;
	final Paint constellationNamePaint;
	final Paint markerPaint;
	final Paint starPaint;
	final Paint eclipticPaint;
	final Paint gridPaint;
	final Paint horizonPaint;
	final Paint accentPaint;
	final Paint cometPaint2;
	final Paint hourLabelPaint;
	SkyData skyData;
	final TouchHandler touchHandler;

	@Override
	public void onDataReady(CelestialObject obj) {
		// Cleared first so a selection that throws below still ends the waiting state.
		awaitingSelection = false;

		if (skyModel.getSelectedObject() != null) {
			overlayRenderer.dismissDialog();
			TipOfTheDayDialog helpDialog = TipOfTheDayDialog.newInstance(R.string.NewMethodSelectingObject, R.string.NewMethodSelectingObjectHelp, "NEW_METHOD_OBJECT_SELECTED");
			helpDialog.showIfNeeded(((AppCompatActivity) context).getSupportFragmentManager(), "NEW_METHOD_OBJECT_SELECTED", context, "NEW_METHOD_OBJECT_SELECTED");
		}

		// A failed selection is only logged so the redraw or clearing after it still happens.
		try {
			selectObject(skyModel.getSelectedObject());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The selected object is read again because selectObject can run between the checks.
		if (skyModel.getSelectedObject() != null) {
			cancelRedraw();
		} else {
			clearSelection();
		}
	}


	protected void onReset() {
	}

	void drawSky(Canvas canvas) {
		drawnCells.clear();

		// While the focus controller is active only the ecliptic is drawn, and only when dirtyFlag
		// is false; the grid, labels and stars are skipped.
		if (!focusController.isActive()) {
			// With atmosphere on, these layers appear only when the projection is below the
			// cutoff.
			if (projection.isBelowCutoff() || !atmosphereOn2)
				drawHandler.drawIfVisible(canvas, atmosphereFlag, projection);
			if (projection.isBelowCutoff() || !atmosphereOn2)
				constellationLayer.drawIfVisible(canvas, constellationArtsVisible, projection);
			drawCelestialLabel(canvas, skyData.eclipticArray, context.getResources().getString(R.string.Ecliptic), isFlipped, eclipticPaint, true);
			drawCelestialLabel(canvas, skyData.localMeridianArray, context.getResources().getString(R.string.LocalMeridian), drawAll, eclipticPaint, true);
			drawCelestialLabel(canvas, skyData.celestialEquatorArray, context.getResources().getString(R.string.CelestialEquator), showMoon, gridPaint, true);
			drawHourLabels(canvas, skyData.equatorialGridArray, skyData.lineCount, context.getResources().getString(R.string.EmptyString), showDeepSky3,
					hourLabelPaint);
			if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2)
				drawCelestialLabel(canvas, skyData.galacticPlaneArray, context.getResources().getString(R.string.GalacticPlane), showConstellations2, accentPaint, true);
			if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2) {
				drawLines(canvas, skyData.constellationNamesArray, showGrid2 && focusIndex != 0, constellationPaint);
				drawLabels(canvas, skyData.constellationLinesArray, showGrid, constellationLinePaint);
				if (celestialObjectName != null && celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
					drawConstellationLines(canvas, celestialObjectName, skyData.constellationLinesArray, !hideInfoText, constellationNamePaint);
					drawNameLabelAlt(canvas, celestialObjectName, skyData.constellationNamesArray, !hideInfoText, constellationNamePaint);
				}
			}
			if (celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled() && celestialObjectList != null && (selectedIndex < celestialObjectList.getCapacity())) {
				// Reserve the 50 px screen cell that holds the selected object's label
				int cx = (int) (celestialObjectList.getX(selectedIndex) / 50);
				int cy = (int) (celestialObjectList.getY(selectedIndex) / 50);
				int cellIdx = cx + gridWidth * cy;
				drawnCells.add(cellIdx);
			}
			drawItems(canvas, skyData.starArray);
			if (projection.isBelowCutoff() || !atmosphereOn2) {
				drawCustomObjects(canvas);
				drawMarkers2(canvas);
				drawOverlay2(canvas);
				drawGrid(canvas);
				drawMarkers(canvas);
				drawStarOverlay(canvas);
			}
		} else if (!dirtyFlag) {
			drawEcliptic(canvas);
		}
		drawLabeledLines(canvas, skyData.horizontalGridArray, skyData.horizontalLineCount, context.getResources().getString(R.string.EmptyString), dirtyFlag, cometPaint2);
		focusController.draw(canvas, projection);
		drawLayers(canvas);
		if (!focusController.isActive() && (projection.isBelowCutoff() || !atmosphereOn2)) {
			drawMoonPhase(canvas);
		}

		// Same condition as the cell reservation above; computed once so both draws below agree
		// within the frame.
		boolean hasSelectedLabel = celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()
				&& celestialObjectList != null && (selectedIndex < celestialObjectList.getCapacity());

		if (hasSelectedLabel) {
			drawSelectedObject(canvas);
		} else {
			drawSelected(canvas);
		}
		if (skyModel.getTrackedObjects().size() > 0) {
			drawPlanetOrbits(canvas);
		}
		if (hasExtraLayer) {
			cloudLayer.draw(canvas, atmosphereActive);
		}
		starLayer.draw(canvas, atmosphereActive);
		if (atmosphereOn) {
			animationHandler.applyLighting(projection, true);
		}
		animationHandler.draw(canvas, atmosphereOn);
		drawCelestialLabel(canvas, skyData.horizonArray, context.getResources().getString(R.string.Horizon), showLabels, horizonPaint, true);
		drawCompass2(canvas);
		touchHandler.draw(canvas, currentPixelScale);
		ephemerisA.drawFullFlares(canvas);
		cometRenderer.drawSimpleFlares(canvas);
		// The selected label is drawn after the other layers so it stays on top of them.
		if (hasSelectedLabel) {
			celestialObjectPopupWindow.drawObject(canvas, celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex),
					celestialObjectList.getVisibility(selectedIndex), 0.0f, brightnessLimit, scaleX, scaleY);
		}
		drawConstellations(canvas);
		drawCompass(canvas);
		// Movement of the view centre since the last frame, converted from radians to degrees
		centerDriftRate = CoordinateMath.angularDistance(skyModel.getProjectionCenter(), lastTimeSnapshot) * 57.29577951308232 * driftRateFactor;
		// Stores a copy rather than the live centre, otherwise next frame's distance would always
		// be measured against itself.
		lastTimeSnapshot = skyModel.getProjectionCenter().copy();
	}


	@Override
	public void onZoomChanged(float newZoom, boolean animate) {
		// The zoom is kept so prepareFrame can reapply it as the target scale on the next frame.
		autoRotateSpeed = newZoom;
		autoRefresh = true;
		projection.setTargetScale(newZoom);
	}

	protected void updateObserverPosition() {
		centerRightAscension = (float) CelestialMath.getLocalSiderealTime(observer);
		skyModel.setDistanceScale(centerRightAscension);
		skyData.saturationScript.setSiderealTime(centerRightAscension);
		skyData.saturationScript.setSinLatitude((float) observer.getSinLatitude());
		skyData.saturationScript.setCosLatitude((float) observer.getCosLatitude());
	}

	@Override
	public void onSelected(Coordinates target, boolean data) {
		autoRefresh = true;
		// In live mode the centre follows the device, so a selection does not move it; autoRefresh
		// is still set first.
		if (skyModel.isLiveMode()) return;
		skyModel.setObjectLocked(false, true);
		if (!data) {
			skyModel.setProjectionCenterVector(target);
		} else {
			// Drag state is set while the animation runs; both end and cancel snap to the target,
			// so the centre reaches it however the animation stops.
			newLayoutState = new CenterAnimator(skyModel) {
				@Override
				public void onAnimationEnd() {
					dragging = false;
					skyModel.setProjectionCenterVector(target);
					skyModel.normalizeProjectionCenter();
				}

				@Override
				public void onAnimationUpdate() {
				}

				@Override
				public void onAnimationStart() {
					dragging = true;
				}

				@Override
				public void onAnimationCancel() {
					dragging = false;
					skyModel.setProjectionCenterVector(target);
					skyModel.normalizeProjectionCenter();
				}
			};
			newLayoutState.start(target);
		}
	}

	void resetZoom() {
		skyData.saturationScript.setThreshold(0.03f);

		skyData.solarSystemArray.invalidate();
		sortMarkersByDistance();
	}

	protected synchronized void selectObject(CelestialObject obj) {
		skyData.starArray.clearSelection();
		skyData.solarSystemArray.clearSelection();
		if (drawEnabled) {
			skyData.minorPlanetArray.clearSelection();
			skyData.cometArray.clearSelection();
		}
		if (hasArtificialSatellites && skyData.artificialSatelliteArray != null) {
			skyData.artificialSatelliteArray.clearSelection();
		}
		skyData.meteorShowerArray.clearSelection();
		skyData.deepSkyArray.clearSelection();
		skyData.constellationNamesArray.clearSelection();
		minorFovLimit = 0;
		celestialObjectList = null;
		// Selection is cleared before the null check, so passing null leaves nothing selected and
		// every array's selection reset.
		selectedIndex = -1;
		// Everything above must run first so a previous selection never survives a failed or empty
		// lookup.
		if (obj == null) return;
		String id = obj.getIdentifier();
		ObjectFactory.ObjectType type = ObjectFactory.typeOf(id);
		switch (type) {
			case STAR:
				if (!selectByName(id, skyData.starArray, type)) {
					selectedIndex = -1;
				}
				break;
			case MINOR_PLANET:
				selectByName(id, skyData.minorPlanetArray, type);
				break;
			case METEOR_SHOWER:
				selectByName(id, skyData.meteorShowerArray, type);
				break;
			case PLANET:
				selectByName(id, skyData.solarSystemArray, type);
				break;
			case COMET:
				selectByName(id, skyData.cometArray, type);
				break;
			case DEEP_SKY_OBJECT:
				selectByName(id, skyData.deepSkyArray, type);
				break;
			case CONSTELLATION:
				selectByName(id, skyData.constellationNamesArray, type);
				break;
			case ARTIFICIAL_SATELLITE:
				if (skyData.artificialSatelliteArray != null) {
					selectByName(id, skyData.artificialSatelliteArray, type);
				}
				break;
			default:
				break;
		}
		// A negative index here means the object was not found in its catalog array, so it is
		// appended as one new entry and looked up again; types without an append branch leave the
		// selection empty.
		if (selectedIndex < 0) {
			int size;
			switch (type) {
				case STAR:
					size = skyData.starArray.getSize();
					skyData.starArray.grow(size + 1);
					skyData.starArray.setCelestialObject(size, obj, context);
					selectByName(id, skyData.starArray, type);
					break;
				case MINOR_PLANET:
					size = skyData.minorPlanetArray.getSize();
					skyData.minorPlanetArray.grow(size + 1);
					skyData.minorPlanetArray.setEntry(size, obj.getIdentifier(), obj.getDisplayName(context), obj);
					selectByName(id, skyData.minorPlanetArray, type);
					break;
				case COMET:
					size = skyData.cometArray.getSize();
					skyData.cometArray.grow(size + 1);
					skyData.cometArray.setObject(size, obj.getIdentifier(), obj.getDisplayName(context), (Comet2) obj);
					selectByName(id, skyData.cometArray, type);
					break;
				case ARTIFICIAL_SATELLITE:
					// Unlike the lookup above, this path has no null check on the satellite array.
					size = skyData.artificialSatelliteArray.getSize();
					skyData.artificialSatelliteArray.grow(size + 1);
					skyData.artificialSatelliteArray.setObject(size, obj.getIdentifier(), obj.getDisplayName(context), obj);
					selectByName(id, skyData.artificialSatelliteArray, type);
					break;
				default:
					return;
			}
		}
	}

	@Override
	public DatePosition onDrag(float delta, int timeMode, float speedCm) {
		updateFrameTime();
		float lastTime = delta * densityFactor;
		switch (timeMode) {
			case 0:
				// Free modes scale with the square root of the drag speed, so doubling the speed
				// multiplies the time step by about 1.41; e.g. speed 4 gives delta * density *
				// 0.006 hours.
				lastTime = (float) (lastTime * (Math.sqrt(speedCm) * 0.01f * 0.3f));
				break;
			case 1:
				// Stepped modes truncate to whole units; a drag too small to reach one unit
				// returns null and leaves the observer time untouched.
				lastTime = (int) (lastTime * 10);
				if (lastTime == 0) return null;
				break;
			case 2:
				lastTime = (int) (lastTime * 70);
				if (lastTime == 0) return null;
				break;
			case 3:
				lastTime = (int) (lastTime * 300);
				if (lastTime == 0) return null;
				break;
			case 4:
				// Whole steps are scaled by 0.9972696, so ten steps advance about 9.97 hours
				// rather than 10.
				lastTime = ((int) (lastTime * 10)) * 0.9972696f;
				if (lastTime == 0) return null;
				break;
			case 5:
				lastTime = (float) (lastTime * (Math.sqrt(speedCm) * 0.0001f * 0.3f));
				break;
			default:
				break;
		}
		// The time shift must come before the sidereal update and cache clearing so everything
		// recomputed below uses the new time.
		observer.addHours(lastTime);
		updateObserverPosition();
		clearCache();
		skyModel.setCenterFromPoint(skyData.solarSystemArray);
		skyModel.updateOverlays(context, observer);
		projection.refresh();
		if (celestialObjectOverlay != null) {
			celestialObjectOverlay.updateSelection(context, observer, skyData.solarSystemArray.getLongitude(0), skyData.solarSystemArray.getLatitude(0));
		}
		refresh();
		return observer;
	}

	void drawPendingLayer(StarCatalog layer) {
		if (pendingFlag) layer.updateRenderData(highlightEnabled);
	}

	/**
	 * Order matters: projection centre and scale are set before the pixel distances of solar
	 * system entries 0 and 1 are measured.
	 */
	protected void prepareFrame(float zoom) {
		autoRefresh = false;
		isAnimating = true;
		projection.setTargetScale(autoRotateSpeed);
		projection.setMagnitudeLimits(horizonOffset2, skyModel.getMagnitudeLimitStars(),
				skyModel.zoomToStarLimit(zoom), skyModel.zoomToDeepSkyLimit(zoom));
		projection.setCenter(skyModel.getProjectionCenter(), centerPoint2,
				baseFov * pixelScale * skyModel.getZoom());
		skyModel.setPositionArray(getFOV());
		currentPixelScale = projection.getProjectedScale();
		baseScale = projection.getPixelDistance(skyData.solarSystemArray.getLongitude(1), skyData.solarSystemArray.getLatitude(1));
		baseRadius = projection.getPixelDistance(skyData.solarSystemArray.getLongitude(0), skyData.solarSystemArray.getLatitude(0));
		lastZoomDrag = zoom;

		cacheBodyBitmap(observer, 0.3f, true, false);
		cacheMarkerBitmaps(observer, true, false);

		// Label radius grows with the square root of zoom, clamped to 4..8, and doubled when
		// atmosphere is not both active and enabled; e.g. zoom 9 gives 3 + 4 = 7, or 14 when
		// doubled.
		labelRadius = atmosphereActive && atmosphereEnabled
				? (float) Math.min(8, Math.max(4, Math.pow(skyModel.getZoom(), 0.5) + 4))
				: (float) Math.min(8, Math.max(4, Math.pow(skyModel.getZoom(), 0.5) + 4)) * 2.0f;

		skyData.starArray.showAllLabels();

		if (labelBuffer.getSize() > 0) {
			labelBuffer.showAllLabels();
		}
	}

	@Override
	public void onToggle(boolean enabled) {
	}

	protected void loadBitmaps() {
		labelBuffer.initRenderScript(skyData.renderScript, skyData.saturationScript);
		labelBufferAlt.initRenderScript(skyData.renderScript, skyData.saturationScript);
		cachedBitmap = skyData.getBitmap("bmMeteorShower");
		haloBitmap = skyData.getBitmap("bmArtificialSatellite");
		// Fills exactly ten icons, so planetIcons must hold at least ten slots.
		for (int i = 0; i < 10; i++) {
			planetIcons[i] = PlanetSignIcons.getSignBitmap(context, i);
		}
		// The glow, meteor shower and elongation bitmaps must already be loaded or these size
		// reads fail.
		srcRect.set(0, 0, skyData.getGlowBitmap(0).getWidth(), skyData.getGlowBitmap(0).getHeight());
		bitmapRect.set(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
		cachedWidth = skyData.getBitmap("elongation_000").getWidth();
		getBrightestComets();
		getBrightestMinorPlanets();
	}

	@Override
	public void onSensorUpdate(float azimuth, float pitch, float roll, float zoom, float tan) {
	}

	private class DataLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (fastMode) {
				// The catalog subset size depends on fastMode: 1000 when set, 5 otherwise.
				skyData.loadCatalogSubset(context, 1000);
			} else {
				skyData.loadCatalogSubset(context, 5);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled load does not touch the caches or the selection.
			if (this.isCancelled()) return;
			try {
				clearCacheEntries();
				// Selection is redone after the catalog reload because entries and their indices
				// may have changed.
				selectObject(skyModel.getSelectedObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	class Throttle {
		final double minInterval;
		long lastTime = 0;

		Throttle(double fps) {
			// The interval never drops below 0.03, whatever value is passed.
			this.minInterval = Math.max(0.03, fps);
		}

		void reset() {
			lastTime = 0;
		}
	}


	private class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			computeVisibleSet();
			return null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled refresh resets the renderer instead of starting a search.
			overlayRenderer.reset();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (this.isCancelled()) return;
			// The search starts on the UI thread only after the visible set is computed in the
			// background.
			overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
