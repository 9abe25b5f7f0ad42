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
import com.sollazo.mobileobservatorypro.MagnitudeScale;
import com.sollazo.mobileobservatorypro.ObserverPosition;
import com.sollazo.mobileobservatorypro.SkyData;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObjectData;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.ExtinctionMath;
import com.sollazo.mobileobservatorypro.astronomy.MoonBody;
import com.sollazo.mobileobservatorypro.astronomy.ObjectCollection;
import com.sollazo.mobileobservatorypro.astronomy.ObjectSelector;
import com.sollazo.mobileobservatorypro.astronomy.PositionMath;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.astronomy.SunBody;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.draw.SelectionPointer;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.newlayout.OrientationSensor;

import me.drakeet.support.toast.ToastCompat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SkyViewAugmented extends SkyView {

	public static final String telradCirclesAugmentedKey = BooleanSetting.ShowTelradCirclesAugmented.getKey();

	// ---------------------------------------------------------------------------
	// camera
	// ---------------------------------------------------------------------------

	private Camera camera;
	private Camera.Parameters cameraParameters;
	private List<Integer> zoomRatios;

	public SkyViewAugmented(Context context, AttributeSet set) {
		super(context, set);
		freeNavigation = false;
	}

	// Applies the zoom step to the camera and returns the resulting field of view in degrees.
	private float applyZoom(int zoom) {
		// The requested step is clamped to the camera's range 0..getMaxZoom(), so a pinch far past
		// either end stops at the limit.
		zoom = Math.max(0, Math.min(cameraParameters.getMaxZoom(), zoom));
		// Setting parameters can fail on some devices; the failure is only logged and the field of
		// view is then computed from whatever zoom the parameters hold.
		try {
			if (cameraParameters.isZoomSupported()) {
				cameraParameters.setZoom(zoom);
				camera.setParameters(cameraParameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Camera zoom ratios are in hundredths, so a ratio entry of 200 means 2x; the larger of
		// the two view angles is divided by it, for example 60° horizontal at ratio 200 gives 30°.
		double ratio = zoomRatios.get(cameraParameters.getZoom()) / 100.0;
		return (float)Math.max(cameraParameters.getHorizontalViewAngle()/ratio, cameraParameters.getVerticalViewAngle()/ratio);
	}

	//----------------------------------------------------------------------
	// Preferences
	// --------------------------------------------------------------------

	public static void putDefaultPreferences(SharedPreferences.Editor editor) {
		// The keys keep the "Augumented" spelling; they must match the readers exactly.
		editor.putBoolean("preferenceShowConstellationLinesAugumented", true);
		editor.putBoolean("preferenceShowConstellationArtsAugumented", false);
		editor.putBoolean("preferenceShowDeepSkyAugumented", true);
		editor.putBoolean(telradCirclesAugmentedKey, false);
		editor.putFloat(SliderSetting.TelradCircle1Augmented.getKey(), SliderSetting.TelradCircle1.getDefaultValue());
		editor.putFloat(SliderSetting.TelradCircle2Augmented.getKey(), SliderSetting.TelradCircle2.getDefaultValue());
		editor.putFloat(SliderSetting.TelradCircle3Augmented.getKey(), SliderSetting.TelradCircle3.getDefaultValue());
	}

	public static void restorePreferences(
			ObjectInputStream stream, SharedPreferences.Editor editor, int preferencesVersion, int version)
			throws IOException {
		editor.putBoolean("preferenceShowConstellationLinesAugumented", stream.readBoolean());
		editor.putBoolean("preferenceShowConstellationArtsAugumented", stream.readBoolean());
		editor.putBoolean("preferenceShowDeepSkyAugumented", stream.readBoolean());
		editor.putBoolean(telradCirclesAugmentedKey, stream.readBoolean());
		// Streams with preferences version 2 or lower hold no telrad radii, so those keys keep
		// their current values.
		if (preferencesVersion > 2) {
			editor.putFloat(SliderSetting.TelradCircle1Augmented.getKey(), stream.readFloat());
			editor.putFloat(SliderSetting.TelradCircle2Augmented.getKey(), stream.readFloat());
			editor.putFloat(SliderSetting.TelradCircle3Augmented.getKey(), stream.readFloat());
		}
	}

	/**
	 * The write order must match the read order in restorePreferences: four booleans, then three
	 * floats.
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
	public void setDatePositionModel(DatePositionModel model, ObserverPosition location) {
		this.skyModel = model;
		// The observer is copied, so later changes to the model's observer do not reach this view.
		observer = (location == null ? model.getObserver() : location).copy();
		if (useDeviceElevation) {
			ObserverPosition current = observer;
			if (current != null) {
				SliderSetting.ObserverElevation.saveValue(sharedPreferences, current.getGeoElevation());
			}
		}
		this.skyData = SkyData.create(this.context, observer);
		drawEnabled = FeatureFlags.isEnabled(this.context);
		hasArtificialSatellites = SatelliteFileLoader.hasSatelliteData(this.context);
		initDrawing();
		projection = new PerspectiveProjection(this.context, model);
		renderState = RenderState.create();
		// The star label offset shrinks as zoom grows; zoom 1 gives 7 and zoom 10 gives about
		// 5.76, never more than 10.
		starLabelOffset = (float) Math.min(10.0, -Math.pow(model.getZoom(), 0.35) + 8.0);
		(objectSelector = new ObjectSelector(this.context, SkyView.displayDensity * 5.0f, model)).setEnabled(true);
		selectionPointer = new SelectionPointer(this.context, 0.3f, 1.0f, 45.0f, pointerPaint, model).attachTo(this);
		if (selectionOverlay != null) {
			selectionOverlay.setListeners(this, this).setStyle(overlayStyle);
			selectionOverlay.setColor(overlayColor);
			if (overlayCallback != null) {
				selectionOverlay.setCallback(overlayCallback);
			}
		}
		groundLayer = new GroundLayer(this.context, model);
		projection.setZoom(model.getZoom());
		projection.setMagnitudeLimits(limitingMagnitudeOffset, model.getMagnitudeLimitStars(), model.getLabelLimitStars(), model.getMagnitudeLimitDeepSky());
		projection.updatePosition(model.getProjectionCenter(), screenCenter, longRadius * zoomScale * model.getZoom());
		this.skyData.getConstellationArtTexture().load(this.context, com.sollazo.mobileobservatorypro.R.drawable.constellation_arts_alpha);
		ConstellationArtLayer artLayer = constellationArtLayer;
		Bitmap bitmap = this.skyData.getConstellationArtTexture().getBitmap();
		SkyData data = this.skyData;
		// The art texture has to be loaded above, before its bitmap is read here.
		artLayer.init(bitmap, 64, 32, 1, 0.999f, 1.525f, data.renderResources, data.renderScript);
		constellationArtLayer.setAlpha(255);
		this.atmosphereParams.setGridSize(16, 8);
		this.cloudParams.setGridSize(16, 8);
		skyDome.init(this.context, com.sollazo.mobileobservatorypro.R.drawable.skydome16, 64, 68, 0, 0.5f, 0.0f,
				this.atmosphereParams, this.skyData.renderResources, this.skyData.renderScript);
		this.skyData.getCloudTexture().load(this.context, com.sollazo.mobileobservatorypro.R.drawable.cloud_layer3);
		Bitmap cloudBitmap = this.skyData.getCloudTexture().getBitmap();
		cloudLayer.init(cloudBitmap, 64, 32, 0, 1.0f, 0.0f, this.cloudParams,
				this.skyData.renderResources, this.skyData.renderScript);
		initialZoom = model.getZoom();
	}

	@Override
	void updateAlphas() {
		SkyProjection activeProjection = this.projection;
		if (activeProjection != null) {
			float daylight = activeProjection.getDaylightFactor(2.0);
			double skyBrightness = this.projection.getSkyBrightness();
			double exposure = this.projection.getExposure();
			// Visibility is the exposure-weighted inverse of sky brightness, clamped to 0..1 and
			// then doubled, so it ranges from 0 to 2.
			double visibility = Math.min(1.0, Math.max(0.0, Math.min(1.0, 1e-07 / skyBrightness) * exposure / 10.0)) * 2.0;
			// Art fades as the scale factor grows beyond 4; for example a scale of 8 gives (4/8)^2
			// = 0.25.
			double zoomFade = Math.pow(Math.min(1.0f, 4.0f / this.projection.getScaleFactor()), 2.0);
			int artsAlpha = (int) (SliderSetting.ConstellationArtsBrightness.getValue(sharedPreferences) * Math.pow(visibility, 1.0) * zoomFade);
			constellationArtLayer.setAlpha(clampInt(artsAlpha, 0, 255));
			constellationLinesAlpha = (int) (SliderSetting.ConstellationLinesAlpha.getValue(sharedPreferences) * Math.pow(visibility, 1.0));
			SliderSetting labelsSetting = SliderSetting.LabelsAlpha;
			// Label alpha is first scaled by visibility and then by the scale factor clamped to
			// 0.6..1, and the result is stored in labelsAlpha.
			int labelAlpha = labelsAlpha = (int) ((labelsAlpha = (int) (labelsSetting.getValue(sharedPreferences) * Math.pow(visibility, 1.0)))
					* clampFloat(this.projection.getScaleFactor(), 0.6f, 1.0f));
			constellationNamePaint.setAlpha(clampInt(labelAlpha, 0, 255));
			constellationLinePaint.setAlpha(clampInt(constellationLinesAlpha, 0, 255));
			highlightLinePaint.setAlpha(clampInt(constellationLinesAlpha, 0, 255));
			boundaryPaint.setAlpha(clampInt(constellationLinesAlpha, 0, 255));
			Paint labelPaint = starLabelPaint;
			double doubledLabelAlpha = labelsSetting.getValue(sharedPreferences) * 2.0f;
			double daylightFactor = daylight;
			labelPaint.setAlpha(clampInt((int) (doubledLabelAlpha * Math.pow(daylightFactor, 0.3)), 0, 255));
			pointerPaint.setAlpha(clampInt((int) (labelsSetting.getValue(sharedPreferences) * 2.0f * Math.pow(daylightFactor, 0.3)), 0, 255));
			solarSystemPaint.setAlpha(clampInt((int) (200.0f * daylight), 0, 255));
			deepSkyLabelPaint.setAlpha(clampInt((int) (labelsSetting.getValue(sharedPreferences) * 2.0f * daylight), 0, 255));
			cometLabelPaint.setAlpha(clampInt((int) (labelsSetting.getValue(sharedPreferences) * 2.0f * daylight), 0, 255));
			bodyLabelPaint.setAlpha(255);
			Paint markerPaint = selectionPaint;
			int selectionRaw = (int) (250.0f * daylight);
			markerPaint.setAlpha(clampInt(selectionRaw, 0, 255));
			// The same clamped value is used for the selection paint and for selectionAlpha, so
			// the two stay in step.
			selectionAlpha = clampInt(selectionRaw, 0, 255);
			minorPlanetLabelPaint.setAlpha(clampInt((int) (labelsSetting.getValue(sharedPreferences) * 1.0f * daylight), 0, 255));
			meteorPaint.setAlpha(clampInt((int) (daylight * 120.0f), 0, 255));
			Paint linePaint = eclipticPaint;
			SliderSetting markerLinesSetting = SliderSetting.MarkerLinesAlpha;
			linePaint.setAlpha(clampInt((int) markerLinesSetting.getValue(sharedPreferences), 0, 255));
			equatorPaint.setAlpha(clampInt((int) markerLinesSetting.getValue(sharedPreferences), 0, 255));
			horizonPaint.setAlpha(clampInt((int) markerLinesSetting.getValue(sharedPreferences), 0, 255));
			galacticPlanePaint.setAlpha(clampInt((int) markerLinesSetting.getValue(sharedPreferences), 0, 255));
			horizontalGridPaint.setAlpha(clampInt((int) markerLinesSetting.getValue(sharedPreferences), 0, 255));
			equatorialGridPaint.setAlpha(clampInt((int) markerLinesSetting.getValue(sharedPreferences), 0, 255));
		}
	}

	@Override
	public void applyPreferences(SharedPreferences prefs, String key) {
		// The method does nothing until a model is set, because later calls read skyModel.
		if (key == null || skyModel == null) {
			return;
		}
		// Speed indexes 0 to 3 map to factors 1, 10, 100 and 1000; any other value leaves the
		// previous factor.
		int speed = prefs.getInt(TimeSliderView.preferenceKey, 0);
		switch (speed) {
			case 0:
				timeSpeedFactor = 1.0f;
				break;
			case 1:
				timeSpeedFactor = 10.0f;
				break;
			case 2:
				timeSpeedFactor = 100.0f;
				break;
			case 3:
				timeSpeedFactor = 1000.0f;
				break;
		}
		this.drawEnabled = FeatureFlags.isEnabled(context);
		hasArtificialSatellites = SatelliteFileLoader.hasSatelliteData(context);

		horizontalGridEnabled = prefs.getBoolean("preferenceShowHorizontalGrid", false);
		this.equatorialGridEnabled = prefs.getBoolean("preferenceShowEquatorialGrid", false);
		eclipticEnabled = prefs.getBoolean("preferenceShowEcliptic", true);
		this.equatorialLabelsEnabled = true;
		eclipticLabelsEnabled = false;
		celestialEquatorEnabled = prefs.getBoolean("preferenceShowCelestialEquator", true);
		milkyWayEnabled = prefs.getBoolean("preferenceShowMilkyWay", true);
		galacticPlaneEnabled = prefs.getBoolean("preferenceShowGalacticPlane", false);
		starLabelsEnabled = prefs.getBoolean("preferenceShowStarLabels", true);
		meteorShowersEnabled = prefs.getBoolean("preferenceShowMeteorShowers", true);
		meteorShowerLabelsEnabled = prefs.getBoolean("preferenceShowMeteorShowerLabels", false);
		deepSkyEnabled = prefs.getBoolean("preferenceShowDeepSkyAugumented", true);
		deepSkyLabelMode = Integer.parseInt(prefs.getString("preferenceSetDeepSkyLabels", "2"));
		alwaysShowFaintDeepSky = prefs.getBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(), false);
		setSmallBodiesVisible(prefs.getBoolean("preferenceShowMinorPlanets", false),
				prefs.getBoolean("preferenceShowCometsNew", true));
		minorPlanetLabelsEnabled = prefs.getBoolean("preferenceShowMinorPlanetLabels", true);
		cometLabelMode = Integer.parseInt(prefs.getString("preferenceSetCometLabels", "2"));
		planetLabelMode = 2;
		setConstellationLabels(Integer.parseInt(prefs.getString("preferenceShowConstellationLabels", "2")));
		constellationLinesEnabled = prefs.getBoolean("preferenceShowConstellationLinesAugumented", true);
		constellationArtsEnabled = prefs.getBoolean("preferenceShowConstellationArtsAugumented", false);
		terrainEnabled = false;
		setShowLandscape(true);
		fogEnabled = false;
		applyExtinction = showAtmosphere;
		trueSizeBodies = true;
		showPlanetOrbits = false;
		showMoonOrbits = false;
		minLabelSize = 20.0f;
		// This overrides the stored faint deep-sky preference read above; this view never shows
		// faint deep-sky objects.
		alwaysShowFaintDeepSky = false;
		showSelectionMarker = true;
		starLabelsEnabled = true;
		limitingMagnitudeOffset = 15.0f;
		markerLinesAlpha = SliderSetting.MarkerLinesAlpha.getValue(prefs);
		BooleanSetting satellitesSetting = BooleanSetting.ShowArtificialSatellites;
		showSatellites = prefs.getBoolean(satellitesSetting.key(), true);
		labelsEnabled = true;

		float absoluteStarSize = SliderSetting.AbsoluteStarSize.getValue(prefs);
		float relativeStarSize = SliderSetting.RelativeStarSize.getValue(prefs);
		SliderSetting lightPollutionSetting = SliderSetting.LightPollution;
		float lightPollution = lightPollutionSetting.getValue(prefs);
		SliderSetting hazeSetting = SliderSetting.HazeBrightness;
		float hazeBrightness = hazeSetting.getValue(prefs);
		float starFieldDepth = SliderSetting.StarFieldDepth.getValue(prefs);
		useDeviceElevation = prefs.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false);
		// When the device elevation is used, the observer must already be set, because its
		// elevation is read directly.
		observerElevation =
				useDeviceElevation
						? observer.getGeoElevation()
						: SliderSetting.ObserverElevation.getValue(prefs);
		this.atmosphereParams.setElevation(observerElevation);
		this.cloudParams.setElevation(observerElevation);
		telradCircles.setRadii(
				SliderSetting.TelradCircle1Augmented.getValue(prefs),
				SliderSetting.TelradCircle2Augmented.getValue(prefs),
				SliderSetting.TelradCircle3Augmented.getValue(prefs));
		telradCircles.setVisible(prefs.getBoolean(telradCirclesAugmentedKey, false));
		if (!(showQuickPopup = prefs.getBoolean("preferenceShowQuickPopupSkyMap", true))) {
			hidePopup();
		}
		else {
			showPopup();
		}
		float lightPollutionFactor = lightPollution / 10.0f;
		double pollution = lightPollutionFactor;
		this.atmosphereParams.setLightPollution(pollution);
		double haze = hazeBrightness;
		this.atmosphereParams.setHazeBrightness(haze);
		this.cloudParams.setLightPollution(pollution);
		this.cloudParams.setHazeBrightness(haze);
		scaleY = 1.0f;
		this.scaleX = 1.0f;
		showSatellites = prefs.getBoolean(satellitesSetting.key(), true);
		if (projection != null) {
			projection.setScale(this.scaleX, scaleY);
			projection.setShowFaint(alwaysShowFaintDeepSky);
			projection.setViewContext(context, absoluteStarSize);
			projection.setBrightnessFactor(relativeStarSize);
			projection.setLightPollution(lightPollutionFactor);
			projection.setStarFieldDepth(starFieldDepth);
			projection.setHaze(0.0f);
			projection.refresh();
			projection.setMagnitudeLimits(limitingMagnitudeOffset, skyModel.getMagnitudeLimitStars(), skyModel.getLabelLimitStars(), skyModel.getMagnitudeLimitDeepSky());
			// An empty key means a full refresh, so every key-specific branch also runs.
			if (key.length() == 0 || key.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey())) {
				setMilkyWayType((MilkyWayType) SpinnerPreference.currentMilkyWayOption(context).getCurrentOption(prefs));
			}
			MilkyWayLayer layer = milkyWayLayer;
			if (layer != null) {
				layer.setBrightness(SliderSetting.MilkyWayBrightness.getValue(prefs));
			}
			if (key.length() == 0 || key.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey())) {
				setLandscape(Landscape.LandscapeAugumented);
			}
		}
		if (key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesISS.getKey())
				|| key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesHST.getKey())
				|| key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesStarlink.getKey())
				|| key.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesOthers.getKey())) {
			skyData.reloadSatellites(context);
		}
		if (key.length() == 0 || key.equalsIgnoreCase(SliderSetting.LabelSizeDirections.getKey()) ||
				key.equalsIgnoreCase(SliderSetting.LabelSizeObjects.getKey()) || key.equalsIgnoreCase(SliderSetting.LabelSizeConstellations.getKey())) {
			updateTextSizes();
		}
		updateVisibility();
		if (key.length() == 0 || key.equals(lightPollutionSetting.key()) || key.equals(SliderSetting.ObserverElevation.getKey())
				|| key.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey())
				|| key.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey())
				|| key.equals(hazeSetting.key())) {
			// forces the next frame to recompute everything for the changed observer
			lastZoom = -1000.0f;
			// lastZoom is set before the observer so that the next frame recomputes everything.
			setObserver(observer, false);
		}
	}

	public void setCamera(Camera camera) {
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
		MoonBody moon = skyData.solarSystemArray.getMoon();
		moon.setDrawn(false);
		// Slot 1 of the solar system array is the Moon and slot 0 is the Sun.
		float x = skyData.solarSystemArray.getX(1);
		float y = skyData.solarSystemArray.getY(1);
		moon.getScreenPosition().set(x, y);
		if (skyData.solarSystemArray.isVisible(1)) {
			alphaArray[1] = 1.0f;
			// The apparent diameter in arcseconds is converted to degrees by dividing by 3600,
			// then to radians.
			planetAngles[1] = (float) Math.toRadians(moon.getApparentDiameter(skyData.solarSystemArray.getAltitude(1)) / 3600.0);
			// With true-size bodies the disc is drawn at its real angular size; otherwise it is
			// never smaller than minBodySize times pixelDensity.
			renderScale = trueSizeBodies ? planetAngles[1] * currentPixelScale : Math.max(minBodySize * pixelDensity, planetAngles[1] * currentPixelScale);
			if (labelsEnabled && !skyData.solarSystemArray.getSelected()[1] && planetLabelMode == 2) {
				TextLabelDrawer.drawRotatedText(canvas, x, y, renderScale / 2.0f, moon.getName(context), skyRotation + -30.0f, bodyLabelPaint);
			}
		}
	}

	@Override
	public void render(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		minBodySize = 10.0f;
		labelDensity = 1.0f;
		labelSpacing = 0.0f;
		drawSky(canvas);
		if (positionChanged) {
			redrawPending = false;
			// The last-state snapshot is saved after drawing, so the next frame compares against
			// what was just drawn.
			lastObserver = observer.copy();
			lastTime = skyModel.getTime();
			lastCenterAzimuth = skyModel.getCenterAzimuth();
			lastCenterAltitude = skyModel.getCenterAltitude();
			lastZoom = skyModel.getZoom();
		}
	}

	@Override
	protected void drawSky(Canvas canvas) {
		drawList.clear();
		boolean groundCovers = groundLayer.coversSky();
		int selectionShown = 0;
		if (!groundCovers) {
			if (projection.isBelowCutoff() || !hideFaintInDaylight) {
				constellationArtLayer.draw(canvas, constellationArtsEnabled, projection);
			}
			drawCelestialLabel(canvas, this.skyData.horizonArray, context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.Horizon), true,
					horizonPaint, true);
			drawCelestialLabel(canvas, this.skyData.eclipticArray, context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.Ecliptic), eclipticEnabled,
					eclipticPaint, true);
			drawCelestialLabel(canvas, this.skyData.celestialEquatorArray,
					context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.CelestialEquator), celestialEquatorEnabled, equatorPaint, true);
			drawHourLabels(canvas, skyData.equatorialGridArray, skyData.lineCount,
					context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.EmptyString), equatorialGridEnabled, equatorialGridPaint);
			if (projection.isBelowCutoff() || !hideFaintInDaylight) {
				drawCelestialLabel(canvas, this.skyData.galacticPlaneArray,
						context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.GalacticPlane), galacticPlaneEnabled, galacticPlanePaint,
						true);
			}
			if (projection.isBelowCutoff() || !hideConstellationsInDaylight) {
				drawConstellationNames(canvas, this.skyData.constellationNamesArray, labelsEnabled && constellationLabelMode != 0, constellationNamePaint);
				drawFilledLines(canvas, this.skyData.constellationLinesArray, constellationLinesEnabled, constellationLinePaint);
				if (constellationLinesEnabled && highlightedConstellation != null && selectionOverlay != null && selectionOverlay.isVisible()) {
					drawHighlightedLines(canvas, highlightedConstellation, this.skyData.constellationLinesArray, true, highlightLinePaint);
					drawHighlightedNames(canvas, highlightedConstellation, this.skyData.constellationNamesArray, true, highlightLinePaint);
				}
			}
			if (selectionOverlay != null && selectionOverlay.isVisible()) {
				ObjectCollection objects = celestialObjectList;
				if (objects != null && selectedIndex < objects.size()) {
					// reserve the label cell of the selected object
					int cell = (int) (celestialObjectList.getX(selectedIndex) / 50.0f) + gridWidth * (int) (celestialObjectList.getY(selectedIndex) / 50.0f);
					drawList.add(cell);
				}
			}
			drawLabels(canvas, this.skyData.starArray);
			if (projection.isBelowCutoff() || !hideFaintInDaylight) {
				drawCustomObjects(canvas);
				drawGrid(canvas);
				drawMarkers(canvas);
				drawItems(canvas);
			}
		} else if (!horizontalGridEnabled) {
			drawEcliptic(canvas);
		}
		drawLabeledLines(canvas, skyData.horizontalGridArray, skyData.columnCount,
				context.getResources().getString(com.sollazo.mobileobservatorypro.R.string.EmptyString), horizontalGridEnabled, horizontalGridPaint);
		groundLayer.draw(canvas, projection);
		drawLayers(canvas);
		if (!groundLayer.coversSky() && (projection.isBelowCutoff() || !hideFaintInDaylight)) {
			drawMoonPhase(canvas);
		}
		if (selectionOverlay != null && selectionOverlay.isVisible()) {
			ObjectCollection objects = celestialObjectList;
			if (objects != null && selectedIndex < objects.size()) {
				selectionShown = 1;
			}
		}
		if (selectionShown != 0) {
			drawSelected(canvas);
		} else {
			drawCenterMarker(canvas);
		}
		if (selectionShown != 0) {
			selectionOverlay.draw(canvas, celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex),
					celestialObjectList.getSize(selectedIndex), 0.0f, this.skyRotation, this.scaleX, scaleY);
		}
		drawConstellations(canvas);
		drawCompass(canvas);
		drawCompass2(canvas);
		telradCircles.draw(canvas, currentPixelScale);
		canvas.drawText(Integer.toString(framesPerSecond) + "fps",
				viewWidth / 2, 20.0f, infoPaint);
		// Exposure is divided by 400; values up to 0.5 s are shown as a fraction, so 0.01 is shown
		// as 1/100s.
		double exposure = projection.getExposure() / 400.0;
		canvas.drawText(exposure > 0.5d ? SkyFormatter.formatWithText(exposure, 1, "s") :
				"1/" + Integer.toString((int)(1.0d / exposure)) + "s",
				viewWidth / 2, infoPaint.getTextSize() + 20.0f, infoPaint);
		// 57.2958 converts radians to degrees, so angularSpeed is degrees per second at the
		// current frame rate.
		angularSpeed = CoordinateMath.greatCircleDistance(skyModel.getProjectionCenter(), lastCenter)
				* 57.29577951308232d * framesPerSecond;
		lastCenter = skyModel.getProjectionCenter().copy();
	}

	@Override
	protected void drawBodyImage(Canvas canvas, CelestialObjectData column, int index, float x, float y,
								 float radius, ColorFilter filter, double sizeScale, double exponent) {
		// Only bodies at or above the cull altitude and with a filter are processed; drawPlanet
		// passes a null filter below that altitude.
		if (!(column.getAltitude() < cullAltitude) && filter != null) {
			float magnitude;
			if (applyExtinction) {
				magnitude = ExtinctionMath.correctMagnitude(column.getAltitude(), column.getMagnitude(), projection.getExtinction());
			} else {
				magnitude = column.getMagnitude();
			}
			// Brightness is scaled by 1/20 and capped at 1 so it can be used as an alpha fraction.
			float alphaValue = projection.computeBrightness(magnitude) / 20.0f;
			if (alphaValue > 1.0f) {
				alphaValue = 1.0f;
			}
			// Bodies whose scaled brightness-to-radius value falls below 10 return early and keep
			// their previous alpha entry.
			if ((int) (Math.pow(11.0f * alphaValue / radius, exponent) * sizeScale) < 10) {
				return;
			}
			alphaArray[index] = alphaValue;
		}
	}

	@Override
	protected void drawPlanet(Canvas canvas, int planetIndex) {
		if (groundLayer.coversSky()) {
			return;
		}
		SolarSystemBody body = (SolarSystemBody)(skyData.solarSystemArray.getBody(planetIndex));
		int bodyIndex = body.getId();
		body.setDrawn(false);
		planetAngles[bodyIndex] = (float) Math.toRadians(body.getDiameter() / 3600.0);
		float x = skyData.solarSystemArray.getX(planetIndex);
		float y = skyData.solarSystemArray.getY(planetIndex);
		body.getScreenPosition().set(x, y);
		if (skyData.solarSystemArray.isVisible(planetIndex)) {
			renderScale = planetAngles[bodyIndex] * currentPixelScale;
			float displaySize = body.getDisplaySize();
			labelRenderer.set("", body.getId(),
					skyData.solarSystemArray.getRa(planetIndex), skyData.solarSystemArray.getDec(planetIndex),
					skyData.solarSystemArray.getAzimuth(planetIndex), skyData.solarSystemArray.getAltitude(planetIndex),
					displaySize, body.getPhase(), null);
			body.getScreenPosition().setRadius(displaySize);
			LightingColorFilter filter = skyData.solarSystemArray.getAltitude(planetIndex) > cullAltitude ?
					new LightingColorFilter(-1, 0) : null;
			drawBodyImage(canvas, labelRenderer, bodyIndex, x, y,
					renderScale / 2.0f, filter, 50.0, 1.0);
			if (labelsEnabled && !skyData.solarSystemArray.getSelected()[bodyIndex]) {
				TextLabelDrawer.drawRotatedText(canvas, x, y,
						(renderScale + 25.0f) / 1.5f, body.getName(context), skyRotation + -30.0f, bodyLabelPaint);
			}
		}
	}

	@Override
	protected void drawStar(Canvas canvas, StarCatalog column, int index, boolean showLabel, float size,
							Paint paint) {
		float[] xyr = column.getXyr();
		// getXyr packs four floats per object: x, y, radius and brightness.
		int base = index * 4;
		float brightness = xyr[base + 3];
		float density = this.labelDensity;
		// Stars fainter than 100 times labelDensity squared get no label; with density 1 the
		// threshold is 100.
		if (brightness < 100.0f * density * density) {
			return;
		}
		float radius = column.getXyr()[base + 2];
		float x = column.getXyr()[base];
		float y = column.getXyr()[base + 1];
		// labels are thinned out on a grid of 50 px cells
		int cell = (int)(x / 50.0f) + gridWidth * (int)(y / 50.0f);
		if (showLabel && !column.getSelected()[index] && column.hasLabel[index]) {
			if (!drawList.contains(cell)) {
				TextLabelDrawer.drawScaledText(canvas, x, y, radius,
						column.getNames()[index], starLabelOffset, paint, labelScale2);
				drawList.add(cell);
			} else {
				column.hideLabel(index);
			}
		}
	}

	@Override
	protected void drawSun(Canvas canvas) {
		SunBody body = skyData.solarSystemArray.getSun();
		body.setDrawn(false);
		int bodyIndex = body.getId();
		planetAngles[bodyIndex] = (float) Math.toRadians(body.getDiameter() / 3600.0);
		renderScale = trueSizeBodies ? planetAngles[bodyIndex] * currentPixelScale
				: Math.max(minBodySize * pixelDensity, planetAngles[bodyIndex] * currentPixelScale);
		float x = skyData.solarSystemArray.getX(0);
		float y = skyData.solarSystemArray.getY(0);
		body.getScreenPosition().set(x, y);
		if (skyData.solarSystemArray.isVisible(0)) {
			alphaArray[0] = 1.0f;
			if (labelsEnabled && !skyData.solarSystemArray.getSelected()[0]) {
				TextLabelDrawer.drawRotatedText(canvas, x, y,
						renderScale / 2.0f, body.getName(context), skyRotation + -30.0f, bodyLabelPaint);
			}
		}
	}

	@Override
	protected void drawmask(Canvas canvas, int index, boolean showSymbol, boolean showLabel, float size, Paint paint, boolean selected) {
		if (hasArtificialSatellites && skyData.artificialSatelliteArray.isReady()) {
			// Unselected satellites with a brightness slot below 1 are skipped; a selected
			// satellite is always considered.
			if (!skyData.artificialSatelliteArray.getSelected()[index] && skyData.artificialSatelliteArray.getXyr()[index * 4 + 3] < 1.0f) {
				return;
			}
			float[] xyr = skyData.artificialSatelliteArray.getXyr();
			int base = index * 4;
			// The label radius is at least 2 px, so very small satellites keep their label off the
			// point.
			float radius = Math.max(2.0f, xyr[base + 2]);
			if (showLabel && !skyData.artificialSatelliteArray.getSelected()[index]
					&& skyData.artificialSatelliteArray.getNames()[index] != null) {
				float x = skyData.artificialSatelliteArray.getXyr()[base];
				float[] data = skyData.artificialSatelliteArray.getXyr();
				TextLabelDrawer.drawScaledText(canvas, x, data[base + 1], radius,
						skyData.artificialSatelliteArray.getNames()[index], 0.0f, paint, labelScale2);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			// fit the view to the aspect ratio of the camera preview
			Camera.Size size = cameraParameters.getPreviewSize();
			// In portrait the preview ratio is compared with height over width; the ratio is kept
			// at 1 or more so it works whichever way the preview size is reported.
			if (h > w) {
				float rH = (float) h / w;
				float rP = (float) size.height / size.width;
				rP = rP < 1 ? 1 / rP : rP;
				// If the preview is no taller than the screen, the full width is used and the
				// height follows from it; for example w=1080 and rP=1.333 give height 1440.
				if (rP <= rH) {
					viewWidth = w;
					viewHeight = (int)(w * rP);
				} else {
					viewHeight = h;
					viewWidth = (int) (h / rP);
				}
			} else {
				float rH = (float) w / h;
				float rP = (float) size.height / size.width;
				rP = rP < 1 ? 1 / rP : rP;
				// In landscape, if the preview is at least as wide as the screen, the full width
				// is used and the height is w / rP; otherwise the full height is used.
				if (rP >= rH) {
					viewWidth = w;
					viewHeight = (int) (w / rP);
				} else {
					viewHeight = h;
					viewWidth = (int) (h * rP);
				}
			}
		} catch (Exception e) {
			viewWidth = w;
			viewHeight = h;
		}
		// gridWidth is the number of 50 px label cells per row; star and selection labels index
		// cells as column + gridWidth * row.
		gridWidth = (int)(viewWidth / 50.0f);
		float shortSide = Math.min(viewHeight, viewWidth);
		float longSide = Math.max(viewHeight, viewWidth);
		shortRadius = shortSide * 0.45f;
		// This is diagonal over width; a 2:1 view gives sqrt(5), about 2.236.
		diagonalFactor = (float) Math.sqrt(Math.pow((float) viewHeight / viewWidth, 2.0) + 1.0);
		centerY = viewHeight / 2.0f;
		centerX = viewWidth / 2.0f;
		selectionPointer.setSize(viewWidth, viewHeight);
		projection.setSize(viewWidth, viewHeight);
		telradCircles.setCenter(centerX, centerY);
		longRadius = longSide * 0.45f;
		this.objectSelector.setSize(viewWidth, viewHeight);
		screenCenter.set(centerX, centerY);
		compassOverlay.setGeometry(context, viewWidth, viewHeight, centerX, centerY);
		gridOverlay.setGeometry(context, viewWidth, viewHeight, centerX, centerY);
		getLocalVisibleRect(this.visibleRect);
		// The projection has to be repositioned after screenCenter and longRadius change, and
		// before the field of view and pixel scale are read back from it.
		projection.updatePosition(skyModel.getProjectionCenter(), screenCenter, longRadius * zoomScale * skyModel.getZoom());
		skyModel.setFov(getFOV());
		this.currentPixelScale = this.projection.getProjectedScale();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onUserInteraction();
		// Masking with ACTION_MASK removes the pointer index, so secondary-finger down and up
		// events match POINTER_DOWN and POINTER_UP.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action != MotionEvent.ACTION_DOWN) {
			if (action == MotionEvent.ACTION_UP) {
				// A tap while an object is selected and selection is not locked only shows a hint;
				// it does not start a new selection.
				if (!touchTracker.isLongPress() && touchTracker.isClick() && !selectionLocked && skyModel.getSelectedObject() != null) {
					ToastCompat.makeText(context, context.getString(com.sollazo.mobileobservatorypro.R.string.UnselectObjectFirst) + "\n", 0)
							.show();
				}
				// A new selection is made only on a plain click with no tracking, no lock and
				// nothing selected, always at the touch-down point rather than the release point.
				if (!touchTracker.isLongPress() && touchTracker.isClick() && !trackingEnabled && !selectionLocked && skyModel.getSelectedObject() == null) {
					hidePopup();
					resetSelection();
					this.objectSelector.select(touchDownX, touchDownY, currentPixelScale, false, false);
					showPopup();
					touchMode = 0;
				}
				touchTracker.reset();
				return true;
			}
			if (action != MotionEvent.ACTION_MOVE) {
				if (action != MotionEvent.ACTION_POINTER_DOWN) {
					if (action == MotionEvent.ACTION_POINTER_UP) {
						isDragging = false;
						touchMode = 0;
						return true;
					}
				} else {
					// Without camera zoom support a pinch is ignored and touch mode stays as it
					// was.
					if (!cameraParameters.isZoomSupported()) {
						return true;
					}
					pinchStartDistance = getPinchDistance(event);
					touchMode = 2;
					startZoom = cameraParameters.getZoom();
					isPinching = true;
					// The midpoint is only taken once the two fingers are more than 10 px apart,
					// matching the threshold used while moving.
					if (pinchStartDistance > 10.0f) {
						computeMidpoint(pinchCenter, event);
					}
				}
			} else {
				if (!touchTracker.hasMoved()) {
					return true;
				}
				int mode = touchMode;
				// Mode 0 means no gesture is active, which is the case after a pointer goes up, so
				// further moves are dropped until the next ACTION_DOWN.
				if (mode == 0) {
					return true;
				}
				if (mode == 2 && cameraParameters.isZoomSupported()) {
					float distance = getPinchDistance(event);
					// Pinches with fingers within 10 px are ignored, because a tiny distance would
					// make the ratio to the start distance jump.
					if (distance > 10.0f) {
						// Zoom scales with the square of the pinch ratio, offset by one so that
						// step 0 can still grow; for example start step 4 and fingers twice as far
						// apart give (5 * 4) - 1 = 19.
						int zoomStep = (int) ((startZoom + 1.0f) * Math.pow(distance / pinchStartDistance, 2.0)) - 1;
						touchTracker.move(event.getX() - lastTouchX, event.getY() - lastTouchY);
						// 127 divided by the camera field of view gives the sky-model field; a
						// camera view of 60° gives about 2.12.
						float fov = 127.0f / applyZoom(zoomStep);
						fovOffset = fov - baseFov;
						lastTouchX = touchDownX;
						lastTouchY = touchDownY;
						skyModel.zoomToFov(fov, true, false, true);
						return true;
					}
				}
				if (skyModel.isAnimating()) {
					return true;
				}
			}
		} else {
			touchTracker.down(event.getX(), event.getY());
			isDragging = false;
			touchDownX = event.getX();
			float y = touchDownY = event.getY();
			// Touch mode 1 is a single-finger touch and mode 2 is a pinch.
			touchMode = 1;
			lastTouchX = touchDownX;
			lastTouchY = y;
		}
		return true;
	}

	@Override
	public void refreshView() {
		// The frame rate comes from the gap since the previous frame; two frames within the same
		// millisecond would divide by zero.
		framesPerSecond = (int) (1000.0f / (System.currentTimeMillis() - lastFrameTime));
		lastFrameTime = System.currentTimeMillis();
		if (!skyModel.isAnimating()) {
			if (skyModel.getSelectedObject() != null && trackingEnabled) {
				skyModel.getSelectedObject().updatePosition(observer);
				PositionMath.computeCenter(trackingMatrix, observer, skyModel.getSelectedObject().getCoordinates().getRa(),
						skyModel.getSelectedObject().getCoordinates().getDec(), trackedCenter, skyData.getEphemeris());
				skyModel.setCenter(trackedCenter);
			}
			skyModel.update();
			OrientationSensor sensor = orientationSensor;
			if (sensor == null || !sensor.isActive()) {
				skyModel.setRotation(0.0f);
				this.skyRotation = 0.0f;
			}
		}
		boolean showNames = true;
		this.positionChanged = true;
		// The horizon altitude is stored in radians as the cull altitude, which drawBodyImage and
		// drawPlanet compare against.
		float cutoff = cullAltitude = (float)Math.toRadians(horizonAltitude);
		groundLayer.setHorizonAltitude(cutoff);
		// The dip is -4° divided by zoom, so it gets smaller as the view zooms in.
		horizonDip = (float)Math.toRadians(-4.0d) / skyModel.getZoom();
		projection.updatePosition(skyModel.getProjectionCenter(), screenCenter, longRadius * zoomScale * skyModel.getZoom());
		setConstantFactorsRenderScript(skyData.renderScript);
		this.moonPixelDistance = this.projection.getPixelDistance(skyData.solarSystemArray.getAzimuth(1), skyData.solarSystemArray.getAltitude(1));
		this.sunPixelDistance = this.projection.getPixelDistance(skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0));
		// The constellation label size is the scaled size times the scale factor, clamped between
		// 20% and 100% of the base size.
		float cLabelSize = clampFloat(LabelSizePrefs.scale(this.resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelConstellationStereo)),
				LabelSizePrefs.scale(this.resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelConstellationStereo))
				* 0.2f,
				projection.getScaleFactor()
				* LabelSizePrefs.scale(this.resources.getDimension(com.sollazo.mobileobservatorypro.R.dimen.SkyViewLabelConstellationStereo)));
		constellationNamePaint.setTextSize(cLabelSize);
		highlightLinePaint.setTextSize(cLabelSize);
		boundaryPaint.setTextSize(cLabelSize);
		setStarArrayRenderParameters(skyData.renderScript);
		groundLayer.setExtinction(applyExtinction);
		// The colors of each mesh are computed before its mesh is updated.
		if (showAtmosphere) {
			skyDome.computeColors();
		}
		if (hideConstellationsInDaylight) {
			daylightLayer.computeColors();
		}
		if (showAtmosphere) {
			skyDome.updateMesh();
		}
		if (hideConstellationsInDaylight) {
			daylightLayer.updateMesh();
		}
		if (showAtmosphere) {
			computeSkyColors();
		} else {
			projection.computeSkyColors();
		}
		// Alphas depend on the sky brightness and exposure computed just above, so they must come
		// after the sky colors.
		updateAlphas();
		// Faint objects are only updated below the daylight cutoff or when hiding in daylight is
		// off, the same condition drawSky uses.
		if (projection.isBelowCutoff() || !hideFaintInDaylight) {
			MagnitudeScale.apply(projection);
			updateStars(skyData.starArray);
			updateDeepSky();
			updatePlanets();
			updateComets();
			updateMinorPlanets();
			updateMeteors();
		}
		updateLine(skyData.equatorialGridArray, equatorialGridEnabled);
		updateGrid(skyData.horizontalGridArray, horizontalGridEnabled);
		updateLine(skyData.eclipticArray, eclipticEnabled);
		updateLine(skyData.celestialEquatorArray, celestialEquatorEnabled);
		updateHorizon(skyData.horizonArray, true);
		if (projection.isBelowCutoff() || !hideConstellationsInDaylight) {
			constellationArtLayer.update(projection);
			updateMilkyWay();
			updateLine(skyData.galacticPlaneArray, galacticPlaneEnabled);
			updateConstellationLines(skyData.constellationLinesArray, constellationLinesEnabled);
			updateConstellationNames(skyData.constellationNamesArray, constellationLabelMode == 0 ? false : showNames);
		}
		// finishUpdate runs only after every pass that writes star positions.
		skyData.starArray.finishUpdate();
		updateSatellites();
		if (skyModel.getSelectedObject() != null) {
			ObjectCollection objects = celestialObjectList;
			// The selection index is checked against the list size before it is read, as it is in
			// drawSky.
			if (objects != null && selectedIndex < objects.size()) {
				selectionPointer.setTarget(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex),
						celestialObjectList.getSize(selectedIndex));
			}
		}
	}

}
