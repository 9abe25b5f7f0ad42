/*
 * Draws a compact two-dial compass for one sky object. The left half-disc's needle shows altitude
 * above or below the horizon. The right disc's needle shows azimuth, with the object's
 * above-horizon track and current position projected onto it. setH fixes every size and builds
 * every paint, so it has to run before the view draws. A date passed to onItemChanged or
 * setObserver starts an AsyncTask that asks the current DayTrackCache for fresh TrackData off the
 * UI thread, then stores it in observation and invalidates; drawing reads only that shared field,
 * and other helpers project tracks, hour ticks, labels and glyphs onto a ring or disc.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that paints its own content and, as an ItemChangeListener, receives each new
 * DatePosition from whatever drives the date; size comes from setH rather than from layout
 * measurement.
 */
@SuppressLint("NewApi")
public class CompassView extends LinearLayout implements ItemChangeListener {

    final Context context;
    Paint calloutPaint;
    Paint hintPaint;
    Paint horizonPaint;
    Paint shadePaint;
    Paint outlinePaint;
    /**
     * Latest track read by every draw method; it stays null until an UpdateTask finishes or
     * setAzAlt runs, and drawCompass draws nothing while it is null.
     */
    TrackData observation = null;
    Paint sunGlowPaint;
    Paint bitmapPaint;
    Paint markerPaint;
    Paint pathPaint;
    private Paint pathLabelPaint;
    private Paint pathHighlightPaint;
    private Paint trailPaint;
    private Paint leftTextPaint;
    float centerX;
    float centerY;
    float radius;
    float scale;
    private DatePosition observer;
    /**
     * setCelestialObjectCollection appends here without clearing, so calling it twice with the
     * same list holds each object twice.
     */
    private final List<DayTrackCache> objectCalculators = new ArrayList<>();
    /**
     * projectToScreen multiplies its y offset by azimuthSign and its x offset by altitudeSign;
     * onItemChanged resets them to 1 and -1 on every accepted date.
     */
    short azimuthSign;
    short altitudeSign;
    private UpdateTask updateTask = null;
    /**
     * One fifth of the height passed to setH; drawCompass places both dials in multiples of it.
     */
    float unit;
    Paint lowerPaint;
    Paint upperPaint;
    private Paint linePaint;
    Paint compassLabelPaint;
    Paint rightLabelPaint;
    private Paint infoTextPaint;
    float height, width;
    int viewWidth, viewHeight;
    /**
     * Stays 1 until setH reads the display density; initPaints scales text sizes and the highlight
     * stroke by it.
     */
    float density = 1;
    private DayTrackCache compassCalculator;
    /**
     * Makes the next onItemChanged recompute even when the date equals the stored one; set by the
     * object setters and cleared once a date is accepted.
     */
    private boolean forceUpdate = false;
    private final float defaultSize = 7;
    float secondaryX;
    float secondaryY;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        azimuthSign = 1;
        altitudeSign = -1;

        // A ViewGroup skips onDraw by default, so this flag must be cleared for the compass to
        // appear.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    void drawCelestialBitmap(Canvas canvas,
            Coordinates position, float radius,
            Paint paint) {
        if (position != null) {
            if (observation.details != null) {
                // The glyph spans one fourteenth of the given radius, the same proportion drawSun
                // uses.
                float scaledRadius = radius / 14.0f;
                short sy = altitudeSign;
                // Does nothing unless observation and its details are set; the bitmap is decoded
                // again on each call.
                Bitmap b = BitmapUtils.decodeResource(
                        context.getResources(),
                        observation.details.getImageResource(observer, context));
                BitmapEffects.drawRotatedScaledBitmap(canvas, b,
                        (float) position.getX(), (float) position.getY(),
                        scale / 2.0f, scale / 2.0f, 0,
                        scaledRadius / scale, scaledRadius / scale,
                        -1, 1, bitmapPaint);
            }
        }
    }

    void drawAltAzText(Canvas canvas) {
        float gap = infoTextPaint.getTextSize();
        String alt = context.getString(R.string.Altitude) + ": " + SkyFormatter.formatWithSuffix(Math.toDegrees(observation.origin.getAltitude()), 0, "°");
        String az = context.getString(R.string.Azimuth) + ": " + SkyFormatter.formatWithSuffix(Math.toDegrees(observation.origin.getAzimuth()), 0, "°");
        // infoTextPaint centres text, so each line is centred on its x; the baseline sits 1.5 text
        // heights below the top.
        canvas.drawText(alt, centerX - radius / 2, gap * 1.5f,
                infoTextPaint);
        canvas.drawText(az, secondaryX, gap * 1.5f,
                infoTextPaint);
    }

    void drawDirectionVectors(Canvas canvas) {
        int margin = 0;
        // Same needle geometry as drawCompass at full radius: altitude 0 points straight left and
        // 90° straight up.
        float rX = (float) (-radius * Math.cos(observation.origin
                .getAltitude()));
        float rY = (float) (-radius * Math.sin(observation.origin
                .getAltitude()));
        float rZ = (float) (-radius * Math.sin(observation.origin
                .getAzimuth()));
        float rV = (float) (-radius * Math.cos(observation.origin
                .getAzimuth()));
        canvas.drawLine(margin + centerX, margin + centerY, margin
                + centerX + rX, margin + centerY + rY, linePaint);
        // With signs -1 and 1 the second needle ends at (secondaryX + radius·sin az, secondaryY −
        // radius·cos az), so azimuth 0 points up and 90° points right.
        canvas.drawLine(margin + secondaryX, margin + secondaryY,
                margin + secondaryX + altitudeSign * rZ,
                margin + secondaryY + azimuthSign * rV, linePaint);
    }

    void drawAltitudeTrack(Canvas canvas) {
        pathPaint.setStrokeWidth(2);
        pathPaint.setColor(Color.argb(255, 200, 200, 0));
        Coordinates start = new Coordinates();
        Coordinates next = new Coordinates();
        for (int i = 0; i < observation.samples.size() - 1; i++) {
            // radius / 1.1f cancels the 1.1 factor inside projectToRing, so ring points land
            // exactly on radius.
            projectToRing(observation.samples.get(i), centerX,
                    centerY, radius / 1.1f, start);
            projectToRing(observation.samples.get(i + 1), centerX,
                    centerY, radius / 1.1f, next);
            canvas.drawLine((float) start.getX(), (float) start.getY(),
                    (float) next.getX(), (float) next.getY(), pathPaint);
        }
        for (int i = 0; i < observation.samples.size() - 1; i++) {
            // A segment is drawn only when both ends are at or above the horizon, so the track
            // breaks where the object sets.
            if (observation.samples.get(i).getAltitude() >= 0
                    && observation.samples.get(i + 1).getAltitude() >= 0) {
                projectToScreen(observation.samples.get(i), secondaryX,
                        secondaryY, radius, false, start);
                projectToScreen(observation.samples.get(i + 1),
                        secondaryX, secondaryY, radius, false, next);
                // Colour is chosen from observation.values, not from the sample's own altitude;
                // each segment is drawn twice, a wide twilight-coloured band under a thin line.
                double altitude = Math
                        .toDegrees(observation.values.get(i));

                pathHighlightPaint.setColor(TwilightGradientCalculator
                        .getTwilightColor(altitude));
                // For example, a value of −15° gives the thicker yellow line, while −5° gives the
                // thin red one.
                if (altitude < -12) {
                    pathPaint.setStrokeWidth(4); // double the width
                    pathPaint.setColor(Color.argb(255, 220, 220, 0));
                } else {
                    pathPaint.setStrokeWidth(2);
                    pathPaint.setColor(Color.argb(255, 200, 40, 0));
                }
                canvas.drawLine((float) start.getX(), (float) start.getY(),
                        (float) next.getX(), (float) next.getY(), pathHighlightPaint);
                canvas.drawLine((float) start.getX(), (float) start.getY(),
                        (float) next.getX(), (float) next.getY(), pathPaint);

            }
        }
        // A point just short of the celestial pole of the observer's hemisphere
        Coordinates c = observer.getGeoLatitude() > 0 ? new Coordinates(0, 1.5697963267948967)
                : new Coordinates(0, -1.5697963267948967);
        Coordinates pole = new Coordinates();
        CelestialMath.computePositionFromPoint(observer, c, pole,
                ObjectCoordinatesManager.fallbackRenderer);
        Coordinates poleSwitched = new Coordinates();
        projectToScreen(pole, secondaryX, secondaryY, radius,
                false, poleSwitched);
        float unit = density * 5;
        Coordinates position = new Coordinates();
        // Each visible extra sample gets a tick pointing away from the pole's screen position,
        // that is, outward from the sky's rotation centre.
        for (int i = 0; i < observation.extraSamples.size(); i++) {
            if (observation.extraSamples.get(i).getAltitude() >= 0) {
                projectToScreen(observation.extraSamples.get(i), secondaryX,
                        secondaryY, radius, false, position);
                // The pole-to-point vector is normalised so the tick is always unit pixels long
                // and the label 4·unit pixels out, however far the point is from the pole.
                Coordinates oldPosition = position.copy();
                oldPosition.subtract(poleSwitched);
                oldPosition.normalize();
                float recordX, recordY;
                recordX = (float) (position.getX() + unit
                        * oldPosition.getX());
                recordY = (float) (position.getY() + unit
                        * oldPosition.getY());
                canvas.drawLine((float) position.getX(), (float) position.getY(),
                        recordX,
                        recordY, trailPaint);
                // Only even-indexed samples are labelled, so tick labels alternate and don't crowd
                // each other.
                if (i % 2 == 0) {
                    recordX = (float) (position.getX() + unit * 4
                            * oldPosition.getX());
                    recordY = (float) (position.getY() + unit * 4
                            * oldPosition.getY());
                    // atan of dy/dx stays between −90° and 90°, so labels along the outward
                    // direction never render upside down.
                    BitmapEffects.drawRotatedText(
                            canvas,
                            Html.fromHtml(
                                            SkyFormatter.formatHourOfDay(observation.minutes.get(i), observer.isDaylightSaving()))
                                    .toString(), recordX, recordY,
                            (float) Math.toDegrees(Math.atan(oldPosition
                                    .getY()
                                    / oldPosition.getX())),
                            pathLabelPaint);
                }
            }
        }
    }

    @Override
    public void onItemChanged(DatePosition date,
            boolean updateObservation) {
        // The first call always passes, since observer starts null and equals(null) is false by
        // contract.
        if (date.equals(observer) && !forceUpdate) {
            return;
        }
        // A copy is kept so that later changes to the caller's DatePosition don't alter the stored
        // one unnoticed.
        observer = date.copy();
        forceUpdate = false;
        azimuthSign = 1;
        altitudeSign = -1;
        // Without a calculator the date is stored but nothing is computed; a later
        // setCelestialObject sets forceUpdate so the next call with the same date still runs.
        if (compassCalculator != null) {
            updateTask = new UpdateTask();
            updateTask.execute();
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected class UpdateTask extends AsyncTask<Void, Void, TrackData> {

        @Override
        protected TrackData doInBackground(Void... params) {
            // Runs off the UI thread and reads the observer field as it stands then, so a date set
            // meanwhile is the one used.
            compassCalculator.updatePosition(observer);
            return compassCalculator.getData();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(TrackData observation) {
            // A null result keeps the previous track, but invalidate still runs so the view
            // repaints.
            if (observation != null)
                CompassView.this.observation = observation.copy();
            invalidate();
        }
    }

    public int getH() {
        // Both getters truncate the float sizes that setH computed.
        return (int) height;
    }

    public int getW() {
        return (int) width;
    }

    void drawSun(Canvas canvas, Coordinates position, float r, Paint paint) {
        if (position == null) {
            return;
        }

        // For example r = 140 gives a sun disc of radius 10 with a pale centre darkening toward
        // the rim.
        float r2 = r / 14.0f;
        int[] colors = new int[] {
                Color.argb(255, 255, 255, 135),
                Color.argb(255, 255, 255, 135),
                Color.argb(255, 242, 242, 128),
                Color.argb(255, 216, 216, 114) };
        float[] positions = { 0f, 0.5f, 0.75f, 1.0f };
        Shader textShader = new RadialGradient((float) position.getX(), (float) position.getY(), r2,
                colors, positions, Shader.TileMode.CLAMP);
        // The gradient is set on sunGlowPaint, so it only shows when the caller passes
        // sunGlowPaint as paint.
        sunGlowPaint.setShader(textShader);
        canvas.drawCircle((float) position.getX(), (float) position.getY(), r2, paint);
    }

    void drawRadialLine(Canvas canvas, float r1, float centerX,
            float centerY,
            float r2, float angleDeg, Paint paint) {
        // The factor converts degrees to radians. Angle 0 points up because of the negated cosine,
        // and 90° points right.
        double angleRad = angleDeg * 0.017453292f;
        float tickCos = -(float) Math.cos(angleRad);
        float tickSin = (float) Math.sin(angleRad);
        // The segment runs from r2 inward to r2 − r1. For example r2 = 100, r1 = 10 at 90° goes
        // from (cx + 100, cy) to (cx + 90, cy).
        float r = r2 - r1;
        canvas.drawLine(centerX + r2 * tickSin, centerY + r2 * tickCos, centerX
                + r * tickSin, centerY + r * tickCos, paint);
    }

    void drawCompass(Canvas canvas) {
        if (observation == null) {
            return;
        }
        // Layout in units: with height 100, unit = 20, so the left dial is centred at (40, 50) and
        // the right at (100, 50), each with radius 40, inside a width of 160.
        float compassHalfSize = unit * 2;
        float compassLeft = 2 * unit, compassTop = 2.5f * unit, compassCenterX = 5 * unit;
        // Canvas angles run clockwise from three o'clock, so 90–180 is the lower-left quarter
        // (below the horizon) and 180–270 the upper-left (above).
        canvas.drawArc(new RectF(compassLeft - compassHalfSize, compassTop - compassHalfSize, compassLeft
                + compassHalfSize, compassTop
                + compassHalfSize), 90, 90, true, lowerPaint);
        canvas.drawArc(new RectF(compassLeft - compassHalfSize, compassTop - compassHalfSize, compassLeft
                + compassHalfSize, compassTop
                + compassHalfSize), 180, 90, true, upperPaint);

        // The azimuth disc is grey when the object is up and dark when it is below the horizon.
        Paint headPaint;
        if (observation.origin.getAltitude() >= 0) {
            headPaint = upperPaint;
        } else {
            headPaint = lowerPaint;
        }
        canvas.drawCircle(compassCenterX, compassTop, compassHalfSize, headPaint);
        // Altitude needle on the left dial: at 30° it ends 34.6 px left and 20 px up of the pivot
        // when the radius is 40; negative altitudes swing it into the lower quarter.
        float rX = (float) (-compassHalfSize * Math.cos(observation.origin
                .getAltitude()));
        float rY = (float) (-compassHalfSize * Math.sin(observation.origin
                .getAltitude()));

        // Azimuth needle: 0 points up toward the N label and 90° points left toward the E label.
        double m = Math.sin(observation.origin.getAzimuth());
        float rZ = (float) (-compassHalfSize * m);
        float rV = (float) (-compassHalfSize * Math.cos(observation.origin
                .getAzimuth()));
        canvas.drawLine(compassLeft, compassTop, compassLeft + rX, compassTop + rY,
                linePaint);
        canvas.drawLine(compassCenterX, compassTop, compassCenterX + rZ,
                compassTop + rV, linePaint);

        // Labels sit a fifth of the radius outside the rim; text height is scaled so the letters
        // roughly centre on their positions.
        float _half = -compassHalfSize / 5;
        float textHeight = compassLabelPaint.getTextSize() / 1.8f;

        canvas.drawText(context.getString(R.string.DirectionN), compassCenterX,
                compassTop - compassHalfSize + _half + 1.3f * textHeight, compassLabelPaint);
        canvas.drawText(context.getString(R.string.DirectionS), compassCenterX,
                compassTop + compassHalfSize - _half + 0.5f * textHeight, compassLabelPaint);
        canvas.drawText(context.getString(R.string.DirectionW), compassCenterX
                + compassHalfSize - _half, compassTop + textHeight, compassLabelPaint);
        canvas.drawText(context.getString(R.string.DirectionE), compassCenterX
                - compassHalfSize + _half, compassTop + textHeight, compassLabelPaint);

        // Nine translucent discs of shrinking radius overlap, so brightness builds toward the
        // centre, the zenith of the projection.
        for (int i = 0; i < 90; i += 10)
            canvas.drawCircle(compassCenterX, compassTop, compassHalfSize * (1 - i / 90.0f),
                    shadePaint);
        // Eight wedges all end at 270° (straight up) and start 10° further round each time, so
        // shading stacks toward the vertical in the upper quarter.
        for (int i = 190; i < 270; i += 10)
            canvas.drawArc(new RectF(compassLeft - compassHalfSize, compassTop - compassHalfSize, compassLeft
                    + compassHalfSize, compassTop
                    + compassHalfSize), i, 270 - i, true,
                    shadePaint);

        Coordinates position = new Coordinates();
        Coordinates oldPosition = new Coordinates();
        Coordinates origin = new Coordinates();
        // Same horizon rule as drawAltitudeTrack: a segment is skipped if either end is below zero
        // altitude.
        for (int i = 0; i < observation.samples.size() - 1; i++) {
            if (observation.samples.get(i).getAltitude() >= 0
                    && observation.samples.get(i + 1).getAltitude() >= 0) {
                projectToScreen(observation.samples.get(i), compassCenterX,
                        compassTop, compassHalfSize, false, position);
                projectToScreen(observation.samples.get(i + 1),
                        compassCenterX, compassTop, compassHalfSize, false, oldPosition);
                canvas.drawLine((float) position.getX(), (float) position.getY(),
                        (float) oldPosition.getX(),
                        (float) oldPosition.getY(), pathPaint);
            }
        }
        // The position marker is drawn only while the object is above the horizon.
        if (observation.origin.getAltitude() >= 0) {

            projectToScreen(observation.origin, compassCenterX, compassTop,
                    compassHalfSize, false, origin);
            float originRadius = density * 2;
            canvas.drawCircle((float) origin.getX(), (float) origin.getY(),
                    originRadius, markerPaint);
        }
    }

    void projectToRing(Coordinates alt, float centerX, float centerY,
            float r,
            Coordinates position) {
        if (alt == null) {
            return;
        }
        // Altitude maps to an angle on a circle: 0 lands at the left edge, 90° at the top and
        // negative values below the centre line; a null input leaves position unchanged.
        r *= 1.1f;
        position.set(centerX
                - r * Math.cos(alt.getAltitude()), centerY
                - r * Math.sin(alt.getAltitude()));
    }

    void projectToScreen(Coordinates alt, float centerX, float centerY,
            float r,
            boolean skip, Coordinates position) {
        if (alt == null) {
            return;
        }
        // With skip set, altitude becomes −30°, which the clamp below lifts to −10°, so skipped
        // points always sit just outside the rim.
        double altitude = skip ? Math.toRadians(-30) : alt.getAltitude();
        double minAltitude = Math.toRadians(-10);
        altitude = altitude < minAltitude ? (float) minAltitude : altitude;
        // Distance from the centre falls linearly with altitude: 90° → 0 (centre), 45° → 0.5, 0° →
        // 1 (rim), −10° → about 1.11.
        float test = (float) (1 - altitude * 2 / Math.PI);
        float sx = altitudeSign;
        float sy = azimuthSign;
        // With the signs onItemChanged sets, azimuth 0 at altitude 0 lands at (cx, cy − r) and
        // azimuth 90° at (cx + r, cy).
        position.set((float) (centerX - sx * (Math.sin(alt.getAzimuth()) * r * test)),
                (float) (centerY - sy * (r * Math.cos(alt.getAzimuth()) * test)));
    }

    /**
     * Rebuilds every paint from scratch on each call; density must already be set, since sizes
     * scale by it.
     */
    void initPaints() {
        infoTextPaint = new Paint();
        infoTextPaint.setColor(Color.argb(255, 200, 200, 200));
        infoTextPaint.setStyle(Style.FILL);
        infoTextPaint.setStrokeWidth(1);
        infoTextPaint.setAntiAlias(true);
        infoTextPaint.setTextAlign(Align.CENTER);
        infoTextPaint.setTextSize(13 * density);
        leftTextPaint = new Paint();
        leftTextPaint.setColor(Color.argb(200, 255, 255, 255));
        leftTextPaint.setStyle(Style.FILL);
        leftTextPaint.setStrokeWidth(1);
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setTextAlign(Align.LEFT);
        leftTextPaint.setTextSize(11 * density);
        linePaint = new Paint();
        linePaint.setColor(Color.argb(200, 255, 255, 255));
        linePaint.setStyle(Style.FILL);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setTextAlign(Align.CENTER);
        linePaint.setTextSize(15 * density);
        upperPaint = new Paint();
        upperPaint.setColor(Color.argb(200, 120, 120, 120));
        upperPaint.setStyle(Style.FILL);
        upperPaint.setStrokeWidth(2);
        upperPaint.setAntiAlias(true);
        upperPaint.setTextAlign(Align.CENTER);
        upperPaint.setTextSize(15 * density);
        lowerPaint = new Paint();
        lowerPaint.setColor(Color.argb(200, 50, 50, 50));
        lowerPaint.setStyle(Style.FILL);
        lowerPaint.setStrokeWidth(2);
        lowerPaint.setAntiAlias(true);
        lowerPaint.setTextAlign(Align.CENTER);
        lowerPaint.setTextSize(15 * density);
        compassLabelPaint = new Paint();
        compassLabelPaint.setColor(Color.argb(200, 255, 255, 255));
        compassLabelPaint.setStyle(Style.FILL);
        compassLabelPaint.setStrokeWidth(1);
        compassLabelPaint.setAntiAlias(true);
        compassLabelPaint.setTextAlign(Align.CENTER);
        compassLabelPaint.setTextSize(8 * density);
        rightLabelPaint = new Paint();
        rightLabelPaint.setColor(Color.argb(200, 255, 255, 255));
        rightLabelPaint.setStyle(Style.FILL);
        rightLabelPaint.setStrokeWidth(1);
        rightLabelPaint.setAntiAlias(true);
        rightLabelPaint.setTextAlign(Align.RIGHT);
        rightLabelPaint.setTextSize(10 * density);
        markerPaint = new Paint();
        markerPaint.setColor(Color.argb(200, 200, 0, 0));
        markerPaint.setStyle(Style.FILL);
        markerPaint.setStrokeWidth(1);
        markerPaint.setAntiAlias(true);
        markerPaint.setTextAlign(Align.CENTER);
        calloutPaint = new Paint();
        calloutPaint.setColor(Color.argb(255, 200, 200, 200));
        calloutPaint.setStyle(Style.FILL);
        calloutPaint.setStrokeWidth(2);
        calloutPaint.setAntiAlias(true);
        calloutPaint.setTextAlign(Align.CENTER);
        calloutPaint.setTextSize(12 * density);
        hintPaint = new Paint();
        hintPaint.setColor(Color.argb(200, 200, 200, 200));
        hintPaint.setStyle(Style.FILL);
        hintPaint.setStrokeWidth(1);
        hintPaint.setAntiAlias(true);
        hintPaint.setTextAlign(Align.CENTER);
        hintPaint.setTextSize(12 * density);
        horizonPaint = new Paint();
        horizonPaint.setColor(Color.argb(100, 200, 200, 200));
        horizonPaint.setStyle(Style.FILL);
        horizonPaint.setStrokeWidth(1);
        horizonPaint.setAntiAlias(true);
        shadePaint = new Paint();
        // An alpha of 20 keeps each shade layer faint, so only where many overlap does the dial
        // brighten noticeably.
        shadePaint.setColor(Color.argb(20, 255, 255, 255));
        shadePaint.setStyle(Style.FILL);
        shadePaint.setStrokeWidth(1);
        shadePaint.setAntiAlias(true);
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.argb(100, 200, 200, 200));
        outlinePaint.setStyle(Style.STROKE);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setAntiAlias(true);
        sunGlowPaint = new Paint();
        sunGlowPaint.setStyle(Style.FILL);
        sunGlowPaint.setStrokeWidth(1);
        sunGlowPaint.setAntiAlias(true);
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.argb(255, 255, 255, 255));
        bitmapPaint.setStyle(Style.FILL);
        bitmapPaint.setStrokeWidth(1);
        bitmapPaint.setAntiAlias(true);
        pathPaint = new Paint();
        pathPaint.setColor(Color.argb(255, 200, 200, 0));
        pathPaint.setStyle(Style.STROKE);
        pathPaint.setStrokeWidth(2);
        pathPaint.setAntiAlias(true);
        pathPaint.setTextAlign(Align.CENTER);
        pathPaint.setTextSize(12 * density);
        pathHighlightPaint = new Paint();
        pathHighlightPaint.setColor(Color.argb(255, 200, 200, 0));
        pathHighlightPaint.setStyle(Style.STROKE);
        // The wide band under each track segment in drawAltitudeTrack; drawAltitudeTrack resets
        // its colour per segment.
        pathHighlightPaint.setStrokeWidth(10 * density);
        pathHighlightPaint.setAntiAlias(true);
        pathHighlightPaint.setTextAlign(Align.CENTER);
        pathHighlightPaint.setTextSize(12 * density);
        trailPaint = new Paint();
        trailPaint.setColor(Color.argb(255, 200, 200, 0));
        trailPaint.setStyle(Style.STROKE);
        trailPaint.setStrokeWidth(2);
        trailPaint.setAntiAlias(true);
        trailPaint.setTextAlign(Align.CENTER);
        trailPaint.setTextSize(12 * density);
        pathLabelPaint = new Paint();
        pathLabelPaint.setColor(Color.argb(255, 200, 200, 0));
        pathLabelPaint.setStyle(Style.FILL);
        pathLabelPaint.setStrokeWidth(1);
        pathLabelPaint.setAntiAlias(true);
        pathLabelPaint.setTextAlign(Align.CENTER);
        pathLabelPaint.setTextSize(11 * density);
    }

    /**
     * Goes through the same duplicate check as any other date change.
     */
    public void setObserver(DatePosition reference) {
        onItemChanged(reference, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the compass is drawn here; observation and the paints from setH must be present for
        // anything to appear.
        drawCompass(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the real view size; drawing still uses the unit from setH, not these values.
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Shows a fixed position without running a calculator; a later UpdateTask result replaces it.
     */
    public void setAzAlt(Coordinates real) {
        observation = new TrackData(real);
        invalidate();
    }

    /**
     * Computation waits for the next onItemChanged, which forceUpdate lets through even for an
     * unchanged date; a null object leaves everything as it was.
     */
    public void setCelestialObject(CelestialObject celestialObject) {
        if (celestialObject == null) {
            return;
        }
        compassCalculator = new DayTrackCache(context, celestialObject);
        forceUpdate = true;
    }

    public void setCelestialObjectCollection(SkyObjectList list) {
        // A null or empty list changes nothing, and forceUpdate stays as it was.
        if ((list == null) || (list.size() == 0)) {
            return;
        }
        for (CelestialObject celestialObject : list) {
            objectCalculators.add(new DayTrackCache(context, celestialObject));
        }
        forceUpdate = true;
    }

    /**
     * forceUpdate is not set here, so an unchanged date won't recompute unless
     * setForceUpdate(true) is also called.
     */
    public void setCompassCalculator(DayTrackCache calculator) {
        compassCalculator = calculator;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Must be called before the view draws. Width follows an 8:5 aspect, so height 200 gives width
     * 320 and unit 40.
     */
    public void setH(float height) {
        this.height = height;
        width = 8 * height / 5;
        unit = height / 5;
        setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) height));
        // Density is read before initPaints because every paint size depends on it.
        density = context.getResources().getDisplayMetrics().density;
        initPaints();
    }
}
