/*
 * Overlays the sky map on a live camera preview by extending SkyView. The view sizes itself to the
 * preview's aspect ratio, and pinch gestures become camera zoom steps whose resulting view angle
 * sets the model's zoom. setupView must run first to build the model, projection, label renderer
 * and texture layers. setCamera must run before any pinch arrives, and onSizeChanged falls back to
 * the full view size when camera parameters can't be read. Each refresh, refreshView recomputes
 * the projection, alphas and positions, and drawFrame then paints the layers through drawSky,
 * which shares the drawnCells label grid with drawStar. The static helpers write defaults for the
 * augmented toggles and telrad circle sizes, and serialize and restore them in one fixed order.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CatalogObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Extinction;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.tools.OrientationTracker;

import me.drakeet.support.toast.ToastCompat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SkyViewAugmented extends SkyView {

	/**
	 * Key of this view's telrad-circle toggle, used by the defaults, the backup writer, the
	 * restore reader and applyPreferences alike.
	 */
	public static final String telradCirclesAugmentedKey = BooleanSetting.ShowTelradCirclesAugmented.getKey();

	// ---------------------------------------------------------------------------
	// camera
	// ---------------------------------------------------------------------------

	private Camera camera;
	/**
	 * Read once in setCamera. applyZoom changes this same object and pushes it back to the camera,
	 * so getZoom here returns the last zoom that was set.
	 */
	private Camera.Parameters cameraParameters;
	/**
	 * The camera's zoom ratio table, indexed by zoom step, with values in hundredths, so 100 means
	 * 1x and 250 means 2.5x.
	 */
	private List<Integer> zoomRatios;

	public SkyViewAugmented(Context context, AttributeSet set) {
		super(context, set);
		isReady2 = false;
	}

	// Applies the zoom step to the camera and returns the resulting field of view in degrees.
	private float applyZoom(int zoom) {
		// Clamping keeps the step a valid index into zoomRatios, so a pinch result of -1 becomes 0
		// and anything above getMaxZoom becomes the maximum.
		zoom = Math.max(0, Math.min(cameraParameters.getMaxZoom(), zoom));
		// A failure while setting parameters is only logged, and the angle below is then computed
		// from whatever zoom the parameters still hold.
		try {
			if (cameraParameters.isZoomSupported()) {
				cameraParameters.setZoom(zoom);
				camera.setParameters(cameraParameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The zoom is read back rather than taken from the argument, so the angle matches what the
		// camera holds when zoom is unsupported. Example: ratio entry 200 gives 2.0; with view
		// angles of 60 and 45 the result is max(30, 22.5) = 30.
		double ratio = zoomRatios.get(cameraParameters.getZoom()) / 100.0;
		return (float)Math.max(cameraParameters.getHorizontalViewAngle()/ratio, cameraParameters.getVerticalViewAngle()/ratio);
	}

	//----------------------------------------------------------------------
	// Preferences
	// --------------------------------------------------------------------

	public static void putDefaultPreferences(SharedPreferences.Editor editor) {
		// Constellation lines and deep-sky objects start on, while art and telrad circles start
		// off. The augmented circle sizes start from the regular map's circle defaults.
		editor.putBoolean("preferenceShowConstellationLinesAugumented", true);
		editor.putBoolean("preferenceShowConstellationArtsAugumented", false);
		editor.putBoolean("preferenceShowDeepSkyAugumented", true);
		editor.putBoolean(telradCirclesAugmentedKey, false);
		editor.putFloat(SliderSetting.TelradCircle1Augmented.getKey(), SliderSetting.TelradCircle1.getDefaultValue());
		editor.putFloat(SliderSetting.TelradCircle2Augmented.getKey(), SliderSetting.TelradCircle2.getDefaultValue());
		editor.putFloat(SliderSetting.TelradCircle3Augmented.getKey(), SliderSetting.TelradCircle3.getDefaultValue());
	}

	/**
	 * Reads values in the exact order writePreferences writes them: four booleans, then three
	 * floats, so any change to one method must be mirrored in the other.
	 */
	public static void restorePreferences(
			ObjectInputStream stream, SharedPreferences.Editor editor, int preferencesVersion, int version)
			throws IOException {
		editor.putBoolean("preferenceShowConstellationLinesAugumented", stream.readBoolean());
		editor.putBoolean("preferenceShowConstellationArtsAugumented", stream.readBoolean());
		editor.putBoolean("preferenceShowDeepSkyAugumented", stream.readBoolean());
		editor.putBoolean(telradCirclesAugmentedKey, stream.readBoolean());
		// Backups at preferences version 2 or lower hold only the four booleans. The floats are
		// read only for newer ones, and otherwise the stored circle sizes are left as they are.
		if (preferencesVersion > 2) {
			editor.putFloat(SliderSetting.TelradCircle1Augmented.getKey(), stream.readFloat());
			editor.putFloat(SliderSetting.TelradCircle2Augmented.getKey(), stream.readFloat());
			editor.putFloat(SliderSetting.TelradCircle3Augmented.getKey(), stream.readFloat());
		}
	}

	/**
	 * Writes all seven values every time, using the same fallbacks as putDefaultPreferences, in
	 * the order restorePreferences reads them back.
	 */
	public static void writePreferences(ObjectOutputStream stream, SharedPreferences prefs) throws IOException {
		stream.writeBoolean(prefs.getBoolean("preferenceShowConstellationLinesAugumented", true));
		stream.writeBoolean(prefs.getBoolean("preferenceShowConstellationArtsAugumented", false));
		stream.writeBoolean(prefs.getBoolean("preferenceShowDeepSkyAugumented", true));
		stream.writeBoolean(prefs.getBoolean(telradCirclesAugmentedKey, false));
		stream.writeFloat(SliderSetting.TelradCircle1Augmented.getValue(prefs));
		stream.writeFloat(SliderSetting.TelradCircle2Augmented.getValue(prefs));
		stream.writeFloat(SliderSetting.TelradCircle3Augmented.getValue(prefs));
	}

	@Override
	public void setupView(DatePositionModel model, DatePosition location) {
		this.skyModel = model;
		// Uses the given location, or the model's date and position when none is given.
		observer = (location == null ? model.getDateTime() : location).copy();
		// When elevation is taken from the location, the slider value is overwritten with the
		// observer's elevation, so later reads of the slider agree with it.
		if (elevationFromLocation) {
			DatePosition current = observer;
			if (current != null) {
				SliderSetting.ObserverElevation.saveValue(prefs, current.getGeoElevation());
			}
		}
		this.skyData = ObjectCoordinatesManager.getInstance(this.context, observer);
		drawEnabled = FeatureFlags.isEnabled(this.context);
		hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(this.context);
		loadBitmaps();
		projection = new ScaledSkyViewState(this.context, model);
		soundScape = SoundScapeManager.getInstance();
		// Label radius shrinks as zoom grows: zoom 1 gives 8 - 1 = 7, and zoom 32 gives about 8 -
		// 3.36 = 4.64.
		labelRadius = (float) Math.min(10.0, -Math.pow(model.getZoom(), 0.35) + 8.0);
		(overlayRenderer = new ObjectPicker(this.context, SkyView.baseScale2 * 5.0f, model)).setAsync(true);
		// canvasHeight receives the label renderer bound to this view. onSizeChanged later gives
		// it the view size, and refreshView moves it to the selected object.
		canvasHeight = new ObjectLabelRenderer(this.context, 0.3f, 1.0f, 45.0f, alertPaint, model).setView(this);
		// Popup setup is skipped when no popup window exists, and the popup's object bitmap is set
		// only once backgroundBitmap is loaded.
		if (celestialObjectPopupWindow != null) {
			celestialObjectPopupWindow.createPopup(this, this).setLayoutHost(fragmentManager);
			celestialObjectPopupWindow.setSuppressed(antialiasEnabled);
			if (backgroundBitmap != null) {
				celestialObjectPopupWindow.setObjectBitmap(backgroundBitmap);
			}
		}
		focusController = new ObjectPathRenderer(this.context, model);
		// Scale and magnitude limits are set before updatePosition places the projection at the
		// model's centre with a span of baseFov * pixelScale * zoom.
		projection.setTargetScale(model.getZoom());
		projection.setMagnitudes(starsMagnitudeLimit, model.getMagnitudeLimitStars(), model.getLabelLimitStars(), model.getMagnitudeLimitDeepSky());
		projection.updatePosition(model.getProjectionCenter(), centerPoint2, baseFov * pixelScale * model.getZoom());
		// The constellation-art drawable loads into the large range buffer and its bitmap goes to
		// the art layer. The cloud texture below takes the same path through the huge range
		// buffer.
		this.skyData.getRangeLarge().loadResource(this.context, com.sollazo.mobileobservatorypro.R.drawable.constellation_arts_alpha);
		SkyGlowDrawer artLayer = constellationLayer;
		Bitmap bitmap = this.skyData.getRangeLarge().getBitmap();
		ObjectCoordinatesManager data = this.skyData;
		artLayer.setupWithBitmap(bitmap, 64, 32, 1, 0.999f, 1.525f, data.renderScript, data.saturationScript);
		constellationLayer.setAlpha(255);
		// Both sky engines get a 16 by 8 resolution before starLayer.init receives astroEngine.
		this.astroEngine.setResolution(16, 8);
		this.atmosphereModel.setResolution(16, 8);
		starLayer.init(this.context, com.sollazo.mobileobservatorypro.R.drawable.skydome16, 64, 68, 0, 0.5f, 0.0f,
				this.astroEngine, this.skyData.renderScript, this.skyData.saturationScript);
		this.skyData.getRangeHuge().loadResource(this.context, com.sollazo.mobileobservatorypro.R.drawable.cloud_layer3);
		Bitmap cloudBitmap = this.skyData.getRangeHuge().getBitmap();
		cloudLayer.setupLayer(cloudBitmap, 64, 32, 0, 1.0f, 0.0f, this.atmosphereModel,
				this.skyData.renderScript, this.skyData.saturationScript);
		autoRotateSpeed = model.getZoom();
	}

	@Override
	void updateAlphas() {
		// Does nothing until setupView has created the projection.
		SkyViewBase activeProjection = this.projection;
		if (activeProjection != null) {
			float daylight = activeProjection.getBrightnessFactor(2.0);
			double skyBrightness = this.projection.getSkyBrightness();
			double exposure = this.projection.getExposure();
			// The ratio 1e-7 / skyBrightness is capped at 1, multiplied by exposure / 10, clamped
			// to 0..1 and doubled, so visibility runs from 0 to 2. Example: skyBrightness 1e-7 and
			// exposure 5 give 1 * 0.5 = 0.5, doubled to 1.0.
			double visibility = Math.min(1.0, Math.max(0.0, Math.min(1.0, 1e-07 / skyBrightness) * exposure / 10.0)) * 2.0;
			// zoomFade stays 1 up to zoom 4 and then falls as (4 / zoom) squared, so zoom 8 gives
			// 0.25 and the art fades out when zoomed in.
			double zoomFade = Math.pow(Math.min(1.0f, 4.0f / this.projection.getZoom()), 2.0);
			// Art alpha is the brightness slider scaled by visibility and zoomFade. Lines and
			// labels below use visibility only.
			int artsAlpha = (int) (SliderSetting.ConstellationArtsBrightness.getValue(prefs) * Math.pow(visibility, 1.0) * zoomFade);
			constellationLayer.setAlpha(clampInt(artsAlpha, 0, 255));
			lineAlpha = (int) (SliderSetting.ConstellationLinesAlpha.getValue(prefs) * Math.pow(visibility, 1.0));
			SliderSetting labelsSetting = SliderSetting.LabelsAlpha;
			// Label alpha is first scaled by visibility and then by the scale factor clamped to
			// 0.6..1, and the result is stored in labelAlpha.
			int labelAlpha = labelAlpha = (int) ((labelAlpha = (int) (labelsSetting.getValue(prefs) * Math.pow(visibility, 1.0)))
					* clampFloat(this.projection.getZoom(), 0.6f, 1.0f));
			constellationNamePaint.setAlpha(clampInt(labelAlpha, 0, 255));
			constellationLinePaint.setAlpha(clampInt(lineAlpha, 0, 255));
			cloudPaint.setAlpha(clampInt(lineAlpha, 0, 255));
			constellationBoundaryPaint.setAlpha(clampInt(lineAlpha, 0, 255));
			Paint starLabel = starPaint;
			// Star and alert labels use twice the label slider times daylight to the power 0.3, so
			// they fade more slowly than deep-sky and comet labels, which scale linearly. Daylight
			// 0.5 keeps about 81% of the alpha instead of 50%.
			double doubledLabelAlpha = labelsSetting.getValue(prefs) * 2.0f;
			double daylightFactor = daylight;
			starLabel.setAlpha(clampInt((int) (doubledLabelAlpha * Math.pow(daylightFactor, 0.3)), 0, 255));
			alertPaint.setAlpha(clampInt((int) (labelsSetting.getValue(prefs) * 2.0f * Math.pow(daylightFactor, 0.3)), 0, 255));
			borderPaint.setAlpha(clampInt((int) (200.0f * daylight), 0, 255));
			deepSkyLabelPaint.setAlpha(clampInt((int) (labelsSetting.getValue(prefs) * 2.0f * daylight), 0, 255));
			cometLabelPaint.setAlpha(clampInt((int) (labelsSetting.getValue(prefs) * 2.0f * daylight), 0, 255));
			labelPaint.setAlpha(255);
			Paint markerPaint = milkyWayPaint;
			int selectionRaw = (int) (250.0f * daylight);
			markerPaint.setAlpha(clampInt(selectionRaw, 0, 255));
			// The same clamped value is used for the selection paint and for satelliteCount (the
			// deep-sky symbols' alpha), so the two stay in step.
			satelliteCount = clampInt(selectionRaw, 0, 255);
			// Minor planet labels use the label slider at single strength, so they are half as
			// bright as the deep-sky labels at the same daylight.
			minorPlanetLabelPaint.setAlpha(clampInt((int) (labelsSetting.getValue(prefs) * 1.0f * daylight), 0, 255));
			starDesignationPaint.setAlpha(clampInt((int) (daylight * 120.0f), 0, 255));
			Paint linePaint = eclipticPaint;
			SliderSetting markerLinesSetting = SliderSetting.MarkerLinesAlpha;
			// The marker-lines slider sets the alpha of all six line paints directly, without any
			// daylight or visibility factor.
			linePaint.setAlpha(clampInt((int) markerLinesSetting.getValue(prefs), 0, 255));
			gridPaint.setAlpha(clampInt((int) markerLinesSetting.getValue(prefs), 0, 255));
			horizonPaint.setAlpha(clampInt((int) markerLinesSetting.getValue(prefs), 0, 255));
			accentPaint.setAlpha(clampInt((int) markerLinesSetting.getValue(prefs), 0, 255));
			cometPaint2.setAlpha(clampInt((int) markerLinesSetting.getValue(prefs), 0, 255));
			hourLabelPaint.setAlpha(clampInt((int) markerLinesSetting.getValue(prefs), 0, 255));
		}
	}

	@Override
	public void applyPreferences(SharedPreferences prefs, String key) {
		// Returns early when no model has been set up or when the key is null. An empty key counts
		// as a full refresh in the key checks below.
		if (key == null || skyModel == null) {
			return;
		}
		// Indexes 0 to 3 map to speeds 1, 10, 100 and 1000, and any other stored index leaves
		// timeSpeed as it was.
		int speed = prefs.getInt(TimeSliderView.preferenceKey, 0);
		switch (speed) {
			case 0:
				timeSpeed = 1.0f;
				break;
			case 1:
				timeSpeed = 10.0f;
				break;
			case 2:
				timeSpeed = 100.0f;
				break;
			case 3:
				timeSpeed = 1000.0f;
				break;
		}
		this.drawEnabled = FeatureFlags.isEnabled(context);
		hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(context);

		showHorizontalGrid = prefs.getBoolean("preferenceShowHorizontalGrid", false);
		this.showEquatorialGrid = prefs.getBoolean("preferenceShowEquatorialGrid", false);
		showEcliptic = prefs.getBoolean("preferenceShowEcliptic", true);
		this.showHorizon = true;
		showLocalMeridian = false;
		showCelestialEquator = prefs.getBoolean("preferenceShowCelestialEquator", true);
		showMilkyWay = prefs.getBoolean("preferenceShowMilkyWay", true);
		showGalacticPlane = prefs.getBoolean("preferenceShowGalacticPlane", false);
		showStarLabels = prefs.getBoolean("preferenceShowStarLabels", true);
		hasItems = prefs.getBoolean("preferenceShowMeteorShowers", true);
		showMeteorShowerLabels = prefs.getBoolean("preferenceShowMeteorShowerLabels", false);
		showDeepSky = prefs.getBoolean("preferenceShowDeepSkyAugumented", true);
		// The label modes are stored as strings, and parseInt throws NumberFormatException if one
		// isn't numeric.
		deepSkyLabelMode = Integer.parseInt(prefs.getString("preferenceSetDeepSkyLabels", "2"));
		alwaysShowFaintDeepSky = prefs.getBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(), false);
		setShowMinorPlanetsAndComets(prefs.getBoolean("preferenceShowMinorPlanets", false),
				prefs.getBoolean("preferenceShowCometsNew", true));
		showMinorPlanetLabels = prefs.getBoolean("preferenceShowMinorPlanetLabels", true);
		cometLabelMode = Integer.parseInt(prefs.getString("preferenceSetCometLabels", "2"));
		planetLabelMode = 2;
		setConstellationLabels(Integer.parseInt(prefs.getString("preferenceShowConstellationLabels", "2")));
		showConstellationLines = prefs.getBoolean("preferenceShowConstellationLinesAugumented", true);
		showConstellationArts = prefs.getBoolean("preferenceShowConstellationArtsAugumented", false);
		// From here on, many display options get fixed values for the augmented view no matter
		// what is stored: moon brightness, landscape, clouds, true-size discs, flares, magnitude
		// limits, selection marker and labels.
		realisticMoonBrightness = false;
		setShowLandscape(true);
		showClouds = false;
		// highlightEnabled takes showAtmosphere as it stands now. drawBodyImage then applies
		// extinction only when it is set.
		highlightEnabled = showAtmosphere;
		showSunMoonTrueSize = true;
		showMoonFlare = false;
		showSunFlare = false;
		deepSkyMagnitudeLimit = 20.0f;
		alwaysShowFaintDeepSky = false;
		showSelectionMarker = true;
		showStarLabels = true;
		starsMagnitudeLimit = 15.0f;
		markerLinesAlpha = SliderSetting.MarkerLinesAlpha.getValue(prefs);
		BooleanSetting satellitesSetting = BooleanSetting.ShowArtificialSatellites;
		showSatellites = prefs.getBoolean(satellitesSetting.getKey(), true);
		labelsEnabled = true;

		float absoluteStarSize = SliderSetting.AbsoluteStarSize.getValue(prefs);
		float relativeStarSize = SliderSetting.RelativeStarSize.getValue(prefs);
		SliderSetting lightPollutionSetting = SliderSetting.LightPollution;
		float lightPollution = lightPollutionSetting.getValue(prefs);
		SliderSetting hazeSetting = SliderSetting.HazeBrightness;
		float hazeBrightness = hazeSetting.getValue(prefs);
		float starFieldDepth = SliderSetting.StarFieldDepth.getValue(prefs);
		elevationFromLocation = prefs.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false);
		// With the location flag set, the elevation comes from the observer that setupView
		// created. Otherwise it comes from the slider. Both sky engines get the same value.
		observerElevation =
				elevationFromLocation
						? observer.getGeoElevation()
						: SliderSetting.ObserverElevation.getValue(prefs);
		this.astroEngine.setElevation(observerElevation);
		this.atmosphereModel.setElevation(observerElevation);
		// The telrad circle sizes and their visibility come from the augmented keys, kept apart
		// from the regular map's circles.
		angleScale.setAngles(
				SliderSetting.TelradCircle1Augmented.getValue(prefs),
				SliderSetting.TelradCircle2Augmented.getValue(prefs),
				SliderSetting.TelradCircle3Augmented.getValue(prefs));
		angleScale.setVisible(prefs.getBoolean(telradCirclesAugmentedKey, false));
		// The quick-popup flag is stored and acted on in the same step, hiding or showing the
		// popup right away.
		if (!(showQuickPopup = prefs.getBoolean("preferenceShowQuickPopupSkyMap", true))) {
			hideQuickPopup();
		}
		else {
			displayQuickPopup();
		}
		// The pollution slider is divided by 10, so a slider value of 5 becomes 0.5, and the same
		// factor goes to both engines and to the projection.
		float lightPollutionFactor = lightPollution / 10.0f;
		double pollution = lightPollutionFactor;
		this.astroEngine.setPollution(pollution);
		double haze = hazeBrightness;
		this.astroEngine.setHaze(haze);
		this.atmosphereModel.setPollution(pollution);
		this.atmosphereModel.setHaze(haze);
		scaleY = 1.0f;
		this.scaleX = 1.0f;
		showSatellites = prefs.getBoolean(satellitesSetting.getKey(), true);
		// Projection settings apply only once setupView has created it. refresh runs before the
		// magnitude limits are set again.
		if (projection != null) {
			projection.setScale(this.scaleX, scaleY);
			projection.setAlwaysShowFaintDeepSky(alwaysShowFaintDeepSky);
			projection.setStarSize(context, absoluteStarSize);
			projection.setMagnitudeFactor(relativeStarSize);
			projection.setLightPollution(lightPollutionFactor);
			projection.setZoomExponent(starFieldDepth);
			projection.setExposureCompensation(0.0f);
			projection.refresh();
			projection.setMagnitudes(starsMagnitudeLimit, skyModel.getMagnitudeLimitStars(), skyModel.getLabelLimitStars(), skyModel.getMagnitudeLimitDeepSky());
			// The Milky Way type is reset only on a full refresh or when its own option changes.
			// The landscape follows the same rule but is always set to LandscapeAugumented here.
			if (key.length() == 0 || key.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey())) {
				setMilkyWayType((MilkyWayType) SpinnerPreference.currentMilkyWayOption(context).getCurrentOption(prefs));
			}
			SkyFilterDrawer layer = drawHandler;
			if (layer != null) {
				layer.setBrightness(SliderSetting.MilkyWayBrightness.getValue(prefs));
			}
			if (key.length() == 0 || key.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey())) {
				setLandscapeType(LandscapeType.LandscapeAugumented);
			}
		}
		// Toggling any of the four satellite groups restarts background loading of the satellite
		// data.
		if (key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesISS.getKey())
				|| key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesHST.getKey())
				|| key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesStarlink.getKey())
				|| key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesOthers.getKey())) {
			skyData.startBackgroundLoad(context);
		}
		// Text sizes are recomputed only on a full refresh or when one of the three label-size
		// sliders changes.
		if (key.length() == 0 || key.equalsIgnoreCase(SliderSetting.LabelSizeDirections.getKey()) ||
				key.equalsIgnoreCase(SliderSetting.LabelSizeObjects.getKey()) || key.equalsIgnoreCase(SliderSetting.LabelSizeConstellations.getKey())) {
			updateTextSizes();
		}
		clearCacheEntries();
		// Only these five keys, or an empty key, force the full recompute below. Label-size,
		// satellite and most other changes leave the cached state alone.
		if (key.length() == 0 || key.equals(lightPollutionSetting.getKey()) || key.equals(SliderSetting.ObserverElevation.getKey())
				|| key.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey())
				|| key.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey())
				|| key.equals(hazeSetting.getKey())) {
			// forces the next frame to recompute everything for the changed observer
			cachedAngle = -1000.0f;
			// cachedAngle is set before the observer so that the next frame recomputes everything.
			onItemChanged(observer, false);
		}
	}

	public void setCamera(Camera camera) {
		// Must be called with an opened camera. It stores the parameters and the zoom ratio table
		// that applyZoom, onSizeChanged and onTouchEvent read.
		this.camera = camera;
		cameraParameters = camera.getParameters();
		zoomRatios = this.cameraParameters.getZoomRatios();
	}

	@Override
	public void onPairChanged(boolean starsOn, boolean asteroidsOn) {
		super.onPairChanged(starsOn, asteroidsOn);
	}

	@Override
	protected void drawMoon(Canvas canvas) {
		// In solarSystemArray, index 1 holds the moon and index 0 the sun, as drawSun also reads.
		Moon2 moon = skyData.solarSystemArray.getMoon();
		moon.setComputing(false);
		float x = skyData.solarSystemArray.getX(1);
		float y = skyData.solarSystemArray.getY(1);
		moon.getDescriptor().setOffset(x, y);
		if (skyData.solarSystemArray.isVisible(1)) {
			alphaArray[1] = 1.0f;
			// The apparent diameter at the moon's altitude is divided by 3600 and turned into
			// radians, so 1800 gives 0.5 degrees, about 0.00873 rad.
			planetAngles[1] = (float) Math.toRadians(moon.getApparentDiameter(skyData.solarSystemArray.getAltitude(1)) / 3600.0);
			// With true-size bodies the disc is drawn at its real angular size; otherwise it is
			// never smaller than minDiskSize times pixelDensity.
			currentSize2 = showSunMoonTrueSize ? planetAngles[1] * currentPixelScale : Math.max(minDiskSize * pixelDensity, planetAngles[1] * currentPixelScale);
			// The label is drawn only when labels are on, the moon isn't selected and
			// planetLabelMode is 2, which applyPreferences always sets. The text is rotated 30
			// degrees back from labelRotation.
			if (labelsEnabled && !skyData.solarSystemArray.getSelected()[1] && planetLabelMode == 2) {
				TextLabelDrawer.drawRotatedText(canvas, x, y, currentSize2 / 2.0f, moon.getDisplayName(context), labelRotation + -30.0f, labelPaint);
			}
		}
	}

	@Override
	public void drawFrame(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// These per-frame values are fixed before every draw. drawSun and drawMoon read
		// minDiskSize, and drawStar reads drawScale.
		minDiskSize = 10.0f;
		drawScale = 1.0f;
		angleStep = 0.0f;
		drawSky(canvas);
		// refreshView sets trackViewState. After drawing, the observer, mode, centre azimuth and
		// altitude, and zoom are stored as the last drawn view state.
		if (trackViewState) {
			viewDirty = false;
			lastObserver = observer.copy();
			lastIndex = skyModel.getMode();
			lastAzimuth = skyModel.getProjectionAz();
			lastAltitude = skyModel.getProjectionAlt();
			lastZoom = skyModel.getZoom();
		}
	}

	@Override
	protected void drawSky(Canvas canvas) {
		// drawnCells holds the 50-pixel label cells already taken this frame, so it must be
		// emptied before the selected object's reservation and drawStar fill it again.
		drawnCells.clear();
		// While focusController has a path type, the sky layers in this branch are skipped, and
		// only the ecliptic is drawn, and then only when the horizontal grid is off.
		boolean groundCovers = (focusController.getPathType() != null);
		int selectionShown = 0;
		if (!groundCovers) {
			// Art, the galactic plane, custom objects, grids, markers and items are drawn only
			// below the projection cutoff or with the second atmosphere flag off.
			if (projection.isBelowCutoff() || !atmosphereOn2) {
				constellationLayer.drawIfVisible(canvas, showConstellationArts, projection);
			}
			drawCelestialLabel(canvas, this.skyData.horizonArray, context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.Horizon), true,
					horizonPaint, true);
			drawCelestialLabel(canvas, this.skyData.eclipticArray, context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.Ecliptic), showEcliptic,
					eclipticPaint, true);
			drawCelestialLabel(canvas, this.skyData.celestialEquatorArray,
					context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.CelestialEquator), showCelestialEquator, gridPaint, true);
			drawHourLabels(canvas, skyData.equatorialGridArray, skyData.lineCount,
					context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.EmptyString), showEquatorialGrid, hourLabelPaint);
			if (projection.isBelowCutoff() || !atmosphereOn2) {
				drawCelestialLabel(canvas, this.skyData.galacticPlaneArray,
						context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.GalacticPlane), showGalacticPlane, accentPaint,
						true);
			}
			if (projection.isBelowCutoff() || !atmosphereOn) {
				drawComets(canvas, this.skyData.constellationNamesArray, labelsEnabled && constellationLabelMode != 0, constellationNamePaint);
				drawLines(canvas, this.skyData.constellationLinesArray, showConstellationLines, constellationLinePaint);
				if (showConstellationLines && celestialObjectName != null && celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
					drawConstellationLines(canvas, celestialObjectName, this.skyData.constellationLinesArray, true, cloudPaint);
					drawNameLabelAlt(canvas, celestialObjectName, this.skyData.constellationNamesArray, true, cloudPaint);
				}
			}
			if (celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
				StarBuffer objects = celestialObjectList;
				if (objects != null && selectedIndex < objects.size()) {
					// reserve the label cell of the selected object
					int cell = (int) (celestialObjectList.getX(selectedIndex) / 50.0f) + gridWidth * (int) (celestialObjectList.getY(selectedIndex) / 50.0f);
					drawnCells.add(cell);
				}
			}
			// Stars are drawn after the reservation above, so no star label can take the selected
			// object's cell.
			drawLabels(canvas, this.skyData.starArray);
			if (projection.isBelowCutoff() || !atmosphereOn2) {
				drawCustomObjects(canvas);
				drawGrid(canvas);
				drawMarkers(canvas);
				drawItems(canvas);
			}
		} else if (!showHorizontalGrid) {
			drawEcliptic(canvas);
		}
		drawLabeledLines(canvas, skyData.horizontalGridArray, skyData.columnCount,
				context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.EmptyString), showHorizontalGrid, cometPaint2);
		focusController.drawPath(canvas, projection);
		drawLayers(canvas);
		if (!(focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2)) {
			drawMoonPhase(canvas);
		}
		if (celestialObjectPopupWindow != null && celestialObjectPopupWindow.getPopupEnabled()) {
			StarBuffer objects = celestialObjectList;
			if (objects != null && selectedIndex < objects.size()) {
				selectionShown = 1;
			}
		}
		if (selectionShown != 0) {
			drawSelectedObject(canvas);
		} else {
			drawSelectedObject(canvas);
		}
		// The popup is drawn only when the selected index lies inside the object list. It uses the
		// object's screen position plus the current label rotation and scale.
		if (selectionShown != 0) {
			celestialObjectPopupWindow.drawObject(canvas, celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex),
					celestialObjectList.getVisibility(selectedIndex), 0.0f, this.labelRotation, this.scaleX, scaleY);
		}
		drawObjectInfo(canvas);
		drawCompass(canvas);
		drawCompass2(canvas);
		angleScale.draw(canvas, currentPixelScale);
		// degreeScale holds the frames per second computed in refreshView. It is drawn at half of
		// frameCounter, the fitted width from onSizeChanged.
		canvas.drawText(Integer.toString(degreeScale) + "fps",
				frameCounter / 2, 20.0f, fpsPaint);
		// Exposure is divided by 400. Values above 0.5 show as seconds with one decimal, and
		// smaller ones as a fraction, so 0.01 gives "1/100s".
		double exposure = projection.getExposure() / 400.0;
		canvas.drawText(exposure > 0.5d ? SkyFormatter.formatWithText(exposure, 1, "s") :
				"1/" + Integer.toString((int)(1.0d / exposure)) + "s",
				frameCounter / 2, fpsPaint.getTextSize() + 20.0f, fpsPaint);
		// The angle the centre moved since the last frame is converted with 57.2957... degrees per
		// radian and multiplied by frames per second. Example: 0.001 rad at 30 fps gives about
		// 1.72 degrees per second.
		angularSpeed = CoordinateMath.greatCircleDistance(skyModel.getProjectionCenter(), lastTimeSnapshot)
				* 57.29577951308232d * degreeScale;
		// The snapshot is taken only after the speed is computed, so the next frame measures from
		// this centre.
		lastTimeSnapshot = skyModel.getProjectionCenter().copy();
	}

	@Override
	protected void drawBodyImage(Canvas canvas, CatalogObject column, int index, float x, float y,
								 float radius, ColorFilter filter, double sizeScale, double exponent) {
		// The alpha is recorded only when getSize() is not below drawAltitude and a filter is
		// given. drawPlanet passes a null filter for bodies at or below drawAltitude. Nothing is
		// painted here.
		if (!(column.getSize() < drawAltitude) && filter != null) {
			float magnitude;
			if (highlightEnabled) {
				// With highlightEnabled, the magnitude is corrected for extinction at the body's
				// altitude before brightness is computed.
				magnitude = Extinction.correctMagnitude(column.getAltitude(), column.getMagnitude(), projection.getExtinction());
			} else {
				magnitude = column.getMagnitude();
			}
			float alphaValue = projection.computeBrightness(magnitude) / 20.0f;
			if (alphaValue > 1.0f) {
				alphaValue = 1.0f;
			}
			// Bodies whose scaled value falls below 10 keep their previous alpha. With
			// drawPlanet's exponent 1 and scale 50, alpha 1 and radius 5 give 11 / 5 * 50 = 110,
			// which is stored, while radius 60 gives 9, which returns early.
			if ((int) (Math.pow(11.0f * alphaValue / radius, exponent) * sizeScale) < 10) {
				return;
			}
			alphaArray[index] = alphaValue;
		}
	}

	@Override
	protected void drawPlanet(Canvas canvas, int planetIndex) {
		// When a path is shown, planets are neither positioned nor labelled.
		if (focusController.getPathType() != null) {
			return;
		}
		SolarSystemBody body = (SolarSystemBody)(skyData.solarSystemArray.getObject(planetIndex));
		int bodyIndex = body.getIndex();
		body.setComputing(false);
		// Radius divided by 3600 and turned into radians, stored by the body's own index, which
		// may differ from planetIndex.
		planetAngles[bodyIndex] = (float) Math.toRadians(body.getRadius() / 3600.0);
		float x = skyData.solarSystemArray.getX(planetIndex);
		float y = skyData.solarSystemArray.getY(planetIndex);
		body.getDescriptor().setOffset(x, y);
		if (skyData.solarSystemArray.isVisible(planetIndex)) {
			// Planets use their projected size only. Unlike the sun and moon, they get no minimum
			// disc size.
			currentSize2 = planetAngles[bodyIndex] * currentPixelScale;
			// Despite its name, displaySize holds the body's magnitude, which goes into planetStar
			// and the descriptor.
			float displaySize = body.getMagnitude();
			planetStar.setFromValues("", body.getIndex(),
					skyData.solarSystemArray.getRa(planetIndex), skyData.solarSystemArray.getDec(planetIndex),
					skyData.solarSystemArray.getAzimuth(planetIndex), skyData.solarSystemArray.getAltitude(planetIndex),
					displaySize, body.getType(), null);
			body.getDescriptor().setMagnitude(displaySize);
			// A multiply colour of -1 (all bits set) with an add of 0 leaves colours unchanged.
			// The null below drawAltitude makes drawBodyImage skip the body.
			LightingColorFilter filter = skyData.solarSystemArray.getAltitude(planetIndex) > drawAltitude ?
					new LightingColorFilter(-1, 0) : null;
			drawBodyImage(canvas, planetStar, bodyIndex, x, y,
					currentSize2 / 2.0f, filter, 50.0, 1.0);
			if (labelsEnabled && !skyData.solarSystemArray.getSelected()[bodyIndex]) {
				// The label sits at (size + 25) / 1.5 from the centre, so a 5-pixel disc puts it
				// 20 pixels out.
				TextLabelDrawer.drawRotatedText(canvas, x, y,
						(currentSize2 + 25.0f) / 1.5f, body.getDisplayName(context), labelRotation + -30.0f, labelPaint);
			}
		}
	}

	@Override
	protected void drawStar(Canvas canvas, StarCatalog column, int index, boolean showLabel, float size,
							Paint paint) {
		float[] xyr = column.getXyr();
		// Each star takes four floats in xyr: x, y, radius and brightness.
		int base = index * 4;
		float brightness = xyr[base + 3];
		float density = this.drawScale;
		// Stars fainter than 100 times drawScale squared get no label; with density 1 the
		// threshold is 100.
		if (brightness < 100.0f * density * density) {
			return;
		}
		float radius = column.getXyr()[base + 2];
		float x = column.getXyr()[base];
		float y = column.getXyr()[base + 1];
		// labels are thinned out on a grid of 50 px cells
		int cell = (int)(x / 50.0f) + gridWidth * (int)(y / 50.0f);
		// A star's label is drawn only when labels are requested, the star isn't selected and its
		// label flag is set. Example cell: x 130, y 75 and gridWidth 21 give 2 + 21 * 1 = 23.
		if (showLabel && !column.getSelected()[index] && column.drawLabels[index]) {
			if (!drawnCells.contains(cell)) {
				TextLabelDrawer.drawScaledText(canvas, x, y, radius,
						column.getNames()[index], labelRadius, paint, labelSize);
				drawnCells.add(cell);
			} else {
				// The cell is already taken, so the star's label flag is cleared instead of
				// drawing over another label.
				column.clearDrawLabel(index);
			}
		}
	}

	@Override
	protected void drawSun(Canvas canvas) {
		SunBody2 body = skyData.solarSystemArray.getSun();
		body.setComputing(false);
		// The sun's planetAngles slot comes from getCategory, while its screen position comes from
		// index 0 of solarSystemArray.
		int bodyIndex = body.getCategory();
		planetAngles[bodyIndex] = (float) Math.toRadians(body.getRadius() / 3600.0);
		// Without true size, the disc is at least minDiskSize * pixelDensity. minDiskSize is 10
		// after drawFrame, so a density of 2 gives a 20-pixel minimum.
		currentSize2 = showSunMoonTrueSize ? planetAngles[bodyIndex] * currentPixelScale
				: Math.max(minDiskSize * pixelDensity, planetAngles[bodyIndex] * currentPixelScale);
		float x = skyData.solarSystemArray.getX(0);
		float y = skyData.solarSystemArray.getY(0);
		body.getDescriptor().setOffset(x, y);
		if (skyData.solarSystemArray.isVisible(0)) {
			alphaArray[0] = 1.0f;
			if (labelsEnabled && !skyData.solarSystemArray.getSelected()[0]) {
				TextLabelDrawer.drawRotatedText(canvas, x, y,
						currentSize2 / 2.0f, body.getDisplayName(context), labelRotation + -30.0f, labelPaint);
			}
		}
	}

	@Override
	protected void drawObjectIcon(Canvas canvas, int index, boolean showSymbol, boolean showLabel, float size, Paint paint, boolean selected) {
		// Satellites are handled only when satellite data exists and the array reports ready.
		if (hasArtificialSatellites && skyData.artificialSatelliteArray.isReady()) {
			// Unselected satellites with brightness below 1 are skipped, and selected ones always
			// go on.
			if (!skyData.artificialSatelliteArray.getSelected()[index] && skyData.artificialSatelliteArray.getXyr()[index * 4 + 3] < 1.0f) {
				return;
			}
			float[] xyr = skyData.artificialSatelliteArray.getXyr();
			int base = index * 4;
			// The label radius is at least 2 pixels. The label needs a non-null name and is drawn
			// with a zero offset.
			float radius = Math.max(2.0f, xyr[base + 2]);
			if (showLabel && !skyData.artificialSatelliteArray.getSelected()[index]
					&& skyData.artificialSatelliteArray.getName()[index] != null) {
				float x = skyData.artificialSatelliteArray.getXyr()[base];
				float[] data = skyData.artificialSatelliteArray.getXyr();
				TextLabelDrawer.drawScaledText(canvas, x, data[base + 1], radius,
						skyData.artificialSatelliteArray.getName()[index], 0.0f, paint, labelSize);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			// fit the view to the aspect ratio of the camera preview
			Camera.Size size = cameraParameters.getPreviewSize();
			// rP is the preview's long-to-short ratio, never below 1. Portrait 1080x2160 (rH 2)
			// with a 1920x1080 preview gives rP 1.778 ≤ 2, so frameCounter is 1080 and canvasWidth
			// is 1920.
			if (h > w) {
				float rH = (float) h / w;
				float rP = (float) size.height / size.width;
				rP = rP < 1 ? 1 / rP : rP;
				if (rP <= rH) {
					frameCounter = w;
					canvasWidth = (int)(w * rP);
				} else {
					canvasWidth = h;
					frameCounter = (int) (h / rP);
				}
			} else {
				// Landscape 2160x1080 (rH 2) with rP 1.778 < 2 keeps the full height, so
				// canvasWidth is 1080 and frameCounter is 1920.
				float rH = (float) w / h;
				float rP = (float) size.height / size.width;
				rP = rP < 1 ? 1 / rP : rP;
				if (rP >= rH) {
					frameCounter = w;
					canvasWidth = (int) (w / rP);
				} else {
					canvasWidth = h;
					frameCounter = (int) (h * rP);
				}
			}
		} catch (Exception e) {
			// Any failure reading the preview size, including camera parameters that were never
			// set, falls back to the full view size.
			frameCounter = w;
			canvasWidth = h;
		}
		// The number of 50-pixel label cells across the width, so 1080 gives 21. drawSky and
		// drawStar use it to number cells row by row.
		gridWidth = (int)(frameCounter / 50.0f);
		float shortSide = Math.min(canvasWidth, frameCounter);
		float longSide = Math.max(canvasWidth, frameCounter);
		density = shortSide * 0.45f;
		// Computed as sqrt((height / width)^2 + 1), so 1920 by 1080 gives about 2.04.
		aspectRatio = (float) Math.sqrt(Math.pow((float) canvasWidth / frameCounter, 2.0) + 1.0);
		baseY = canvasWidth / 2.0f;
		baseX = frameCounter / 2.0f;
		canvasHeight.setSize(frameCounter, canvasWidth);
		projection.setViewSize(frameCounter, canvasWidth);
		angleScale.setCenter(baseX, baseY);
		baseFov = longSide * 0.45f;
		this.overlayRenderer.setScreenSize(frameCounter, canvasWidth);
		centerPoint2.set(baseX, baseY);
		ephemerisA.init(context, frameCounter, canvasWidth, baseX, baseY);
		cometRenderer.init(context, frameCounter, canvasWidth, baseX, baseY);
		getLocalVisibleRect(this.clipRect);
		// The projection has to be repositioned after centerPoint2 and baseFov change, and
		// before the field of view and pixel scale are read back from it.
		projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, baseFov * pixelScale * skyModel.getZoom());
		skyModel.setPositionArray(getFOV());
		this.currentPixelScale = this.projection.getProjectedScale();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event schedules a delayed update before any other handling.
		scheduleDelayedUpdate();
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action != MotionEvent.ACTION_DOWN) {
			if (action == MotionEvent.ACTION_UP) {
				// On release with no tap and a stationary pointer, while nothing is loading: a
				// toast appears if an object is already selected, and otherwise, with tracking
				// off, a search runs at the touch-down point.
				if (!tapDetector.isTapped() && tapDetector.isStationary() && !isLoading && skyModel.getSelectedObject() != null) {
					ToastCompat.makeText(context, context.getString(com.sollazo.mobileobservatorypro.R.string.UnselectObjectFirst) + "\n", 0)
							.show();
				}
				if (!tapDetector.isTapped() && tapDetector.isStationary() && !trackingEnabled && !isLoading && skyModel.getSelectedObject() == null) {
					cancelRedraw();
					computeVisibleSet();
					this.overlayRenderer.search(touchDownX, touchDownY, currentPixelScale, false, false);
					scheduleRedraw();
					activePointer = 0;
				}
				// The tap detector is told on every release, whichever branch ran.
				tapDetector.onTap();
				return true;
			}
			if (action != MotionEvent.ACTION_MOVE) {
				if (action != MotionEvent.ACTION_POINTER_DOWN) {
					// Lifting a second finger leaves pinch mode, so later moves are ignored until
					// the next touch down.
					if (action == MotionEvent.ACTION_POINTER_UP) {
						isDragging = false;
						activePointer = 0;
						return true;
					}
				} else {
					// Without camera zoom support a second finger is ignored. Otherwise the start
					// distance and zoom step are recorded, and the midpoint is taken only when the
					// fingers are more than 10 pixels apart.
					if (!cameraParameters.isZoomSupported()) {
						return true;
					}
					pinchStartDistance = getPinchDistance(event);
					activePointer = 2;
					pinchStartZoom = cameraParameters.getZoom();
					isPinching = true;
					if (pinchStartDistance > 10.0f) {
						computeMidpoint(centerPoint, event);
					}
				}
			} else {
				// Moves are handled only while the tap detector reports a long press, and mode 0
				// ignores them.
				if (!tapDetector.isLongPress()) {
					return true;
				}
				int mode = activePointer;
				if (mode == 0) {
					return true;
				}
				if (mode == 2 && cameraParameters.isZoomSupported()) {
					float distance = getPinchDistance(event);
					if (distance > 10.0f) {
						// The start step plus one is scaled by the squared distance ratio, then
						// one is subtracted. From step 4, doubling the spread gives 5 * 4 - 1 =
						// 19, and halving it gives (int)1.25 - 1 = 0.
						int zoomStep = (int) ((pinchStartZoom + 1.0f) * Math.pow(distance / pinchStartDistance, 2.0)) - 1;
						tapDetector.addDistance(event.getX() - lastTouchX, event.getY() - lastTouchY);
						// applyZoom clamps the step and returns the camera's view angle, and 127
						// divided by that angle becomes the model's zoom.
						float fov = 127.0f / applyZoom(zoomStep);
						azimuthOffset = fov - lastZoomDrag;
						lastTouchX = touchDownX;
						lastTouchY = touchDownY;
						skyModel.setZoom(fov, true, false, true);
						return true;
					}
				}
				if (skyModel.isLiveMode()) {
					return true;
				}
			}
		} else {
			// A first touch records the down point as the start of the drag and enters mode 1.
			tapDetector.onPointerMoved(event.getX(), event.getY());
			isDragging = false;
			touchDownX = event.getX();
			float y = touchDownY = event.getY();
			activePointer = 1;
			lastTouchX = touchDownX;
			lastTouchY = y;
		}
		return true;
	}

	@Override
	public void refreshView() {
		// Frames per second come from the milliseconds since the last refresh, so 20 ms gives 50.
		// Two refreshes in the same millisecond divide by zero, and the infinite float casts to
		// Integer.MAX_VALUE.
		degreeScale = (int) (1000.0f / (System.currentTimeMillis() - lastFrameTimeMillis));
		lastFrameTimeMillis = System.currentTimeMillis();
		// Outside live mode, a tracked selection recentres the view on its position. Without an
		// active orientation sensor, distance and label rotation are set to zero.
		if (!skyModel.isLiveMode()) {
			if (skyModel.getSelectedObject() != null && trackingEnabled) {
				skyModel.getSelectedObject().getPosition(observer);
				CelestialMath.computeAzimuthAltitude(centerRightAscension, observer, skyModel.getSelectedObject().getRawPosition().getRightAscension(),
						skyModel.getSelectedObject().getRawPosition().getDeclination(), pendingPoint, skyData.getRenderer());
				skyModel.setProjectionCenterVector(pendingPoint);
			}
			skyModel.normalizeProjectionCenter();
			OrientationTracker sensor = orientationTracker;
			if (sensor == null || !sensor.isActive()) {
				skyModel.setDistance(0.0f);
				this.labelRotation = 0.0f;
			}
		}
		boolean showNames = true;
		this.trackViewState = true;
		// drawAltitude is horizonOffset in radians, shared with focusController, drawBodyImage and
		// drawPlanet.
		float cutoff = drawAltitude = (float)Math.toRadians(horizonOffset);
		focusController.setAltitude(cutoff);
		viewRadius = (float)Math.toRadians(-4.0d) / skyModel.getZoom();
		// The projection is repositioned before the moon's and sun's pixel distances are read from
		// it into baseScale and baseRadius.
		projection.updatePosition(skyModel.getProjectionCenter(), centerPoint2, baseFov * pixelScale * skyModel.getZoom());
		setConstantFactorsRenderScript(skyData.saturationScript);
		this.baseScale = this.projection.getPixelDistance(skyData.solarSystemArray.getAzimuth(1), skyData.solarSystemArray.getAltitude(1));
		this.baseRadius = this.projection.getPixelDistance(skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0));
		// The scaled constellation label size is clamped between 0.2 times itself and targetScale
		// times itself, and the three constellation paints share it.
		float cLabelSize = clampFloat(LabelSizePrefs.scaleConstellationLabel(this.resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelConstellationStereo)),
				LabelSizePrefs.scaleConstellationLabel(this.resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelConstellationStereo))
				* 0.2f,
				projection.getTargetScale()
				* LabelSizePrefs.scaleConstellationLabel(this.resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelConstellationStereo)));
		constellationNamePaint.setTextSize(cLabelSize);
		cloudPaint.setTextSize(cLabelSize);
		constellationBoundaryPaint.setTextSize(cLabelSize);
		setStarArrayRenderParameters(skyData.saturationScript);
		focusController.setHighlightEnabled(highlightEnabled);
		// Atmosphere work runs in this order: textures, lighting, then data copies. Exposure or a
		// plain refresh follows, and updateAlphas runs last, so the alphas use the new exposure
		// and sky brightness.
		if (showAtmosphere) {
			starLayer.refreshTextures();
		}
		if (atmosphereOn) {
			animationHandler.drawLighting();
		}
		if (showAtmosphere) {
			starLayer.copyProjectedData();
		}
		if (atmosphereOn) {
			animationHandler.copyBuffers();
		}
		if (showAtmosphere) {
			updateExposure();
		} else {
			projection.refresh();
		}
		updateAlphas();
		// Star, comet, minor-planet and meteor updates run only below the projection cutoff or
		// with the second atmosphere flag off, the same condition drawSky uses to draw them.
		if (projection.isBelowCutoff() || !atmosphereOn2) {
			SymbolPainter.computeScale(projection);
			drawPendingLayer(skyData.starArray);
			applyBrightness();
			resetZoom();
			refreshComets();
			updateMinorPlanets();
			updateMeteorShowers();
		}
		setSelectedObject(skyData.equatorialGridArray, showEquatorialGrid);
		clearTrailB(skyData.horizontalGridArray, showHorizontalGrid);
		setSelectedObject(skyData.eclipticArray, showEcliptic);
		setSelectedObject(skyData.celestialEquatorArray, showCelestialEquator);
		clearTrailA(skyData.horizonArray, true);
		if (projection.isBelowCutoff() || !atmosphereOn) {
			constellationLayer.updateColorFilter(projection);
			drawHandler.updateColorFilter(projection);
			setSelectedObject(skyData.galacticPlaneArray, showGalacticPlane);
			drawAnnotation(skyData.constellationLinesArray, showConstellationLines);
			drawMarker(skyData.constellationNamesArray, constellationLabelMode == 0 ? false : showNames);
		}
		// Star data is copied to its target only after every update above. Satellites are updated
		// every frame.
		skyData.starArray.copyToTarget();
		updateSatellites();
		// The label renderer follows the selected object only while its index lies inside the
		// object list.
		if (skyModel.getSelectedObject() != null) {
			StarBuffer objects = celestialObjectList;
			if (objects != null && selectedIndex < objects.size()) {
				canvasHeight.setPosition(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex),
						celestialObjectList.getVisibility(selectedIndex));
			}
		}
	}

}
