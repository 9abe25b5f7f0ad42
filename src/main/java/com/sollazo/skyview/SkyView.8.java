package com.sollazo.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.atmosphere.ColorVector;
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
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationList;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.NamedPairTable;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import java.util.ArrayList;
import java.util.HashSet;

import org.joda.time.DurationFieldType;

public class SkyView extends RelativeLayout implements ToggleListener, PairToggleListener,
        ItemChangeListener, DisplayInfo, ZoomListener, InfoVisibilityListener,
        SelectionListener, SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener, StateListener,
        Marker, DataListener, TimeSliderView.TimeSliderListener, ViewConfigListener, ImageOrientationTool.OrientationListener {

    private static float sharedScale;
    static final int HIGHLIGHT_COLOR = Color.argb(200, 255, 100, 50);
    boolean showLabels;
    SkyOverlay skyOverlay;
    private short redChannel;
    private short greenChannel;
    private short blueChannel;
    float currentPixelScale;
    float baseRadius;
    float auxScale;
    DatePosition observer;
    private RadialGradient glowGradient;
    int frameCounter;
    int canvasWidth;
    float labelSize;
    float angleStep;
    float centerRightAscension;
    ObjectLabelRenderer labelRenderer;
    float brightnessScale;
    DatePositionModel skyModel;
    SkyViewBase projection;
    private int cachedWidth;
    float pointScale;
    float brightnessLimit;
    final float[] planetAngles;
    protected float[] cachedCoords;
    DatePosition previousDate;
    private float[] directionLabelPos;
    boolean flipX;
    float glowSize;
    boolean showConstellations;
    boolean showMoon;
    boolean showDateLine;
    boolean snowMode;
    boolean hideInfoText;
    boolean showGrid3;
    boolean hasItems;
    int focusIndex;
    boolean fastMode;
    boolean fullDetailMode;
    boolean pendingFlag;
    boolean showGrid;
    private boolean dirtyFlag;
    boolean atmosphereActive;
    boolean highlightEnabled;
    float scaleX;
    float scaleY;
    boolean atmosphereLocked;
    boolean atmosphereOn;
    boolean atmosphereOn2;
    boolean isDragging;
    protected float dimFactor;
    final FlareAttenuation animationHandler;
    protected Bitmap backgroundBitmap;
    boolean atmosphereEnabled;
    protected boolean drawEnabled;
    protected FlareElement dataSet;
    protected MarkerRenderer deepSkyRenderer;
    private final Bitmap blankBitmap;
    protected final Coordinates colorLayer;
    protected final Coordinates moonPosition;
    final LensFlare ephemerisA;
    long lastFrameTime2;
    boolean animating;
    private double dragSensitivity;
    long lastFrameTime;
    float labelRadius;
    float[] cachedAlpha;
    float drawScale;
    private final ColorMatrix colorMatrix;
    protected final Rect srcRect;
    protected final RectF dstRect;
    protected HashSet<Integer> drawnCells;
    protected int gridWidth;
    private final ArrayList<Integer> layerOrder;
    final float[] alphaArray;
    private final PointF tempPoint;
    final Context context;
    final AtmosphereParams astroEngine;
    final float baseScale4;
    float labelOffsetX;
    float currentSize2;
    final Paint directionStereoPaint;
    final Paint borderPaint;
    private final Paint fillPaint;
    private final Paint sunPaint;
    final Paint starPaint;
    final Paint gridPaint;
    final Paint starPaint2;
    final Paint haloPaint;
    final Paint iconPaint;
    private final Paint axisPaint;
    private final Paint darkRedPaint;
    final Paint cometPaint;
    private final Paint secondaryIconPaint;
    private final Paint satellitePaint;
    ObjectCoordinatesManager skyData;
    protected final Rect clipRect;
    private float sunDiameter;
    final SharedPreferences prefs;


    void drawHourLabels(Canvas canvas, StarBuffer buffer, int rownum, String label, boolean draw, Paint paint) {
        if (!draw) return;
        int starCount = buffer.getSize();
        float textSize = paint.getTextSize();
        int labelLength = label.length();
        // Lines are drawn only on every spacing-th row and column; spacing comes from the first
        // projection coordinate halved and clamped to 1..10, so it is never zero and the modulo
        // below is safe.
        int spacing = Math.min(10, Math.max(1, (int) (projection.getCoordsBuffer()[0] / 2)));
        ArrayList<Float> raList = new ArrayList<>();
        ArrayList<Float> decList = new ArrayList<>();
        int idx = 0;

        // The buffer is a grid of rows of rownum points each. The loop stops one short of the end
        // because a middle segment reads idx + 1.
        while (idx < starCount - 1) {
            if ((idx / rownum) % spacing == 0) {
                // Draw the ending line
                if (idx % rownum == rownum - 1) {
                    if (buffer.isVisible(idx) && buffer.isVisible(idx + 1 - rownum))
                        canvas.drawLine(buffer.getX(idx), buffer.getY(idx), buffer.getX(idx + 1 - rownum), buffer.getY(idx + 1 - rownum), paint);
                }

                // Draw a middle line
                else {
                    if (buffer.isVisible(idx) && buffer.isVisible(idx + 1)) {
                        canvas.drawLine(buffer.getX(idx), buffer.getY(idx), buffer.getX(idx + 1), buffer.getY(idx + 1), paint);
                        // Each declination is labelled only once per call, and only away from the
                        // horizontal edges: more than 100 px in from either side, with
                        // frameCounter used as the right bound.
                        if (!decList.contains(buffer.getDec(idx)) && buffer.hasRadius(idx) &&
                                buffer.getX(idx) > 100 && buffer.getX(idx) < frameCounter - 100) {
                            canvas.save();
                            // The angle of the segment against the horizontal, in degrees. acos of
                            // |dx| / length gives 0..90, and the two sign flips below pick the
                            // quadrant so the text follows the line.
                            float angle = (float) (Math.acos(Math.abs(buffer.getX(idx + 1) - buffer.getX(idx)) /
                                    Math.sqrt(
                                            Math.pow(buffer.getX(idx + 1) - buffer.getX(idx), 2) +
                                                    Math.pow(buffer.getY(idx + 1) - buffer.getY(idx), 2)))
                                    * (180.0 / Math.PI));
                            if (buffer.getX(idx) < buffer.getX(idx + 1)) angle = -angle;
                            if (buffer.getY(idx) < buffer.getY(idx + 1)) angle = -angle;
                            canvas.scale(scaleX, scaleY, buffer.getX(idx),
                                    buffer.getY(idx) - (textSize * 0.2f));
                            canvas.rotate(angle, buffer.getX(idx), buffer.getY(idx));
                            // Declination is stored in radians. It is converted to whole degrees
                            // before formatting.
                            String dec = SkyFormatter.formatDegrees(Math.round(buffer.getDec(idx) * (180.0f / (float) Math.PI)));
                            canvas.drawText(dec, buffer.getX(idx), buffer.getY(idx) - (textSize * 0.2f), paint);
                            canvas.restore();
                            decList.add(buffer.getDec(idx));
                        }
                    }
                }
            }

            // Draw sparser lines when very near a pole
            float rad = (float) (Math.abs(buffer.getDec(idx)) * (180.0 / Math.PI));
            float denom = Math.max(0, Math.min(10, rad - 80.0f));


            // The idx < starCount - rownum guard keeps idx + rownum inside the buffer. The float
            // modulo lets the fractional step from denom take part.
            if ((idx % rownum) % (spacing + denom) == 0.0f && idx < starCount - rownum) {
                // Draw a line across the rows
                if (buffer.isVisible(idx) && buffer.isVisible(idx + rownum)) {
                    canvas.drawLine(buffer.getX(idx), buffer.getY(idx), buffer.getX(idx + rownum), buffer.getY(idx + rownum), paint);
                    // Each right ascension is labelled only once, and only in the lower half of
                    // the screen, with canvasWidth used as the height bound.
                    if (!raList.contains(buffer.getRa(idx)) && buffer.hasRadius(idx) &&
                            buffer.getY(idx) > canvasWidth / 2) {
                        canvas.save();
                        // Same segment angle as above, turned by 90 degrees, because this line
                        // runs across the rows.
                        float angle = (float) (Math.acos(Math.abs(buffer.getX(idx + 1) - buffer.getX(idx)) /
                                Math.sqrt(
                                        Math.pow(buffer.getX(idx + 1) - buffer.getX(idx), 2) +
                                                Math.pow(buffer.getY(idx + 1) - buffer.getY(idx), 2)))
                                * (180.0 / Math.PI) - 90.0);
                        if (buffer.getX(idx) < buffer.getX(idx + 1)) angle = -angle;
                        if (buffer.getY(idx) < buffer.getY(idx + 1)) angle = -angle;
                        canvas.scale(scaleX, scaleY, buffer.getX(idx),
                                buffer.getY(idx) - (textSize * 0.2f));
                        canvas.rotate(angle, buffer.getX(idx), buffer.getY(idx));
                        // Right ascension in radians is rounded to whole degrees and then divided
                        // by 15 to get hours. For example, 90 degrees gives 6 h.
                        float hrs = Math.round(buffer.getRa(idx) * (180.0f / (float) Math.PI)) / 15f;
                        canvas.drawText(SkyFormatter.formatHoursMinutesPlain(hrs), buffer.getX(idx),
                                buffer.getY(idx) - (textSize * 0.2f), paint);
                        canvas.restore();
                        raList.add(buffer.getRa(idx));
                    }
                }
            }
            idx++;
        }
    }

    /**
     * Unregisters this view and skyOverlay from every model channel, so that a detached view no
     * longer receives date, selection, path or mode callbacks.
     */
    public void registerListeners2() {
        skyModel.removeDateListener(this);
        skyModel.removeSkyObserver(this);
        skyModel.removeModeListener(this);
        skyModel.removeZoomListener(this);
        skyModel.removeFullScreenListener(this);
        skyModel.removeProjectionListener(this);
        skyModel.removePositionListener(this);
        skyModel.removeLockListener(this);
        skyModel.removeSelectionListener(this);
        skyModel.removeLiveListener(this);
        skyModel.removePathListener(skyOverlay);
        skyModel.removeModeListener(skyOverlay);
        skyModel.removePathListener(this);
        skyModel.removeDateListener(skyOverlay);
        skyModel.removeSelectionListener(skyOverlay);
    }

    void clearTrailA(StarBuffer buffer, boolean draw) {
        if (!draw) return;
        skyData.saturationScript.setSaturation(0.1f);
        buffer.updateXyr();
    }

    protected void drawPlanetOrbits(Canvas canvas) {

        ArrayList<CelestialObject> pending = skyModel.getPendingObjects();
        Coordinates coords = new Coordinates();
        int count = 1;
        for (CelestialObject obj : pending) {
            CelestialMath.computePositionOfBody(observer, obj.getRawPosition().getLongitude(),
                    obj.getRawPosition().getLatitude(), coords, skyData.getRenderer());
            projection.projectCoords(coords, directionLabelPos);

            labelRenderer.drawNumber(canvas, obj, directionLabelPos, count, directionStereoPaint, scaleX, scaleY);
            count++;
        }
    }

    /**
     * Each change flag is computed before its field is overwritten, so the matching refresh runs
     * only when the value really changes.
     */
    protected void updateToggles(boolean isPhotoMode, boolean isColored) {
        boolean photoChanged = fastMode != isPhotoMode;
        fastMode = isPhotoMode;
        if (photoChanged)
            getBrightestMinorPlanets();
        boolean colorChanged = fullDetailMode != isColored;
        fullDetailMode = isColored;
        if (colorChanged)
            getBrightestComets();
    }

    void clearTrailB(StarBuffer buffer, boolean draw) {
        if (!draw) return;
        skyData.saturationScript.setSaturation(0.1f);
        buffer.updateXyr();
    }

    /**
     * The table holds line endpoints in pairs, so the index steps by 2. Each entry has a stride of
     * 4 floats, and slot 3 is the visibility weight. A segment is drawn only when both ends have a
     * positive weight.
     */
    void drawConstellationLines(Canvas canvas, String constellation, NamedPairTable buffer, boolean draw, Paint paint) {
        if (!draw) return;
        int firstIdx = buffer.getFirstValue(constellation);
        // A negative first index means the constellation is not in the table, so nothing is drawn.
        if (firstIdx < 0) return;
        int lastIdx = buffer.getSecondValue(constellation);
        int i = firstIdx;

        while (i < lastIdx - 1) {
            float w1 = buffer.getValues()[i * 4 + 3];
            float w2 = buffer.getValues()[(i + 1) * 4 + 3];
            if (w1 > 0 && w2 > 0) {
                // The x positions are shifted by angleStep times the per-point offset, matching
                // the shift used for stars in drawStar.
                float offsetA = buffer.getX(i) + (angleStep * buffer.getOffsets()[i]);
                float offsetB = buffer.getX((i + 1)) + (angleStep * buffer.getOffsets()[i + 1]);
                canvas.drawLine(offsetA, buffer.getY(i), offsetB, buffer.getY(i + 1), paint);
            }
            i += 2;
        }
    }

    /**
     * This runs only once per armed animation step: animating is cleared at once, so repeated
     * calls do nothing until it is set again.
     */
    void updateClock() {
        if (!animating) return;
        animating = false;
        long diff = System.currentTimeMillis() - lastFrameTime2;
        lastFrameTime2 = System.currentTimeMillis();

        if (skyModel.isTimeRunning())
            observer.addField(DurationFieldType.h(), (int) (diff * dragSensitivity));
        clearCache();
        // The model is told about the new date only when the observer time has moved more than
        // 1000 ms since the last push, which keeps listener traffic down while the clock runs.
        if (Math.abs(observer.getMillis() - lastFrameTime) > 1000) {
            lastFrameTime = observer.getMillis();
            skyModel.setDateAndRefresh(observer);
        }

        refresh();
    }



    void updateMeteorShowers() {
        if (!hasItems) return;
        // If the meteor shower data fails to update, the feature is switched off in the
        // preferences and in hasItems, so later frames do not retry it.
        try {
            skyData.meteorShowerArray.updateRenderData(highlightEnabled);
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preferenceShowMeteorShowers", false);
            hasItems = false;
            editor.apply();
        }
    }

    void drawNameLabelAlt(Canvas canvas, String constellation, ConstellationList namedList, boolean draw, Paint paint) {
        if (namedList == null || !draw) return;
        int ind = namedList.getIndexByAbbreviation(constellation);
        String name = namedList.getLocalizedName(ind, focusIndex);
        // Nothing is drawn when there is no localized name, or when the weight in slot 3 of the
        // entry is not positive, meaning the name is hidden.
        if (name == null || !(namedList.getValues()[ind * 4 + 3] > 0))
            return;
        canvas.save();
        canvas.scale(scaleX, scaleY, namedList.getX(ind), namedList.getY(ind));
        canvas.rotate(glowSize, namedList.getX(ind), namedList.getY(ind));
        canvas.drawText(namedList.getLocalizedName(ind, focusIndex), namedList.getX(ind), namedList.getY(ind), paint);
        canvas.restore();
    }


    void updateMinorPlanets() {
        // The minor planet data is refreshed for the date only when shouldUpdate allows it. The
        // render data is rebuilt on every call.
        if (!drawEnabled || !skyData.minorPlanetArray.isReady()) return;
        skyData.saturationScript.setSizeLimit(projection.getMinSize());
        if (shouldUpdate("MinorPlanets")) {
            skyData.minorPlanetArray.refreshForDate(observer);
        }
        skyData.minorPlanetArray.updateRenderData(highlightEnabled);
    }

    void drawLayers(Canvas canvas) {

        // Layer 0 is the Sun and layer 1 is the Moon. Every other value is passed on as a planet
        // index, so the order of layerOrder sets the draw order.
        for (Integer layer : layerOrder) {
            switch (layer) {
                case 0:
                    drawSun(canvas);
                    break;
                case 1:
                    drawMoon(canvas);
                    break;
                default:
                    drawPlanet(canvas, layer);
            }
        }
    }

    void drawStar(Canvas canvas, StarCatalog buffer, int i, boolean drawText, float textSize, Paint paint) {
        float rad, x, y, alpha, denom;
        float[] coords = buffer.getXyr();
        int index = i * 4;
        alpha = coords[index + 3];
        // Faint stars are skipped. The cut-off grows with the square of drawScale: at drawScale 1
        // any alpha below 100 is dropped, and at 0.5 any alpha below 25.
        if (alpha < 100f * drawScale * drawScale) return;
        starPaint2.setAlpha((int) alpha);
        haloPaint.setAlpha((int) alpha);
        iconPaint.setAlpha((int) alpha);
        rad = coords[index + 2];
        x = coords[index] + (angleStep * buffer.getParallax()[i]);
        y = buffer.getXyr()[index + 1];
        boolean var = buffer.isVariable[i];
        boolean bin = buffer.isBinary[i];
        dstRect.set(x - rad, y - rad, x + rad, y + rad);
        final Bitmap bitmap = skyData.getGlowBitmap(buffer.getSpecTypeCodes()[i]);
        canvas.drawBitmap(bitmap, srcRect, dstRect, starPaint2);
        dataSet.drawElement(var, canvas, x, y, rad, haloPaint);
        deepSkyRenderer.drawMarker(bin, canvas, x, y, rad, iconPaint);
        // Label cell on a 50 px grid, one label per cell
        int col = (int) (x / 50f);
        int row = (int) (y / 50f);
        denom = col + gridWidth * row;


            if (drawText && showGrid3 && !buffer.getSelected()[i] && buffer.drawLabels[i]) {
            if (!drawnCells.contains((int) denom)) {
                canvas.save();
                canvas.scale(scaleX, scaleY, x, y);
                TextLabelDrawer.drawScaledText(canvas, x + rad / 2.0f, y, rad, buffer.getNames()[i], labelRadius, paint, labelSize
                );
                canvas.restore();
                drawnCells.add((int) denom);
            } else
                buffer.clearDrawLabel(i);
        }
    }

    void drawLabels(Canvas canvas, StarCatalog buffer) {
        if (!pendingFlag) return;
        starPaint.setAlpha((int) AngleUtil.LabelsAlpha.getValue(prefs));
        for (int i = 0; i < buffer.getCapacity(); i++) {
            drawStar(canvas, buffer, i, showGrid3 && showLabels, glowSize, starPaint);
        }
    }

    void drawSun(Canvas canvas) {
        SunBody2 body = skyData.solarSystemArray.getSunBody();
        body.setComputing(false);
        float px, py;
        int i = body.getCategory();
        // The body's radius is in arcseconds. Dividing by 3600 gives degrees, which are then
        // converted to radians.
        planetAngles[i] = (float) Math.toRadians(body.getRadius() / 3600.0);

        // While dragging, the true angular size is used. Otherwise the disc is never drawn smaller
        // than labelOffsetX * baseScale4.
        currentSize2 = isDragging ?
                planetAngles[i] * baseRadius :
                Math.max(labelOffsetX * baseScale4, planetAngles[i] * baseRadius);

        px = skyData.solarSystemArray.getX(0);
        py = skyData.solarSystemArray.getY(0);

        body.getDescriptor().setOffset(px, py);

        if (skyData.solarSystemArray.isVisible(0)) {

            alphaArray[0] = 1.0f;
            float size = currentSize2 / 2.0f;

            skyData.solarSystemArray.setRadius(0, size);
            // Without a texture the Sun is drawn as a white radial gradient that darkens to 98% at
            // 0.9 of the radius and to 95% at the rim.
            if (backgroundBitmap == null) {
                redChannel = (short) Color.red(Color.WHITE);
                greenChannel = (short) Color.green(Color.WHITE);
                blueChannel = (short) Color.blue(Color.WHITE);
                int[] colors = {
                        Color.argb(255, redChannel, greenChannel, blueChannel),
                        Color.argb(255, redChannel, greenChannel, blueChannel),
                        Color.argb(255, (int) (redChannel * 0.98), (int) (greenChannel * 0.98), (int) (blueChannel * 0.98)),
                        Color.argb(255, (int) (redChannel * 0.95), (int) (greenChannel * 0.95), (int) (blueChannel * 0.95)),
                };
                float[] positions = {0.0f, 0.7f, 0.9f, 1.0f};
                glowGradient = new RadialGradient(px, py, size, colors, positions, Shader.TileMode.CLAMP);
                sunPaint.setShader(glowGradient);
                canvas.drawCircle(px, py, size, sunPaint);
            } else {
                double brightness;
                // The brightness filter is set only when the Sun is above brightnessLimit.
                // Otherwise the filter already on sunPaint is kept.
                if (skyData.solarSystemArray.getAltitude(0) > brightnessLimit) {
                    brightness = 1.0f;
                    if (atmosphereEnabled) brightness = Math.sqrt(projection.getZoomScale() * 10.0);

                    float bright = (float) brightness;
                    colorMatrix.setScale(bright, bright, bright, 1.0f);
                    sunPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                }

                // The position angle is turned by pi/2 so that the texture's north lines up with
                // the sky.
                float rotation = CoordinateMath.properMotionAngle(skyData.solarSystemArray.getRa(0), skyData.solarSystemArray.getDec(0),
                        (float) body.getPositionAngle() - 1.5707964f, centerRightAscension, observer, projection, colorLayer, moonPosition, skyData);
                float angle = CoordinateMath.angleOnScreen(skyData.solarSystemArray.getAzimuth(0),
                                skyData.solarSystemArray.getAltitude(0), projection, colorLayer, moonPosition);
                skyData.getRenderer().project(skyData.solarSystemArray.getRa(0), skyData.solarSystemArray.getDec(0), centerRightAscension, observer.getSinLatitude(), observer.getCosLatitude(), tempPoint);
                BitmapEffects.drawMirroredBitmap(canvas, backgroundBitmap, px, py, sunDiameter / 2.0f, sunDiameter / 2.0f,
                        rotation, angle, currentSize2 / sunDiameter, tempPoint.x * currentSize2 / sunDiameter,
                        tempPoint.y * currentSize2 / sunDiameter, sunPaint);
                final double t = 0.99;
                if (projection.getLightLevel() > t) {
                    float coronaSize = skyData.coronaBitmap.getWidth();
                    // The corona fades in as the light level goes from 0.99 to 0.9999. For
                    // example, a level of 0.995 gives alpha 0.505, and the value is capped at 1.
                    float alpha = (float) Math.min(1.0, (projection.getLightLevel() - t) / 0.0099);
                    brightness = 1.0;
                    if (atmosphereEnabled) brightness = alpha * Math.sqrt(projection.getZoomScale() / 100.0);
                    colorMatrix.setScale((float) brightness, (float) brightness, (float) brightness, 1.0f);
                    sunPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    BitmapEffects.drawMirroredBitmap(canvas, skyData.coronaBitmap, px, py, coronaSize / 2.0f, coronaSize / 2.0f,
                            rotation, angle, currentSize2 / sunDiameter, tempPoint.x * currentSize2 / sunDiameter,
                            tempPoint.y * currentSize2 / sunDiameter, sunPaint);
                }
            }
            ephemerisA.setHideTertiary(!hideInfoText || !atmosphereOn2);
            if (projection.isDaylight()) {
                ephemerisA.hide();
            } else {
                // norm falls from 1 to 0 as the light level rises from 0.945 to 0.995. For
                // example, a level of 0.97 gives 1 - (0.025 * 20)^2 = 0.75.
                double norm = 1.0 - Math.pow(Math.max(0.0, Math.min(0.05, projection.getLightLevel() - 0.945)) * 20.0, 2.0);
                if (atmosphereOn2) {
                    ColorVector color = astroEngine.computeDirection(skyData.solarSystemArray.getAltitude(0),
                            astroEngine.getBaseValue());
                    ephemerisA.update(skyData.solarSystemArray.getAzimuth(0), skyData.solarSystemArray.getAltitude(0), px, py, size * drawScale,
                            AtmosphereParams.computeIntensity(color, projection.getZoomScale()), (color.length() * norm),
                            projection.getZoomScale(), animationHandler.computeWeight(skyData.solarSystemArray.getAzimuth(0),
                                    skyData.solarSystemArray.getAltitude(0)));
                } else {
                    double v1 = astroEngine.getBaseValue();
                    ColorVector color = new ColorVector(v1, v1, v1);
                    float transition = 1.0f;
                    if (atmosphereOn) transition = animationHandler.computeWeight(skyData.solarSystemArray.getAzimuth(0),
                            skyData.solarSystemArray.getAltitude(0));
                    double azimuth = 1.0, altitude = 1.0;
                    ephemerisA.update(azimuth, altitude, px, py, size * drawScale,
                            AtmosphereParams.computeIntensity(color, 5000.0),
                            color.length() * norm, clampFloat(4.0f / skyModel.getZoom(), 1.0f, 200.0f),
                            transition);
                }

            }

            // Name label
            if (showLabels && !atmosphereActive && !skyData.solarSystemArray.getSelected()[i]) {
                canvas.save();
                canvas.scale(scaleX, scaleY, px, py);
                TextLabelDrawer.drawRotatedText(canvas, px, py, size, body.getDisplayName(context), glowSize, borderPaint
                );
                canvas.restore();
            }
        } else {
            // A Sun off screen gets alpha 0 and its flare is hidden, so no stale flare stays on
            // screen.
            alphaArray[0] = 0.0f;
            ephemerisA.hide();

        }
    }

    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Fast mode loads a catalog subset with argument 1000, and the other mode loads one
            // with argument 5.
            if (fastMode) {
                skyData.loadCatalogSubset(context, 1000);
            } else {
                skyData.loadCatalogSubset(context, 5);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // A cancelled load does not touch the view state. Errors in the post-load refresh are
            // only logged.
            if (isCancelled()) return;
            try {
                clearCacheEntries();
                selectObject(skyModel.getSelectedObject());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            computeVisibleSet();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (isCancelled()) return;
            overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);
        }

        @Override
        protected void onCancelled() {
            overlayRenderer.reset();
        }
    }
    class Throttle {

        long lastTime;
        final double minInterval;

        Throttle(double minInterval) {
            lastTime = 0;
            // The minimum interval is never below 0.03, whatever value is passed in.
            this.minInterval = Math.max(0.03, minInterval);
        }

        void reset() {
            this.lastTime = 0;
        }
    }
}
