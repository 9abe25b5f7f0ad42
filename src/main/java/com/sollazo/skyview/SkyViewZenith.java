/*
 * Renders a sky view centred straight up, as a SkyView subclass with its own set of preferences
 * whose keys carry a Zenith suffix. putDefaultPreferences, writePreferences and restorePreferences
 * keep those preferences in SharedPreferences and copy them to and from an object stream in one
 * fixed order. applyPreferences turns the stored values into fields and pushes them into the
 * projection, the sky engine and the atmosphere model. refreshView recomputes the projection,
 * render-script constants, alphas and object positions, and drawFrame clears to black and calls
 * drawSky, which paints the layers back to front. onSizeChanged derives the starting zoom and the
 * pinch-zoom bounds that onTouchEvent uses, while resume and onSelected re-aim the projection
 * centre.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;

import me.drakeet.support.toast.ToastCompat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reuses SkyView's drawing machinery and overrides only the steps that differ for a view looking
 * straight up; the many paint and flag fields used below are not declared here, so they come from
 * the superclass.
 */
public class SkyViewZenith extends SkyView {
	/**
	 * Lower and upper bounds for pinch zooming. onSizeChanged sets them to the starting zoom and
	 * three times it, and both stay 0 until the first size change.
	 */
	private float zoomStepMin;
	private float zoomStepMax;

	public SkyViewZenith(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The base constructor runs first, so this overrides any value it gave isReady2.
		isReady2 = false;
	}

	/**
	 * Seeds the Zenith keys with their defaults. The boolean and string defaults are the same
	 * fallbacks that writePreferences and applyPreferences pass to getBoolean and getString, so a
	 * missing key reads the same as a freshly seeded one. The two grid keys at the top are seeded
	 * here, but writePreferences does not write them to the stream.
	 */
	public static void putDefaultPreferences(SharedPreferences.Editor editor) {
		editor.putBoolean("preferenceShowHorizontalGrid", false);
		editor.putBoolean("preferenceShowEquatorialGrid", false);
		editor.putBoolean("preferenceShowEclipticZenith", false);
		editor.putBoolean("preferenceShowStarLabelsZenith", true);
		editor.putString("preferenceMagnitudeLimitDeepSkyZenith", "16");
		editor.putBoolean("preferenceShowMeteorShowersNewZenith", false);
		editor.putBoolean("preferenceShowMeteorShowerLabelsZenith", false);
		editor.putBoolean("preferenceShowDeepSkyZenith", true);
		editor.putString("preferenceSetPlanetLabelsZenith", "2");
		editor.putBoolean("preferenceShowMinorPlanetLabelsZenith", true);
		editor.putBoolean("preferenceShowMinorPlanetsZenith", false);
		editor.putBoolean("preferenceShowCometsZenithNew", true);
		editor.putString("preferenceShowConstellationLabelsZenith", "2");
		editor.putBoolean("preferenceShowConstellationLinesZenith", true);
		editor.putBoolean("preferenceShowConstellationArtsZenith", false);
		editor.putBoolean("preferenceRealisticMoonBrightnessZenith", false);
		editor.putBoolean("preferenceShowMilkyWayZenith", true);
		editor.putBoolean("preferenceShowGalacticPlaneZenith", false);
		editor.putFloat(SliderSetting.RelativeStarSize.getKey(), SliderSetting.RelativeStarSize.getDefaultValue());
		editor.putBoolean("ShowLabelsZenith", true);
		editor.putFloat(SliderSetting.StarFieldDepthZenith.getKey(), SliderSetting.StarFieldDepthZenith.getDefaultValue());
		editor.putFloat(SliderSetting.AbsoluteStarSizeZenith.getKey(), SliderSetting.AbsoluteStarSizeZenith.getDefaultValue());
		editor.putFloat(SliderSetting.LightPollutionZenith.getKey(), SliderSetting.LightPollutionZenith.getDefaultValue());
		editor.putFloat(SliderSetting.HazeBrightnessZenith.getKey(), SliderSetting.HazeBrightnessZenith.getDefaultValue());
		editor.putFloat(SliderSetting.ExposureCompensationZenith.getKey(), SliderSetting.ExposureCompensationZenith.getDefaultValue());
		editor.putFloat(SliderSetting.ObserverElevationZenith.getKey(), SliderSetting.ObserverElevationZenith.getDefaultValue());
		editor.putFloat(SliderSetting.MilkyWayBrightnessZenith.getKey(), SliderSetting.MilkyWayBrightnessZenith.getDefaultValue());
		editor.putFloat(SliderSetting.LabelSizeConstellationsZenith.getKey(), SliderSetting.LabelSizeConstellationsZenith.getDefaultValue());
		editor.putFloat(SliderSetting.LabelSizeObjectsZenith.getKey(), SliderSetting.LabelSizeObjectsZenith.getDefaultValue());
		editor.putFloat(SliderSetting.LabelSizeDirectionsZenith.getKey(), SliderSetting.LabelSizeDirectionsZenith.getDefaultValue());
		editor.putFloat(SliderSetting.ConstellationLinesAlphaZenith.getKey(), SliderSetting.ConstellationLinesAlphaZenith.getDefaultValue());
		editor.putFloat(SliderSetting.ConstellationArtsBrightnessZenith.getKey(), SliderSetting.ConstellationArtsBrightnessZenith.getDefaultValue());
		editor.putFloat(SliderSetting.LabelsAlphaZenith.getKey(), SliderSetting.LabelsAlphaZenith.getDefaultValue());
		editor.putBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false);
		editor.putBoolean("PREFERENCE_SHOW_ATMOSPHERE_ZENITH", true);
		editor.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", false);
	}

	/**
	 * Reads a preference backup back into the editor. The stream holds bare values with no keys,
	 * so each read must sit at the same position as the matching write in writePreferences.
	 * Moving, adding or dropping one line shifts every later value into the wrong key, or ends in
	 * an IOException. Keys that the given version did not write are left untouched in the editor.
	 */
	public static void restorePreferences(ObjectInputStream objectInputStream, SharedPreferences.Editor editor, int version, int i) throws IOException {
		editor.putBoolean("preferenceShowEclipticZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceShowStarLabelsZenith", objectInputStream.readBoolean());
		editor.putString("preferenceMagnitudeLimitDeepSkyZenith", objectInputStream.readUTF());
		editor.putBoolean("preferenceShowMeteorShowersNewZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceShowMeteorShowerLabelsZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceShowDeepSkyZenith", objectInputStream.readBoolean());
		editor.putString("preferenceSetPlanetLabelsZenith", objectInputStream.readUTF());
		editor.putBoolean("preferenceShowMinorPlanetLabelsZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceShowMinorPlanetsZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceShowCometsZenithNew", objectInputStream.readBoolean());
		editor.putString("preferenceShowConstellationLabelsZenith", objectInputStream.readUTF());
		editor.putBoolean("preferenceShowConstellationLinesZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceShowConstellationArtsZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceRealisticMoonBrightnessZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceShowMilkyWayZenith", objectInputStream.readBoolean());
		editor.putBoolean("preferenceShowGalacticPlaneZenith", objectInputStream.readBoolean());
		editor.putFloat(SliderSetting.RelativeStarSizeZenith.getKey(), objectInputStream.readFloat());
		editor.putBoolean("ShowLabelsZenith", objectInputStream.readBoolean());
		editor.putFloat(SliderSetting.StarFieldDepthZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.AbsoluteStarSizeZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.LightPollutionZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.HazeBrightnessZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.ExposureCompensationZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.ObserverElevationZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.MilkyWayBrightnessZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.LabelSizeConstellationsZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.LabelSizeObjectsZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.LabelSizeDirectionsZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.ConstellationLinesAlphaZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.ConstellationArtsBrightnessZenith.getKey(), objectInputStream.readFloat());
		editor.putFloat(SliderSetting.LabelsAlphaZenith.getKey(), objectInputStream.readFloat());
		// The version gates follow the order in which values were appended. Versions 3 to 7 add
		// only the realistic-star flag, and from version 8 the atmosphere and
		// elevation-from-location flags follow it. For version 5, for example, the first read runs
		// and the other two keys keep their current values.
		if (version > 2) {
			editor.putBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", objectInputStream.readBoolean());
		}
		if (version > 7) {
			editor.putBoolean("PREFERENCE_SHOW_ATMOSPHERE_ZENITH", objectInputStream.readBoolean());
			editor.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", objectInputStream.readBoolean());
		}
	}

	/**
	 * Writes the Zenith preferences in the fixed order that restorePreferences reads them, with
	 * the same fallbacks as putDefaultPreferences for absent keys. The three trailing booleans are
	 * always written, which matches a reader called with a version above 7. A new value has to go
	 * after them, with a matching version-gated read.
	 */
	public static void writePreferences(ObjectOutputStream objectOutputStream, SharedPreferences sharedPreferences) throws IOException {
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowEclipticZenith", false));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowStarLabelsZenith", true));
		objectOutputStream.writeUTF(sharedPreferences.getString("preferenceMagnitudeLimitDeepSkyZenith", "16"));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMeteorShowersNewZenith", false));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMeteorShowerLabelsZenith", false));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowDeepSkyZenith", true));
		objectOutputStream.writeUTF(sharedPreferences.getString("preferenceSetPlanetLabelsZenith", "2"));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMinorPlanetLabelsZenith", true));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMinorPlanetsZenith", false));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowCometsZenithNew", true));
		objectOutputStream.writeUTF(sharedPreferences.getString("preferenceShowConstellationLabelsZenith", "2"));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowConstellationLinesZenith", true));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowConstellationArtsZenith", false));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceRealisticMoonBrightnessZenith", false));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowMilkyWayZenith", true));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("preferenceShowGalacticPlaneZenith", false));
		objectOutputStream.writeFloat(SliderSetting.RelativeStarSizeZenith.getValue(sharedPreferences));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("ShowLabelsZenith", true));
		objectOutputStream.writeFloat(SliderSetting.StarFieldDepthZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.AbsoluteStarSizeZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.LightPollutionZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.HazeBrightnessZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.ExposureCompensationZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.ObserverElevationZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.MilkyWayBrightnessZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.LabelSizeConstellationsZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.LabelSizeObjectsZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.LabelSizeDirectionsZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.ConstellationLinesAlphaZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.ConstellationArtsBrightnessZenith.getValue(sharedPreferences));
		objectOutputStream.writeFloat(SliderSetting.LabelsAlphaZenith.getValue(sharedPreferences));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE_ZENITH", true));
		objectOutputStream.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", false));
	}

	/**
	 * Runs the base setup first, then switches the star layer into zenith mode.
	 */
	@Override
	public void setupView(DatePositionModel datePositionModel, DatePosition datePosition) {
		super.setupView(datePositionModel, datePosition);
		this.starLayer.setZenithMode(true);
	}

	/**
	 * Derives paint alphas from the projection's current state and the Zenith alpha sliders,
	 * clamping each to the 0..255 paint range; nothing happens while there is no projection.
	 * visibility runs from 0 to 2. For example, fovCutoff 1e-6 gives min(1, 0.1) = 0.1; with a
	 * zoom scale of 50 that is 0.1 * 50 / 10 = 0.5, which is clamped to 0..1 and doubled to 1.0.
	 */
	@Override
	void updateAlphas() {
		if (this.projection != null) {
			float brightnessFactor = this.projection.getBrightnessFactor(2.0d);
			double fovCutoff = this.projection.getFovCutoff();
			double maxZoom = this.projection.getZoomScale();
			double visibility = Math.min(1.0d, Math.max(0.0d, Math.min(1.0d, 1e-07d / fovCutoff) * maxZoom / 10.0d)) * 2.0d;
			// Fades the constellation art once the target scale passes 4. At scale 8 the factor is
			// (4/8)^2 = 0.25, and at 4 or less it is 1. With arts brightness 200, visibility 1 and
			// scale 8, the art alpha is 50.
			double scaleFactor = Math.pow(Math.min(1.0f, 4.0f / this.projection.getTargetScale()), 2.0d);
			int artsAlpha = (int) (SliderSetting.ConstellationArtsBrightnessZenith.getValue(prefs) * Math.pow(visibility, 1.0d) * scaleFactor);
			this.constellationLayer.setAlpha(clampInt(artsAlpha, 0, 255));
			// Raising to the power 1 leaves visibility unchanged, so the line and label alphas
			// scale linearly with it.
			this.lineAlpha = (int) (SliderSetting.ConstellationLinesAlphaZenith.getValue(prefs) * Math.pow(visibility, 1.0d));
			SliderSetting labelsAlphaSetting = SliderSetting.LabelsAlphaZenith;
			this.labelAlpha = (int) (labelsAlphaSetting.getValue(prefs) * Math.pow(visibility, 1.0d));
			// The label alpha is further damped by the target scale, clamped to 0.6..1. The damped
			// value is stored in labelAlpha and also used for the constellation paint. A slider of
			// 200 at visibility 1 and target scale 0.5 gives 200 * 0.6 = 120.
			int labelsAlpha = this.labelAlpha = (int) (this.labelAlpha * clampFloat(this.projection.getTargetScale(), 0.6f, 1.0f));
			this.constellationPaint.setAlpha(clampInt(labelsAlpha, 0, 255));
			this.constellationLinePaint.setAlpha(clampInt(this.lineAlpha, 0, 255));
			// The constellation name and cloud paints follow the line alpha rather than the label
			// alpha.
			this.constellationNamePaint.setAlpha(clampInt(this.lineAlpha, 0, 255));
			this.cloudPaint.setAlpha(clampInt(this.lineAlpha, 0, 255));
			double doubledLabelsAlpha = labelsAlphaSetting.getValue(prefs) * 2.0f;
			double brightness = brightnessFactor;
			// The 0.3 power makes text fade more slowly than the brightness factor. At
			// brightnessFactor 0.1 the multiplier is about 0.5, so a labels slider of 100 gives
			// 100 * 2 * 0.5 = 100.
			this.alertPaint.setAlpha(clampInt((int) (doubledLabelsAlpha * Math.pow(brightness, 0.3d)), 0, 255));
			this.starPaint.setAlpha(clampInt((int) (labelsAlphaSetting.getValue(prefs) * 2.0f * Math.pow(brightness, 0.3d)), 0, 255));
			// The comet, Milky Way and deep-sky paints scale linearly with the brightness factor
			// from fixed bases of 200, 230 and 120. At factor 0.5, for example, the Milky Way
			// paint gets 115.
			this.cometPaint4.setAlpha(clampInt((int) (200.0f * brightnessFactor), 0, 255));
			this.cometLabelPaint.setAlpha(clampInt((int) (labelsAlphaSetting.getValue(prefs) * 2.0f * brightnessFactor), 0, 255));
			this.milkyWayPaint.setAlpha(clampInt((int) (230.0f * brightnessFactor), 0, 255));
			this.borderPaint.setAlpha(clampInt((int) (labelsAlphaSetting.getValue(prefs) * 2.0f * Math.pow(brightness, 0.3d)), 0, 255));
			// 250 scaled by brightness (125 at factor 0.5) is clamped once and given to both
			// satelliteCount and the grid paint.
			int satelliteAlpha = (int) (250.0f * brightnessFactor);
			this.satelliteCount = clampInt(satelliteAlpha, 0, 255);
			this.gridPaint.setAlpha(clampInt(satelliteAlpha, 0, 255));
			this.cometPaint.setAlpha(clampInt((int) (labelsAlphaSetting.getValue(prefs) * 1.5d * brightness), 0, 255));
			this.deepSkyLabelPaint.setAlpha(clampInt((int) (brightnessFactor * 120.0f), 0, 255));
			// The marker-lines slider sets the six paints below directly, with no brightness or
			// zoom scaling. Only the clamp applies, so a value of 300 becomes 255.
			SliderSetting markerLinesAlpha = SliderSetting.MarkerLinesAlpha;
			this.eclipticPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
			this.eclipticLabelPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
			this.accentPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
			this.bluePaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
			this.cometPaint2.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
			this.hourLabelPaint.setAlpha(clampInt((int) markerLinesAlpha.getValue(prefs), 0, 255));
		}
	}

	/**
	 * Sets text sizes from dimension resources. The three Zenith label-size sliders are loaded
	 * before any scale call. Fixed-size paints, such as the FPS and ecliptic ones, take the raw
	 * dimension.
	 */
	@Override
	void updateTextSizes() {
		LabelSizePrefs.loadLabelSizes(context, SliderSetting.LabelSizeObjectsZenith, SliderSetting.LabelSizeConstellationsZenith, SliderSetting.LabelSizeDirectionsZenith);
		this.borderPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelPlanet)));
		this.milkyWayPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)));
		this.cometLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelComet)));
		this.starPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar)));
		this.alertPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar)));
		this.deepSkyLabelPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar)));
		this.cometPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelDeepSky)));
		// labelSize and labelScale are read back from paints sized just above, so these two lines
		// must stay after those calls. drawStar passes labelSize to the text drawer.
		this.labelSize = this.starPaint.getTextSize();
		this.labelScale = this.milkyWayPaint.getTextSize();
		this.fpsPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelFPS));
		this.eclipticPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		this.accentPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		this.bluePaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		this.cometPaint2.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		this.labelPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		this.hourLabelPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		this.cometPaint3.setTextSize(resources.getDimension(R.dimen.SkyViewLabelTelrad));
		// The direction paint uses the direction-label scale, while the stereo direction paint
		// uses the object-label scale, although both start from the same dimension.
		this.directionPaint.setTextSize(LabelSizePrefs.scaleDirectionLabel(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
		this.directionStereoPaint.setTextSize(LabelSizePrefs.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
	}

	/**
	 * Left empty. drawSky calls this last, so the view adds nothing after the compass and the
	 * popup.
	 */
	@Override
	public void drawObjectInfo(Canvas canvas) {
	}

	/**
	 * Clears to opaque black and resets per-frame drawing state before drawSky. drawScale 1 makes
	 * drawStar's alpha cut-off 100, and angleStep 0 removes the parallax term from the star x
	 * positions. A null canvas draws nothing.
	 */
	@Override
	public void drawFrame(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		canvas.drawColor(-16777216);
		this.canvasHeight.setZoomed(false);
		this.labelOffsetX = 15.0f;
		this.drawScale = 1.0f;
		this.angleStep = 0.0f;
		drawSky(canvas);
		// refreshView sets showGrid2, so after a refreshed frame the observer, projection mode,
		// azimuth, altitude and zoom are snapshotted into the last fields and cachedAngle.
		// applyPreferences later sets cachedAngle to -1000.
		if (this.showGrid2) {
			this.isAnimating = false;
			this.lastLabel = this.observer.copy();
			this.lastIndex = this.skyModel.getProjectionMode();
			this.lastJulianDay = this.skyModel.getProjectionAz();
			this.lastLatitude = this.skyModel.getProjectionAlt();
			this.cachedAngle = this.skyModel.getZoom();
		}
	}

	/**
	 * Draws one catalogue star and, when z is set, at most one label per screen cell. The xyr
	 * array packs four floats per star, so star i uses entries 4i to 4i+3 as x, y, radius and
	 * alpha. The glow bitmap for the star's spectral type is drawn into a square of side twice the
	 * radius, centred on the star.
	 */
	@Override
	void drawStar(Canvas canvas, StarCatalog starCatalog, int i, boolean z, float f, Paint paint) {
		int i2 = i * 4;
		float f2 = starCatalog.getXyr()[i2 + 3];
		// Stars whose packed alpha is below the views' cut-off of 100 are skipped, as in SkyView.
		if (f2 >= 100.0f * this.drawScale * this.drawScale) {
			this.starPaint2.setAlpha((int) f2);
			float f3 = starCatalog.getXyr()[i2 + 2];
			// x is shifted by angleStep times the star's parallax. drawFrame sets angleStep to 0,
			// so in this view's frames the shift is 0.
			float f4 = starCatalog.getXyr()[i2] + (this.angleStep * starCatalog.getParallax()[i]);
			float f5 = starCatalog.getXyr()[i2 + 1];
			this.dstRect.set(f4 - f3, f5 - f3, f4 + f3, f5 + f3);
			canvas.drawBitmap(this.skyData.getGlowBitmap(starCatalog.getSpecTypeCodes()[i]), this.srcRect, this.dstRect, this.starPaint2);
			// one label per 50x50 pixel cell
			int i5 = (int) (f4 / 50.0f) + this.gridWidth * (int) (f5 / 50.0f);
			// Example cell index: x 130, y 260 and gridWidth 20 give 2 + 20 * 5 = 102. The int
			// cast truncates toward zero, so every x strictly between -50 and 50 falls in column
			// 0. The first labelled star in a cell draws its label and returns. Any later star in
			// that cell has its drawLabels flag cleared by clearDrawLabel instead.
			if (z && !starCatalog.getSelected()[i] && starCatalog.drawLabels[i]) {
				if (!this.drawnCells.contains(i5)) {
					TextLabelDrawer.drawScaledText(canvas, f4 + (f3 / 2.0f), f5, f3, starCatalog.getNames()[i], this.labelRadius, paint, this.labelSize);
					this.drawnCells.add(i5);
					return;
				}
				starCatalog.clearDrawLabel(i);
			}
		}
	}

	/**
	 * Paints the sky back to front, so each call covers earlier ones. The order is background
	 * layers, lines and labels, the star array, custom objects and markers, then the horizontal
	 * grid, the focus path, the star layer and lighting, and finally the horizon and compass.
	 * drawnCells is emptied first so that star labels compete for cells afresh in each frame.
	 */
	@Override
	void drawSky(Canvas canvas) {
		this.drawnCells.clear();
		boolean showSelection = false;
		// While the focus controller has a path type, this whole block is skipped, and only what
		// is drawn after it appears.
		if (!(this.focusController.getPathType() != null)) {
			// Most sky layers are drawn only when the projection reports isBelowCutoff or
			// atmosphereOn2 is false. The constellation lines, constellation names and galactic
			// plane are also drawn whenever atmosphereVisible is false; applyPreferences sets that
			// flag as the negation of the realistic-star-brightness preference.
			if (this.projection.isBelowCutoff() || !this.atmosphereOn2) {
				this.drawHandler.drawIfVisible(canvas, this.atmosphereFlag, this.projection);
			}
			if (this.projection.isBelowCutoff() || !this.atmosphereOn2) {
				this.constellationLayer.drawIfVisible(canvas, this.constellationArtsVisible, this.projection);
			}
			drawCelestialLabel(canvas, this.skyData.eclipticArray, this.context.getResources().getString(R.string.Ecliptic), this.isFlipped, this.eclipticPaint, false);
			drawCelestialLabel(canvas, this.skyData.celestialEquatorArray, this.context.getResources().getString(R.string.CelestialEquator), this.showMoon, this.eclipticLabelPaint, false);
			ObjectCoordinatesManager objectCoordinatesManager = this.skyData;
			drawHourLabels(canvas, objectCoordinatesManager.equatorialGridArray, objectCoordinatesManager.lineCount, this.context.getResources().getString(R.string.EmptyString), this.showConstellations, this.hourLabelPaint);
			if (!this.atmosphereVisible || this.projection.isBelowCutoff() || !this.atmosphereOn2) {
				drawCelestialLabel(canvas, this.skyData.galacticPlaneArray, this.context.getResources().getString(R.string.GalacticPlane), this.showConstellations2, this.bluePaint, true);
			}
			if (!this.atmosphereVisible || this.projection.isBelowCutoff() || !this.atmosphereOn2) {
				drawComets(canvas, this.skyData.constellationNamesArray, this.showLabels && this.focusIndex != 0, this.constellationPaint);
				drawLines(canvas, this.skyData.constellationLinesArray, this.showGrid, this.constellationLinePaint);
			}
			drawLabels(canvas, this.skyData.starArray);
			if (this.projection.isBelowCutoff() || !this.atmosphereOn2) {
				drawCustomObjects(canvas);
				drawMarkers2(canvas);
				drawGrid(canvas);
				drawMarkers(canvas);
				drawItems(canvas);
			}
		}
		ObjectCoordinatesManager objectCoordinatesManager2 = this.skyData;
		// The horizontal grid is drawn outside the focus-path check, so it shows even while a path
		// is active.
		drawLabeledLines(canvas, objectCoordinatesManager2.horizontalGridArray, objectCoordinatesManager2.columnCount, this.context.getResources().getString(R.string.EmptyString), this.dirtyFlag, this.cometPaint2);
		this.focusController.drawPath(canvas, this.projection);
		drawLayers(canvas);
		// The moon phase is gated on atmosphereOn, not on atmosphereOn2 as the layers above are.
		if (!(this.focusController.getPathType() != null) && (this.projection.isBelowCutoff() || !this.atmosphereOn)) {
			drawMoonPhase(canvas);
		}
		// showSelection is true only when the popup is enabled and selectedIndex lies within the
		// object list's capacity. It decides whether the popup draws the object after the compass,
		// at the end of this method.
		if (this.celestialObjectPopupWindow != null && this.celestialObjectPopupWindow.getPopupEnabled()) {
			StarBuffer starBuffer = this.celestialObjectList;
			if (starBuffer != null && this.selectedIndex < starBuffer.getCapacity()) {
				showSelection = true;
			}
		}
		if (showSelection) {
			drawSelectedObject(canvas);
		} else {
			drawSelectedObject(canvas);
		}
		if (this.skyModel.getPendingObjects().size() > 0) {
			drawPlanetOrbits(canvas);
		}
		// The cloud layer draws only when hasExtraLayer is set, and applyPreferences clears that
		// flag. The star layer and lighting handler follow, with lighting applied first only while
		// atmosphereOn is true.
		if (this.hasExtraLayer) {
			this.cloudLayer.draw(canvas, this.atmosphereActive);
		}
		this.starLayer.draw(canvas, this.atmosphereActive);
		if (this.atmosphereOn) {
			this.animationHandler.applyLighting(this.projection, true);
		}
		this.animationHandler.draw(canvas, this.atmosphereOn);
		// The horizon line and compass are painted after the star layer and lighting handler, so
		// they lie on top of them.
		drawCelestialLabel(canvas, this.skyData.horizonArray, this.context.getResources().getString(R.string.Horizon), true, this.accentPaint, false);
		drawCompass2(canvas);
		if (showSelection) {
			this.celestialObjectPopupWindow.drawObject(canvas, this.celestialObjectList.getX(this.selectedIndex), this.celestialObjectList.getY(this.selectedIndex), this.celestialObjectList.getVisibility(this.selectedIndex), 0.0f, this.glowSize, this.scaleX, this.scaleY);
		}
		drawObjectInfo(canvas);
	}

	/**
	 * Recentres the projection on the given direction and normalises the centre.
	 */
	@Override
	public void onSelected(Coordinates coordinates, boolean z) {
		this.skyModel.setProjectionCenterVector(coordinates);
		this.skyModel.normalizeProjectionCenter();
	}

	@Override
	protected void prepareFrame(float f) {
		super.prepareFrame(f);
		// labelRadius grows with the square root of zoom, limited to 4..10 before the factor of 3,
		// so it ranges from 12 to 30. Zoom 0.3 gives (0.548 + 4) * 3 ≈ 13.6, and zoom 36 or more
		// gives 30.
		this.labelRadius = (float) (Math.min(10.0d, Math.max(4.0d, Math.pow(this.skyModel.getZoom(), 0.5d) + 4.0d)) * 3.0d);
	}

	/**
	 * Recomputes the frame: timing, projection, render-script constants, label sizes, alphas,
	 * object positions and line arrays. updateAlphas reads the projection's cutoff, zoom scale and
	 * target scale, so it runs after updatePosition has moved the projection.
	 */
	@Override
	public void refreshView() {
		// degreeScale holds frames per second, worked out from the gap since the last call: 25 ms
		// gives 40. A zero gap makes the float division infinite, which the int cast turns into
		// Integer.MAX_VALUE.
		this.degreeScale = (int) (1000.0f / (System.currentTimeMillis() - this.lastFrameTimeMillis));
		this.lastFrameTimeMillis = System.currentTimeMillis();
		// Shifts the projection by π and π/2 on every refresh. showGrid2 then tells drawFrame to
		// snapshot the resulting state.
		this.skyModel.shiftProjection(3.1415927f, 1.5707964f);
		this.showGrid2 = true;
		float radians = (float) Math.toRadians(this.horizonOffset);
		this.brightnessLimit = radians;
		this.focusController.setAltitude(radians);
		// viewRadius is minus one degree divided by zoom, so its size shrinks as zoom grows: it is
		// about -0.058 at zoom 0.3.
		this.viewRadius = ((float) Math.toRadians(-1.0d)) / this.skyModel.getZoom();
		this.projection.updatePosition(this.skyModel.getProjectionCenter(), this.skyModel.getProjectionCenterPixel(), this.baseFov * this.pixelScale * this.skyModel.getZoom());
		setConstantFactorsRenderScript(this.skyData.saturationScript);
		// baseScale and baseRadius are the pixel distances the projection returns for solar-system
		// entries 1 and 0. They are measured after updatePosition, so they match the new view.
		this.baseScale = this.projection.getPixelDistance(this.skyData.solarSystemArray.getAzimuth(1), this.skyData.solarSystemArray.getAltitude(1));
		this.baseRadius = this.projection.getPixelDistance(this.skyData.solarSystemArray.getAzimuth(0), this.skyData.solarSystemArray.getAltitude(0));
		// The constellation label size S is clamped between 0.2 S and 3 * targetScale * S. At any
		// target scale from 1/3 upward, S stands; at 0.1 the upper bound of 0.3 S applies.
		float constellationLabelSize = clampFloat(LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, this.projection.getTargetScale() * LabelSizePrefs.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 3.0f);
		this.constellationPaint.setTextSize(constellationLabelSize);
		this.constellationNamePaint.setTextSize(constellationLabelSize);
		this.cloudPaint.setTextSize(constellationLabelSize);
		setStarArrayRenderParameters(this.skyData.saturationScript);
		this.starLayer.refreshTextures();
		// Lighting and its buffer copy run only while atmosphereOn is true, on either side of the
		// star layer's data copy.
		if (this.atmosphereOn) {
			this.animationHandler.drawLighting();
		}
		this.starLayer.copyProjectedData();
		if (this.atmosphereOn) {
			this.animationHandler.copyBuffers();
		}
		updateExposure();
		updateAlphas();
		this.drawHandler.refreshProjection();
		drawPendingLayer(this.skyData.starArray);
		// Minor planets, comets, satellites and meteor showers are updated only when the
		// projection isBelowCutoff or atmosphereOn is false.
		if (this.projection.isBelowCutoff() || !this.atmosphereOn) {
			SymbolPainter.computeScale(this.projection);
			applyBrightness();
			updateMinorPlanets();
			refreshComets();
			updateSatellites();
			updateMeteorShowers();
		}
		// The line arrays are prepared with the flags drawSky uses for them, for example
		// showConstellations for the equatorial grid, isFlipped for the ecliptic and showMoon for
		// the celestial equator.
		setSelectedObject(this.skyData.equatorialGridArray, this.showConstellations);
		clearTrailB(this.skyData.horizontalGridArray, this.dirtyFlag);
		setSelectedObject(this.skyData.eclipticArray, this.isFlipped);
		setSelectedObject(this.skyData.celestialEquatorArray, this.showMoon);
		clearTrailA(this.skyData.horizonArray, true);
		if (this.projection.isBelowCutoff() || !this.atmosphereOn) {
			updatePosition();
		}
		if (!this.atmosphereVisible || this.projection.isBelowCutoff() || !this.atmosphereOn) {
			this.constellationLayer.updateColorFilter(this.projection);
			setSelectedObject(this.skyData.galacticPlaneArray, this.showConstellations2);
			drawAnnotation(this.skyData.constellationLinesArray, this.showGrid);
			drawMarker(this.skyData.constellationNamesArray, this.focusIndex != 0);
		}
		this.drawHandler.updateColorFilter(this.projection);
		this.skyData.starArray.copyToTarget();
		this.focusController.setHighlightEnabled(highlightEnabled);
		this.starLayer.updateAttenuationColors();
		resetZoom();
		// When an object is selected and its index fits within the list, its screen x, y and
		// visibility are handed to canvasHeight.
		if (this.skyModel.getSelectedObject() != null) {
			StarBuffer starBuffer = this.celestialObjectList;
			if (starBuffer != null && this.selectedIndex < starBuffer.getCapacity()) {
				this.canvasHeight.setPosition(this.celestialObjectList.getX(this.selectedIndex), this.celestialObjectList.getY(this.selectedIndex), this.celestialObjectList.getVisibility(this.selectedIndex));
			}
		}
		// Pending objects trigger onReset here, and drawSky draws their orbits while any remain.
		if (this.skyModel.getPendingObjects().size() > 0) {
			onReset();
		}
	}

	/**
	 * Rebuilds the landscape only when the type changes or none is set yet, so repeated calls with
	 * the same type do nothing. Only LandscapeBlack loads a bitmap; every other type skips the
	 * bitmap step and keeps the render scripts just attached.
	 */
	@Override
	void setLandscapeType(LandscapeType landscapeType) {
		if (this.animationHandler == null || this.landscapeType == null || !this.landscapeType.equals(landscapeType)) {
			this.landscapeType = landscapeType;
			SkyMeshBase skyMeshBase = this.animationHandler;
			ObjectCoordinatesManager objectCoordinatesManager = this.skyData;
			skyMeshBase.attachRenderScript(objectCoordinatesManager.renderScript, objectCoordinatesManager.saturationScript);
			switch (landscapeType) {
				case LandscapeBlack: {
					this.skyData.getRangeSmall().loadResource(this.context, R.drawable.landscape_black);
					SkyLightingDrawer skyLightingDrawer = this.animationHandler;
					Bitmap bitmap = this.skyData.getRangeSmall().getBitmap();
					ObjectCoordinatesManager objectCoordinatesManager2 = this.skyData;
					skyLightingDrawer.setupWithBitmap(bitmap, 64, 32, 32, 1.0f, 1.5707964f, objectCoordinatesManager2.renderScript, objectCoordinatesManager2.saturationScript);
					break;
				}
				default:
					break;
			}
			// After the switch, the star layer's landscape mask is refreshed from the handler. The
			// landscape height is saved to the ObserverElevationZenith slider and also set as the
			// observer's elevation, so the slider follows the chosen landscape.
			this.starLayer.updateLandscapeMask(this.animationHandler);
			float height = landscapeType.getHeight();
			SliderSetting.ObserverElevationZenith.saveValue(prefs, height);
			this.observer.setGeoElevation(height);
		}
	}

	/**
	 * Measures the field of view along the horizontal midline. It projects the left edge, the
	 * centre and the right edge at half the view height; frameCounter acts as the width and
	 * canvasWidth as the height, as setConstantFactorsRenderScript passes them. It then adds the
	 * two half-width central angles. Summing the halves lets the total exceed π, the most a single
	 * central angle can give.
	 */
	@Override
	public float[] getFOV() {
		this.projection.projectPoint(0.0f, this.canvasWidth / 2, this.fovStartPoint);
		this.projection.projectPoint(this.frameCounter / 2, this.canvasWidth / 2, this.cachedAlpha);
		this.projection.projectPoint(this.frameCounter, this.canvasWidth / 2, this.deltaVector);
		float[] startPoint = this.fovStartPoint;
		float[] midPoint = this.cachedAlpha;
		float centralAngle = CoordinateMath.centralAngleFloat(startPoint[0], startPoint[1], midPoint[0], midPoint[1]);
		float[] endPoint = this.deltaVector;
		float fov = centralAngle + CoordinateMath.centralAngleFloat(endPoint[0], endPoint[1], midPoint[0], midPoint[1]);
		// aspectRatio is the diagonal over the width: a view 1080 wide and 1920 high gives
		// sqrt(1.778² + 1) ≈ 2.04. sizeFactor scales the horizontal angle by that ratio.
		float sqrt = (float) Math.sqrt(Math.pow((float) this.canvasWidth / this.frameCounter, 2.0d) + 1.0d);
		this.aspectRatio = sqrt;
		float sizeFactor = sqrt * fov;
		this.projection.setSizeFactor(sizeFactor);
		float[] fovDegrees = this.fovDegrees;
		// 57.295776 converts radians to degrees. The second entry scales the width angle by height
		// over width, so 1 radian across a 1080 by 1920 view gives 57.3 and about 101.9 degrees.
		fovDegrees[0] = fov * 57.295776f;
		fovDegrees[1] = this.canvasWidth * 57.295776f * fov / this.frameCounter;
		this.projection.copyCoords(fovDegrees);
		return this.fovDegrees;
	}

	@Override
	public void onStateChanged(boolean z) {
		// Stores the flag. When it turns on with an object selected, CelestialMath converts the
		// object's position at the model's current time into a new Coordinates, and the projection
		// is recentred there.
		this.awaitingSelection = z;
		if (this.skyModel.getSelectedObject() != null && z) {
			Coordinates coordinates = new Coordinates();
			Coordinates objectCoordinates = this.skyModel.getSelectedObject().getPosition(this.skyModel.getDateTime());
			CelestialMath.computePositionFromPoint(this.skyModel.getDateTime(), objectCoordinates, coordinates, this.skyData.getRenderer());
			this.skyModel.setProjectionCenterVector(coordinates);
			this.skyModel.normalizeProjectionCenter();
			this.awaitingSelection = true;
		}
	}

	@Override
	protected void onSizeChanged(int i, int i2, int i3, int i4) {
		super.onSizeChanged(i, i2, i3, i4);
		float projectX;
		// In portrait, the altitude is measured 30dp in from the centre-left edge; in landscape, 30dp
		// down from the top-centre edge. That inset (room for the E/W or N/S labels) sets the starting zoom.
		if (i2 > i) {
			projectX = this.projection.projectX((int) (this.context.getResources().getDisplayMetrics().density * 30.0f), this.canvasWidth / 2.0f);
		} else {
			projectX = this.projection.projectX(this.frameCounter / 2, (int) (this.context.getResources().getDisplayMetrics().density * 30.0f));
		}
		// Sets the starting zoom from the altitude of the inset point: f = (π/2 − altitude) * 0.3
		// / (π/2) * 0.95. An altitude of 0 gives 0.285, and π/4 gives 0.1425. Pinch zoom is then
		// bounded between f and 3f, and the centre pixel is placed at mid-width and mid-height.
		float f = (1.5707964f - projectX) * 0.3f / 1.5707964f * 0.95f;
		this.zoomStepMin = f;
		this.zoomStepMax = 3.0f * f;
		this.skyModel.setZoom(f, true, false, false);
		this.skyModel.setCenterPixel(this.frameCounter / 2, this.canvasWidth / 2);
	}

	/**
	 * Handles the masked touch actions, using Android's codes: 0 down, 1 up, 2 move, 5 second
	 * pointer down and 6 pointer up. Before the first layout it returns false and handles nothing.
	 * fovStart and panSpeed hold the latest touch x and y, and zoomFactor and dimAlpha hold the
	 * previous ones. activePointer is 0 when idle, 1 for a one-finger drag and 2 for a pinch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (!this.isFirstLayout) {
			return false;
		}
		int action = motionEvent.getAction() & 255;
		if (action != 0) {
			// On release, a stationary touch that the detector does not report as tapped, made
			// while an object is selected, shows the UnselectObjectFirst toast. With nothing
			// selected and no selection awaited, a touch whose altitude is at or above horizonTilt
			// runs a search at that point, using currentPixelScale.
			if (action == 1) {
				float projectX = this.projection.projectX(this.fovStart, this.panSpeed);
				if (!this.tapDetector.isTapped() && this.tapDetector.isStationary() && !this.isLoading && this.skyModel.getSelectedObject() != null) {
					ToastCompat.makeText(this.context, this.context.getString(R.string.UnselectObjectFirst) + "\n", 0).show();
				}
				if (!this.tapDetector.isTapped() && this.tapDetector.isStationary() && !this.awaitingSelection && !this.isLoading) {
					if (this.skyModel.getSelectedObject() == null) {
						if (projectX >= this.horizonTilt) {
							computeVisibleSet();
							this.overlayRenderer.search(this.fovStart, this.panSpeed, this.currentPixelScale, false, false);
						} else if (this.skyModel.getSelectedObject() != null) {
							this.skyModel.selectObject(null, null);
						}
						this.activePointer = 0;
					}
				}
				// onTap comes after the checks above, which therefore read the detector's state
				// for the gesture that just ended.
				this.tapDetector.onTap();
				return true;
			}
			if (action != 2) {
				if (action != 5) {
					// A lifted pointer stops both drag and pinch until the next down event. This
					// action and any other unhandled one return without updating the previous
					// position.
					if (action == 6) {
						this.activePointer = 0;
					}
					return true;
				}
				// A second finger starts a pinch. Its distance and the zoom at that moment are the
				// references for later moves, and the midpoint is taken only when the fingers are
				// more than 10 apart.
				this.brightnessScale = getPinchDistance(motionEvent);
				this.activePointer = 2;
				this.pinchStartZoom = this.skyModel.getZoom();
				this.dragging = true;
				if (this.brightnessScale > 10.0f) {
					computeMidpoint(this.centerPoint, motionEvent);
				}
				return true;
			}
			// Moves are processed only when tapDetector.isLongPress() is true and a pointer is
			// active.
			if (!this.tapDetector.isLongPress() || this.activePointer == 0) {
				return true;
			}
			if (this.activePointer == 2) {
				float pinchDistance = getPinchDistance(motionEvent);
				if (pinchDistance > 10.0f) {
					// The new zoom is the start zoom times the distance ratio: going from 200 to
					// 300 apart at a start zoom of 0.3 gives 0.45, passed with zoomStepMin and
					// zoomStepMax as bounds. This path returns early and records the previous
					// position itself. A pinch narrower than 10 falls through to panning.
					float pow = (float) (this.pinchStartZoom * Math.pow(pinchDistance / this.brightnessScale, 1.0d));
					this.tapDetector.addDistance(motionEvent.getX() - this.zoomFactor, motionEvent.getY() - this.dimAlpha);
					this.azimuthOffset = pow - this.lastZoomDrag;
					this.zoomFactor = this.fovStart;
					this.dimAlpha = this.panSpeed;
					this.skyModel.setZoomClamped(pow, true, false, this.zoomStepMin, this.zoomStepMax);
					return true;
				}
			}
			this.fovStart = motionEvent.getX();
			this.panSpeed = motionEvent.getY();
			// A one-finger drag pans the centre by the delta since the last event, but only once
			// the detector no longer reports the touch as stationary. The log line records the
			// centre pixel's distance from the view centre, together with the zoom.
			this.dragDeltaX = this.fovStart - this.zoomFactor;
			this.dragDeltaY = this.panSpeed - this.dimAlpha;
			this.tapDetector.addDistance(this.dragDeltaX, this.dragDeltaY);
			if (this.activePointer == 1 && !this.tapDetector.isStationary()) {
				this.dragging = true;
				this.autoRefresh = false;
				this.skyModel.panCenter(this.dragDeltaX, this.dragDeltaY);
				Log.d("Dist", Math.sqrt(Math.pow((this.frameCounter / 2.0d) - this.skyModel.getProjectionCenterPixel().x, 2.0d) + Math.pow((this.canvasWidth / 2.0d) - this.skyModel.getProjectionCenterPixel().y, 2.0d)) + " " + this.skyModel.getZoom());
				this.centerPoint2.set(this.skyModel.getProjectionCenterPixel());
			}
		} else {
			// The first touch hands the start point to the detector and begins a one-finger drag.
			// observerLatitude takes the sign -1 when the y that unprojectPoint fills in for
			// altitude π/2 is greater than the touch y, and +1 otherwise. That sign is then
			// divided by the gap between π/2 and the touch's absolute altitude: an altitude of 1.0
			// gives a magnitude of 1 / 0.5708 ≈ 1.75.
			this.tapDetector.onPointerMoved(motionEvent.getX(), motionEvent.getY());
			this.activePointer = 1;
			this.fovStart = motionEvent.getX();
			this.panSpeed = motionEvent.getY();
			float[] fArr = new float[2];
			this.projection.unprojectPoint(0.0f, 1.5707964f, fArr);
			int direction = fArr[1] > this.panSpeed ? -1 : 1;
			float abs = Math.abs(this.projection.projectX(this.fovStart, this.panSpeed));
			this.observerLatitude = direction / (1.5707964f - (1.5707964f - abs < 0.001d ? 0.001f : abs));
		}
		// Records this event's position as the previous one for the next move.
		this.zoomFactor = this.fovStart;
		this.dimAlpha = this.panSpeed;
		return true;
	}

	@Override
	public void resume() {
		// After the base resume, returns to the default view: projection centre at azimuth π and
		// altitude π/2, zoom 0.3 and the centre pixel at mid-view, with centerPoint2 copied from
		// it.
		super.resume();
		this.skyModel.setProjectionCenter(Math.PI, 1.5707963267948966d, 0.0d, true);
		this.skyModel.setZoom(0.3f, true, false, false);
		this.skyModel.setCenterPixel(this.frameCounter / 2, this.canvasWidth / 2);
		this.centerPoint2.set(this.skyModel.getProjectionCenterPixel());
	}

	@Override
	void applyPreferences(SharedPreferences sharedPreferences, String str) {
		// Applies one changed key, or every setting when str is empty; a null key or a missing
		// skyModel does nothing. Many flags are set to constants here whatever is stored. Several
		// later steps run only for the empty key or for the keys they depend on.
		if (str == null || this.skyModel == null) {
			return;
		}
		// TimeSliderView's index picks frameRate: 0 gives 1, 1 gives 10, 2 gives 100, 3 gives 1000
		// and 5 gives 0.01. An index of 4, or any other value, leaves frameRate as it was.
		int i = sharedPreferences.getInt(TimeSliderView.preferenceKey, 0);
		if (i != 0) {
			if (i != 1) {
				if (i != 2) {
					if (i != 3) {
						if (i == 5) {
							this.frameRate = 0.01f;
						}
					} else {
						this.frameRate = 1000.0f;
					}
				} else {
					this.frameRate = 100.0f;
				}
			} else {
				this.frameRate = 10.0f;
			}
		} else {
			this.frameRate = 1.0f;
		}
		this.drawEnabled = FeatureFlags.isEnabled(this.context);
		this.hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(this.context);
		this.dirtyFlag = false;
		this.showConstellations = false;
		this.isFlipped = true;
		this.isPinching2 = true;
		this.drawAll = false;
		this.showMoon = true;
		this.atmosphereFlag = sharedPreferences.getBoolean("preferenceShowMilkyWayZenith", true);
		this.showConstellations2 = sharedPreferences.getBoolean("preferenceShowGalacticPlaneZenith", false);
		this.showGrid3 = sharedPreferences.getBoolean("preferenceShowStarLabelsZenith", true);
		this.hasItems = sharedPreferences.getBoolean("preferenceShowMeteorShowersNewZenith", false);
		this.showDeepSky = sharedPreferences.getBoolean("preferenceShowMeteorShowerLabelsZenith", false);
		this.brightnessEnabled = sharedPreferences.getBoolean("preferenceShowDeepSkyZenith", true);
		this.currentSize = 1;
		updateToggles(sharedPreferences.getBoolean("preferenceShowMinorPlanetsZenith", false), sharedPreferences.getBoolean("preferenceShowCometsZenithNew", true));
		this.showCompass = sharedPreferences.getBoolean("preferenceShowMinorPlanetLabelsZenith", true);
		this.labelMode2 = 1;
		this.labelMode = 1;
		setConstellationLabels(1);
		this.showGrid = sharedPreferences.getBoolean("preferenceShowConstellationLinesZenith", true);
		this.constellationArtsVisible = sharedPreferences.getBoolean("preferenceShowConstellationArtsZenith", false);
		setShowLandscape(true);
		setShowAtmosphere(sharedPreferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE_ZENITH", true));
		// atmosphereEnabled is read from the moon-brightness preference only while atmosphereOn2
		// is true, which makes this check depend on setShowAtmosphere having run just before;
		// otherwise it is forced false.
		if (!this.atmosphereOn2) {
			this.atmosphereEnabled = false;
		} else {
			this.atmosphereEnabled = sharedPreferences.getBoolean("preferenceRealisticMoonBrightnessZenith", false);
		}
		this.hasExtraLayer = false;
		highlightEnabled = this.atmosphereActive;
		this.isDragging = false;
		this.drawNames = false;
		this.showDeepSky3 = false;
		this.brightness = 20.0f;
		this.invertBrightness = false;
		this.pendingFlag = true;
		this.showGrid3 = true;
		this.horizonOffset2 = 8.0f;
		this.fovDegrees2 = SliderSetting.MarkerLinesAlpha.getValue(sharedPreferences);
		this.flipX = sharedPreferences.getBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
		this.showLabels = sharedPreferences.getBoolean("ShowLabelsZenith", true);
		this.atmosphereVisible = !sharedPreferences.getBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false);
		float absoluteStarSize = SliderSetting.AbsoluteStarSizeZenith.getValue(sharedPreferences);
		TypedValue typedValue = new TypedValue();
		getResources().getValue(R.dimen.AbsoluteStarSizeFactor, typedValue, true);
		// The absolute star size is the slider times 1.5 times the AbsoluteStarSizeFactor
		// dimension: a slider of 2 with a factor of 1.0 gives 3.0.
		float starSize = (float) (absoluteStarSize * (typedValue.getFloat() * 1.5d));
		float relativeStarSize = SliderSetting.RelativeStarSizeZenith.getValue(sharedPreferences);
		float lightPollution = SliderSetting.LightPollutionZenith.getValue(sharedPreferences);
		float hazeBrightness = SliderSetting.HazeBrightnessZenith.getValue(sharedPreferences);
		float starFieldDepth = SliderSetting.StarFieldDepthZenith.getValue(sharedPreferences);
		float exposureCompensation = SliderSetting.ExposureCompensationZenith.getValue(sharedPreferences);
		this.isPinching = sharedPreferences.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", false);
		// The elevation comes from the location when that option is set; otherwise it comes from
		// the ObserverElevationZenith slider.
		this.panX = this.isPinching ? this.observer.getGeoElevation() : SliderSetting.ObserverElevationZenith.getValue(sharedPreferences);
		this.astroEngine.setElevation(this.panX);
		this.atmosphereModel.setElevation(this.panX);
		// Light pollution is divided by 10 for the engine, the atmosphere model and the projection
		// tilt factor, so a slider of 35 becomes 3.5. Haze is passed on unchanged.
		this.astroEngine.setPollution(lightPollution / 10.0f);
		this.astroEngine.setHaze(hazeBrightness);
		this.atmosphereModel.setPollution(lightPollution / 10.0f);
		this.atmosphereModel.setHaze(hazeBrightness);
		this.scaleY = 1.0f;
		this.scaleX = 1.0f;
		SkyViewBase skyViewBase = this.projection;
		// While the projection is null, everything in this block is skipped, including the Milky
		// Way, Milky Way brightness and landscape setup.
		if (skyViewBase != null) {
			skyViewBase.setScale(1.0f, 1.0f);
			this.projection.setMagnitudeBoost(this.invertBrightness);
			this.projection.setStarSize(this.context, starSize);
			this.projection.setMagnitudeFactor(relativeStarSize);
			this.projection.setTiltFactor(lightPollution / 10.0f);
			this.projection.setFovAdjusted(this.atmosphereVisible);
			this.projection.setSunAltitude(starFieldDepth);
			this.projection.setZoomExponent(exposureCompensation);
			this.projection.refresh();
			this.projection.setMagnitudes(this.horizonOffset2, this.skyModel.getMagnitudeLimitStars(), this.skyModel.getLabelLimitStars(), this.skyModel.getMagnitudeLimitDeepSky());
			// The Milky Way type and the landscape are rebuilt only for a full refresh or when
			// their own spinner key changed. Here they are fixed to the optical and black options.
			if (str.length() == 0 || str.equals(SpinnerPreference.currentMilkyWayOption(this.context).getPreferenceKey())) {
				setMilkyWayType(MilkyWayType.MilkyWayOptical);
			}
			SkyFilterDrawer skyFilterDrawer = this.drawHandler;
			if (skyFilterDrawer != null) {
				skyFilterDrawer.setBrightness(SliderSetting.MilkyWayBrightnessZenith.getValue(sharedPreferences));
			}
			if (str.length() == 0 || str.equals(SpinnerPreference.currentLandscapeOption(this.context).getPreferenceKey())) {
				setLandscapeType(LandscapeType.LandscapeBlack);
			}
		}
		// hasSavedState is cleared on every call except while loading.
		if (!this.isLoading) {
			this.hasSavedState = false;
		}
		// Any of the four satellite visibility keys starts skyData's background load.
		if (str.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesISS.getKey()) || str.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesHST.getKey()) || str.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesStarlink.getKey()) || str.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesOthers.getKey())) {
			this.skyData.startBackgroundLoad(this.context);
		}
		// Text sizes are rebuilt for a full refresh or when one of the three Zenith label-size
		// sliders changed.
		if (str.length() == 0 || str.equalsIgnoreCase(SliderSetting.LabelSizeDirectionsZenith.getKey()) || str.equalsIgnoreCase(SliderSetting.LabelSizeObjectsZenith.getKey()) || str.equalsIgnoreCase(SliderSetting.LabelSizeConstellationsZenith.getKey())) {
			updateTextSizes();
		}
		clearCacheEntries();
		// A full refresh, or a change to light pollution, elevation, haze, the Milky Way or the
		// landscape, sets cachedAngle to -1000 and passes the observer to onItemChanged.
		if (str.length() == 0 || str.equals(SliderSetting.LightPollutionZenith.getKey()) || str.equals(SliderSetting.ObserverElevationZenith.getKey()) || str.equals(SpinnerPreference.currentMilkyWayOption(this.context).getPreferenceKey()) || str.equals(SpinnerPreference.currentLandscapeOption(this.context).getPreferenceKey()) || str.equals(SliderSetting.HazeBrightnessZenith.getKey())) {
			this.cachedAngle = -1000.0f;
			onItemChanged(this.observer, false);
		}
	}

	/**
	 * Copies constants into the filter script: the centre azimuth and centre pixel, the view
	 * rotation, and the sine and cosine of the centre altitude and of the latitude, so the script
	 * receives them precomputed. Limits, scales and the view size follow.
	 */
	@Override
	void setConstantFactorsRenderScript(ImageFilterScript imageFilterScript) {
		imageFilterScript.setCenterAzimuth((float) this.skyModel.getProjectionCenter().getAzimuth());
		imageFilterScript.setCenterX(this.projection.getCenter().x);
		imageFilterScript.setCenterY(this.projection.getCenter().y);
		imageFilterScript.setViewRotation(this.projection.getViewRotation());
		imageFilterScript.setSinCenterAltitude((float) Math.sin(this.skyModel.getProjectionCenter().getAltitude()));
		imageFilterScript.setCosCenterAltitude((float) Math.cos(this.skyModel.getProjectionCenter().getAltitude()));
		imageFilterScript.setCosLatitude((float) Math.cos(this.skyModel.getLocation().getLatitude()));
		imageFilterScript.setSinLatitude((float) Math.sin(this.skyModel.getLocation().getLatitude()));
		imageFilterScript.setHorizonLimit(1.5865043f);
		imageFilterScript.setBrightnessLimit(this.brightnessLimit);
		// The tilt offset applies only while atmosphereActive is true, and is 0 otherwise. The
		// pixel scale includes drawScale, which drawFrame resets to 1.
		imageFilterScript.setTiltOffset(this.atmosphereActive ? this.projection.getTiltOffset() : 0.0f);
		imageFilterScript.setMagnitudeScale((float) this.projection.getMagnitudeScale());
		imageFilterScript.setPixelScale(this.projection.getPixelScale() * this.drawScale);
		imageFilterScript.setViewWidth(this.frameCounter);
		imageFilterScript.setViewHeight(this.canvasWidth);
	}

	/**
	 * Recentres the view and resyncs the model with the projection. getFOV runs first to refresh
	 * fovDegrees and the projection's coordinate buffer. When the buffer's first entry is still 0,
	 * the freshly computed fovDegrees go to the model instead. The zoom is then set from the
	 * projection's target scale, and the projected scale is cached for the tap search in
	 * onTouchEvent.
	 */
	@Override
	public void setProjectionMode(int mode) {
		this.dragging = false;
		this.helpShown = false;
		this.centerPoint2.set(this.frameCounter / 2, this.canvasWidth / 2);
		this.skyModel.setCenterPixel(this.frameCounter / 2, this.canvasWidth / 2);
		getFOV();
		if (this.projection.getCoordsBuffer()[0] == 0.0f) {
			this.skyModel.setPositionArray(this.fovDegrees);
		} else {
			this.skyModel.setPositionArray(this.projection.getCoordsBuffer());
		}
		this.skyModel.setZoom(this.projection.getTargetScale(), false, true, false);
		this.currentPixelScale = this.projection.getProjectedScale();
	}
}
