package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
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
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.geometry.AtmosphereParams;
import com.sollazo.mobileobservatorypro.geometry.CloudParams;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SkyView extends RelativeLayout implements ToggleListener,
		PairToggleListener, ItemChangeListener, DisplayInfo, ZoomListener,
		InfoVisibilityListener, SelectionListener, SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener,
		StateListener, Marker, DataListener, TimeSliderView.TimeSliderListener,
		ViewConfigListener, ImageOrientationTool.OrientationListener {
	public static float baseScale2;
	private static float baseScale3;
	static final int ORANGE_COLOR = Color.argb(200, 255, 100, 50);
	final Context context;
	final SharedPreferences prefs;
	ObjectPathRenderer focusController;

	boolean showMilkyWay;
	boolean showCompass;
	protected boolean antialiasEnabled;
	boolean showLabels;
	boolean showGrid;
	protected boolean drawEnabled;
	protected boolean hasArtificialSatellites;
	boolean flipX;
	boolean focusMode;
	protected float autoRotateSpeed;
	boolean showDetailedNames;

	boolean hideInfoText;
	boolean elevationFromLocation;
	String currentTimeText;
	boolean isLoading;
	int frameCounter;
	protected float baseX;
	protected float baseY;
	float zoomFactor;

	DatePosition observer;

	float fovStart;
	protected FragmentHost sceneConfig;
	DatePositionModel skyModel;
	SoundScapeManager renderState;
	float scaleX;
	float scaleY;
	protected FlareElement dataSet;
	SkyViewBase projection;
	int canvasWidth;
	boolean isDragging;
	boolean isPinching;
	int selectedIndex;
	int lastIndex;
	ObjectCoordinatesManager skyData;

	double lastAltitude;

	final Paint borderPaint;

	private Coordinates currentLocation;

	float baseFov;
	ObjectLabelRenderer canvasHeight;
	float angleStep;
	float horizonOffset2;
	private final Paint axisPaint;

	private final Paint gridPaint2;
	final Paint milkyWayPaint;
	final Paint cloudPaint;
	final Paint starPaint;
	final Paint cometPaint;
	final Paint alertPaint;
	final Paint starPaint2;
	final Paint iconPaint;
	final PointF centerPoint2;
	float labelRadius;
	double angularSpeed;
	float fieldOfView;
	private volatile boolean isPaused;
	ObjectPicker overlayRenderer;
	private RefreshTask refreshTask;
	private final float startAngle;
	float brightness;
	private final float sweepAngle;
	volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
	float glowSize;
	private final Handler uiHandler;
	private Runnable cancelRunnable;
	private final Bitmap blankBitmap;

	final SkyGlowDrawer constellationLayer;
	final CloudParams cloudTexture;
	final AtmosphereParams astroEngine;
	final SkyBrightnessLayer starLayer;
	final AdditiveMeshLayer cloudLayer;
	float pixelScale;

	protected float[] cachedCoords;
	protected Bitmap backgroundBitmap;
	float labelOffsetX;


	/**
	 * Rate limiter that keeps the time of its last trigger; a lastTime of 0 means it has not
	 * triggered yet.
	 */
	class Throttle {
		final double minInterval;
		long lastTime = 0L;

		Throttle(double minIntervalSec) {
			// Intervals under 0.03 s are raised to 0.03 s, so a zero or negative argument still
			// leaves a minimum gap.
			this.minInterval = Math.max(0.03D, minIntervalSec);
		}

		void reset() {
			// Resetting to 0 lets the next check pass at once, as if nothing had run before.
			lastTime = 0;
		}
	}

	/**
	 * Loads catalog data off the UI thread, then reselects the model's current object so it is
	 * shown with the new data.
	 */
	private class DataLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// fastMode passes 1000 to loadCatalogSubset and the normal path passes 5.
			if (fastMode) {
				skyData.loadCatalogSubset(context, 1000);
			} else {
				skyData.loadCatalogSubset(context, 5);
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread; a cancelled load skips clearing the cache and
			// reselecting.
			if (!isCancelled()) {
				try {
					clearCacheEntries();
					selectObject(skyModel.getSelectedObject());
				} catch (Exception e) {
					// Errors while reselecting are printed and dropped, so a failed reselect
					// leaves the view running without the selection.
					e.printStackTrace();
				}
			}
		}


		@Override
		protected void onCancelled() {
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Computes the visible set in the background, then starts the object search on the UI thread.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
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
			// A cancelled refresh resets the picker so a half-finished search is not left behind.
			overlayRenderer.reset();
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * The order of these writes is the stream format. A reader must read the same types in the
	 * same order, so add new fields at the end and never reorder or remove any.
	 */
	public static void writePreferences(ObjectOutputStream outputStream, SharedPreferences prefs) throws IOException {

		// Each value falls back to its default here when the key is missing, so the stream always
		// has every field.
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowHorizontalGrid", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowEquatorialGrid", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowEcliptic", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowStarLabels", true));
		// The key "bla" is read as it stands; its default "16" is written as a UTF string, not a
		// number.
		outputStream.writeUTF(prefs.getString("bla", "16"));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMeteorShowers", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMeteorShowerLabels", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowDeepSky", true));
		outputStream.writeUTF(prefs.getString("preferenceSetPlanetLabels", "2"));
		outputStream.writeUTF(prefs.getString("preferenceSetCometLabels", "2"));
		outputStream.writeUTF(prefs.getString("preferenceSetDeepSkyLabels", "2"));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMinorPlanetLabels", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMinorPlanets", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowCometsNew", true));
		outputStream.writeUTF(prefs.getString("preferenceShowConstellationLabels", "2"));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowConstellationLines", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowConstellationArts", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceRealisticMoonBrightness", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMilkyWay", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowGalacticPlane", false));
		outputStream.writeBoolean(prefs.getBoolean("ShowLabels", true));

		// Float settings are read through FloatPreference, which supplies their keys and defaults.
		outputStream.writeFloat(FloatPreference.StarFieldDepth.getValue(prefs));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_LANDSCAPE", true));
		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_CLOUDS", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowSunMoonTrueSize", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowMoonFlare", true));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowSunFlare", true));

		outputStream.writeFloat(FloatPreference.AbsoluteStarSize.getValue(prefs));
		outputStream.writeFloat(FloatPreference.RelativeStarSize.getValue(prefs));
		outputStream.writeFloat(FloatPreference.LightPollution.getValue(prefs));
		outputStream.writeFloat(FloatPreference.HazeBrightness.getValue(prefs));
		outputStream.writeFloat(FloatPreference.ExposureCompensation.getValue(prefs));

		outputStream.writeFloat(FloatPreference.ObserverElevation.getValue(prefs));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_TELRAD", false));
		outputStream.writeUTF(prefs.getString("preferenceTelradSize", "0"));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowQuickPopupSkyMap", true));
		outputStream.writeFloat(FloatPreference.MilkyWayBrightness.getValue(prefs));
		outputStream.writeBoolean(prefs.getBoolean("preferenceSoundScape", false));
		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_ZOOMBUTTONS", false));

		outputStream.writeFloat(FloatPreference.LabelSizeConstellations.getValue(prefs));
		outputStream.writeFloat(FloatPreference.LabelSizeObjects.getValue(prefs));
		outputStream.writeFloat(FloatPreference.LabelSizeDirections.getValue(prefs));
		outputStream.writeFloat(FloatPreference.ConstellationLinesAlpha.getValue(prefs));
		outputStream.writeFloat(FloatPreference.ConstellationArtsBrightness.getValue(prefs));
		outputStream.writeFloat(FloatPreference.LabelsAlpha.getValue(prefs));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false));
		// This field and the "preferenceShowEcliptic" field above are separate entries in the
		// stream; both must stay.
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowEcliptic.getKey(), true));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowHorizon.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowLocalMeridian.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowCelestialEquator.getKey(), false));

		outputStream.writeFloat(FloatPreference.TelradCircle1.getValue(prefs));
		outputStream.writeFloat(FloatPreference.TelradCircle2.getValue(prefs));
		outputStream.writeFloat(FloatPreference.TelradCircle3.getValue(prefs));

		outputStream.writeBoolean(prefs.getBoolean("preferenceShowVariableStars", false));
		outputStream.writeBoolean(prefs.getBoolean("preferenceShowBinaryStars", false));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_NATURALVIEW", false));

		outputStream.writeBoolean(prefs.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false));

		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.AlwaysShowFaintDeepSky.getKey(), false));

		outputStream.writeFloat(FloatPreference.DeepSkyMagnitudeLimit.getValue(prefs));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowDeepSkyLabels.getKey(), true));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowStars.getKey(), true));

		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowStarsLabels.getKey(), true));

		outputStream.writeFloat(FloatPreference.StarsMagnitudeLimit.getValue(prefs));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.FlipX.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.FlipY.getKey(), false));

		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowArtificialSatellites.getKey(), true));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowArtificialSatellitesISS.getKey(), true));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowArtificialSatellitesHST.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowArtificialSatellitesStarlink.getKey(), false));
		outputStream.writeBoolean(prefs.getBoolean(BooleanPreference.ShowArtificialSatellitesOthers.getKey(), false));

		// This is the last field; anything appended later goes after it.
		outputStream.writeFloat(FloatPreference.MarkerLinesAlpha.getValue(prefs));

	}


	private void drawStarLabels() {

		// Nothing is added until the satellite array is ready, so a partly loaded array is never
		// read.
		if (!skyData.artificialSatelliteArray.isReady())
			return;
		int amount = skyData.artificialSatelliteArray.getSize();
		for (int i = 0; i < amount; i++) {

			// getXyr holds 4 floats per satellite and the one at offset 2 is its radius. Only
			// satellites with a radius above 0 go to the picker; e.g. satellite 3 uses index 14.
			float cullRadius = skyData.artificialSatelliteArray.getXyr()[i * 4 + 2];
			if (cullRadius > 0f) {

				overlayRenderer.addObject(skyData.artificialSatelliteArray.getObjectId(i), skyData.artificialSatelliteArray
						.getX(i), skyData.artificialSatelliteArray.getY(i), skyData.artificialSatelliteArray.getXyr()[i * 4 + 2],
						skyData.artificialSatelliteArray.getMagnitude(i));
			}

		}
	}


	// Runs once a second: refreshes the visible objects while the view is not moving fast
	private void createRefreshTask() {
		// Runnable that reschedules itself every 1000 ms.
		cancelRunnable = new Runnable() {

			@Override
			public void run() {

				// Any pending run is removed first, so calling this from elsewhere never leaves
				// two chains running.
				uiHandler.removeCallbacks(cancelRunnable);
				isPaused = true;
				if (celestialObjectPopupWindow != null) {
					// Refresh only while a popup exists and the view turns slower than 20; fast
					// movement skips the costly recomputation until the next tick.
					if (angularSpeed < 20) {

						// The previous task is cancelled without interrupting its thread, so its
						// onCancelled resets the picker before the new task starts.
						if (refreshTask != null)
							refreshTask.cancel(false);
						refreshTask = new RefreshTask();
						refreshTask.execute();
						skyModel.computeObjectPosition(currentLocation, observer);

						skyData.mainArray.update(currentLocation);
						currentTimeText = skyData.mainArray.getText();

					}

				}

				// Reposted unconditionally, so the loop keeps running even when a tick skips the
				// refresh.
				uiHandler.postDelayed(cancelRunnable, 1000);

			}

		};

	}


	// Draws the grid lines and labels them with their angle in degrees
	void drawLabeledLines(Canvas canvas, StarBuffer indexSet, int stepSize, String label, boolean drawText, Paint linePaint) {

		// When drawText is false, neither the lines nor the labels are drawn.
		if (!drawText)
			return;
		int totalPoints = indexSet.getSize();
		float rawTextHeight = linePaint.getTextSize();
		label.length();

		// Line density is half of the first projection coordinate, clamped to 1..10; e.g. 7.5
		// gives 3, so only every third row of points is drawn.
		int gridDensity = Math.min(10, Math.max(1, (int) (projection.getCoordsBuffer()[0] / 2.0F)));

		float labelSpacing;
		ArrayList<Float> mArray = new ArrayList<Float>();
		ArrayList<Float> aArray = new ArrayList<Float>();
		// Points come in rows of stepSize. The loop stops one short of the end because each step
		// reads point i + 1.
		for (int i = 0; i < totalPoints - 1; i++) {

			// Rows between the density steps are skipped.
			if (((i / stepSize) % (gridDensity)) == 0) {

				// The last point of a row joins the first point of the same row, closing the ring
				// instead of running into the next row.
				if ((i % (stepSize)) == stepSize - 1) {

					if (indexSet.isVisible(i) && indexSet.isVisible(i + 1 - stepSize)) {
						canvas.drawLine(indexSet.getX(i), indexSet.getY(i), indexSet.getX(i + 1 - stepSize), indexSet
								.getY(i + 1 - stepSize), linePaint);

					}
				} else {
					if (indexSet.isVisible(i) && indexSet.isVisible(i + 1)) {
						canvas.drawLine(indexSet.getX(i), indexSet.getY(i), indexSet.getX(i + 1), indexSet.getY(i + 1),
								linePaint);

						// Each altitude gets one label, placed only on points with a radius and
						// more than 100 px from both horizontal edges, where frameCounter is the
						// width limit.
						if (!aArray.contains(indexSet.getAltitude(i)) && indexSet.hasRadius(i) && indexSet.getX(i) > 100
								&& indexSet.getX(i) < frameCounter - 100) {

							canvas.save();
							// acos of |dx| / length is the segment's tilt from horizontal, from 0
							// to 90 degrees; 57.2957... converts radians to degrees.
							float bearingAngle = (float) (Math.acos(Math.abs(indexSet.getX(i + 1) - indexSet.getX(i))
									/ Math.sqrt(Math.pow(indexSet.getX(i + 1) - indexSet.getX(i), 2) + Math.pow(
											indexSet.getY(i + 1) - indexSet.getY(i), 2))) * 57.2957795130823208768);
							// The two sign flips give the tilt a direction, so the label follows
							// the line whichever way it slopes.
							if (indexSet.getX(i) < indexSet.getX(i + 1)) {
								bearingAngle = -bearingAngle;
							}
							if (indexSet.getY(i) < indexSet.getY(i + 1)) {
								bearingAngle = -bearingAngle;
							}
							// Scaling around the anchor applies the view's scale to the text;
							// restore() undoes both the scale and the rotation for the next label.
							canvas.scale(scaleX, scaleY, indexSet.getX(i), indexSet.getY(i) - rawTextHeight * 0.2f);
							canvas.rotate(bearingAngle, indexSet.getX(i), indexSet.getY(i));
							canvas.drawText(SkyFormatter.formatDegrees(Math.round(indexSet.getAltitude(i) * 57.29577951308232f)),
									indexSet.getX(i), indexSet.getY(i) - (rawTextHeight * 0.2f), linePaint);

							canvas.restore();

							aArray.add(indexSet.getAltitude(i));

						}
					}
				}
			}

			// Above 80 degrees altitude the gap between drawn points grows by one per degree, up
			// to 10 at 90 degrees. This thins the lines that crowd near the pole; e.g. 85 degrees
			// adds 5.
			float normalizedIndex = Math.max(0, Math
					.min(10, (float) (indexSet.getAltitude(i) * 57.29577951308232) - 80));
			labelSpacing = normalizedIndex;
			if (((i % stepSize) % (gridDensity + labelSpacing)) == 0) {

				// The last row has no row after it to connect to.
				if (!(i >= totalPoints - (stepSize))) {

					if (indexSet.isVisible(i) && indexSet.isVisible(i + stepSize)) {
						canvas.drawLine(indexSet.getX(i), indexSet.getY(i), indexSet.getX(i + stepSize), indexSet
								.getY(i + stepSize), linePaint);
						// Azimuth labels are drawn once per value and only on points whose y is
						// past half of canvasWidth.
						if (!mArray.contains(indexSet.getAzimuth(i)) && indexSet.hasRadius(i) && indexSet.getY(i) > canvasWidth / 2) {
							canvas.save();
							// Subtracting 90 turns the text at right angles to the segment's tilt,
							// so it reads along the crossing lines.
							float angleDeg = (float) (Math.acos(Math.abs(indexSet.getX(i + 1) - indexSet.getX(i))
									/ Math.sqrt(Math.pow(indexSet.getX(i + 1) - indexSet.getX(i), 2) + Math.pow(
											indexSet.getY(i + 1) - indexSet.getY(i), 2))) * 57.2957795130823208768 - 90);

							if (indexSet.getX(i) < indexSet.getX(i + 1)) {
								angleDeg = -angleDeg;
							}
							if (indexSet.getY(i) < indexSet.getY(i + 1)) {
								angleDeg = -angleDeg;
							}
							canvas.scale(scaleX, scaleY, indexSet.getX(i), indexSet.getY(i) - rawTextHeight * 0.2f);
							canvas.rotate(angleDeg, indexSet.getX(i), indexSet.getY(i));
							canvas.drawText(SkyFormatter.formatDegrees(Math.round(indexSet.getAzimuth(i) * 57.29577951308232f)),
									indexSet.getX(i), indexSet.getY(i) - (rawTextHeight * 0.2f), linePaint);
							mArray.add(indexSet.getAzimuth(i));
							canvas.restore();
						}
					}
				}
			}
		}
	}


	void drawStarLayer(Canvas canvas) {
		drawObjectIcon(canvas, selectedIndex, true, showLabels, glowSize, milkyWayPaint, true);

	}


	void drawOverlay(Canvas canvas) {
		drawLabel(canvas, selectedIndex, showLabels, glowSize, starPaint);

	}

	public SkyView setObserver(DatePosition observer2) {
		this.observer = observer2;
		return this;
	}


	void drawObjectInfo(Canvas canvas) {
		if (celestialObjectPopupWindow == null)
			return;

		try {

			ConstellationObject constellation = (ConstellationObject) celestialObjectPopupWindow.getObject();
			String abbr = constellation.getAbbreviation().toUpperCase();
			drawConstellationLines(canvas, abbr, skyData.constellationLinesArray, !hideInfoText, cloudPaint);
			drawNameLabelAlt(canvas, abbr, skyData.constellationNamesArray, !hideInfoText, cloudPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void enableRendering() {
		this.isLoading = true;
	}


	void drawHorizonLayer(Canvas canvas) {
		drawObject(canvas, selectedIndex);

	}

	/**
	 * A null date falls back to the model's date. The observer is a copy, so later changes to the
	 * passed date do not move this view.
	 */
	public void setupView(DatePositionModel model, DatePosition date) {
		this.skyModel = model;
		if (date == null) {
			date = model.getDateTime();
		}

		this.observer = date.copy();
		// When elevation follows the location, the observer's elevation is saved into the
		// preference before the managers are built.
		if (elevationFromLocation && observer != null)
			FloatPreference.ObserverElevation.saveValue(prefs, observer.getGeoElevation());
		skyData = ObjectCoordinatesManager.getInstance(context, observer);
		drawEnabled = FeatureFlags.isEnabled(context);
		hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(context);

		loadBitmaps();

		projection = new ScaledSkyViewState(this.context, model);
		renderState = SoundScapeManager.getInstance();
		// labelRadius is 8 minus zoom to the power 0.35, capped at 10; e.g. zoom 1 gives 7, and a
		// larger zoom gives a smaller value.
		labelRadius = (float) Math.min(10, -Math.pow(model.getZoom(), 0.35) + 8f);

		(overlayRenderer = new ObjectPicker(context, 5 * baseScale2, model)).setAsync(true);
		canvasHeight = new ObjectLabelRenderer(context, 0.3f, 1f, 45f, alertPaint, model).setView(this);
		// The popup exists only if it was created earlier. It is then bound to this view and gets
		// the background bitmap when one is loaded.
		if (celestialObjectPopupWindow != null) {
			celestialObjectPopupWindow.createPopup(SkyView.this, SkyView.this).setLayoutHost(sceneConfig);
			celestialObjectPopupWindow.setSuppressed(antialiasEnabled);
			if (backgroundBitmap != null) {
				celestialObjectPopupWindow.setObjectBitmap(this.backgroundBitmap);
			}
		}

		focusController = new ObjectPathRenderer(context, model);

		// The projection must exist before it gets its scale, limits and centre. The field of view
		// scales with baseFov, pixelScale and zoom.
		projection.setTargetScale(model.getZoom());
		projection.setMagnitudeLimits(horizonOffset2, model.getMagnitudeLimitStars(), model
				.getLabelLimitStars(), model.getMagnitudeLimitDeepSky());
		projection.updatePosition(model.getProjectionCenter(), centerPoint2, baseFov * pixelScale
				* model.getZoom());

		// Each bitmap is loaded into its range before the layer that reads it is set up.
		skyData.getRangeLarge().load(context, R.drawable.constellation_arts);

		constellationLayer.setupWithBitmap(skyData.getRangeLarge().getBitmap(), 64, 32, 1, 0.999f, 1.525f, skyData.renderScript,
				skyData.saturationScript);
		constellationLayer.setAlpha(255);

		// The atmosphere and cloud parameters get their resolution before the layers that use them
		// are initialized.
		astroEngine.setResolution(16, 8);
		cloudTexture.setResolution(16, 8);
		starLayer.initialize(context, R.drawable.skydome16, 64, 68, 0, 0.5f, 0f, astroEngine, skyData.renderScript,
				skyData.saturationScript);

		skyData.getRangeHuge().load(this.context, R.drawable.cloud_layer3);
		cloudLayer.setupLayer(skyData.getRangeHuge().getBitmap(), 64, 32, 0, 1, 0f, cloudTexture, skyData.renderScript,
				skyData.saturationScript);

		autoRotateSpeed = model.getZoom();

	}


	void drawForeground(Canvas canvas) {
		drawBodyMarker(canvas, selectedIndex, true, showCompass && showLabels, glowSize, milkyWayPaint, true);
	}

}
