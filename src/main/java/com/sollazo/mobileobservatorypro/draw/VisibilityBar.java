/*
 * Draws a 24-hour bar from one noon to the next: a twilight colour gradient, hour ticks labelled
 * every six hours, an object's altitude curve, rise, culmination and set labels, and a red marker
 * at the current time. setDate finds the starting noon and, unless the cached night matches, runs
 * CalculateTask. That task asks the TwilightGradientCalculator for data in the background, keeps a
 * copy in dayData and redraws. setData supplies that data directly instead. Nothing is drawn until
 * dayData is set. setCalculator must come before setDate, and setModelController before a tap,
 * which turns the tapped x into a time and opens a time and date dialog.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.TimeDateDialog;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

@SuppressLint("NewApi")
public class VisibilityBar extends LinearLayout
{
    private final ProgressBar progressBar;
    private final float density;
    private DatePosition currentTime;
    /**
     * The noon where the bar starts; timeAt counts hours from it.
     */
    private DatePosition dayStart;
    /**
     * Current plot data; drawing reads only this copy, never the calculator's own result.
     */
    private TwilightGradientData dayData;
    private TwilightGradientCalculator calculator;
    /**
     * Plot geometry set in onSizeChanged: left, right, top and bottom bound the bar in pixels.
     */
    private float plotWidth;
    private float plotHeight;
    private float left;
    private float top;
    private float right;
    private float bottom;
    /**
     * Applied to progressBar on each draw; both places that set dayData set it to GONE.
     */
    private int visibility;
    /**
     * The date whose night dayData was last requested for; setDate compares new dates against it.
     */
    private DatePosition cachedTime;
    /**
     * Starts true and becomes false once a calculation starts; setDate reuses dayData only while
     * it is false.
     */
    private boolean loaded;
    private Paint labelPaint;
    private Paint dateLabelPaint;
    private Paint barPaint;
    private Paint startLabelPaint;
    private Paint endLabelPaint;
    private Paint tickLabelPaint;
    private Paint tickPaint;
    private Paint nowPaint;
    private Paint seriesPaint;
    /**
     * The most recent calculation, or null before the first setDate.
     */
    private CalculateTask task = null;
    private DatePositionModel modelController;
    private final Context context;

    public VisibilityBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        dayData = null;
        setWillNotDraw(false);
        loaded = true;
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);

        density = context.getResources().getDisplayMetrics().density;

        initPaints();

        addView(progressBar, LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    private void drawSeries(Canvas canvas)
    {

        // timeStops are fractions of the bar width and altitudes fractions of its height, with 1
        // at the top. Each segment i to i+1 is drawn only if both ends are above 0 and magnitude i
        // is below 99. With bottom 85 and plotHeight 70, altitude 0.5 is drawn at y 50.
        for (int i = 0; i < dayData.altitudes.length - 1; i++)
        {
            float altitude1 = dayData.altitudes[i];
            float altitude2 = dayData.altitudes[i + 1];
            if ((altitude1 > 0.0f) && (altitude2 > 0.0f) && dayData.magnitudes[i] < 99.0f)
            {
                float x1 = left + plotWidth * dayData.timeStops[i];
                float y1 = bottom - plotHeight * altitude1;
                float x2 = left + plotWidth * dayData.timeStops[i + 1];
                float y2 = bottom - plotHeight * altitude2;
                canvas.drawLine(x1, y1, x2, y2, seriesPaint);
            }
        }
    }

    private void drawBar(Canvas canvas)
    {
        RectF bounds = new RectF(left, top, right, bottom);
        // The gradient runs left to right along the bar's middle; CLAMP repeats the end colours
        // past the first and last stops.
        LinearGradient gradient = new LinearGradient(bounds.left, bounds.top + bounds.height() / 2.0f, bounds.right, bounds.top + bounds.height() / 2.0f, dayData.twilightColors, dayData.twilightStops, Shader.TileMode.CLAMP);
        endLabelPaint.setShader(gradient);
        // endLabelPaint carries the gradient shader from here on; corners are rounded by 5 px.
        canvas.drawRoundRect(bounds, 5, 5, endLabelPaint);

    }

    private void drawSunMarkers(Canvas canvas)
    {
        float angle = 180;
        // One marker sits on each edge of the bar at the current hour, angle 180 on top and 0 at
        // the bottom, joined by a line.
        double hour = CelestialMath.toDecimalHours(currentTime);
        float x = xForHour(hour);
        float y = top;
        float size = 3 * density;
        float a = 0;
        ArrowMarker m = new ArrowMarker(x, y, size, angle, nowPaint);
        m.draw(canvas);
        y = top + plotHeight;
        a = 0;
        m = new ArrowMarker(x, y, size, a, nowPaint);
        m.draw(canvas);

        canvas.drawLine(x, top, x, y, nowPaint);
    }

    private void drawLabels(Canvas canvas)
    {
        float textSize = labelPaint.getTextSize();
        // Each event is labelled only when hasDegrees is true. Direction text goes one text line
        // below the bar and the time text is centred vertically in it.
        if (dayData.riseEvent.hasDegrees())
        {
            canvas.drawText(dayData.riseDirection, xForHour(dayData.riseEvent.getTime()), top + plotHeight + textSize, startLabelPaint);
            canvas.drawText(dayData.riseTime, xForHour(dayData.riseEvent.getTime()), top + plotHeight / 2.0f + textSize / 2.0f, dateLabelPaint);
        }
        if (dayData.culminationEvent.hasDegrees())
        {
            float y = top + plotHeight / 2.0f + textSize / 2.0f;
            // Culmination level in (0.25, 0.5) puts the label at the top, [0.5, 0.75) at the
            // bottom, and any other value in the middle.
            if (dayData.culminationLevel > 0.25 && dayData.culminationLevel < 0.5)
            {
                y = top + textSize;
            } else if (dayData.culminationLevel >= 0.5 && dayData.culminationLevel < 0.75)
            {
                y = bottom - textSize / 4.0f;
            }
            canvas.drawText(dayData.culminationAltitude, xForHour(dayData.culminationEvent.getTime()), y, labelPaint);
        }
        if (dayData.setEvent.hasDegrees())
        {
            canvas.drawText(dayData.setDirection, xForHour(dayData.setEvent.getTime()), top + plotHeight + textSize, startLabelPaint);
            canvas.drawText(dayData.setTime, xForHour(dayData.setEvent.getTime()), top + plotHeight / 2.0f + textSize / 2.0f, dateLabelPaint);
        }
    }

    private void drawTicks(Canvas canvas)
    {
        float tickSize = 2 * density;
        float textSize = tickPaint.getTextSize();
        // Ticks for hours 13 to 35 go inward from both edges; hours 18, 24 and 30 get ticks 1.6
        // times longer.
        for (int i = 13; i < 36; i++)
        {
            float x = xForHour(i);

            float size = i % 6 == 0 ? tickSize * 1.6f : tickSize;
            float y = top;
            canvas.drawLine(x, y, x, y + size, tickPaint);

            y = top + plotHeight;
            canvas.drawLine(x, y, x, y - size, tickPaint);
        }
        // Labels above the bar for hours 12, 18, 24, 30 and 36. The first is left-aligned and the
        // last right-aligned so they stay within the bar's ends. Hours past 23 pass through
        // wrapHours first. Html.fromHtml turns any markup from the formatter into plain text.
        for (int i = 12; i < 37; i++)
        {
            float x;
            if (i % 6 == 0)
            {
                if (i == 12)
                {
                    tickLabelPaint.setTextAlign(Paint.Align.LEFT);
                } else if (i == 36)
                {
                    tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
                } else
                {
                    tickLabelPaint.setTextAlign(Paint.Align.CENTER);
                }
                x = xForHour(i);
                float y = top - textSize / 4.0f;
                canvas.drawText(Html.fromHtml(SkyFormatter.formatHourOfDay(CelestialMath.wrapHours(i), currentTime.isDaylightSaving())).toString(), x, y, tickLabelPaint);
            }
        }
    }

    private void drawContent(Canvas canvas)
    {
        // Before the first calculation or setData there is nothing to draw.
        if (dayData == null)
        {
            return;
        }
        drawDay(dayData, canvas);
        progressBar.setVisibility(visibility);
    }

    private DatePosition timeAt(double x)
    {
        // Inverse of xForHour: x in pixels becomes hours after dayStart, then hours, minutes and
        // whole seconds are added separately. With left 10 and plotWidth 380, x 247.5 gives 15.0
        // h, so 03:00 the next day.
        DatePosition t = dayStart.copy();
        double hours = 24.0 * (x - left) / plotWidth;
        int hourOfDay = (int) hours;
        double minute = 60.0 * (hours - hourOfDay);
        int minuteOfHour = (int) minute;
        int secondsOfMinute = (int) (60.0 * (minute - minuteOfHour));
        t.addField(DurationFieldType.hours(), hourOfDay);
        t.addField(DurationFieldType.minutes(), minuteOfHour);
        t.addField(DurationFieldType.seconds(), secondsOfMinute);
        return t;
    }

    private float xForHour(double h)
    {

        // Hours before noon count as the next day, so 12 to 36 maps onto the bar. For example, 3
        // becomes 27, which is 15/24 of the width: x 247.5 when left is 10 and plotWidth 380.
        double hour = (h < 12) ? h + 24.0 : h;
        double hourOfDay = hour - 12.0;
        return (float) (left + plotWidth * hourOfDay / 24.0);
    }

    private void drawDay(TwilightGradientData data, Canvas canvas)
    {
        dayData = data;
        try
        {
            // Order matters: the gradient goes first so ticks, curve, markers and labels draw over
            // it. An exception in any step skips the steps after it for this frame.
            drawBar(canvas);

            drawTicks(canvas);
            drawSeries(canvas);
            drawSunMarkers(canvas);

            drawLabels(canvas);
        } catch (Exception e)
        {

        }
    }

    private void initPaints()
    {
        labelPaint = new Paint();
        labelPaint.setColor(Color.argb(255, 255, 255, 255));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(1);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(9.0f * density);

        dateLabelPaint = new Paint();
        dateLabelPaint.setColor(Color.argb(255, 200, 200, 200));
        dateLabelPaint.setStyle(Paint.Style.FILL);
        dateLabelPaint.setStrokeWidth(1);
        dateLabelPaint.setAntiAlias(true);
        dateLabelPaint.setTextAlign(Paint.Align.CENTER);
        dateLabelPaint.setTextSize(10.0f * density);

        startLabelPaint = new Paint();
        startLabelPaint.setColor(Color.argb(255, 255, 255, 255));
        startLabelPaint.setStyle(Paint.Style.FILL);
        startLabelPaint.setStrokeWidth(1);
        startLabelPaint.setAntiAlias(true);
        startLabelPaint.setTextAlign(Paint.Align.CENTER);
        startLabelPaint.setTextSize(10.0f * density);

        endLabelPaint = new Paint();
        endLabelPaint.setColor(Color.argb(255, 255, 255, 255));
        endLabelPaint.setStyle(Paint.Style.FILL);
        endLabelPaint.setStrokeWidth(1);
        endLabelPaint.setAntiAlias(true);
        endLabelPaint.setTextAlign(Paint.Align.CENTER);
        endLabelPaint.setTextSize(10.0f * density);

        tickLabelPaint = new Paint();
        tickLabelPaint.setColor(Color.argb(255, 200, 200, 200));
        tickLabelPaint.setStyle(Paint.Style.FILL);
        tickLabelPaint.setStrokeWidth(1);
        tickLabelPaint.setAntiAlias(true);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        tickLabelPaint.setTextSize(10.0f * density);

        tickPaint = new Paint();
        tickPaint.setColor(Color.argb(255, 200, 200, 200));
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(1);
        tickPaint.setAntiAlias(true);
        tickPaint.setTextAlign(Paint.Align.CENTER);
        tickPaint.setTextSize(9.0f * density);

        barPaint = new Paint();
        barPaint.setColor(Color.argb(255, 255, 255, 255));
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(1);
        barPaint.setAntiAlias(true);
        barPaint.setTextAlign(Paint.Align.CENTER);
        barPaint.setTextSize(10.0f * density);

        nowPaint = new Paint();
        nowPaint.setColor(Color.argb(255, 255, 40, 40));
        nowPaint.setStyle(Paint.Style.FILL);
        nowPaint.setStrokeWidth(1);
        nowPaint.setAntiAlias(true);
        nowPaint.setTextAlign(Paint.Align.CENTER);
        nowPaint.setTextSize(10.0f * density);

        seriesPaint = new Paint();
        seriesPaint.setColor(Color.argb(200, 255, 255, 0));
        seriesPaint.setStyle(Paint.Style.FILL);
        seriesPaint.setStrokeWidth(4);
        seriesPaint.setAntiAlias(true);

        // Replaces the start label and tick label colours set above with light gray.
        setDefaultColors();
    }

    public TwilightGradientCalculator getCalculator()
    {
        return calculator;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawContent(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The bar takes 95 % of the width with 2.5 % on each side, and 70 % of the height starting
        // 15 % down. With w 400 and h 100 that is left 10, right 390, top 15 and bottom 85.
        plotWidth = w * 0.95f;
        plotHeight = h * 0.7f;
        left = w * 0.025000006f;
        top = h * 0.15f;
        right = left + plotWidth;
        bottom = top + plotHeight;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event is what makes this view receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a release horizontally inside the bar opens the dialog, with the time under
                // the finger.
                if ((event.getX() > left) && (event.getX() < left + plotWidth))
                {
                    TimeDateDialog.showTimeDateDialog(context, timeAt(event.getX()), modelController, null);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public void setDefaultColors()
    {
        startLabelPaint.setColor(Color.LTGRAY);
        tickLabelPaint.setColor(Color.LTGRAY);
    }

    public void resetColors()
    {
        startLabelPaint.setColor(Color.LTGRAY);
        tickLabelPaint.setColor(Color.LTGRAY);
    }

    public void setDate(DatePosition date)
    {
        DatePosition newDate = date.copy();
        // The same time as before needs neither a new calculation nor a redraw.
        if (newDate.equals(currentTime))
        {
            return;
        }
        currentTime = newDate.copy();
        if (task != null && !newDate.isSameNightOf(currentTime))
        {
            task.cancel(true);
        }
        // the bar starts at the noon preceding the given time
        dayStart = newDate.copy();
        // For example, 02:00 moves back to the previous day's noon, while 15:00 keeps the same
        // day's noon.
        if (dayStart.getField(DateTimeFieldType.hourOfDay()) < 12)
        {
            dayStart.addField(DurationFieldType.days(), -1);
        }
        dayStart.setYearMonthDayHour(12, 0, 0, 0);
        // Keeps dayData and only redraws the time marker when the new date falls in the same night
        // as the last request.
        if (dayData != null && !loaded && cachedTime != null && cachedTime.isSameNightOf(newDate))
        {
            invalidate();
            return;
        }
        // Records the night being requested, then starts a calculation that reads currentTime when
        // it runs.
        cachedTime = newDate.copy();
        loaded = false;
        task = new CalculateTask();
        task.execute();
    }

    public void setData(DatePosition date, TwilightGradientData data)
    {
        // Fills the bar from data the caller already has, without running CalculateTask; the noon
        // start is found as in setDate.
        visibility = View.GONE;
        dayData = data.copy();
        currentTime = date.copy();
        dayStart = date.copy();
        if (dayStart.getField(DateTimeFieldType.hourOfDay()) < 12)
        {
            dayStart.addField(DurationFieldType.days(), -1);
        }
        dayStart.setYearMonthDayHour(12, 0, 0, 0);
        invalidate();
    }

    public void setCalculator(TwilightGradientCalculator calculator)
    {
        this.calculator = calculator;
    }

    public void setModelController(DatePositionModel modelController)
    {
        this.modelController = modelController;
    }

    private class CalculateTask extends AsyncTask<Void, Void, TwilightGradientData>
    {
        @Override
        protected TwilightGradientData doInBackground(Void... params)
        {
            // Reads the field at run time, so a setDate between execute and this call changes
            // which time is calculated.
            calculator.update(currentTime);
            return calculator.getResult();
        }

        @Override
        protected void onPostExecute(TwilightGradientData result)
        {
            // A cancelled task leaves dayData as it was.
            if (isCancelled())
            {
                return;
            }
            // A null result keeps the previous data but still redraws.
            if (result != null)
            {
                dayData = result.copy();
            }
            visibility = View.GONE;
            invalidate();
        }

        @Override
        protected void onCancelled()
        {
            // Clears currentTime so a later setDate is not treated as the same time as the
            // cancelled request, and stops the calculator's work.
            currentTime = null;
            calculator.cancel();
        }
    }
}
