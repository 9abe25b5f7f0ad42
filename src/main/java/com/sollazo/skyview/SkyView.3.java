package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.SkyData;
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
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.atmosphere.Vector3D;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Interpolation;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.ParallelSorter;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SkyView extends RelativeLayout implements ToggleListener, PairToggleListener,
        ItemChangeListener, DisplayInfo, ZoomListener, InfoVisibilityListener,
        SelectionListener, SkyObjectListener,
        SharedPreferences.OnSharedPreferenceChangeListener, StateListener,
        Marker, DataListener, TimeSliderView.TimeSliderListener, ViewConfigListener,
        ImageOrientationTool.OrientationListener {

    static final int highlightColor = Color.argb(200, 255, 100, 50);
    public static float baseScale2;
    private static float baseScale3;
    private final Rect bitmapRect;
    private final RectF clipRectF;
    protected final Rect srcRect;
    protected final RectF dstRect;
    final AtmosphereParams astroEngine;
    final Context context;
    final Paint milkyWayPaint, borderPaint, eclipticPaint,
            eclipticLabelPaint, starPaint, cometPaint,
            cometPaint2, cometPaint3;
    final Paint starPaint2;
    final Paint accentPaint;
    final Paint bluePaint;
    final Paint iconPaint;
    final Paint haloPaint;
    final Paint directionPaint;
    final Paint directionStereoPaint;
    final Paint gridPaint;
    final Paint cometLabelPaint;
    final Paint labelPaint;
    final Paint trailPaint;
    final Paint constellationLinePaint;
    final Paint constellationPaint;
    final Paint cloudPaint;
    final Paint constellationNamePaint;
    final Paint cometLabelPaint2;
    final Paint alertPaint;
    final Paint deepSkyLabelPaint;
    final Paint fpsPaint;
    final float baseScale4;
    private final Paint fillPaint;
    private final Paint iconPaint2;
    private final Paint cometPaint4;
    private final Paint gridPaint2;
    private final Paint axisPaint;
    private final Paint darkRedPaint;
    private final HashMap<Integer, Bitmap> bitmapCache;
    private final HashMap<Integer, Long> cacheTimestamps;
    private final float angle135Rad;
    private final IntBuffer pixelBuffer;
    private final IntBuffer pixelBuffer2;
    private final Bitmap blankBitmap;
    private final Bitmap cursorBitmap;
    private final Handler mainHandler;
    protected final float[] fovDegrees;
    protected final Rect clipRect;
    SkyViewBase projection;
    protected FlareElement dataSet;
    protected boolean drawEnabled;
    protected int renderMode;
    SkyData skyData;
    ObjectPicker overlayRenderer;
    int selectedIndex;
    StarBuffer celestialObjectList;
    ObjectFactory.ObjectType selectedType;
    DatePosition observer;
    boolean showLabels;
    int focusIndex;
    DatePositionModel skyModel;
    boolean showGrid2;
    float frameRate;
    long lastFrameTime2;
    int frameCounter;
    boolean showDeepSky;
    boolean brightnessEnabled;
    boolean atmosphereEnabled;
    boolean atmosphereActive;
    boolean hasItems;
    float labelScale;
    boolean flipX;
    private double lastSunLatitude;
    float currentPixelScale;
    float centerRightAscension;
    float labelOffsetX;
    boolean isDragging;
    float minorFovLimit;
    float baseScale;
    private final ArrayList<Integer> layerOrder;
    private int cachedWidth;
    private Runnable renderLoop;
    private Bitmap cachedBitmap;
    float glowSize;
    float drawScale;

    final float[] planetAngles;
    float[] cachedAlpha;
    ObjectLabelRenderer canvasHeight;
    double lastLatitude;
    private Bitmap haloBitmap;
    float angleStep;
    int activePointer;
    boolean dragging;

    float scaleX;
    float scaleY;

    private void drawMarkerSet() {
        int cometSize = skyData.cometArray.getSize();
        for (int i = 0; i < cometSize; i++) {
            if (skyData.cometArray.getXyr()[i * 4 + 2] > 0.0F) {
                overlayRenderer.addObject(
                        skyData.cometArray.getObjectId(i),
                        skyData.cometArray.getX(i),
                        skyData.cometArray.getY(i),
                        10.0F,
                        0.0F);
            }
        }
    }

    private void setPaintColors() {
        // Alpha comes first in each Color.argb call, so the first number is opacity (0 to 255) and
        // the remaining three are red, green and blue.
        milkyWayPaint.setColor(Color.argb(100, 255, 255, 255));
        borderPaint.setColor(Color.argb(150, 200, 200, 200));
        gridPaint.setColor(Color.argb(150, 200, 200, 200));
        starPaint2.setColor(Color.argb(255, 255, 255, 255));
        accentPaint.setColor(Color.argb(255, 255, 255, 255));
        iconPaint.setColor(Color.argb(255, 255, 255, 255));
        fpsPaint.setColor(Color.argb(230, 200, 200, 200));
        trailPaint.setColor(Color.argb(200, 255, 255, 255));
        labelPaint.setColor(Color.argb(200, 220, 220, 220));
        haloPaint.setColor(Color.argb(200, 200, 200, 200));
        constellationLinePaint.setColor(Color.argb(150, 50, 100, 150));
        constellationPaint.setColor(Color.argb(100, 50, 100, 150));
        constellationNamePaint.setColor(Color.argb(100, 50, 100, 150));
        cloudPaint.setColor(Color.argb(100, 100, 200, 150));
        alertPaint.setColor(Color.argb(150, 255, 50, 50));
        starPaint.setColor(Color.argb(200, 200, 200, 255));
        deepSkyLabelPaint.setColor(Color.argb(120, 150, 150, 150));
        eclipticPaint.setColor(Color.argb(200, 50, 200, 100));
        eclipticLabelPaint.setColor(Color.argb(200, 50, 200, 100));
        starPaint2.setColor(Color.argb(255, 255, 255, 255));
        iconPaint2.setColor(Color.argb(255, 255, 255, 255));
        cometPaint.setColor(Color.argb(100, 100, 255, 200));
        cometPaint2.setColor(Color.argb(100, 200, 200, 200));
        cometPaint3.setColor(Color.argb(100, 255, 255, 255));
        bluePaint.setColor(Color.argb(100, 150, 190, 220));
        directionPaint.setColor(Color.argb(150, 100, 230, 170));
        directionStereoPaint.setColor(Color.argb(100, 100, 230, 170));
        cometLabelPaint.setColor(Color.argb(100, 100, 230, 170));
        axisPaint.setColor(Color.argb(150, 255, 100, 100));
        cometLabelPaint2.setColor(Color.argb(150, 255, 100, 100));
        fillPaint.setColor(Color.argb(255, 0, 0, 0));
        darkRedPaint.setColor(Color.argb(230, 200, 0, 0));
    }

    private void drawSecondaryMarkers() {
        // Every position buffer here uses four floats per object: x, y, a draw radius, and a
        // fourth value that drawBodyMarker passes to setAlpha.
        float[] xyr = projection.getCoordsBuffer();
        // No constellation names are queued while the first value of the projection buffer is
        // below 5.
        if (xyr[0] < 5.0F) return;
        int count = skyData.constellationNamesArray.getSize();
        for (int i = 0; i < count; i++) {
            // Only names whose fourth buffer value is positive are queued, and their pick size
            // grows with currentPixelScale (0.01 of it).
            if (skyData.constellationNamesArray.getXyr()[i * 4 + 3] > 0.0F)
                overlayRenderer.addObject(
                        skyData.constellationNamesArray.getObjectId(i),
                        skyData.constellationNamesArray.getX(i),
                        skyData.constellationNamesArray.getY(i),
                        0.01F * currentPixelScale,
                        0.0F);
        }
    }

    private void createRenderLoop() {
        // Before reposting, the runnable removes any pending copy of itself, so at most one render
        // callback is queued on mainHandler. It keeps reposting itself on every run until its
        // callbacks are removed from outside.
        renderLoop = new Runnable() {
            @Override
            public void run() {
                System.nanoTime();
                mainHandler.removeCallbacks(renderLoop);
                updateClock();
                mainHandler.post(renderLoop);
            }
        };
    }

    private void drawRingMarkers() {
        int count = skyData.deepSkyArray.getSize();
        for (int i = 0; i < count; i++) {
            if (skyData.deepSkyArray.getXyr()[i * 4 + 2] < 99.0F) {
                // The minimum marker size is baseScale2 * 4.8. With baseScale2 = 2 that gives 9.6
                // px, even when the object's real extent is smaller.
                float minSize = (baseScale2 * 2.0F) * 2.0F * 1.2F;
                float sizeCalc = skyData.deepSkyArray.getSizes()[i] * currentPixelScale;
                // The first field-of-view value is converted from degrees to radians and then to
                // pixels. A deep-sky object is pickable only while it spans less than half of that
                // width, so objects filling the view are skipped.
                float fovRad = currentPixelScale * fovDegrees[0] * 0.017453292F;
                if (fovRad > sizeCalc * 2.0F) {
                    float visualSize = Math.max(sizeCalc, minSize);
                    overlayRenderer.addObject(
                            skyData.deepSkyArray.getObjectId(i),
                            skyData.deepSkyArray.getX(i),
                            skyData.deepSkyArray.getY(i),
                            visualSize, skyData.deepSkyArray.getMagnitude(i) - 2.0F);
                }
            }
        }
    }

    private void drawSelectedMarkers() {
        int arraySize = skyData.meteorShowerArray.getSize();
        // Meteor shower radiants get a fixed pick size of baseScale2 * 35, whatever their
        // catalogue data says.
        float visReferenceObject = baseScale2 * 17.5F * 2.0F;
        for (int b = 0; b < arraySize; b++) {
            float[] xyr = skyData.meteorShowerArray.getXyr();
            // A radiant is queued only if its fourth buffer value is at least 1 and the shower is
            // active for the current observer. drawStarAt applies the same test, so what can be
            // picked matches what is drawn.
            if (xyr[b * 4 + 3] >= 1.0F &&
                    skyData.meteorShowerArray.getItems()[b].isActiveOn(observer))
                overlayRenderer.addObject(
                        skyData.meteorShowerArray.getObjectId(b),
                        skyData.meteorShowerArray.getX(b),
                        skyData.meteorShowerArray.getY(b),
                        visReferenceObject, 0.0F);
        }
    }

    private void drawLabelSet() {
        // The minor planet buffers may still be loading; until isReady() returns true they are
        // neither queued nor drawn.
        if (!skyData.minorPlanetArray.isReady()) return;
        int arraySize = skyData.minorPlanetArray.getSize();
        for (int i = 0; i < arraySize; i++) {
            if (skyData.minorPlanetArray.getXyr()[i * 4 + 2] > 0.0F)
                overlayRenderer.addObject(
                        skyData.minorPlanetArray.getObjectId(i), skyData.minorPlanetArray.getX(i),
                        skyData.minorPlanetArray.getY(i),
                        skyData.minorPlanetArray.getXyr()[i * 4 + 2],
                        skyData.minorPlanetArray.getMagnitude(i) - 2.0F);
        }
    }

    private void drawPlanetMarkers() {
        CelestialObject[] list = skyData.solarSystemArray.getObjects();
        for (CelestialObject ephemerisObject : list) {
            int i = ephemerisObject.getCategory();
            if (skyData.solarSystemArray.isVisible(i)) {
                CelestialObject e = (SolarSystemBody) skyData.solarSystemArray.getObject(i);
                overlayRenderer.addObject(
                        e.getIdentifier(), skyData.solarSystemArray.getX(i),
                        skyData.solarSystemArray.getY(i),
                        skyData.solarSystemArray.getDrawSize(i),
                        skyData.solarSystemArray.getMagnitude(i));
            }
        }
    }

    private void drawFilteredMarkers(StarCatalog catalog) {
        int size = catalog.getSize();
        for (int idx = 0; idx < size; idx++) {
            float[] xyr = catalog.getXyr();
            int base = idx * 4;
            // Both limits scale with drawScale. With drawScale = 1, a star needs a fourth value
            // above 240 and a radius above 2 px to become pickable.
            if (xyr[base + 3] > drawScale * 240.0F &&
                    catalog.getXyr()[base + 2] > drawScale * 2.0F)
                overlayRenderer.addObject(
                        catalog.getObjectId(idx),
                        catalog.getX(idx),
                        catalog.getY(idx),
                        catalog.getXyr()[base + 2],
                        catalog.getMagnitude(idx));
        }
    }

    private void updateFrameTime() {
        // The timestamp advances only while the frame rate is above 1 or the model is showing a
        // time other than now.
        if (frameRate > 1.0F || !skyModel.isNow()) {
            lastFrameTime2 = System.currentTimeMillis();
        }
    }

    private void emptyHook() {
    }

    private void drawStarAt(Canvas canvas, int index) {
        float[] xyr = skyData.meteorShowerArray.getXyr();
        int base = index * 4;

        if (xyr[base + 3] < 1.0F) return;

        MeteorShower ms = skyData.meteorShowerArray.getItems()[index];
        if (ms == null || !ms.isActiveOn(observer)) return;

        // The cast truncates the icon half-size to whole pixels. baseScale2 = 1 and drawScale = 1
        // give 35.
        int size = (int) ((baseScale2 * 17.5F * 2.0F) * drawScale);

        float cx = skyData.meteorShowerArray.getXyr()[base];
        float cy = skyData.meteorShowerArray.getXyr()[base + 1];

        clipRectF.set(cx - size, cy - size, cx + size, cy + size);

        canvas.drawBitmap(cachedBitmap, bitmapRect, clipRectF, deepSkyLabelPaint);

        if (hasItems && showDeepSky && showLabels) {
            canvas.save();
            // whole-pixel offset of the label from the icon centre
            float labelOffset = size / 10;
            canvas.scale(scaleX, scaleY, skyData.meteorShowerArray.getXyr()[base] + labelOffset,
                    skyData.meteorShowerArray.getXyr()[base + 1] - labelOffset);

            BitmapEffects.drawRotatedText(
                    canvas, ms.getShortName(), skyData.meteorShowerArray.getXyr()[base] + labelOffset,
                    skyData.meteorShowerArray.getXyr()[base + 1] - labelOffset,
                    glowSize, deepSkyLabelPaint);

            canvas.restore();
        }
    }

    private void sortMarkersByDistance() {
        // Distances are negated so that an ascending sort puts the farthest body first, leaving
        // layerOrder in far-to-near order. sortPairs takes the keys and the categories together,
        // as matching pairs.
        ArrayList<Double> keys = new ArrayList<>();
        layerOrder.clear();
        CelestialObject[] list = skyData.solarSystemArray.getObjects();
        for (CelestialObject e : list) {
            layerOrder.add(e.getCategory());
            keys.add(-e.getEarthDistance());
        }
        ParallelSorter.sortPairs(keys, layerOrder);
    }

    private void drawBodyMarker(Canvas canvas, int idx, boolean drawTextLabel, boolean drawBitmap, float textSize, Paint textPaint, boolean scaleBitmap) {
        if (!drawEnabled) return;
        if (!skyData.minorPlanetArray.isReady()) return;

        // A selected minor planet is drawn even when its fourth buffer value is below 1; every
        // other one needs at least 1.
        if (!skyData.minorPlanetArray.getSelected()[idx]) {
            if (skyData.minorPlanetArray.getXyr()[idx * 4 + 3] < 1.0F) return;
        }

        float[] buffer = skyData.minorPlanetArray.getXyr();
        int base = idx * 4;

        // The radius is clamped to at least 1 px, so the glow rectangle is never empty.
        float radius = Math.max(1.0F, buffer[base + 2]);
        // Text labels are drawn only for unselected planets that have a label. A selected planet
        // gets no label from this method.
        if (drawBitmap && !skyData.minorPlanetArray.getSelected()[idx] &&
                skyData.minorPlanetArray.getLabels()[idx] != null) {
            canvas.save();
            canvas.scale(scaleX, scaleY,
                    skyData.minorPlanetArray.getXyr()[base], skyData.minorPlanetArray.getXyr()[base + 1]);
            TextLabelDrawer.drawScaledText(
                    canvas,
                    skyData.minorPlanetArray.getXyr()[base],
                    skyData.minorPlanetArray.getXyr()[base + 1],
                    radius + 1.0F,
                    skyData.minorPlanetArray.getLabels()[idx],
                    0.0F, textPaint, labelScale);
            canvas.restore();
        }

        if (!scaleBitmap) return;


        // The fourth buffer value is used directly as paint alpha, so it is expected to lie
        // between 0 and 255.
        starPaint2.setAlpha((int) skyData.minorPlanetArray.getXyr()[base + 3]);
        dstRect.set(
                buffer[base] - radius,
                buffer[base + 1] - radius,
                skyData.minorPlanetArray.getXyr()[base] + radius,
                skyData.minorPlanetArray.getXyr()[base + 1] + radius);
        canvas.drawBitmap(skyData.getGlowBitmap(2), srcRect, dstRect, starPaint2);
    }

    private void cacheBodyBitmap(DatePosition model, float moonSize, boolean bodyVisible, boolean computedSize) {
        int orb;
        Integer cacheKey = 1;

        if (computedSize) {
            orb = 200;
        } else {
            // While dragging, the size comes from the moon angle alone. Otherwise labelOffsetX *
            // baseScale4 sets a lower bound.
            float visRadMoon = isDragging ? baseScale * planetAngles[1] :
                    Math.max(labelOffsetX * baseScale4, baseScale * planetAngles[1]);
            // orb is taken from planetAngles[1] before the line below refreshes it, so each call
            // uses the moon angle stored by the previous call.
            orb = (int) (visRadMoon);
        }
        planetAngles[1] = (float) Math.toRadians(skyData.solarSystemArray.getMoon().
                getAngularDiameterAt(skyData.solarSystemArray.getAltitude(1)) / 3600.0D);

        // Java gives && higher precedence than ||, so computedSize alone forces a render. Without
        // it, the moon must be visible, orb must exceed 2, and either bodyVisible or isDue(1) must
        // hold.
        if (computedSize || skyData.solarSystemArray.isVisible(1) && orb > 2 && (bodyVisible || isDue(1)))
            try {
                bitmapCache.put(cacheKey,
                        this.skyData.solarSystemArray.getMoon().
                                renderBitmap(this.context, model,
                                        cursorBitmap, pixelBuffer,
                                        orb, orb, 0.0F, moonSize, false, true));
                cacheTimestamps.put(cacheKey, model.getMillis());


            } catch (OutOfMemoryError oom) {
                // retry at a quarter of the size
                int reducedSize = orb / 4;

                // The retry uses a quarter of the requested size, so 200 becomes 50. A second
                // OutOfMemoryError is not caught here and reaches the caller.
                bitmapCache.put(cacheKey,
                        this.skyData.solarSystemArray.getMoon().
                                renderBitmap(context, model, cursorBitmap, pixelBuffer, reducedSize, reducedSize, 0.0F, moonSize, false, true));
                cacheTimestamps.put(cacheKey, model.getMillis());
            }

    }

    private double computeTimeScale() {
        double moonRate = skyData.solarSystemArray.getMoon().getAngularDiameterAt(
                skyData.solarSystemArray.getAltitude(1)) * 0.017453292519943295D / 7200.0D;
        skyData.sourceCatalog.setRate(moonRate);
        projection.setRenderLabels(skyData.sourceCatalog.getRate() > 0.0D);
        // The result has a floor of 1% of the moon's brightness, so it stays above zero even when
        // the fraction reaches 1 or more.
        return skyData.solarSystemArray.getMoon().getBrightness() * Math.max(1.0D -
                skyData.sourceCatalog.getFraction(), 0.01D);
    }

    private void cacheMarkerBitmaps(DatePosition model, boolean planetScale,
                                    boolean bodyVisible) {
        try {

            for (CelestialObject e : skyData.solarSystemArray.getObjects()) {
                int planetIndex = e.getCategory();
                int planetSize;
                if (bodyVisible) {
                    planetSize = 100;
                } else {
                    // The radius is converted from arcseconds to radians and then to pixels. A
                    // radius of 18" at a scale of 1000 px/rad gives about 0.087, which truncates
                    // to 0, so that body is skipped.
                    planetSize = (int) (e.getRadius() / 3600.0d * 0.017453292519943295d * currentPixelScale);
                }
                // Categories 0 and 1 are skipped here. Category 1 is cached under key 1 by
                // cacheBodyBitmap.
                if (planetIndex != 1 && planetIndex != 0)

                    if (bodyVisible || (planetScale || isDue(planetIndex)) &&
                            skyData.solarSystemArray.isVisible(planetIndex) && planetSize > 2) {
                        bitmapCache.put(planetIndex, e.renderBitmap(context, model,
                                blankBitmap, this.pixelBuffer2, planetSize, planetSize, 0.0F, 1.0F, false, false));

                        cacheTimestamps.put(planetIndex, model.getMillis());
                    }
            }

        } catch (OutOfMemoryError oom) {
            // redo all bodies at a quarter of the size
            for (CelestialObject e : skyData.solarSystemArray.getObjects()) {
                int planetIndex = e.getCategory();
                // In the fallback, the size always comes from the radius, even when bodyVisible
                // asked for 100 px. Every qualifying body is rendered again, overwriting entries
                // already cached before the error.
                int planetSize = (int) (e.getRadius() / 3600.0D * 0.017453292519943295D * currentPixelScale);

                if ((bodyVisible || (planetScale || isDue(planetIndex)) &&
                        skyData.solarSystemArray.isVisible(planetIndex) && planetSize > 2) &&
                        planetIndex != 1 && planetIndex != 0) {
                    bitmapCache.put(planetIndex, e.renderBitmap(context, model, blankBitmap,
                            this.pixelBuffer2, planetSize / 4, planetSize / 4, 0.0F, 1.0F, false, false));
                    cacheTimestamps.put(planetIndex, model.getMillis());
                }
            }
        }
    }

    /**
     * Only the first object whose id equals name is selected. On no match the method returns false
     * and leaves all selection fields as they were.
     */
    private boolean selectByName(String name, StarBuffer buf,
                                 ObjectFactory.ObjectType type) {
        int count = buf.getSize();
        for (int i = 0; i < count; i++) {
            if (Objects.equals(buf.getObjectId(i), name)) {
                buf.setSelected(i, true);
                celestialObjectList = buf;
                selectedIndex = i;
                selectedType = type;
                // minorFovLimit is taken from the parallax value of the matched entry.
                minorFovLimit = buf.getParallax()[i];
                return true;
            }
        }
        return false;
    }

    private double computeTwilightScale() {
        SolarSystemBody sun = skyData.solarSystemArray.getBody();
        Moon2 m = skyData.solarSystemArray.getMoon();
        double sunRate = sun.getRadius() * 0.017453292519943295D / 7200.0D;
        double moonRate = m.getAngularDiameterAt(skyData.solarSystemArray.getRa(1)) *
                0.017453292519943295D / 7200.0D;
        double dist = CoordinateMath.centralAngleFloat(
                skyData.solarSystemArray.getDec(0),
                skyData.solarSystemArray.getRa(0),
                skyData.solarSystemArray.getDec(1),
                skyData.solarSystemArray.getRa(1));
        double fraction = 0.0D;
        // The overlap is computed only when the distance and the two radii satisfy the triangle
        // inequality; otherwise the fraction stays 0.
        if (CoordinateMath.satisfiesTriangleInequality(dist, sunRate, moonRate))
            fraction = CoordinateMath.overlapFraction(dist, sunRate, moonRate);
        projection.setLightLevel(fraction);
        // lastSunLatitude is read by getSunRawColor, so this method has to run before the sun
        // colour is computed.
        this.lastSunLatitude = 1.0D - fraction;
        // The result lies in [0.025, 25]. A fraction of 0 gives 25, and a fraction of 1 hits the
        // 0.001 floor, giving 0.025.
        return Math.max(this.lastSunLatitude, 0.001D) * 25.0D;
    }

    public static float getDisplayHeightScale() {
        return baseScale2;
    }

    private Vector3D getMoonRawColor() {
        Moon2 moon = skyData.solarSystemArray.getMoon();
        moon.getBrightness();
        float phaseAngle = moon.getPhaseAngle();
        double lightness;
        double atmFactor = 0;

        // Lightness is 1 up to a fraction of 0.7 and then drops to 0.9. It falls linearly to
        // 0.0002 at 1 (0.85 gives about 0.45) and stays at 0.0002 for fractions of 1 or more.
        if (skyData.sourceCatalog.getFraction() > 0.7D &&
                skyData.sourceCatalog.getFraction() < 1.0D)
            lightness = Interpolation.interpolateLinear(skyData.sourceCatalog.getFraction(),
                    0.7D, 1.0D, 0.9D, 0.2E-3D);
        else if (skyData.sourceCatalog.getFraction() >= 1.0D)
            lightness = 0.2E-3D;
        else lightness = 1;

        float moonAlt;
        if (atmosphereEnabled) {
            moonAlt = skyData.solarSystemArray.getAltitude(1);
            // The atmosphere factor is non-zero only when the atmosphere is enabled. Otherwise 0
            // is passed with the same altitude.
            atmFactor = astroEngine.computeFactor(30.0D, phaseAngle);
        } else {
            moonAlt = skyData.solarSystemArray.getAltitude(1);
        }
        return astroEngine.computeColor(moonAlt, atmFactor, lightness);
    }

    private double getRACenterFOV() {
        return CelestialMath.computeTargetPoint(
                observer, centerRightAscension, skyModel.getProjectionCenter()).getRa();
    }

    private Vector3D getSunRawColor() {
        Vector3D c;
        if (atmosphereEnabled) {
            c = astroEngine.computeColor(
                    skyData.solarSystemArray.getAltitude(0),
                    25.0D, lastSunLatitude);
        } else {
            c = astroEngine.computeColor(
                    skyData.solarSystemArray.getAltitude(0),
                    0.0D, lastSunLatitude);
        }
        return c;
    }

    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            skyData.loadCatalogSubset(context, fastMode ? 1000 : 5);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread. The cache is cleared before the model's
            // selected object is selected again, and any exception is only printed.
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
                // The search starts only after the visible set has been computed in the
                // background.
                overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled refresh resets the overlay renderer, so no partial search state is left
            // behind.
            overlayRenderer.reset();
        }
    }

    class Throttle {
        final double minInterval;
        long lastTime = 0;

        Throttle(double interval) {
            // The interval is raised to at least 0.03; smaller or negative requests become 0.03.
            minInterval = Math.max(0.03, interval);
        }

        void reset() {
            lastTime = 0;
        }
    }
}
