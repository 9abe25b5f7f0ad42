/*
 * Draws a world map with the day/night boundary, the sub-solar and sub-lunar points, the observer
 * and an optional satellite with its ground track, and lets the user pan and pinch-zoom it. A date
 * change in onItemChanged starts a MapDataTask, whose background step, computeEarthMapData, fills
 * the reused earthMapDataTemp with texture coordinates in [0, 1] and either a sampled terminator
 * curve (simple mode) or a per-pixel twilight overlay. On the UI thread a copy becomes
 * earthMapData and the view redraws. onDraw maps texture coordinates to pixels through toScreenX
 * and toScreenY, which depend on the size set in onSizeChanged.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.ParallelSorter;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;
import com.sollazo.mobileobservatorypro.tools.TapDetector;

import org.joda.time.DurationFieldType;

/**
 * View to display map.
 */
@SuppressLint("NewApi")
public class EarthMapView extends LinearLayout implements ItemChangeListener {

    /** Holds the computed map positions and night overlay data. */
    public final class EarthMapData {
        /**
         * One track point is computed per simulated minute, so the 100 entries run from the
         * current date to 99 minutes later; sunAltSize is the number of samples taken around the
         * terminator circle in simple mode.
         */
        private final int trackSize = 100;
        private final int sunAltSize = 240;
        private float moonX;
        private float moonY;
        private boolean overlayReady;
        private float observerX;
        private float observerY;
        private float satelliteX;
        private float satelliteY;
        private float sunX;
        private float sunY;
        /**
         * trackX, trackY and trackSunLit are parallel arrays of length trackSize: entry i is the
         * satellite's ground point i minutes after the date, and whether it was sunlit there.
         */
        private float[] trackX;
        private float[] trackY;
        private boolean[] trackSunLit;
        private float[] sunAltZeroX;
        private float[] sunAltZeroY;
        /**
         * Row-major ARGB pixels of the night overlay, bitmapWidth × bitmapHeight long in full mode
         * and empty in simple mode, where the terminator curve is drawn instead.
         */
        private int[] overlayPixels;

        /**
         * Copies every array instead of keeping the caller's references, so this object stays
         * fixed while computeEarthMapData overwrites the source for the next date. Each source
         * array must hold at least trackSize or sunAltSize entries, and overlayColor at least
         * bitmapWidth × bitmapHeight when the view is not in simple mode, or System.arraycopy
         * throws. The simple-mode test reads the view's current mode, not the length of
         * overlayColor.
         */
        public EarthMapData(float moonX, float moonY, float observerX, float observerY, float satelliteX,
                            float satelliteY, float sunX, float sunY, float[] trackX, float[] trackY,
                            boolean[] isSunLit, int[] overlayColor, float[] sunAlt0X, float[] sunAlt0Y,
                            boolean overlayReady) {
            this.moonX = moonX;
            this.moonY = moonY;
            this.observerX = observerX;
            this.observerY = observerY;
            this.satelliteX = satelliteX;
            this.satelliteY = satelliteY;
            this.sunX = sunX;
            this.sunY = sunY;
            this.overlayReady = overlayReady;
            this.trackX = new float[trackSize];
            this.trackY = new float[trackSize];
            this.trackSunLit = new boolean[trackSize];
            System.arraycopy(trackX, 0, this.trackX, 0, trackSize);
            System.arraycopy(trackY, 0, this.trackY, 0, trackSize);
            System.arraycopy(isSunLit, 0, this.trackSunLit, 0, trackSize);
            this.sunAltZeroX = new float[sunAltSize];
            this.sunAltZeroY = new float[sunAltSize];
            System.arraycopy(sunAlt0X, 0, this.sunAltZeroX, 0, sunAltSize);
            System.arraycopy(sunAlt0Y, 0, this.sunAltZeroY, 0, sunAltSize);
            if (isSimpleMode()) {
                this.overlayPixels = new int[0];
            } else {
                this.overlayPixels = new int[getBitmapWidth() * getBitmapHeight()];
                System.arraycopy(overlayColor, 0, this.overlayPixels, 0, getBitmapWidth() * getBitmapHeight());
            }
        }

        /**
         * Allocates zeroed arrays for computeEarthMapData to fill. The flag passed in is the
         * view's simple mode: true gives an empty overlay array, false a full-size one.
         */
        public EarthMapData(boolean assumeTextureLoaded) {
            trackX = new float[trackSize];
            trackY = new float[trackSize];
            trackSunLit = new boolean[trackSize];
            sunAltZeroX = new float[sunAltSize];
            sunAltZeroY = new float[sunAltSize];
            if (assumeTextureLoaded) {
                this.overlayPixels = new int[0];
            } else {
                this.overlayPixels = new int[getBitmapWidth() * getBitmapHeight()];
            }
        }

        public final void setSunY(float sunY) {
            this.sunY = sunY;
        }

        /**
         * Used by MapDataTask.onPostExecute to give the UI thread a snapshot independent of
         * earthMapDataTemp, which the next background computation reuses.
         */
        public final EarthMapData copy() {
            return new EarthMapData(moonX, moonY, observerX, observerY, satelliteX, satelliteY, sunX, sunY,
                    trackX, trackY, trackSunLit, overlayPixels, sunAltZeroX, sunAltZeroY, overlayReady);
        }

        public final float getMoonX() {
            return moonX;
        }

        public final float getMoonY() {
            return moonY;
        }

        public final int[] getOverlayPixels() {
            return overlayPixels;
        }

        public final boolean isOverlayReady() {
            return overlayReady;
        }

        public final int getSunAltSize() {
            return sunAltSize;
        }

        public final int getTrackSize() {
            return trackSize;
        }

        public final float getObserverX() {
            return observerX;
        }

        public final float getObserverY() {
            return observerY;
        }

        public final float getSatelliteX() {
            return satelliteX;
        }

        public final float getSatelliteY() {
            return satelliteY;
        }

        public final float[] getSunAltZeroX() {
            return sunAltZeroX;
        }

        public final float[] getSunAltZeroY() {
            return sunAltZeroY;
        }

        public final float getSunX() {
            return sunX;
        }

        public final float getSunY() {
            return sunY;
        }

        public final float[] getTrackX() {
            return trackX;
        }

        public final float[] getTrackY() {
            return trackY;
        }

        public final boolean[] getTrackSunLit() {
            return trackSunLit;
        }

        public final void setMoonX(float moonX) {
            this.moonX = moonX;
        }

        public final void setMoonY(float moonY) {
            this.moonY = moonY;
        }

        public final void setOverlayReady(boolean overlayReady) {
            this.overlayReady = overlayReady;
        }

        public final void setObserverX(float observerX) {
            this.observerX = observerX;
        }

        public final void setObserverY(float observerY) {
            this.observerY = observerY;
        }

        public final void setSatelliteX(float satelliteX) {
            this.satelliteX = satelliteX;
        }

        public final void setSatelliteY(float satelliteY) {
            this.satelliteY = satelliteY;
        }

        public final void setSunX(float sunX) {
            this.sunX = sunX;
        }
    }

    /**
     * Date and observer location of the last accepted change; onItemChanged stores a copy, and
     * drawObserverMarker skips drawing while it is null.
     */
    private DatePosition datePosition;
    private float displayDensity = 1;
    private Bitmap satelliteBitmap;
    private final int satelliteSize = 20;    // Target size (pixels) for Bitmap.
    private Paint mapEarthNightPaint;
    /**
     * +1 for a prograde orbit and −1 for a retrograde one, set in setSatellite; drawSatelliteTrack
     * multiplies x by it to tell forward segments from wrap-around jumps.
     */
    private short orbitDirection = 1;
    /**
     * When false, onDraw leaves out both the night shading and the night map, so only the day map
     * and the markers show.
     */
    public boolean showNight = true;

    private Paint objectNamePaint;
    protected Bitmap dayBitmap;
    protected Bitmap nightBitmap;

    /**
     * earthMapData is read by onDraw on the UI thread; earthMapDataTemp is the working buffer
     * filled in the background and copied into earthMapData when a task finishes.
     */
    private EarthMapData earthMapData;
    private EarthMapData earthMapDataTemp;
    private MapDataTask mapDataTask;

    /**
     * Not assigned in this class, so it holds 0; touchMode uses 0 for idle, 1 for one finger and 2
     * for a pinch.
     */
    private int touchModeIdle;

    private DatePositionModel model;

    private final SunBody2 sunObject = new SunBody2();
    private final Moon2 moonObject = new Moon2();
    private final Rect bitmapRect = new Rect();
    private final Rect canvasRect = new Rect();
    /**
     * Divisor applied to bodyDiameter when sizing the moon image and the sun glow.
     */
    private final float sizeScale = 7;
    /**
     * Twice baseWidth, so a sixth of the width given to setWidth; it stays 0 until setWidth is
     * called.
     */
    private float bodyDiameter;
    private float baseWidth;
    private Paint secondaryLabelPaint;
    private Paint faintPaint;
    private Paint trackPaint;
    private Paint labelPaint;
    private Paint shadePaint;
    private Paint glowPaint;
    private Paint sunPaint;
    private Paint positionPaint;
    private Paint overlayPaint;
    private Paint terminatorPaint;
    private ArtificialSatellite2 satellite;
    private boolean simpleMode;
    /**
     * zoomFactor scales the canvas about its center; xCenterOffset and yCenterOffset are the pan
     * in unzoomed canvas pixels, applied after the scale. clampViewport keeps the zoom in [1, 10]
     * and each offset within half the canvas size.
     */
    private float zoomFactor = 1;
    private float xCenterOffset;
    private float yCenterOffset;
    private float initialZoomLevel;
    private float pinchStartDistance;
    private boolean cancelled;
    public boolean zoomOnLocation;
    private int touchMode = touchModeIdle;
    private float touchX;
    private float touchY;
    private float prevTouchX;
    private float prevTouchY;
    private final PointF pinchMidpoint = new PointF();
    /**
     * Built by computeEarthMapData on the background thread in full mode; drawOverlayBitmap draws
     * it once the shown data reports overlayReady.
     */
    private Bitmap overlayBitmap;
    private int canvasWidth;
    private int canvasHeight;
    private float halfCanvasWidth;
    private float halfCanvasHeight;
    /**
     * Pixel width of the moon icon, used as the rotation pivot and as the divisor that turns the
     * wanted diameter into a scale factor.
     */
    private final float moonWidth;
    private final TapDetector timeCounter;
    /**
     * True when the map is wider in proportion than the canvas, so it spans the full canvas width
     * with empty bands above and below; false makes it span the full height instead.
     */
    private boolean bitmapFitWidth;
    /**
     * Size of the day map, which is also the overlay resolution: one overlay pixel per map pixel.
     */
    private final int bitmapWidth;
    private final int bitmapHeight;

    /** Constructor. */
    public EarthMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout, like any ViewGroup, skips onDraw by default; this turns drawing on so the
        // map is painted.
        setWillNotDraw(false);

        initPaints();
        // Must run before bitmapWidth and bitmapHeight are read from dayBitmap at the end of the
        // constructor.
        loadBitmaps();

        satelliteBitmap = BitmapUtils.decodeResource(getResources(), R.drawable.artificial_satellite);
        // Scaled once to satelliteSize square so drawSatellite can center it by subtracting half
        // that size.
        satelliteBitmap = Bitmap.createScaledBitmap(satelliteBitmap, satelliteSize, satelliteSize, true);

        Bitmap moonIcon = BitmapUtils.decodeResource(context.getResources(), R.drawable.elongation_000);
        // Only the width is kept; drawMoon decodes the image for the moon's current phase on each
        // draw.
        moonWidth = moonIcon.getWidth();

        // Decides in onTouchEvent whether a gesture is a tap, a stationary hold or a long press;
        // its thresholds are set here.
        timeCounter = new TapDetector(800L, 50L, 40.0f);
        timeCounter.setMinInterval(500L);
        timeCounter.setThreshold(50.0f);

        // Final fields, fixed for the life of the view; every overlay and texture conversion uses
        // them.
        bitmapWidth = dayBitmap.getWidth();
        bitmapHeight = dayBitmap.getHeight();
    }

    /**
     * Keeps the zoom in [1, 10] and the pan offsets within half the canvas, then sets the source
     * and target rectangles used by drawScaledBitmap and drawOverlayBitmap. Runs after every
     * gesture step and on size change. Example: on a 1000 × 800 canvas, a drag that pushes
     * xCenterOffset to 620 is cut back to 500.
     */
    private void clampViewport() {
        if (zoomFactor < 1f) {
            zoomFactor = 1f;
        } else if (zoomFactor > 10f) {
            zoomFactor = 10f;
        }
        if (xCenterOffset < -canvasWidth / 2) {
            xCenterOffset = (float) -canvasWidth / 2;
        } else if (xCenterOffset > canvasWidth / 2) {
            xCenterOffset = (float) canvasWidth / 2;
        }
        if (yCenterOffset < -canvasHeight / 2) {
            yCenterOffset = (float) -canvasHeight / 2;
        } else if (yCenterOffset > canvasHeight / 2) {
            yCenterOffset = (float) canvasHeight / 2;
        }
        float heightAdjustment = (float) bitmapWidth * canvasHeight / canvasWidth;
        float widthAdjustment = (float) bitmapHeight * canvasWidth / canvasHeight;
        if (bitmapFitWidth) {
            bitmapRect.set(0, (int) (-0.5f * heightAdjustment + 0.5f * bitmapHeight), bitmapWidth,
                    (int) (0.5f * heightAdjustment + 0.5f * bitmapHeight));
        } else {
            bitmapRect.set((int) (-0.5f * widthAdjustment + 0.5f * bitmapWidth), 0,
                    (int) (0.5f * widthAdjustment + 0.5f * bitmapWidth), bitmapHeight);
        }
        // The final rectangles take the whole bitmap and the whole canvas; the aspect correction
        // is done afterwards by the canvas scale in drawScaledBitmap.
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);    // Override.
        canvasRect.set(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Straight-line pixel distance between the first two pointers, or 0 with fewer than two down.
     * Example: pointers at (100, 100) and (400, 500) give 500.
     */
    private float computePinchDistance(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() < 2)
            return 0;
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        double y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Leaves point unchanged when fewer than two pointers are down.
     */
    private void computeMidpoint(PointF point, MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() < 2)
            return;
        float x = motionEvent.getX(0) + motionEvent.getX(1);
        float y = motionEvent.getY(0) + motionEvent.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Runs on the MapDataTask background thread and fills earthMapDataTemp for the current
     * datePosition. It returns that same reused instance, so a caller must copy it before the next
     * run overwrites it.
     */
    public EarthMapData computeEarthMapData() {
        // A simple-mode buffer has an empty overlay array, so full mode needs a fresh, full-size
        // one; going the other way, the larger array is kept.
        if (earthMapDataTemp == null || (!simpleMode && earthMapDataTemp.getOverlayPixels().length == 0)) {
            earthMapDataTemp = new EarthMapData(simpleMode);
        }
        // Degrees to radians (π/180). Example: longitude −90° becomes −π/2 and texture x 0.25;
        // latitude 45° becomes π/4 and texture y 0.25.
        earthMapDataTemp.setObserverX(angleToTextureX(datePosition.getGeoLongitude() * 0.017453292f, 0.0f));
        earthMapDataTemp.setObserverY(angleToTextureY(datePosition.getGeoLatitude() * 0.017453292f));

        if (satellite != null) {
            // The satellite stands over its sub-satellite point: the orbit's ground longitude (east
            // positive) and latitude at the date.
            ArtificialSatellite orbit = (ArtificialSatellite) satellite.getDescriptor();
            // The descriptor's longitude and latitude are read after each update call, so here and
            // in the loop below they are those of the date just passed in.
            satellite.update(datePosition);
            earthMapDataTemp.setSatelliteX(angleToTextureX((float) orbit.getLongitude(), 0.0f));
            earthMapDataTemp.setSatelliteY(angleToTextureY((float) orbit.getLatitude()));
            float tx;
            float ty;

            // Ground track of the satellite over successive time steps.
            DatePosition dpTrack = datePosition.copy();
            for (int i = 0; i < earthMapDataTemp.getTrackSize(); i++) {
                satellite.update(dpTrack);
                tx = angleToTextureX((float) orbit.getLongitude(), 0.0f);
                ty = angleToTextureY((float) orbit.getLatitude());
                earthMapDataTemp.getTrackX()[i] = tx;
                earthMapDataTemp.getTrackY()[i] = ty;
                earthMapDataTemp.getTrackSunLit()[i] = satellite.isVisible();
                // One-minute steps: point i is i minutes ahead, the first being the current
                // position.
                dpTrack.addField(DurationFieldType.minutes(), 1);
            }
        }
        Coordinates coordSun = sunObject.getPositionFor(datePosition);
        final double hourAngleSun = CelestialMath.getHourAngleOffset(datePosition, coordSun.getRightAscension());
        // the sub-lunar point is where the Moon stands overhead: its geocentric place, not the observer's view of it
        moonObject.setDate(datePosition);
        Coordinates coordMoon = moonObject.getEquatorialPosition();
        final double hourAngleMoon = CelestialMath.getHourAngleOffset(datePosition, coordMoon.getRightAscension());
        // The sun stands overhead where its local hour angle is zero, so that longitude is the
        // observer's longitude minus the observer's hour angle of the sun. Example: an observer at
        // longitude 0 who sees the sun π/2 past the meridian puts the sub-solar point at −π/2,
        // texture x 0.25.
        float longitude = (float) (datePosition.getGeoLongitude() * 0.017453292f - hourAngleSun);
        // The latitude of the sub-solar point equals the sun's declination.
        float yyy = (float) coordSun.getDeclination();
        earthMapDataTemp.setSunX(angleToTextureX(longitude, earthMapDataTemp.getObserverX()));
        earthMapDataTemp.setSunY(angleToTextureY(yyy));

        // Same rule for the moon: observer longitude minus the moon's hour angle, with its
        // declination as latitude.
        longitude = (float) (datePosition.getGeoLongitude() * 0.017453292f - hourAngleMoon);
        earthMapDataTemp.setMoonX(angleToTextureX(longitude, earthMapDataTemp.getObserverX()));
        earthMapDataTemp.setMoonY(angleToTextureY((float) coordMoon.getDeclination()));

        if (simpleMode) {
            earthMapDataTemp.setOverlayReady(false);
            Coordinates coordTemp = new Coordinates();
            Coordinates horizon = new Coordinates();
            // Points where the sun's altitude is zero (the terminator line).
            for (int i = 0; i < earthMapDataTemp.getSunAltSize(); i++) {
                // Sweeps 0 to 2π inclusive by dividing by size − 1, so the last sample repeats the
                // first and the curve closes. With 240 samples the step is 2π/239 ≈ 0.0263 rad.
                double angle = i * 6.283185307179586 / (earthMapDataTemp.getSunAltSize() - 1);
                coordTemp.setCoordinates(angle, 0.0);
                // The right ascension and declination of the result are used below as longitude
                // and latitude in radians, for the sub-solar longitude and sun declination passed
                // here.
                CelestialMath.computeHorizontalPoint(coordTemp, 0.0, datePosition.getGeoLongitude() * 0.017453292f - hourAngleSun, coordSun.getDeclination(), horizon);
                float tx = angleToTextureX((float) (horizon.getRightAscension()), 0.0f);
                float ty = angleToTextureY((float) horizon.getDeclination());
                earthMapDataTemp.getSunAltZeroX()[i] = tx;
                earthMapDataTemp.getSunAltZeroY()[i] = ty;
            }

            // Reorders the x and y arrays together, so drawTerminator can join the points from the
            // left map edge to the right one.
            ParallelSorter.sortFloatArraysDirectional(earthMapDataTemp.getSunAltZeroX(), earthMapDataTemp.getSunAltZeroY(), 1);

        } else {
            // Full mode: the sun's altitude is computed for every map pixel and graded into lit,
            // three twilight bands and night.
            earthMapDataTemp.setOverlayReady(false);
            double sidtim;
            float latitude;

            // Sidereal time depends only on the date, so it is computed once outside the per-pixel
            // loop.
            sidtim = CelestialMath.getApparentSiderealTime(datePosition);
            // k walks the pixels in row-major order, the layout Bitmap.createBitmap expects for
            // its colour array.
            int k = 0;
            for (int r = 0; r < bitmapHeight; r++) {
                latitude = rowToLatitude((float) r / bitmapHeight);    // Radians; + north.
                for (int c = 0; c < bitmapWidth; c++) {
                    longitude = columnToLongitude((float) c / bitmapWidth);    // Radians; toward east.
                    double alt = CelestialMath.interpolateValue(sidtim, longitude, latitude, coordSun.getRightAscension(),
                            coordSun.getDeclination(), ObjectCoordinatesManager.fallbackRenderer) * 57.29577951308232;
                    // Only alpha matters: overlayPaint uses DST_OUT, which removes the day map in
                    // proportion to the overlay's alpha, letting the night map drawn behind it
                    // show. The limits 0°, −6°, −12° and −18° bound civil, nautical and
                    // astronomical twilight. Example: an altitude of −8° falls in the second band,
                    // alpha 0x96 = 150, so about 59% of the day pixel is removed.
                    if (alt > 0) {
                        earthMapDataTemp.getOverlayPixels()[k++] = 0x00000000;
                    } else if (alt > -6) {
                        earthMapDataTemp.getOverlayPixels()[k++] = 0x64FFFFFF;    // Transparent 100.
                    } else if (alt > -12) {
                        earthMapDataTemp.getOverlayPixels()[k++] = 0x96FFFFFF;    // Transparent 150.
                    } else if (alt > -18) {
                        earthMapDataTemp.getOverlayPixels()[k++] = 0xC8FFFFFF;    // Transparent 200.
                    } else {
                        earthMapDataTemp.getOverlayPixels()[k++] = 0xFF000000;
                    }
                }
            }
            // Assigned to the shared field from the background thread; overlayReady turns true
            // only after the bitmap has been built.
            overlayBitmap = Bitmap.createBitmap(earthMapDataTemp.getOverlayPixels(), bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            earthMapDataTemp.setOverlayReady(true);
        }
        return earthMapDataTemp;
    }

    /**
     * Maps texture x to canvas x before zoom and pan. With fit-width the map spans the canvas;
     * otherwise it is centered at its scaled width. Example: a 2048 × 1024 map on a 2000 × 800
     * canvas is 1600 wide, so x = xTexture × 1600 + 200 and 0.5 lands at 1000.
     */
    public final float toScreenX(float xTexture) {
        float x;
        float targetWidth;
        if (!bitmapFitWidth) {
            targetWidth = (float) bitmapWidth * canvasHeight / bitmapHeight;
            x = xTexture * targetWidth + canvasWidth / 2.0f - targetWidth / 2;
        } else {
            x = xTexture * canvasWidth;
        }
        return x;
    }

    /**
     * Maps texture y to canvas y before zoom and pan. Example: a 2048 × 1024 map on a 1000 × 800
     * canvas is 500 high, so y = yTexture × 500 + 150 and the equator (0.5) lands at 400.
     */
    public final float toScreenY(float yTexture) {
        float y;
        float targetHeight;
        if (bitmapFitWidth) {
            targetHeight = (float) bitmapHeight * canvasWidth / bitmapWidth;
            y = yTexture * targetHeight + canvasHeight / 2.0f - targetHeight / 2;
        } else {
            y = yTexture * canvasHeight;
        }
        return y;
    }

    /**
     * Draws the whole bitmap stretched over the whole canvas, then undoes the stretch on one axis
     * with a scale about the canvas center, matching toScreenX and toScreenY. Example: 2048 × 1024
     * on 1000 × 800 scales y by 0.5 × 1.25 = 0.625, so the map is 500 high, from y 150 to 650.
     */
    protected final void drawScaledBitmap(Canvas canvas, Bitmap bitmap, Paint paint) {
        // save and restore keep the aspect scale out of the later drawing, which must stay in the
        // zoomed canvas space only.
        canvas.save();
        if (bitmapFitWidth) {
            float scaleFactorY = (float) bitmapHeight / bitmapWidth;
            canvas.scale(1.0f, scaleFactorY * ((float) canvasWidth / canvasHeight), canvasWidth / 2.0f, canvasHeight / 2.0f);
        } else {
            float scaleFactorX = (float) bitmapWidth / bitmapHeight;
            canvas.scale(scaleFactorX * ((float) canvasHeight / canvasWidth), 1.0f, canvasWidth / 2.0f, canvasHeight / 2.0f);
        }
        canvas.drawBitmap(bitmap, bitmapRect, canvasRect, paint);
        canvas.restore();
    }

    /**
     * Ignores an unchanged date unless forced. The date is copied so later changes by the caller
     * do not alter what the task computes. A running task is cancelled; AsyncTask then calls
     * onCancelled instead of onPostExecute, so its result is not shown and the new task's date
     * wins.
     */
    @Override
    public void onItemChanged(DatePosition datePosition, boolean forceUpdate) {
        if (datePosition.equals(this.datePosition) && !forceUpdate)
            return;
        this.datePosition = datePosition.copy();
        if (mapDataTask != null) {    // Cancel pending task.
            mapDataTask.cancel(true);
        }
        mapDataTask = new MapDataTask();
        mapDataTask.execute();
    }

    protected final int getBitmapHeight() {
        return bitmapHeight;
    }

    protected final Bitmap getBitmapOverlay() {
        return overlayBitmap;
    }

    protected final Bitmap getBitmapSatellite() {
        return satelliteBitmap;
    }

    protected final int getBitmapWidth() {
        return bitmapWidth;
    }

    protected final int getCANVAS_HEIGHT() {
        return canvasHeight;
    }

    protected final int getCANVAS_WIDTH() {
        return canvasWidth;
    }

    public final DatePosition getDatePosition() {
        return datePosition;
    }

    public final EarthMapData getEarthMapData() {
        return earthMapData;
    }

    protected final EarthMapData getEarthMapDataTemp() {
        return earthMapDataTemp;
    }

    public final float getInitialZoomLevel() {
        return initialZoomLevel;
    }

    protected final Paint getMapEarthNightPaint() {
        return mapEarthNightPaint;
    }

    protected final DatePositionModel getModel() {
        return model;
    }

    protected final Moon2 getMoonObject() {
        return moonObject;
    }

    protected final Paint getObjectNamePaint() {
        return objectNamePaint;
    }

    protected final Paint getOverlayPaint() {
        return overlayPaint;
    }

    public final Paint getPositionPaint() {
        return positionPaint;
    }

    protected final int getSatelliteSize() {
        return satelliteSize;
    }

    protected final SunBody2 getSunObject() {
        return sunObject;
    }

    protected final TapDetector getTimeCounter() {
        return timeCounter;
    }

    protected final float getWMoon() {
        return moonWidth;
    }

    protected final float getXCenterOffset() {
        return xCenterOffset;
    }

    protected final float getYCenterOffset() {
        return yCenterOffset;
    }

    public final float getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Same scaling as drawScaledBitmap, applied to overlayBitmap; with overlayPaint's DST_OUT it
     * removes day-map pixels in the night areas rather than painting over them.
     */
    protected final void drawOverlayBitmap(Canvas canvas, Paint paint) {
        canvas.save();
        if (bitmapFitWidth) {
            float scaleFactorY = (float) bitmapHeight / bitmapWidth;
            canvas.scale(1.0f, scaleFactorY * ((float) canvasWidth / canvasHeight), canvasWidth / 2.0f, canvasHeight / 2.0f);
        } else {
            float scaleFactorX = (float) bitmapWidth / bitmapHeight;
            canvas.scale(scaleFactorX * ((float) canvasHeight / canvasWidth), 1.0f, canvasWidth / 2.0f, canvasHeight / 2.0f);
        }
        canvas.drawBitmap(overlayBitmap, bitmapRect, canvasRect, paint);
        canvas.restore();
    }

    /**
     * Circle of radius 10/zoom with four arms from r to 3r; dividing by zoomFactor cancels the
     * canvas scale so the marker keeps a 10-pixel radius on screen. Example at zoom 2: radius 5
     * and stroke 1 in canvas units, both doubled on screen.
     */
    protected void drawObserverMarker(Canvas canvas) {
        if (datePosition == null) {
            return;
        }
        float sxp = toScreenX(earthMapData.getObserverX());
        float syp = toScreenY(earthMapData.getObserverY());
        float radius = 10.0f / zoomFactor;
        positionPaint.setStrokeWidth(2.0f / zoomFactor);
        canvas.drawCircle(sxp, syp, radius, positionPaint);
        canvas.drawLine(sxp - radius * 3.0f, syp, sxp - radius, syp, positionPaint);
        canvas.drawLine(sxp + radius * 3.0f, syp, sxp + radius, syp, positionPaint);
        canvas.drawLine(sxp, syp - radius * 3.0f, sxp, syp - radius, positionPaint);
        canvas.drawLine(sxp, syp + radius * 3.0f, sxp, syp + radius, positionPaint);
    }

    /**
     * Simple-mode night shading from the sampled zero-altitude curve. path outlines the region
     * below the curve: bottom-left corner, up to the curve, along it, to the right edge and down.
     * path2 is the curve alone, extended to both canvas edges, and is stroked as the terminator
     * line.
     */
    protected final void drawTerminator(Canvas canvas) {
        if (earthMapData == null) {
            return;
        }
        float yBot = canvasHeight;
        float sx;
        float sy;
        // Topmost screen y reached by the curve, used to fill the band above it when night lies to
        // the north.
        float ySurfaceMin = 10000;
        Path path = new Path();      // Filled by canvas.drawPath, so must close.
        Path path2 = new Path();
        for (int i = 0; i < earthMapData.getSunAltSize(); i++) {
            sx = toScreenX(earthMapData.getSunAltZeroX()[i]);
            sy = toScreenY(earthMapData.getSunAltZeroY()[i]);
            if (sy < ySurfaceMin) {
                ySurfaceMin = sy;
            }
            if (i == 0) {
                path.moveTo(0.0f, yBot);
                path.lineTo(0.0f, sy);
                path.lineTo(sx, sy);
                path2.moveTo(0.0f, sy);
            } else if (i == earthMapData.getSunAltSize() - 1) {
                path.lineTo(sx, sy);
                path.lineTo(canvasWidth, sy);
                path.lineTo(canvasWidth, yBot);
                path2.lineTo(sx, sy);
                // Makes the lineTo below extend the stroked line to the right canvas edge.
                sx = canvasWidth;
            } else {
                path.lineTo(sx, sy);
            }
            path2.lineTo(sx, sy);
        }
        path.close();
        canvas.drawPath(path2, terminatorPaint);    // TERMINATOR.
        Path.FillType filltype = Path.FillType.WINDING;
        // Texture y runs from 0 at north to 1 at south; 0.5 is the equator.
        if (earthMapData.getSunY() >= 0.5) {    // South.
            float leftX = canvasWidth;
            canvas.drawRect(0.0f, 0.0f, leftX, ySurfaceMin, shadePaint);
            filltype = Path.FillType.INVERSE_WINDING;
        }
        path.setFillType(filltype);
        // shadePaint is DST_OUT, so this removes the day map where it fills; the night map drawn
        // last in onDraw shows through there.
        canvas.drawPath(path, shadePaint);    // Night region shading.
    }

    /** Convert scaled texture coordinate to latitude. */
    protected final float rowToLatitude(float yScaled) {
        // Example: yScaled 0 (top row) gives +π/2, the north pole; 0.5 gives 0.
        return (0.5f - yScaled) * 3.1415927f;
    }

    /** Convert scaled texture coordinate to longitude. */
    protected final float columnToLongitude(float xScaled) {
        // Column 0 gives +π and the right edge approaches −π. Example: xScaled 0.25 gives +π/2.
        return (-xScaled + 0.5f) * 6.2831855f;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Checked on every frame, so while set it replaces any zoom or pan from gestures with this
        // fixed view. Example: observer x 0.75 on a 1000-pixel canvas gives xCenterOffset 250. The
        // y offset uses half the canvas width as the map height, which is the drawn height when
        // the map fits the width and is twice as wide as tall.
        if (zoomOnLocation && earthMapData != null) {
            zoomFactor = 10.0f;
            xCenterOffset = (earthMapData.getObserverX() - 0.5f) * canvasWidth;
            yCenterOffset = (earthMapData.getObserverY() - 0.5f) * canvasWidth * 0.5f;
        }
        // Zoom about the canvas center, then pan; since the pan is applied inside the scale,
        // offsets are in unzoomed pixels and a drag divides by zoomFactor.
        canvas.scale(zoomFactor, zoomFactor, canvasWidth / 2.0f, canvasHeight / 2.0f);
        canvas.translate(-xCenterOffset, -yCenterOffset);

        // The day map is drawn before any data check, so the view shows a plain map until the
        // first task finishes.
        drawScaledBitmap(canvas, dayBitmap, objectNamePaint);

        if (earthMapData == null) {
            return;
        }
        // Full mode falls back to drawTerminator while the shown data has no overlay.
        if (showNight) {
            if (!simpleMode) {
                if (earthMapData.isOverlayReady()) {
                    drawOverlayBitmap(canvas, overlayPaint);
                } else {
                    drawTerminator(canvas);
                }
            } else {
                drawTerminator(canvas);
            }
        }
        // Markers are drawn after the night shading so it does not remove them.
        drawSunGlow(canvas);
        drawMoon(canvas);
        drawObserverMarker(canvas);    // Observer position
        drawSatellite(canvas);
        drawSatelliteTrack(canvas);

        // Drawn last with DST_OVER, the night map shows only where the layers above left
        // transparency, chiefly the areas removed by the night shading.
        if (showNight) {
            drawScaledBitmap(canvas, nightBitmap, mapEarthNightPaint);
        }
    }

    /**
     * Joins consecutive track points; each segment takes its colour from the sunlit flag at its
     * start, white when lit and a muted purple when not.
     */
    private void drawSatelliteTrack(Canvas canvas) {
        if (earthMapData == null || satellite == null)
            return;
        for (int k = 0; k < earthMapData.getTrackSize() - 1; k++) {
            float x1 = toScreenX(earthMapData.getTrackX()[k]);
            float y1 = toScreenY(earthMapData.getTrackY()[k]);
            float x2 = toScreenX(earthMapData.getTrackX()[k + 1]);
            float y2 = toScreenY(earthMapData.getTrackY()[k + 1]);
            if (earthMapData.getTrackSunLit()[k]) {
                trackPaint.setARGB(255, 255, 255, 255);
            } else {
                trackPaint.setARGB(255, 150, 50, 100);
            }
            // Drawn only when x moves in the orbit's direction, which drops the segment where the
            // track leaves one side of the map and re-enters at the other. Example for a prograde
            // orbit: x from 0.98 to 0.02 gives x2 < x1, so that segment is skipped.
            if (orbitDirection * x2 > orbitDirection * x1) {
                canvas.drawLine(x1, y1, x2, y2, trackPaint);
            }
        }
    }

    /** Draws the scaled moon image at the moon's map position. */
    private void drawMoon(Canvas canvas) {
        // The size shrinks with zoom to stay constant on screen.
        float diameter = bodyDiameter / (zoomFactor * sizeScale);
        // Relies on onDraw having returned early when earthMapData is null. Example:
        // setWidth(1200) gives bodyDiameter 200, so at zoom 1 the moon is 200 / 7 ≈ 28.6 pixels
        // and its scale is that over moonWidth.
        float sx = toScreenX(earthMapData.getMoonX());
        float sy = toScreenY(earthMapData.getMoonY());
        // The image is chosen by moonObject, which computeEarthMapData set to the current date,
        // and is decoded on every draw.
        Bitmap bitmap = BitmapUtils.decodeResource(getContext().getResources(), moonObject.getImageResId());
        BitmapEffects.drawRotatedScaledBitmap(canvas, bitmap, sx, sy, moonWidth / 2.0f, moonWidth / 2.0f, 0f, diameter / moonWidth, diameter / moonWidth, -1,
                1, sunPaint);
    }

    private void drawSatellite(Canvas canvas) {
        if (earthMapData == null || satellite == null)
            return;
        // Subtracting half of satelliteSize (10 after integer division) centers the 20-pixel icon
        // on the point; unlike the other markers it is not divided by zoomFactor, so it grows as
        // the view zooms in.
        float sx = toScreenX(earthMapData.getSatelliteX()) - satelliteSize / 2;
        float sy = toScreenY(earthMapData.getSatelliteY()) - satelliteSize / 2;
        canvas.drawBitmap(satelliteBitmap, sx, sy, objectNamePaint);
    }

    private void drawSunGlow(Canvas canvas) {
        // The radius is half the moon's drawn diameter and is divided by zoom to keep a constant
        // size on screen. The gradient stays at full brightness to half the radius, then dims to
        // 95% at three quarters and 85% at the edge.
        float r = bodyDiameter / (sizeScale * 2 * zoomFactor);
        int[] intColor = new int[4];
        intColor[0] = Color.argb(255, 255, 255, 135);    // A, R, G, B
        intColor[1] = Color.argb(255, 255, 255, 135);
        intColor[2] = Color.argb(255, (int) (255 * 0.95), (int) (255 * 0.95), (int) (135 * 0.95));
        intColor[3] = Color.argb(255, (int) (255 * 0.85), (int) (255 * 0.85), (int) (135 * 0.85));
        float[] floatColor = new float[4];
        floatColor[0] = 0.0f;
        floatColor[1] = 0.5f;
        floatColor[2] = 0.75f;
        floatColor[3] = 1.0f;
        float sx = toScreenX(earthMapData.getSunX());
        float sy = toScreenY(earthMapData.getSunY());
        // A new shader is made each frame because its center and radius follow the sun position
        // and zoom.
        RadialGradient gradient = new RadialGradient(sx, sy, r, intColor, floatColor, Shader.TileMode.CLAMP);
        glowPaint.setShader(gradient);
        canvas.drawCircle(sx, sy, r, glowPaint);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; the superclass state comes from its
        // "default" entry.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("default"));
        xCenterOffset = bundle.getFloat("xCenterOffset");
        yCenterOffset = bundle.getFloat("yCenterOffset");
        zoomFactor = bundle.getFloat("zoomFactor");
        // The values are restored as saved; clampViewport runs again on the next size change or
        // touch.
        simpleMode = bundle.getBoolean("isSimpleMode");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves the pan, zoom and mode under the keys onRestoreInstanceState reads back.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("default", super.onSaveInstanceState());
        bundle.putFloat("xCenterOffset", xCenterOffset);
        bundle.putFloat("yCenterOffset", yCenterOffset);
        bundle.putFloat("zoomFactor", zoomFactor);
        bundle.putBoolean("isSimpleMode", simpleMode);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        super.onSizeChanged(w, h, old_w, old_h);
        // Example: a 2048 × 1024 map (ratio 2) on a 1000 × 800 canvas (ratio 1.25) fits the width;
        // on a 2000 × 800 canvas (ratio 2.5) it fits the height. The rectangles and limits in
        // clampViewport depend on the new size, so it runs here.
        canvasWidth = w;
        canvasHeight = h;
        halfCanvasWidth = w / 2.0f;
        halfCanvasHeight = h / 2.0f;
        float canvasAspectRatio = (float) w / h;
        float bitmapAspectRatio = (float) bitmapWidth / bitmapHeight;
        bitmapFitWidth = bitmapAspectRatio >= canvasAspectRatio;
        clampViewport();
    }

    /**
     * Handles one-finger pan, two-finger pinch zoom and taps, with timeCounter deciding whether
     * movement counts. Returns true on every path so the view keeps receiving the rest of each
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        evt.getPointerCount();
        final int maskedAction = evt.getAction() & MotionEvent.ACTION_MASK;

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN: {
                // Starts a single-finger gesture; the previous position is reset so the first move
                // measures from here.
                timeCounter.onPointerMoved(evt.getX(), evt.getY());
                touchX = evt.getX();
                touchY = evt.getY();
                touchMode = 1;    // Single touch.
                prevTouchX = touchX;
                prevTouchY = touchY;
                clampViewport();
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Records the starting finger distance and zoom; later moves set the zoom to start
                // zoom times the distance ratio. Example: started 200 pixels apart at zoom 2,
                // fingers 300 pixels apart give zoom 3.
                pinchStartDistance = computePinchDistance(evt);
                initialZoomLevel = zoomFactor;
                touchMode = 2;    // Two touches, pinch-zoom event.
                if (pinchStartDistance > 10f) {
                    computeMidpoint(pinchMidpoint, evt);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {    // After ACTION_DOWN or ACTION_POINTER_DOWN.
                // Until timeCounter reports a long press, moves change nothing.
                if (!timeCounter.isLongPress()) {
                    break;
                }
                if (touchMode == 2) {
                    float distance = computePinchDistance(evt);
                    // At 4 pixels or less the pinch falls through to the drag code below, where
                    // touchMode 2 prevents panning.
                    if (distance > 4f) {
                        double scale = Math.pow((double) distance / pinchStartDistance, 1);
                        zoomFactor = (float) (initialZoomLevel * scale);
                        timeCounter.addDistance(evt.getX() - prevTouchX, evt.getY() - prevTouchY);
                        prevTouchX = touchX;
                        prevTouchY = touchY;
                        clampViewport();
                        this.invalidate();
                        break;
                    }
                }

                touchX = evt.getX();
                touchY = evt.getY();
                float microDx = touchX - prevTouchX;
                float microDy = touchY - prevTouchY;
                timeCounter.addDistance(microDx, microDy);
                if (touchMode != 1 || timeCounter.isStationary()) {
                    ;    // No drag.
                } else {
                    // Subtracting the finger movement divided by zoom moves the map with the
                    // finger. Example at zoom 2: a 20-pixel move right lowers xCenterOffset by 10,
                    // which the scale turns into a 20-pixel shift on screen.
                    xCenterOffset -= microDx / zoomFactor;
                    yCenterOffset -= microDy / zoomFactor;
                }
                prevTouchX = touchX;
                prevTouchY = touchY;

                clampViewport();

                this.invalidate();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one finger of a pinch returns to idle, so the remaining finger does not
                // pan until a new ACTION_DOWN.
                touchMode = touchModeIdle;
                clampViewport();
                this.invalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Nothing to finish once the gesture has returned to idle, for instance after
                // ACTION_POINTER_UP.
                if (touchMode == touchModeIdle)
                    break;
                // A stationary touch not yet counted as a tap is reported to timeCounter as one
                // and ends the gesture without moving the map.
                if (!timeCounter.isTapped() && timeCounter.isStationary()) {
                    touchMode = touchModeIdle;
                    timeCounter.onTap();
                    prevTouchX = touchX;
                    prevTouchY = touchY;
                    touchMode = touchModeIdle;
                    clampViewport();
                    this.invalidate();
                    break;
                }
                // Otherwise the release applies a last zoom or pan step under the same rules as
                // ACTION_MOVE.
                if (!timeCounter.isLongPress()) {
                    break;
                }
                if (touchMode == 2) {
                    float distance = computePinchDistance(evt);
                    if (distance > 4f) {
                        double scale = Math.pow((double) distance / pinchStartDistance, 1);
                        zoomFactor = (float) (initialZoomLevel * scale);
                        timeCounter.addDistance(evt.getX() - prevTouchX, evt.getY() - prevTouchY);
                        prevTouchX = touchX;
                        prevTouchY = touchY;
                        clampViewport();
                        this.invalidate();
                        break;
                    }
                }

                touchX = evt.getX();
                touchY = evt.getY();
                float microDx = touchX - prevTouchX;
                float microDy = touchY - prevTouchY;
                timeCounter.addDistance(microDx, microDy);
                if (touchMode != 1 || timeCounter.isStationary()) {
                    ;    // No drag.
                } else {
                    xCenterOffset -= microDx / zoomFactor;
                    yCenterOffset -= microDy / zoomFactor;
                }
                prevTouchX = touchX;
                prevTouchY = touchY;

                clampViewport();

                this.invalidate();
                break;
            }

            default: {    // ACTION_CANCEL etc.
                break;
            }
        } // end switch
        return true;
    }

    /** Converts a longitude angle in radians to an x texture coordinate in [0, 1]; 0.5 = center. */
    protected final float angleToTextureX(float angle, float centerAngle) {
        // Applies a single wrap, so angles within ±3π land in [0, 1]. Example: −π/2 gives 0.25; 4
        // rad gives 1.137 and wraps to 0.137.
        float xTexture = angle / 6.2831855f + 0.5f;
        if (xTexture > 1) {
            xTexture -= 1;
        } else if (xTexture < 0) {
            xTexture += 1;
        }
        return xTexture;
    }

    /** Converts a latitude angle in radians to a y texture coordinate; 0.5 = equator. */
    protected final float angleToTextureY(float angle) {
        // The north pole (π/2) maps to 0 and the south pole to 1; no wrapping is applied. Example:
        // −π/4 gives 0.75.
        return (-angle / 3.1415927f) + 0.5f;
    }

    /**
     * Builds every Paint; text sizes are multiplied by the display density, so 13 becomes 39
     * pixels at density 3. setWidth calls it again, which replaces any Paint set through the
     * setters.
     */
    protected void initPaints() {
        float textSizeSmall = 13f;
        float textSizeMedium = 12f;
        float textSizeLarge = 11f;

        displayDensity = getContext().getResources().getDisplayMetrics().density;

        labelPaint = new Paint();
        labelPaint.setColor(Color.argb(255, 200, 200, 200));    // A, R, G, B
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(1f);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(displayDensity * textSizeSmall);

        objectNamePaint = new Paint();
        objectNamePaint.setColor(Color.argb(200, 255, 255, 255));
        objectNamePaint.setStyle(Paint.Style.FILL);
        objectNamePaint.setStrokeWidth(1f);
        objectNamePaint.setAntiAlias(true);
        objectNamePaint.setTextAlign(Paint.Align.LEFT);
        objectNamePaint.setTextSize(displayDensity * textSizeLarge);

        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setStrokeWidth(1f);
        overlayPaint.setAntiAlias(true);
        // DST_OUT keeps the destination where the source is transparent and removes it where the
        // source is opaque; computeEarthMapData sets the alpha levels.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mapEarthNightPaint = new Paint();
        // DST_OVER draws the night map behind what is already on the canvas layer.
        mapEarthNightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        secondaryLabelPaint = new Paint();
        secondaryLabelPaint.setColor(Color.argb(200, 200, 200, 200));
        secondaryLabelPaint.setStyle(Paint.Style.FILL);
        secondaryLabelPaint.setStrokeWidth(1f);
        secondaryLabelPaint.setAntiAlias(true);
        secondaryLabelPaint.setTextAlign(Paint.Align.CENTER);
        secondaryLabelPaint.setTextSize(displayDensity * textSizeMedium);

        faintPaint = new Paint();
        faintPaint.setColor(Color.argb(100, 200, 200, 200));    // A, R, G, B
        faintPaint.setStyle(Paint.Style.FILL);
        faintPaint.setStrokeWidth(1f);
        faintPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(Color.argb(255, 255, 255, 255));
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(2f);
        trackPaint.setAntiAlias(true);

        shadePaint = new Paint();
        shadePaint.setColor(Color.argb(255, 0, 0, 0));    // A, R, G, B
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setStrokeWidth(1f);
        shadePaint.setAntiAlias(true);
        shadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        terminatorPaint = new Paint();
        terminatorPaint.setColor(Color.argb(255, 0, 0, 0));
        terminatorPaint.setStyle(Paint.Style.STROKE);
        terminatorPaint.setStrokeWidth(2f);
        terminatorPaint.setAntiAlias(true);

        glowPaint = new Paint();
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setStrokeWidth(1f);
        glowPaint.setAntiAlias(true);

        sunPaint = new Paint();
        sunPaint.setColor(Color.argb(255, 255, 255, 255));    // A, R, G, B
        sunPaint.setStyle(Paint.Style.FILL);
        sunPaint.setStrokeWidth(1f);
        sunPaint.setAntiAlias(true);

        positionPaint = new Paint();
        positionPaint.setColor(Color.argb(255, 255, 0, 0));    // A, R, G, B
        positionPaint.setStyle(Paint.Style.STROKE);    // For position.
        positionPaint.setStrokeWidth(2f);
        positionPaint.setAntiAlias(true);
        positionPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Loads the day and night map bitmaps.
     */
    protected final void loadBitmaps() {
        // Both bitmaps are taken from the ObjectCoordinatesManager instance rather than decoded
        // here; the day map's size then fixes bitmapWidth and bitmapHeight.
        ObjectCoordinatesManager cdm = ObjectCoordinatesManager.getInstance(getContext(), datePosition);
        dayBitmap = cdm.earthBitmap;
        nightBitmap = cdm.earthNightBitmap;
    }

    public final boolean isShowNight() {
        return showNight;
    }

    public final boolean isSimpleMode() {
        return simpleMode;
    }

    public final boolean isZoomOnLocation() {
        return zoomOnLocation;
    }

    public final void setBitmapFitWidth(boolean fitWidth) {
        // onSizeChanged recomputes this on the next size change.
        this.bitmapFitWidth = fitWidth;
    }

    protected final void setBitmapOverlay(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    protected final void setBitmapSatellite(Bitmap satelliteBitmap) {
        this.satelliteBitmap = satelliteBitmap;
    }

    protected final void setCANVAS_HEIGHT(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    protected final void setCANVAS_WIDTH(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public final void setCancel(boolean cancelled) {
        // Set by MapDataTask: false when a computation starts, true when one is cancelled.
        this.cancelled = cancelled;
    }

    /** Do-nothing for map view. */
    public final void setCelestialObjectCollection(SkyObjectList celestialObjectCollection) {
    }

    public final void setDatePosition(DatePosition datePosition) {
        this.datePosition = datePosition;
    }

    public final void setEarthMapData(EarthMapData earthMapData) {
        this.earthMapData = earthMapData;
    }

    protected final void setEarthMapDataTemp(EarthMapData earthMapDataTemp) {
        this.earthMapDataTemp = earthMapDataTemp;
    }

    public final void setInitialZoomLevel(float initialZoomLevel) {
        this.initialZoomLevel = initialZoomLevel;
    }

    protected final void setMapEarthNightPaint(Paint mapEarthNightPaint) {
        this.mapEarthNightPaint = mapEarthNightPaint;
    }

    protected final void setModel(DatePositionModel model) {
        this.model = model;
    }

    protected final void setObjectNamePaint(Paint objectNamePaint) {
        this.objectNamePaint = objectNamePaint;
    }

    protected final void setOverlayPaint(Paint overlayPaint) {
        this.overlayPaint = overlayPaint;
    }

    public final void setPositionPaint(Paint positionPaint) {
        this.positionPaint = positionPaint;
    }

    public final void setSatellite(ArtificialSatellite2 satellite) {
        // A null argument is ignored, so an earlier satellite stays shown.
        if (satellite == null)
            return;
        this.satellite = satellite;
        // An inclination above pi/2 is a retrograde orbit, whose track runs west (decreasing x).
        orbitDirection = this.satellite.getInclination() > 1.5707963267948966 ? (short) -1 : (short) 1;
    }

    public final void setShowNight(boolean showNight) {
        this.showNight = showNight;
    }

    public final void setSimpleMode(boolean simpleMode) {
        // Takes effect at the next computeEarthMapData, which swaps in a full-size buffer when
        // full mode needs one.
        this.simpleMode = simpleMode;
    }

    public final void setWidth(float value) {
        // Example: 1200 gives baseWidth 100 and bodyDiameter 200; the paints are then rebuilt.
        baseWidth = value / 12.0f;
        bodyDiameter = 2 * baseWidth;
        initPaints();
    }

    protected final void setXCenterOffset(float xCenterOffset) {
        this.xCenterOffset = xCenterOffset;
    }

    protected final void setYCenterOffset(float yCenterOffset) {
        this.yCenterOffset = yCenterOffset;
    }

    public final void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public final void setZoomOnLocation(boolean zoomOnLocation) {
        this.zoomOnLocation = zoomOnLocation;
    }

    public final void refreshDatePosition(DatePosition datePosition) {
        // Forces a recomputation even when the date equals the current one.
        onItemChanged(datePosition, true);
    }

    public final void resetView() {
        // Returns to the whole, unpanned map; these values already lie within clampViewport's
        // limits.
        xCenterOffset = 0;
        yCenterOffset = 0;
        zoomFactor = 1;
        invalidate();
    }

    /**
     * doInBackground runs computeEarthMapData off the UI thread; onPostExecute, on the UI thread,
     * publishes a copy and redraws. Results of cancelled tasks are not published, as AsyncTask
     * calls onCancelled instead.
     */
    protected final class MapDataTask extends AsyncTask<Void, Void, EarthMapData> {
        public MapDataTask() {
            super();
        }

        @Override
        protected EarthMapData doInBackground(Void... params) {
            setCancel(false);
            return computeEarthMapData();
        }

        @Override
        protected void onPostExecute(EarthMapData earthMapData) {
            // A null result leaves the current map data shown.
            if (earthMapData == null) {
                return;
            }
            // onDraw reads this copy, so the next task may refill earthMapDataTemp while this data
            // is on screen.
            setEarthMapData(earthMapData.copy());
            invalidate();
        }

        @Override
        protected void onCancelled() {
            setCancel(true);
        }
    }
}
