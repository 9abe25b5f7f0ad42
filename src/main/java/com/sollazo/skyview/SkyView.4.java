package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Comet2;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.ObjectType;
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
import com.sollazo.mobileobservatorypro.draw.ArrowSymbolDraw;
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Objects;

public class SkyView extends RelativeLayout implements ToggleListener,
		PairToggleListener, ItemChangeListener, DisplayInfo, ZoomListener,
		InfoVisibilityListener, SelectionListener, SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener,
		StateListener, Marker, DataListener, TimeSliderView.TimeSliderListener, ViewConfigListener,
		ImageOrientationTool.OrientationListener {
	static final int highlightColor = Color.argb(200, 255, 100, 50);
	public static float baseScale2;
	private static float baseScale3;
	final Context context;
	ObjectCoordinatesManager skyData;
	boolean isDragging, isAnimating;
	private boolean isLandscape;
	boolean showWeather;
	DatePosition observer;
	int frameCounter, labelMode2;
	boolean showDetailedNames;
	boolean showConstellations2;
	boolean drawAll;
	boolean showGrid2;
	protected boolean drawEnabled;
	protected FlareElement dataSet;
	protected final Coordinates colorLayer, moonPosition;
	protected float density;
	SkyViewBase projection;
	final Paint border, directionStereo, cometPaint4, cloudPaint, cometPaint;
	float centerRightAscension;
	final Paint gridPaint, starPaint2;
	final Paint directionPaint;
	float viewRadius;
	protected int satelliteCount;
	float scaleX, scaleY;
	boolean showLabels;
    float currentPixelScale;
    float labelScale, angleStep, glowSize;
	ObjectType selectedType;
	int selectedIndex;
	private final Paint axisPaint;
	private final HashMap<Integer, Long> cacheTimestamps;
	private final float angle135Rad, angle270Rad, angle315Rad;
    private final Bitmap blankBitmap;
    final PointF centerPoint2;
    float[] cachedAlpha;
	final HashMap<String, Throttle> autoThrottles;
	private float[] directionLabelPos;
	class Throttle {
		long lastTime = 0L;
		// Minimum interval between updates, in seconds
		final double minInterval;

		Throttle(double interval) {
			// Intervals are clamped to at least 0.03 seconds (30 ms), so even a zero or negative
			// request throttles updates.
			this.minInterval = Math.max(0.03, interval);
		}

		void reset() {
			lastTime = 0L;
		}
	}

	private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // fastMode loads a catalog subset with 1000, otherwise with 5; the argument is passed
            // straight to loadCatalogSubset.
            if (fastMode) {
                skyData.loadCatalogSubset(context, 1000);
            } else {
                skyData.loadCatalogSubset(context, 5);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Results are applied on the UI thread only if the task was not cancelled. Cached
            // entries are cleared before the selection is re-applied so the selection is resolved
            // against the newly loaded data.
            if (!isCancelled()) {
                try {
                    clearCacheEntries();
                    selectObject(skyModel.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // This runs on a background thread, so computeVisibleSet must not touch views; the
            // search is started on the UI thread in onPostExecute.
            computeVisibleSet();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                overlayRenderer.startSearch(
                        currentPixelScale,
                        celestialObjectPopupWindow,
                        observer
                );
            }
        }

        @Override
        protected void onCancelled() {
            // On cancellation the renderer is reset instead of starting a search with a partial
            // visible set.
            overlayRenderer.reset();
        }
    }

    /**
     * Writes the default sky view preferences.
     */
    public static void putDefaultPreferences(final SharedPreferences.Editor editor) {
		editor.putBoolean("preferenceShowHorizontalGrid", false);
		editor.putBoolean("preferenceShowEquatorialGrid", false);
		editor.putBoolean("preferenceShowEcliptic", true);
		editor.putBoolean("preferenceShowStarLabels", true);
		// The key "bla" holds a string value that restorePreferences reads back with readUTF.
		editor.putString("bla", "16");
		editor.putBoolean("preferenceShowMeteorShowers", true);
		editor.putBoolean("preferenceShowMeteorShowerLabels", false);
		editor.putBoolean("preferenceShowDeepSky", true);
		editor.putString("preferenceSetPlanetLabels", "2");
		editor.putString("preferenceSetCometLabels", "2");
		editor.putString("preferenceSetDeepSkyLabels", "2");
		editor.putBoolean("preferenceShowMinorPlanetLabels", true);
		editor.putBoolean("preferenceShowMinorPlanets", false);
		editor.putBoolean("preferenceShowCometsNew", true);
		editor.putString("preferenceShowConstellationLabels", "2");
		editor.putBoolean("preferenceShowConstellationLines", true);
		editor.putBoolean("preferenceShowConstellationArts", false);
		editor.putBoolean("preferenceRealisticMoonBrightness", false);
		editor.putBoolean("preferenceShowMilkyWay", true);
		editor.putBoolean("preferenceShowGalacticPlane", false);
		editor.putBoolean("ShowLabels", true);
		editor.putFloat(SliderSetting.StarFieldDepth.getKey(), SliderSetting.StarFieldDepth.getDefaultValue());
		editor.putBoolean("PREFERENCE_SHOW_LANDSCAPE", true);
		editor.putBoolean("PREFERENCE_SHOW_CLOUDS", false);
		editor.putBoolean("preferenceShowSunMoonTrueSize", true);
		editor.putBoolean("preferenceShowMoonFlare", true);
		editor.putBoolean("preferenceShowSunFlare", true);
		editor.putFloat(SliderSetting.AbsoluteStarSize.getKey(), SliderSetting.AbsoluteStarSize.getDefaultValue());
		editor.putFloat(SliderSetting.RelativeStarSize.getKey(), SliderSetting.RelativeStarSize.getDefaultValue());
		editor.putFloat(SliderSetting.LightPollution.getKey(), SliderSetting.LightPollution.getDefaultValue());
		editor.putFloat(SliderSetting.HazeBrightness.getKey(), SliderSetting.HazeBrightness.getDefaultValue());
		editor.putFloat(SliderSetting.ExposureCompensation.getKey(), SliderSetting.ExposureCompensation.getDefaultValue());
		editor.putFloat(SliderSetting.ObserverElevation.getKey(),SliderSetting.ObserverElevation.getDefaultValue());
		editor.putBoolean("PREFERENCE_SHOW_TELRAD", false);
		editor.putString("preferenceTelradSize", "0");
		editor.putBoolean("preferenceShowQuickPopupSkyMap", true);
		editor.putFloat(SliderSetting.MilkyWayBrightness.getKey(),
				SliderSetting.MilkyWayBrightness.getDefaultValue());
		editor.putBoolean("preferenceSoundScape", false);
		editor.putBoolean("PREFERENCE_ZOOMBUTTONS", false);
		editor.putFloat(SliderSetting.LabelSizeConstellations.getKey(),
				SliderSetting.LabelSizeConstellations.getDefaultValue());
		editor.putFloat(SliderSetting.LabelSizeObjects.getKey(),
				SliderSetting.LabelSizeObjects.getDefaultValue());
		editor.putFloat(SliderSetting.LabelSizeDirections.getKey(),
				SliderSetting.LabelSizeDirections.getDefaultValue());
		editor.putFloat(SliderSetting.ConstellationLinesAlpha.getKey(),
				SliderSetting.ConstellationLinesAlpha.getDefaultValue());
		editor.putFloat(SliderSetting.ConstellationArtsBrightness.getKey(),
				SliderSetting.ConstellationArtsBrightness.getDefaultValue());
		editor.putFloat(SliderSetting.LabelsAlpha.getKey(),
				SliderSetting.LabelsAlpha.getDefaultValue());
		editor.putBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);
		editor.putBoolean(BooleanSetting.ShowEcliptic.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowHorizon.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowLocalMeridian.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowCelestialEquator.getKey(), false);
		editor.putFloat(SliderSetting.TelradCircle1.getKey(), SliderSetting.TelradCircle1.getDefaultValue());
		editor.putFloat(SliderSetting.TelradCircle2.getKey(), SliderSetting.TelradCircle2.getDefaultValue());
		editor.putFloat(SliderSetting.TelradCircle3.getKey(), SliderSetting.TelradCircle3.getDefaultValue());
		editor.putBoolean("preferenceShowVariableStars", false);
		editor.putBoolean("preferenceShowBinaryStars", false);
		editor.putBoolean("PREFERENCE_NATURALVIEW", false);
		editor.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION",
				false);
		editor.putBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(), false);
		editor.putFloat(SliderSetting.DeepSkyMagnitudeLimit.getKey(), SliderSetting.DeepSkyMagnitudeLimit.getDefaultValue());
		editor.putBoolean(BooleanSetting.ShowDeepSkyLabels.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowStars.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowStarsLabels.getKey(), true);
		editor.putFloat(SliderSetting.StarsMagnitudeLimit.getKey(), SliderSetting.StarsMagnitudeLimit.getDefaultValue());
		editor.putBoolean(BooleanSetting.FlipX.getKey(), false);
		editor.putBoolean(BooleanSetting.FlipY.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellitesISS.getKey(), true);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellitesHST.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellitesStarlink.getKey(), false);
		editor.putBoolean(BooleanSetting.ShowArtificialSatellitesOthers.getKey(), false);
		editor.putFloat(SliderSetting.MarkerLinesAlpha.getKey(), SliderSetting.MarkerLinesAlpha.getDefaultValue());
	}

	/**
	 * Check if it's time to recompute based on the elapsed observer time.
	 * @param key unique identifier for this update type
	 * @return true if update should proceed
	 */
	private boolean shouldUpdate(String key) {
		// The key must already be registered in autoThrottles; an unknown key returns null and the
		// field access throws a NullPointerException.
		Throttle t = autoThrottles.get(key);
		// A Throttle never holds a zero interval because its constructor raises it to at least
		// 0.03, so this branch cannot trigger through a Throttle built here.
		if (t.minInterval == 0 // zero = always update
				|| Math.abs(observer.getMillis() - t.lastTime)
				> t.minInterval * 1000) {
			t.lastTime = observer.getMillis();
			return true;
		}
		return false;
	}

	/**
	 * Check whether the cached entry is missing or older than one minute.
	 */
	private boolean isDue(int cachedAt) {
		// A key that has never been cached counts as due. Otherwise it is due once the observer
		// time has moved more than 60000 ms (one minute) in either direction.
		Long at = cacheTimestamps.get(cachedAt);
		if (at == null) return true;
		return Math.abs(observer.getMillis() - at) > 60000;
	}
	
	private void updateSafely(CelestialObject updateCelestialObjectManager) {
		// Selection errors are logged and dropped so callers are not interrupted by them.
		try {
			selectObject(updateCelestialObjectManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawLabel(Canvas canvas, int i, boolean showAll, float scale,
			Paint paint) {

		if (drawEnabled&& skyData.cometArray.isVisible()) {
            float[] baseData = skyData.cometArray.getScreenData();

            // Screen data holds four floats per comet: x, y, brightness, then a visibility value
            // at offset 3. Comets whose value there is below 1 are skipped entirely, including
            // their label.
            if (baseData[i * 4 + 3] < 1f) {
                return;
            }

            Comet2 comet = skyData.cometArray.getComets()[i];
            float brightness = skyData.cometArray.getScreenData()[i * 4
                    + 2];
            float dX = CoordinateMath.properMotionAngle(
                    comet.getCoordinates().getRightAscension(), comet.getCoordinates().getDeclination(),
                    CelestialObject.azimuthFrom(skyData.solarSystemArray.getRightAscension(0), skyData.solarSystemArray.getDeclination(0),
                            comet.getCoordinates()),
                    centerRightAscension, observer, projection, colorLayer, moonPosition, skyData)
                    * 57.295776F;

            ArrowSymbolDraw.drawSymbol(canvas,
                    skyData.cometArray.getScreenData()[i * 4],
                    skyData.cometArray.getScreenData()[i * 4 + 1],
                    brightness, dX, cometPaint4,
                    skyData);

            if (showAll && !skyData.cometArray.getLabelHidden()[i]) {
                if (skyData.cometArray.getLabels()[i] != null) {

                    canvas.save();
                    // The scale pivot is the label anchor, 30 px right of the comet, so
                    // scaleX/scaleY enlarge the text in place rather than moving it. save/restore
                    // keep the scale from leaking into later drawing.
                    canvas.scale(scaleX, scaleY,
                            skyData.cometArray.getScreenData()[i * 4] + 30,
                            skyData.cometArray.getScreenData()[i * 4 + 1]);
                    // labelMode2 2 draws the stored short label, 1 draws the comet's full name;
                    // any other value draws no label.
                    switch (labelMode2) {
                        case 2:
                            TextLabelDrawer.drawScaledText(canvas,
                                    skyData.cometArray.getScreenData()[i * 4] + 30,
                                    skyData.cometArray.getScreenData()[i * 4 + 1], 10f,
                                    skyData.cometArray.getLabels()[i], 0f, paint,
                                    labelScale);
                            break;
                        case 1:
                            TextLabelDrawer.drawScaledText(canvas,
                                    skyData.cometArray.getScreenData()[i * 4] + 30,
                                    skyData.cometArray.getScreenData()[i * 4 + 1], 10f,
                                    comet.getFullName(), 0f, paint,
                                    labelScale);
                            break;
                    }
                    canvas.restore();
                }
            }
        }
	}

	private void setUpdateCelestialObjectManager(boolean isAnimating2) {
		this.isAnimating = isAnimating2;
	}

	private void drawObject(Canvas canvas, int i) {
		float x = skyData.deepSkyArray.getScreenData()[i * 4];
		float y = skyData.deepSkyArray.getScreenData()[i * 4 + 1];
		float magnitude = skyData.deepSkyArray.getScreenData()[i * 4 + 2];
		// Hidden objects are still drawn while they are selected
		if (magnitude >= 99 && (selectedType != ObjectType.DeepSky ||selectedIndex != i)) {
			return;
		}

		float alpha = skyData.deepSkyArray.getScreenData()[i * 4 + 3];
		float width, height;
		// The minimum symbol width is 4.8 × baseScale2, with height scaled by the object's
		// height/width ratio. Example: baseScale2 2, width 10, height 5 gives 9.6 × 4.8. A zero
		// width in the data would divide by zero here.
		height = baseScale2 * 4.8f * skyData.deepSkyArray.getHeights()[i] / skyData.deepSkyArray.getWidths()[i];
		width = baseScale2 * 4.8f;

		float w = skyData.deepSkyArray.getWidths()[i]
				* currentPixelScale;
		float h = skyData.deepSkyArray.getHeights()[i]
				* currentPixelScale;
		// The true angular size replaces the minimum only when it is wider, so tiny objects keep a
		// readable symbol and large ones show at scale.
		if (w > width) {
			width = w;
			height = h;
		}

		// The symbol is refreshed before it is read, since getSymbols may hold null for this
		// index; null symbols are simply not drawn.
		skyData.deepSkyArray.updateSymbol(i);
		SymbolPainter p = skyData.deepSkyArray.getSymbols()[i];
		if (p != null) {
			p.draw(this.context, canvas, x, y,
					width, height, alpha, this.gridPaint, true, satelliteCount);
		}

		if (showLabels) {
			if (showDetailedNames&& !skyData.deepSkyArray.getLabelHidden()[i]) {
				String p2;
				// When the label threshold exceeds the magnitude by more than 3, the object is
				// well within the limit and gets its primary label; fainter objects get the
				// secondary label. Example: threshold 10, magnitude 6 gives a difference of 4, so
				// the primary label is used.
				if (projection.getLabelThreshold() - magnitude > 3) {
					p2 = skyData.deepSkyArray.getPrimaryLabels()[i];
				} else {
					p2 = skyData.deepSkyArray.getSecondaryLabels()[i];
				}
				try {
					// Objects.equals also returns false for a null label, so null still reaches
					// drawLabel; any exception from drawing is swallowed so that one bad label
					// does not abort the frame.
					if (!Objects.equals(p2, "")) {
						canvas.save();
						canvas.scale(scaleX, scaleY,
								skyData.deepSkyArray.getScreenData()[i * 4],
								skyData.deepSkyArray.getScreenData()[i * 4 + 1]);
						TextLabelDrawer.drawLabel(canvas,
										skyData.deepSkyArray.getScreenData()[i * 4],
										skyData.deepSkyArray.getScreenData()[i * 4 + 1],
										skyData.deepSkyArray.getLabelData()[i * 4 + 2],
										width, p2, projection.getLabelThreshold(), glowSize,cometPaint);
						canvas.restore();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void drawPlainObject(Canvas canvas, int i) {

		float x = skyData.deepSkyImageArray.getScreenData()[i * 4];
		float y = skyData.deepSkyImageArray.getScreenData()[i * 4 + 1];
		float magnitude = skyData.deepSkyImageArray.getScreenData()[i * 4 + 2];
		// Image objects with a magnitude of 99 or more are always skipped, with no exception for a
		// selected object.
		if (magnitude >= 99) {
			return;
		}
		float alpha = skyData.deepSkyImageArray.getScreenData()[i * 4 + 3];

		float w = skyData.deepSkyImageArray.getSizes()[i]
				* currentPixelScale;
		// Image objects are drawn square, using their single size for both sides.
		float h = w;

		SymbolPainter p = skyData.deepSkyImageArray.getSymbols()[i];
		if (p != null) {
			p.draw(this.context, canvas, x, y,
					w, h, alpha, this.gridPaint, false, 0);
		}

	}

	/**
	 * Reads the sky view preferences stored in the given format version.
	 */
	public static void restorePreferences(ObjectInputStream in,
										  SharedPreferences.Editor edit, int version, int versionDiff) throws IOException {
		// Fields are read strictly in the order they were written, with no keys or lengths in the
		// stream. Inserting, removing or reordering a read shifts every later value onto the wrong
		// preference, or throws once the stream runs out.
		edit.putBoolean("preferenceShowHorizontalGrid",
				in.readBoolean());
		edit.putBoolean("preferenceShowEquatorialGrid",
				in.readBoolean());

		edit.putBoolean("preferenceShowEcliptic", in.readBoolean());

		edit.putBoolean("preferenceShowStarLabels", in.readBoolean());

		edit.putString("bla", in.readUTF());
		edit.putBoolean("preferenceShowMeteorShowers",
				in.readBoolean());
		edit.putBoolean("preferenceShowMeteorShowerLabels",
				in.readBoolean());
		edit.putBoolean("preferenceShowDeepSky", in.readBoolean());
		edit.putString("preferenceSetPlanetLabels", in.readUTF());

		edit.putString("preferenceSetCometLabels", in.readUTF());
		edit.putString("preferenceSetDeepSkyLabels", in.readUTF());

		edit.putBoolean("preferenceShowMinorPlanetLabels",
				in.readBoolean());
		edit.putBoolean("preferenceShowMinorPlanets", in.readBoolean());

		edit.putBoolean("preferenceShowCometsNew", in.readBoolean());

		edit.putString("preferenceShowConstellationLabels", in.readUTF());
		edit.putBoolean("preferenceShowConstellationLines",
				in.readBoolean());
		edit.putBoolean("preferenceShowConstellationArts", in.readBoolean());

		edit.putBoolean("preferenceRealisticMoonBrightness",
				in.readBoolean());

		edit.putBoolean("preferenceShowMilkyWay", in.readBoolean());
		edit.putBoolean("preferenceShowGalacticPlane", in.readBoolean());

		edit.putBoolean("ShowLabels", in.readBoolean());
		edit.putFloat(SliderSetting.StarFieldDepth.getKey(), in.readFloat());

		edit.putBoolean("PREFERENCE_SHOW_LANDSCAPE", in.readBoolean());
		edit.putBoolean("PREFERENCE_SHOW_CLOUDS", in.readBoolean());

		edit.putBoolean("preferenceShowSunMoonTrueSize",
				in.readBoolean());

		edit.putBoolean("preferenceShowMoonFlare", in.readBoolean());
		edit.putBoolean("preferenceShowSunFlare", in.readBoolean());

		edit.putFloat(SliderSetting.AbsoluteStarSize.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.RelativeStarSize.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.LightPollution.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.HazeBrightness.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.ExposureCompensation.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.ObserverElevation.getKey(), in.readFloat());

		edit.putBoolean("PREFERENCE_SHOW_TELRAD", in.readBoolean());
		edit.putString("preferenceTelradSize", in.readUTF());

		edit.putBoolean("preferenceShowQuickPopupSkyMap",
				in.readBoolean());
		edit.putFloat(SliderSetting.MilkyWayBrightness.getKey(), in.readFloat());

		edit.putBoolean("preferenceSoundScape", in.readBoolean());

		edit.putBoolean("PREFERENCE_ZOOMBUTTONS", in.readBoolean());
		edit.putFloat(SliderSetting.LabelSizeConstellations.getKey(), in.readFloat());

		edit.putFloat(SliderSetting.LabelSizeObjects.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.LabelSizeDirections.getKey(), in.readFloat());

		edit.putFloat(SliderSetting.ConstellationLinesAlpha.getKey(), in.readFloat());
		edit.putFloat(SliderSetting.ConstellationArtsBrightness.getKey(), in.readFloat());

		edit.putFloat(SliderSetting.LabelsAlpha.getKey(), in.readFloat());

		// Each block below is read only when the stream's version is newer than the one that
		// introduced those fields, so the order of reads must match the writer exactly; a version
		// 3 stream stops after the telrad circles.
		if (version > 2) {
			edit.putBoolean("PREFERENCE_SHOW_STARS_DURING_DAY",
					in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowEcliptic.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowHorizon.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowLocalMeridian.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowCelestialEquator.getKey(), in.readBoolean());
			edit.putFloat(SliderSetting.TelradCircle1.getKey(), in.readFloat());
			edit.putFloat(SliderSetting.TelradCircle2.getKey(), in.readFloat());
			edit.putFloat(SliderSetting.TelradCircle3.getKey(), in.readFloat());
		}

		if (version > 3) {
			edit.putBoolean("preferenceShowVariableStars",
					in.readBoolean());
			edit.putBoolean("preferenceShowBinaryStars",
					in.readBoolean());
		}

		if (version > 5) {
			edit.putBoolean("PREFERENCE_NATURALVIEW", in.readBoolean());
		}

		if (version > 7) {
			edit.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION",
					in.readBoolean());
		}
		if (version > 8) {
			edit.putBoolean(BooleanSetting.AlwaysShowFaintDeepSky.getKey(),
					in.readBoolean());
		}
		if (version > 9) {
			edit.putFloat(SliderSetting.DeepSkyMagnitudeLimit.getKey(), in.readFloat());
			edit.putBoolean(BooleanSetting.ShowDeepSkyLabels.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowStars.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowStarsLabels.getKey(), in.readBoolean());
			edit.putFloat(SliderSetting.StarsMagnitudeLimit.getKey(), in.readFloat());
			edit.putBoolean(BooleanSetting.FlipX.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.FlipY.getKey(), in.readBoolean());
		}
		if (version > 10) {
			edit.putBoolean(BooleanSetting.ShowArtificialSatellites.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowArtificialSatellitesISS.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowArtificialSatellitesHST.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowArtificialSatellitesStarlink.getKey(), in.readBoolean());
			edit.putBoolean(BooleanSetting.ShowArtificialSatellitesOthers.getKey(), in.readBoolean());
		}
		// Version 12 is skipped: no new field in this method is gated on it, so a version 12
		// stream ends after the satellite flags.
		if (version > 12) {
			edit.putFloat(SliderSetting.MarkerLinesAlpha.getKey(), in.readFloat());
		}
	}

	private void drawTitle(Canvas canvas, float angle, int title) {

		// directionLabelPos receives the projected point for this angle at the view's edge radius.
		// It is reused across calls, so it must be allocated before this method runs.
		projection.unprojectPoint(angle, viewRadius, directionLabelPos);
		canvas.save();
		canvas.scale(scaleX, scaleY, directionLabelPos[0],
				directionLabelPos[1]);
		String directionTitle = this.context.getResources().
				getString(title);
		BitmapEffects.drawRotatedText(canvas,
						directionTitle, directionLabelPos[0],
						directionLabelPos[1], glowSize, this.directionPaint);
		canvas.restore();
	}

}
