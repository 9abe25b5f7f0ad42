/*
 * Draws a year-long chart in which x is the day of the year and y is the time of day, with filled
 * day, civil, nautical and astronomical twilight bands, transit lines, hour and month grid lines,
 * a dot for the current date and an optional touch crosshair that labels the selected day's Sun
 * events. A date arrives through setDate or onItemChanged. When the year or location changes, or
 * an update is forced, the view recomputes the year-start Julian day and has YearDataBuilder
 * rebuild the year, either on an AsyncTask or inline. The result is scaled to pixels, and an
 * unscaled copy is kept so onSizeChanged can rescale it. An optional CachedDataLoader supplies
 * rise/transit/set curves for one object, which follow the same load, scale and copy path. Width
 * and height must be set (setWidth, setH or a layout pass) before data is scaled, and
 * setCenterOnMidnight needs a calculator already assigned.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;

import java.util.List;

import org.joda.time.DateTimeFieldType;

/**
 * Diagram of day, twilight and night over a whole year, with an optional rise/transit/set overlay
 * for a celestial object and a touch crosshair showing the event times of the selected day.
 */
@SuppressLint("NewApi")
public class TwilightDiagramView extends RelativeLayout implements ItemChangeListener {
    /**
     * Paints for the filled bands, grid, labels, crosshair and rise/set overlay; initPaints
     * creates them all and recreates them on every size change.
     */
    private Paint nauticalPaint;
    private Paint civilPaint;
    private Paint currentDatePaint;
    private Paint monthPaint;
    private Paint hourMajorPaint;
    private Paint hourMinorPaint;
    private Paint timeLabelPaint;
    private Paint dateLabelPaint;
    private Paint eventLabelPaint;
    private Paint crosshairPaint;
    private Paint riseSetLinePaint;
    private Paint riseSetLabelPaint;
    private Paint riseSetMarkerPaint;
    private Paint riseSetFillPaint;
    // zone offset (in days) at the start of the displayed year
    private double yearStartOffset;
    /**
     * Formatter for the crosshair's time and date text; it is fetched again for each recomputed
     * date in onItemChanged.
     */
    private SkyTimeFormatter dateFormats;
    /**
     * Object whose rise, transit and set times are computed for the rise/set labels; it comes from
     * the rise/set loader.
     */
    private CelestialObject celestialObject;
    private float monthTextSize;
    private float lastTouchX;
    private float lastTouchY;
    private float touchX;
    private float touchY;
    /**
     * Private copy of the displayed date and location; the background tasks read it when they run,
     * so they see the latest value.
     */
    private DatePosition date;
    private float width;
    private float height;
    private float rowHeight;
    private YearDataBuilder twilightCalculator;
    private CachedDataLoader riseSetCalculator;
    private Paint backgroundPaint;
    private Paint dayPaint;
    private Paint transitPaint;
    private Paint astronomicalPaint;
    /**
     * Twilight data scaled to pixel coordinates; null until the first computation finishes, and
     * onDraw draws nothing while it is null.
     */
    private ObservationState data = null;
    /**
     * Unscaled copy of the twilight data, kept so that a size change can rescale it without
     * recomputing the year.
     */
    private ObservationState rawData = null;
    /**
     * Rise/set curves in pixel coordinates; the overlay is drawn only while this is non-null.
     */
    private CachedChartData riseSetData = null;
    /**
     * Unscaled rise/set cache copy, rescaled in onSizeChanged.
     */
    private CachedChartData rawRiseSetData = null;
    private TwilightTask twilightTask = null;
    private float density = 1.0F;
    /**
     * Starts true so the first onItemChanged always computes; cleared after each recomputation and
     * set again by setCenterOnMidnight or setForceUpdate.
     */
    private boolean forceUpdate = true;
    /**
     * When true, the year data is built on AsyncTasks; when false, onItemChanged computes it on
     * the calling thread.
     */
    private boolean threaded = true;
    private boolean touchEnabled = false;
    // Julian day at the start of the displayed year
    private double yearStartJd = 0.0;
    private boolean centerOnMidnight = false;
    /**
     * Set on the first touch-down; the crosshair and labels draw only while this and touchEnabled
     * are both true.
     */
    private boolean touchActive = false;
    private final Context context;
    private final TextProgressBar progressBar;
    private final SunBody2 sun;

    /**
     * Inflates the layout that holds the progress bar. setWillNotDraw(false) is needed because a
     * RelativeLayout skips onDraw by default, and the view is put on a software layer.
     */
    public TwilightDiagramView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        setWillNotDraw(false);
        setLayerType(1, null);
        LayoutInflater.from(context).inflate(R.layout.twilight_diagram, this);
        progressBar = (TextProgressBar) findViewById(R.id.progressBarLong);
        sun = new SunBody2();
    }

    // x coordinate where the segment (x1, y1)-(x2, y2) reaches the given y
    private float interpolateX(float y, float x1, float y1, float x2, float y2) {
        // Linear interpolation along the segment; for example y1 = 100, y2 = 300, x1 = 0, x2 = 10
        // and y = 200 give x = 5. Callers pass unwrapped endpoints whose y values differ by more
        // than half the height, so the divisor is not zero.
        return x1 + (x2 - x1) * (y - y1) / (y2 - y1);
    }

    private void initPaints() {
        // Text sizes below are multiplied by the display density, so 13 becomes 26 px on a
        // density-2 screen.
        density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        paint.setColor(Color.argb(255, 200, 200, 200));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0F);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(density * 16.0F);
        (backgroundPaint = new Paint()).setColor(Color.argb(255, 150, 150, 255));
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(1.0F);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setTextSize(density * 15.0F);
        (dayPaint = new Paint()).setColor(Color.argb(255, 50, 100, 220));
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setStrokeWidth(1.0F);
        dayPaint.setAntiAlias(false);
        (transitPaint = new Paint()).setColor(Color.argb(200, 255, 255, 0));
        transitPaint.setStyle(Paint.Style.FILL);
        transitPaint.setStrokeWidth(1.0F);
        transitPaint.setAntiAlias(true);
        Paint paint1 = new Paint();
        paint1.setColor(Color.argb(255, 50, 100, 220));
        paint1.setStyle(Paint.Style.FILL);
        paint1.setStrokeWidth(1.0F);
        paint1.setAntiAlias(false);
        (civilPaint = new Paint()).setColor(Color.argb(255, 0, 50, 220));
        civilPaint.setStyle(Paint.Style.FILL);
        civilPaint.setStrokeWidth(1.0F);
        civilPaint.setAntiAlias(false);
        (nauticalPaint = new Paint()).setColor(Color.argb(255, 0, 0, 140));
        nauticalPaint.setStyle(Paint.Style.FILL);
        nauticalPaint.setStrokeWidth(1.0F);
        nauticalPaint.setAntiAlias(false);
        (astronomicalPaint = new Paint()).setColor(Color.argb(255, 0, 0, 50));
        astronomicalPaint.setStyle(Paint.Style.FILL);
        astronomicalPaint.setStrokeWidth(1.0F);
        astronomicalPaint.setAntiAlias(false);
        (currentDatePaint = new Paint()).setColor(Color.argb(200, 255, 0, 0));
        currentDatePaint.setStyle(Paint.Style.FILL);
        currentDatePaint.setStrokeWidth(1.0F);
        currentDatePaint.setAntiAlias(true);
        currentDatePaint.setTextAlign(Paint.Align.CENTER);
        (monthPaint = new Paint()).setColor(Color.argb(100, 255, 255, 255));
        monthPaint.setStyle(Paint.Style.FILL);
        monthPaint.setStrokeWidth(2.0F);
        monthPaint.setAntiAlias(true);
        monthPaint.setTextAlign(Paint.Align.CENTER);
        monthPaint.setTextSize(density * 13.0F);
        // Keeps the month label size in pixels after density scaling.
        monthTextSize = monthPaint.getTextSize();
        (hourMajorPaint = new Paint()).setColor(Color.argb(100, 255, 255, 255));
        hourMajorPaint.setStyle(Paint.Style.FILL);
        hourMajorPaint.setStrokeWidth(1.0F);
        hourMajorPaint.setAntiAlias(true);
        hourMajorPaint.setTextAlign(Paint.Align.CENTER);
        hourMajorPaint.setTextSize(density * 11.0F);
        (hourMinorPaint = new Paint()).setColor(Color.argb(50, 255, 255, 255));
        hourMinorPaint.setStyle(Paint.Style.FILL);
        hourMinorPaint.setStrokeWidth(1.0F);
        hourMinorPaint.setAntiAlias(true);
        // One colour is shared by the crosshair and its time, date and event labels so they read
        // as a single overlay.
        int crosshairColor = Color.argb(200, 150, 255, 0);
        (crosshairPaint = new Paint()).setColor(crosshairColor);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(2.0F);
        crosshairPaint.setAntiAlias(true);
        (timeLabelPaint = new Paint()).setColor(crosshairColor);
        timeLabelPaint.setStyle(Paint.Style.FILL);
        timeLabelPaint.setStrokeWidth(1.0F);
        timeLabelPaint.setAntiAlias(true);
        timeLabelPaint.setTextSize(density * 13.0F);
        timeLabelPaint.setTextAlign(Paint.Align.LEFT);
        (dateLabelPaint = new Paint()).setColor(crosshairColor);
        dateLabelPaint.setStyle(Paint.Style.FILL);
        dateLabelPaint.setStrokeWidth(1.0F);
        dateLabelPaint.setAntiAlias(true);
        dateLabelPaint.setTextSize(density * 13.0F);
        dateLabelPaint.setTextAlign(Paint.Align.LEFT);
        (eventLabelPaint = new Paint()).setColor(crosshairColor);
        eventLabelPaint.setStyle(Paint.Style.FILL);
        eventLabelPaint.setStrokeWidth(1.0F);
        eventLabelPaint.setAntiAlias(true);
        eventLabelPaint.setTextSize(density * 9.0F);
        eventLabelPaint.setTextAlign(Paint.Align.LEFT);
        (riseSetLinePaint = new Paint()).setColor(Color.argb(255, 255, 255, 255));
        riseSetLinePaint.setStyle(Paint.Style.FILL);
        riseSetLinePaint.setStrokeWidth(2.0F);
        riseSetLinePaint.setAntiAlias(true);
        (riseSetLinePaint = new Paint()).setColor(Color.argb(255, 255, 255, 255));
        riseSetLinePaint.setStyle(Paint.Style.FILL);
        riseSetLinePaint.setStrokeWidth(2.0F);
        riseSetLinePaint.setAntiAlias(true);
        (riseSetLabelPaint = new Paint()).setColor(Color.argb(255, 255, 255, 255));
        riseSetLabelPaint.setStyle(Paint.Style.FILL);
        riseSetLabelPaint.setStrokeWidth(2.0F);
        riseSetLabelPaint.setAntiAlias(true);
        riseSetLabelPaint.setTextSize(density * 9.0F);
        riseSetLabelPaint.setTextAlign(Paint.Align.LEFT);
        (riseSetMarkerPaint = new Paint()).setColor(Color.argb(255, 255, 255, 255));
        riseSetMarkerPaint.setStyle(Paint.Style.STROKE);
        riseSetMarkerPaint.setStrokeWidth(1.0F);
        riseSetMarkerPaint.setAntiAlias(true);
        (riseSetFillPaint = new Paint()).setColor(Color.argb(100, 255, 255, 255));
        riseSetFillPaint.setStyle(Paint.Style.FILL);
        riseSetFillPaint.setStrokeWidth(1.0F);
        riseSetFillPaint.setAntiAlias(true);
    }

    /**
     * Draws the object's rise (start), transit (mid) and set (end) curves, shades the area outside
     * the band between the set and rise curves, and then adds the touch labels.
     */
    private void drawRiseSet(Canvas canvas) {
        CachedChartData riseSet = this.riseSetData;
        if (riseSet != null) {
            drawCurve(canvas, riseSet.indices, riseSet.startValues, riseSetLinePaint);
            drawCurve(canvas, riseSetData.indices, riseSetData.midValues, riseSetLinePaint);
            drawCurve(canvas, riseSetData.indices, riseSetData.endValues, riseSetLinePaint);
            fillOutside(canvas, riseSetData.indices, riseSetData.endValues, riseSetData.startValues, riseSetFillPaint);
            drawRiseSetLabels(canvas);
        }
    }

    /**
     * Labels go to the right of the touch in the left half of the view and to the left of it in
     * the right half, so they stay on screen. This reads data.count, so it requires twilight data
     * to be present.
     */
    private void drawRiseSetLabels(Canvas canvas) {
        if (touchEnabled && touchActive && this.riseSetData != null) {
            // Converts the touch point back to a date in the same way the crosshair does, so the
            // object's labels refer to the same day.
            DatePosition touchedDate = dateAtPosition(date, touchX, touchY, width, height, yearStartJd, data.count);
            int offset;
            if (touchX < width / 2.0F) {
                riseSetLabelPaint.setTextAlign(Paint.Align.LEFT);
                offset = 10;
            } else {
                riseSetLabelPaint.setTextAlign(Paint.Align.RIGHT);
                offset = -10;
            }
            // Event times come from the celestial object for the touched date; the cached curves
            // only supply the y position of each label.
            SkyEvent rise = celestialObject.computeRiseEvent(touchedDate);
            SkyEvent transit = celestialObject.computeTransitEvent(touchedDate);
            SkyEvent set = celestialObject.computeSetEvent(touchedDate);
            String riseText = context.getString(R.string.Rise) + ": "
                    + SkyFormatter.formatTime(rise.getTime(), touchedDate.isDaylightSaving());
            // Positive offsets put text right of the touch and negative ones left of it, matching
            // the text alignment chosen above.
            float textOffset = offset;
            drawEventLabel(canvas, riseText, rise, riseSetData.startValues, touchedDate, textOffset, riseSetLabelPaint,
                    riseSetMarkerPaint);
            drawEventLabel(canvas,
                    context.getString(R.string.Transit) + ": "
                    + SkyFormatter.formatTime(transit.getTime(), touchedDate.isDaylightSaving()), transit,
                    riseSetData.midValues, touchedDate, textOffset, riseSetLabelPaint, riseSetMarkerPaint);
            drawEventLabel(canvas,
                    context.getString(R.string.Set) + ": "
                    + SkyFormatter.formatTime(set.getTime(), touchedDate.isDaylightSaving()), set,
                    riseSetData.endValues, touchedDate, textOffset, riseSetLabelPaint, riseSetMarkerPaint);
        }
    }

    private void drawCurrentDate(Canvas canvas) {
        // pointForDate maps the date to its pixel position: day of year to x, time of day to y.
        // The dot has a radius of 2 dp.
        PointF point = twilightCalculator.pointForDate(date, width, height);
        canvas.drawCircle(point.x, point.y, density * 2.0F, currentDatePaint);
    }

    /**
     * Fills the area above the upper curve and below the lower curve, splitting segments that
     * wrap around the top or bottom edge of the diagram.
     */
    private void fillOutside(Canvas canvas, List<Float> xValues, List<Float> upper, List<Float> lower, Paint paint) {
        Path path = new Path();
        Path wrappedPath = new Path();
        for (int i = 0; i < xValues.size() - 1; i++) {
            path.reset();
            wrappedPath.reset();
            int next = i + 1;
            float x0 = xValues.get(i).floatValue();
            float x1 = xValues.get(next).floatValue();
            float upper0 = upper.get(i).floatValue();
            float upper1 = upper.get(next).floatValue();
            float lower0 = lower.get(i).floatValue();
            float lower1 = lower.get(next).floatValue();
            // Neither curve jumps by half the height or more between adjacent samples, so neither
            // has wrapped over the top or bottom edge.
            if (Math.abs(upper0 - upper1) < height / 2.0F && Math.abs(lower0 - lower1) < height / 2.0F) {
                // Since y grows downward, the upper curve sits above the lower one here. The
                // outside area is then two pieces: one from the top edge down to the upper curve
                // and one from the lower curve down to the bottom edge.
                if (upper0 <= lower0) {
                    path.moveTo(x0, 0.0F);
                    path.lineTo(x0, upper0);
                    path.lineTo(x1, upper1);
                    path.lineTo(x1, 0.0F);
                    path.close();
                    wrappedPath.moveTo(x0, height);
                    wrappedPath.lineTo(x1, height);
                    wrappedPath.lineTo(x1, lower1);
                    wrappedPath.lineTo(x0, lower0);
                    wrappedPath.close();
                    canvas.drawPath(path, paint);
                    canvas.drawPath(wrappedPath, paint);
                } else {
                    // The upper curve lies below the lower one, so the area to fill is the single
                    // strip between them.
                    path.moveTo(x0, lower0);
                    path.lineTo(x0, upper0);
                    path.lineTo(x1, upper1);
                    path.lineTo(x1, lower1);
                    path.close();
                    canvas.drawPath(path, paint);
                }
            } else {
                // The lower curve jumped upward by more than half the height, so it passed the
                // bottom edge. Adding height to lower1 unwraps it before finding the crossing. For
                // example, with height 600, lower0 = 580 and lower1 = 20, it crosses y = 600
                // halfway between x0 and x1.
                if (lower0 - lower1 > height / 2.0F) {
                    float crossing = interpolateX(height, x0, lower0, x1, height + lower1);
                    path.moveTo(crossing, 0.0F);
                    path.lineTo(x0, 0.0F);
                    path.lineTo(x0, upper0);
                    path.lineTo(x1, upper1);
                    path.lineTo(x1, lower1);
                    path.close();
                    // The piece of the fill left of the crossing, between the lower curve and the
                    // bottom edge, is drawn separately as a triangle.
                    wrappedPath.moveTo(x0, height);
                    wrappedPath.lineTo(crossing, height);
                    wrappedPath.lineTo(x0, lower0);
                    wrappedPath.close();
                } else if (!(lower1 - lower0 > height / 2.0F)) {
                    // The upper curve jumped upward past the bottom edge; it is unwrapped by
                    // adding height and split where it meets y = height.
                    if (upper0 - upper1 > height / 2.0F) {
                        float crossing = interpolateX(height, x0, upper0, x1, height + upper1);
                        path.moveTo(x0, lower0);
                        path.lineTo(x0, upper0);
                        path.lineTo(crossing, height);
                        path.lineTo(x1, height);
                        path.lineTo(x1, lower1);
                        path.close();
                        wrappedPath.moveTo(crossing, 0.0F);
                        wrappedPath.lineTo(x1, upper1);
                        wrappedPath.lineTo(x1, 0.0F);
                        wrappedPath.close();
                    } else if (upper1 - upper0 > height / 2.0F) {
                        float crossing = interpolateX(0.0F, x0, upper0, x1, upper1 - height);
                        path.moveTo(x0, height);
                        path.lineTo(crossing, height);
                        path.lineTo(x1, upper1);
                        path.lineTo(x1, lower1);
                        path.lineTo(x0, lower0);
                        path.close();
                        wrappedPath.moveTo(x0, 0.0F);
                        wrappedPath.lineTo(x0, upper0);
                        wrappedPath.lineTo(crossing, 0.0F);
                        wrappedPath.close();
                    }
                } else {
                    // The lower curve jumped downward past the top edge; the main piece is closed
                    // along the top edge up to the crossing, and the rest is filled as a triangle
                    // at the bottom.
                    float crossing = interpolateX(0.0F, x0, lower0, x1, lower1 - height);
                    path.moveTo(x0, lower0);
                    path.lineTo(x0, upper0);
                    path.lineTo(x1, upper1);
                    path.lineTo(x1, 0.0F);
                    path.lineTo(crossing, 0.0F);
                    path.close();
                    wrappedPath.moveTo(crossing, height);
                    wrappedPath.lineTo(x1, height);
                    wrappedPath.lineTo(x1, lower1);
                    wrappedPath.close();
                }
                canvas.drawPath(path, paint);
                canvas.drawPath(wrappedPath, paint);
            }
        }
    }

    // draws the curve, skipping segments that wrap around the diagram edge
    private void drawCurve(Canvas canvas, List<Float> xValues, List<Float> yValues, Paint paint) {
        // Segments whose ends differ by half the height or more are skipped, so a curve that wraps
        // is not drawn as a line across the chart. With height 600, a step from 590 to 10 is
        // skipped.
        for (int i = 0; i < xValues.size() - 1; i++) {
            int next = i + 1;
            if (Math.abs(yValues.get(i).floatValue() - yValues.get(next).floatValue()) < height / 2.0F) {
                canvas.drawLine(xValues.get(i).floatValue(), yValues.get(i).floatValue(),
                        xValues.get(next).floatValue(), yValues.get(next).floatValue(), paint);
            }
        }
    }

    private void drawEventLabel(Canvas canvas, String text, SkyEvent event, List<Float> yValues,
            DatePosition eventDate, float offset, Paint textPaint, Paint markerPaint) {
        // Events without a position (hasDegrees false) get no label or marker.
        if (event.hasDegrees()) {
            // The touched column is mapped to a sample index. With width 700, count 365 and touchX
            // 350 this gives floor(182.5) = 182. The index is clamped to the list so touches at
            // the right edge stay in range.
            int index = (int) Math.floor(touchX / width * data.count);
            index = Math.max(0, Math.min(index, yValues.size() - 1));
            float y = yValues.get(index).floatValue();
            // Adding half the text size to the curve's y puts the baseline roughly level with the
            // curve, and a 3 px ring marks the point.
            canvas.drawText(text, touchX + offset, textPaint.getTextSize() / 2.0F + y, textPaint);
            canvas.drawCircle(touchX, y, 3.0F, markerPaint);
        }
    }

    private void drawHourLines(Canvas canvas, Paint majorPaint, Paint minorPaint) {
        // A copy set to Jan 1 of the displayed year, so only the hour changes while y positions
        // are looked up.
        DatePosition hourDate = date.copy();
        hourDate.setDateTimeFields(date.getField(DateTimeFieldType.year()), 1, 1, 0, 0, 0);
        for (int i = 0; i < 24; i++) {
            hourDate.setField(DateTimeFieldType.hourOfDay(), i);
            PointF point = twilightCalculator.pointForDate(hourDate, width, height);
            Paint linePaint;
            // Every sixth hour (0, 6, 12, 18) uses the stronger major paint.
            if (i % 6 == 0) {
                linePaint = majorPaint;
            } else {
                linePaint = minorPaint;
            }
            float y = point.y;
            canvas.drawLine(0.0F, y, width, y, linePaint);
            float textSize = linePaint.getTextSize();
            int middleHour = 12;
            if (centerOnMidnight) {
                middleHour = 0;
            }
            // Only three hours are labelled: 6, 18 and the middle of the chart, which is 12, or 0
            // when the chart is centred on midnight.
            if (i == 6 || i == middleHour || i == 18) {
                // The label is placed at x = text size, near the left edge, and turned -90 degrees
                // so it runs along the edge. Html.fromHtml strips markup from the formatted hour.
                drawRotatedText(canvas,
                        Html.fromHtml(SkyFormatter.formatHourOfDay(i,
                        hourDate.isDaylightSaving())).toString(), textSize, point.y, -90.0F, linePaint);
            }
        }
    }

    private void drawMonthLines(Canvas canvas, Paint paint) {
        try {
            DatePosition monthStart = date.copy();
            DatePosition monthMiddle = date.copy();
            // One copy marks the 1st of each month for the divider line and another the 15th for
            // the centred month name.
            monthStart.setDateTimeFields(date.getField(DateTimeFieldType.year()), 1, 1, 0, 0, 0);
            monthMiddle.setDateTimeFields(date.getField(DateTimeFieldType.year()), 1, 15, 0, 0, 0);
            float textSize = paint.getTextSize();
            for (int i = 1; i <= 12; i++) {
                monthStart.setField(DateTimeFieldType.monthOfYear(), i);
                float x = twilightCalculator.pointForDate(monthStart, width, height).x;
                canvas.drawLine(x, 0.0F, x, height, paint);
                monthMiddle.setField(DateTimeFieldType.monthOfYear(), i);
                PointF point = twilightCalculator.pointForDate(monthMiddle, width, height);
                // The month name's baseline is at y = text size, so the names sit along the top
                // edge.
                canvas.drawText(SkyTimeFormatter.formatMonthName(context, i), point.x, textSize, paint);
            }
        } catch (Exception e) {}
    }

    private void drawCrosshair(Canvas canvas) {
        if (touchEnabled && touchActive) {
            // Each crosshair arm stops 5 px short of the touch point, which leaves a gap around
            // the 5 px circle.
            canvas.drawLine(0.0F, touchY, touchX - 5.0F, touchY, crosshairPaint);
            canvas.drawLine(touchX + 5.0F, touchY, width, touchY, crosshairPaint);
            canvas.drawLine(touchX, 0.0F, touchX, touchY - 5.0F, crosshairPaint);
            canvas.drawLine(touchX, height, touchX, touchY + 5.0F, crosshairPaint);
            canvas.drawCircle(touchX, touchY, 5.0F, crosshairPaint);
            DatePosition touchedDate = dateAtPosition(date, touchX, touchY, width, height, yearStartJd, data.count);
            String timeText = dateFormats.formatTime(touchedDate.getDateTime());
            String dateText = dateFormats.formatDate(touchedDate.getDateTime());
            int offset;
            // In the left half the labels go to the right of the touch, and in the right half to
            // the left, so they stay on screen.
            if (touchX < width / 2.0F) {
                dateLabelPaint.setTextAlign(Paint.Align.LEFT);
                eventLabelPaint.setTextAlign(Paint.Align.LEFT);
                offset = 10;
            } else {
                dateLabelPaint.setTextAlign(Paint.Align.RIGHT);
                eventLabelPaint.setTextAlign(Paint.Align.RIGHT);
                offset = -10;
            }
            float middle = height / 2.0F;
            int side = touchY < middle ? -1 : touchY == middle ? 0 : 1;
            // The time label is drawn 10 px from the left edge, just above the horizontal
            // crosshair line. The date label is drawn 10 px above the bottom edge.
            canvas.drawText(timeText, Math.abs(offset), touchY - 10, timeLabelPaint);
            float textOffset = offset;
            canvas.drawText(dateText, touchX + textOffset, height - 10, dateLabelPaint);
            SkyEvent rise = sun.computeRiseEvent(touchedDate);
            SkyEvent transit = sun.computeTransitEvent(touchedDate);
            SkyEvent antiTransit = sun.getAntiTransit(touchedDate);
            SkyEvent set = sun.computeSetEvent(touchedDate);
            // Astronomical twilight uses the Sun at -18 degrees, which matches the
            // data.angles and astronomicalDawn curves used for placement.
            SkyEvent twilightEnd = sun.settingWithAltitudeOffset(touchedDate, Math.toRadians(-18.0));
            SkyEvent twilightBegin = sun.positionWithAltitudeOffset(touchedDate, Math.toRadians(-18.0));
            // Each Sun event label is placed on the matching curve of the scaled twilight data at
            // the touched column.
            drawEventLabel(canvas,
                    context.getString(R.string.Rise) + ": "
                    + SkyFormatter.formatTime(rise.getTime(), touchedDate.isDaylightSaving()), rise,
                    data.distances, touchedDate, textOffset, eventLabelPaint, crosshairPaint);
            drawEventLabel(canvas,
                    context.getString(R.string.Transit) + ": "
                    + SkyFormatter.formatTime(transit.getTime(), touchedDate.isDaylightSaving()), transit,
                    data.extras, touchedDate, textOffset, eventLabelPaint, crosshairPaint);
            drawEventLabel(canvas,
                    context.getString(R.string.AntiTransit) + ": "
                    + SkyFormatter.formatTime(antiTransit.getTime(), touchedDate.isDaylightSaving()),
                    antiTransit, data.altitudes, touchedDate, textOffset, eventLabelPaint, crosshairPaint);
            drawEventLabel(canvas,
                    context.getString(R.string.Set) + ": "
                    + SkyFormatter.formatTime(set.getTime(), touchedDate.isDaylightSaving()), set,
                    data.sizes, touchedDate, textOffset, eventLabelPaint, crosshairPaint);
            drawEventLabel(canvas,
                    context.getString(R.string.TwilightEnds) + ": "
                    + Html.fromHtml(SkyFormatter.formatTime(twilightEnd.getTime(), touchedDate.isDaylightSaving()))
                    .toString(), twilightEnd, data.angles, touchedDate, textOffset, eventLabelPaint,
                    crosshairPaint);
            drawEventLabel(canvas,
                    context.getString(R.string.TwilightBegins) + ": "
                    + Html.fromHtml(SkyFormatter.formatTime(twilightBegin.getTime(), touchedDate.isDaylightSaving()))
                    .toString(), twilightBegin, data.xCoordinates, touchedDate, textOffset, eventLabelPaint,
                    crosshairPaint);
        }
    }

    // converts a position in the diagram (x = day of year, y = time of day) to a date
    private DatePosition dateAtPosition(DatePosition reference, float x, float y, float diagramWidth, float diagramHeight,
            double startJd, int days) {
        // Whole days come from x and the fraction of a day from y. With width 700, 365 days, x =
        // 350 and y at half the height, jd = startJd + 182 + 0.5.
        double jd = startJd + Math.floor(x / diagramWidth * days) + y / diagramHeight;
        DatePosition approximate = dateAtJulianDay(jd, reference);
        // Zone offset at that instant in days (8.64E07 ms per day). Correcting by its difference
        // from the year-start offset shifts the time by one hour across a daylight-saving change.
        double zoneOffset = approximate.getDateTime().getZone().getOffset(approximate.getMillis()) / 8.64E07;
        double corrected = jd + (yearStartOffset - zoneOffset);
        // With centerOnMidnight, the top of the chart is local noon, so half a day is added and
        // midnight falls in the middle row.
        return dateAtJulianDay(centerOnMidnight ? corrected + 0.5 : corrected, reference);
    }

    // the reference date and location moved to the instant of Julian day jd
    private static DatePosition dateAtJulianDay(double jd, DatePosition reference) {
        // Works on a copy, so the reference date is not changed.
        DatePosition result = reference.copy();
        result.setJulianDay(jd);
        return result;
    }

    // text drawn at (x, y), turned by angle degrees around that point
    private static void drawRotatedText(Canvas canvas, String text, float x, float y, float angle, Paint paint) {
        // save/restore limits the rotation to this one text.
        canvas.save();
        canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    private double computeYearStartJd(DatePosition day) {
        DatePosition yearStart = day.copy();
        yearStart.setField(DateTimeFieldType.dayOfMonth(), 1);
        yearStart.setField(DateTimeFieldType.monthOfYear(), 1);
        // The date is forced to Jan 1 at 00:00 so the Julian day is local midnight at the start of
        // the year.
        yearStart.setDateTimeFields(yearStart.getField(DateTimeFieldType.year()), 1, 1, 0, 0, 0);
        // Side effect: stores the year-start zone offset in days, for example +1 h gives 3.6E6 /
        // 8.64E07 = 0.041667, which dateAtPosition compares against.
        yearStartOffset = yearStart.getDateTime().getZone().getOffset(yearStart.getMillis()) / 8.64E07;
        return yearStart.getJulianDay();
    }

    public void setWidth(float width, boolean matchParentHeight) {
        this.width = width;
        // The aspect ratio is 5:3, so a width of 1000 gives a height of 600. With
        // matchParentHeight the height is -1, the LayoutParams value for filling the parent.
        height = matchParentHeight ? -1.0F : 3.0F * width / 5.0F;
        rowHeight = height / 6.0F;
        setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
        // Gravity 17 is Gravity.CENTER.
        setGravity(17);
        initPaints();
    }

    public void setDate(DatePosition newDate) {
        // Goes through the unforced path, so if the year and location are unchanged only the dot
        // and crosshair move.
        onItemChanged(newDate, false);
    }

    @Override
    public void onItemChanged(DatePosition newDate, boolean force) {
        DatePosition current = date;
        // Same year, same location and no pending force: the year's curves are still valid, so
        // only the stored date changes and the view redraws.
        if (current != null && newDate.getField(DateTimeFieldType.year()) == current.getField(DateTimeFieldType.year()) && newDate.getGeoLocation().equals(date.getGeoLocation())
                && !forceUpdate) {
            date = newDate.copy();
            invalidate();
            return;
        }
        if (twilightCalculator == null) {
            // A calculator is created on demand when none was assigned.
            twilightCalculator = new YearDataBuilder(context, "twilight.dat");
        }
        date = newDate.copy();
        // Formatter and year start are refreshed before the computation so later conversions use
        // the new year and zone.
        dateFormats = SkyTimeFormatter.getInstance(context, newDate);
        yearStartJd = computeYearStartJd(newDate);
        forceUpdate = false;
        YearDataBuilder calculator = twilightCalculator;
        if (calculator != null) {
            // The calculator is flagged to recalculate before update runs.
            calculator.setNeedsRecalc(true);
            if (threaded) {
                (twilightTask = new TwilightTask()).execute(new Void[0]);
            } else {
                twilightCalculator.update(getContext(), newDate, progressBar);
                // Scaling uses the current width and height, so the size must already be set when
                // running unthreaded.
                data = twilightCalculator.getData().scaled(width, height);
                rawData = twilightCalculator.getData().copy();
            }
        }
        // The rise/set overlay is reloaded only on this recompute path, so a loader set later
        // takes effect on the next forced or year/location change.
        CachedDataLoader riseSet = this.riseSetCalculator;
        if (riseSet != null) {
            if (threaded) {
                new RiseSetTask().execute(new Void[0]);
            } else {
                riseSet.loadForDate(newDate, progressBar);
                riseSetData = this.riseSetCalculator.getCache().resample(width, height);
                rawRiseSetData = this.riseSetCalculator.getCache().copy();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the first twilight data exists. The rise/set overlay is drawn
        // after the diagram so it lies on top of the bands.
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        drawDiagram(canvas);
        drawCurrentDate(canvas);
        drawRiseSet(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scaled data holds pixel coordinates for the old size, so both data sets are rebuilt from
        // their unscaled copies.
        float newWidth = width = w;
        float newHeight = height = h;
        ObservationState unscaled = this.rawData;
        if (unscaled != null) {
            data = unscaled.scaled(newWidth, newHeight);
        }
        CachedChartData unscaledRiseSet = this.rawRiseSetData;
        if (unscaledRiseSet != null) {
            riseSetData = unscaledRiseSet.resample(newWidth, newHeight);
        }
        rowHeight = height / 6.0F;
        // Paints are recreated for the new size.
        initPaints();
        // requestLayout is posted so that it runs after the current size-change pass ends, not
        // during it.
        post(new Runnable() {
            @Override
            public void run() {
                TwilightDiagramView.this.requestLayout();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, events go to the default RelativeLayout handling.
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        event.getPointerCount();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // A touch-down only records the position. A move updates it and redraws the crosshair.
        // Every other action is consumed without change.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }
            touchX = event.getX();
            float y = touchY = event.getY();
            lastTouchX = touchX;
            lastTouchY = y;
            invalidate();
            return true;
        }
        touchActive = true;
        touchX = event.getX();
        float y = touchY = event.getY();
        lastTouchX = touchX;
        lastTouchY = y;
        // Returning true for ACTION_DOWN is what makes Android deliver the following ACTION_MOVE
        // events to this view.
        return true;
    }

    public void setCenterOnMidnight(boolean centerOnMidnight) {
        this.centerOnMidnight = centerOnMidnight;
        // Calls the twilight calculator, so one must be assigned first. forceUpdate makes the next
        // onItemChanged recompute even within the same year.
        twilightCalculator.setMidnightCentered(centerOnMidnight);
        forceUpdate = true;
    }

    public void setEnableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    public void setH(float newHeight) {
        height = newHeight;
        // Width is derived as 7:5, so a height of 500 gives a width of 700.
        width = 7.0F * newHeight / 5.0F;
        rowHeight = newHeight / 5.0F;
        setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) newHeight));
        initPaints();
    }

    public void setRiseSetDiagramCalculator(CachedDataLoader calculator) {
        this.riseSetCalculator = calculator;
        // The label times use this loader's object, so the loader and celestialObject stay paired.
        celestialObject = calculator.getCelestialObject();
    }

    public void setThreaded(boolean threaded) {
        this.threaded = threaded;
    }

    public void setTwilightDiagramCalculator(YearDataBuilder calculator) {
        twilightCalculator = calculator;
        // Applies the saved preference at once. This also sets forceUpdate, so the next date
        // change rebuilds the data with the new calculator.
        setCenterOnMidnight(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("preferenceTwilightCenter", false));
    }

    public void drawDiagram(Canvas canvas) {
        // The bands are painted over the background in order day, civil, nautical, astronomical.
        // Each darker band covers part of the one before, so changing the order changes the
        // picture. The azimuths list serves as the x positions of all curves. This method requires
        // data to be non-null.
        canvas.drawRect(0.0F, 0.0F, width, height, backgroundPaint);
        ObservationState d = this.data;
        fillOutside(canvas, d.azimuths, d.distances, d.sizes, dayPaint);
        fillOutside(canvas, data.azimuths, data.radii, data.magnitudes, civilPaint);
        fillOutside(canvas, data.azimuths, data.yCoordinates, data.brightnesses, nauticalPaint);
        fillOutside(canvas, data.azimuths, data.xCoordinates, data.angles, astronomicalPaint);
        drawCurve(canvas, data.azimuths, data.extras, transitPaint);
        drawCurve(canvas, data.azimuths, data.altitudes, transitPaint);
        // The grid, date dot and crosshair are drawn after the bands so they stay visible.
        drawHourLines(canvas, hourMajorPaint, hourMinorPaint);
        drawMonthLines(canvas, monthPaint);
        drawCurrentDate(canvas);
        drawCrosshair(canvas);
    }

    class RiseSetTask extends AsyncTask<Void, Void, CachedChartData> {
        @Override
        protected CachedChartData doInBackground(Void... params) {
            TwilightDiagramView.this.riseSetCalculator.loadForDate(TwilightDiagramView.this.date,
                    TwilightDiagramView.this.progressBar);
            return TwilightDiagramView.this.riseSetCalculator.getCache();
        }

        @Override
        protected void onPostExecute(CachedChartData result) {
            // onPostExecute runs on the UI thread. It hides the bar (8 is GONE), resamples the
            // result to the current size and keeps an unscaled copy for later resizes.
            TwilightDiagramView.this.progressBar.setVisibility(8);
            if (result != null) {
                TwilightDiagramView view = TwilightDiagramView.this;
                view.riseSetData = result.resample(view.width, TwilightDiagramView.this.height);
                if (TwilightDiagramView.this.riseSetData != null) {
                    TwilightDiagramView.this.rawRiseSetData = result.copy();
                }
            }
            TwilightDiagramView.this.invalidate();
        }

        @Override
        protected void onCancelled() {}

        @Override
        protected void onPreExecute() {
            // Shows the progress bar (0 is VISIBLE) from zero before the background work begins.
            TwilightDiagramView.this.progressBar.setVisibility(0);
            TwilightDiagramView.this.progressBar.setProgress(0);
        }
    }

    protected class TwilightTask extends AsyncTask<Void, Void, ObservationState> {
        @Override
        protected ObservationState doInBackground(Void... params) {
            // Rebuilds the year's twilight curves for the current date on a background thread,
            // with progress shown on the shared bar.
            TwilightDiagramView.this.twilightCalculator.update(TwilightDiagramView.this.context,
                    TwilightDiagramView.this.date, TwilightDiagramView.this.progressBar);
            return TwilightDiagramView.this.twilightCalculator.getData();
        }

        @Override
        protected void onPostExecute(ObservationState result) {
            // Back on the UI thread: the result is scaled to the present size, and the unscaled
            // copy is stored only when scaling produced data.
            TwilightDiagramView.this.progressBar.setVisibility(8);
            if (result != null) {
                TwilightDiagramView view = TwilightDiagramView.this;
                view.data = result.scaled(view.width, TwilightDiagramView.this.height);
                if (TwilightDiagramView.this.data != null) {
                    TwilightDiagramView.this.rawData = result.copy();
                }
            }
            TwilightDiagramView.this.invalidate();
        }

        @Override
        protected void onCancelled() {}

        @Override
        protected void onPreExecute() {
            TwilightDiagramView.this.progressBar.setVisibility(0);
            TwilightDiagramView.this.progressBar.setProgress(0);
        }
    }
}
