/*
 * Draws a one-year strip that starts on the first day of the current date's month. The strip has a
 * horizontal gradient background, two value curves each scaled between its own minimum and maximum
 * with labels beside the bar, month grid lines and letters, and a marker at the current day.
 * setDate works out the strip start; when the date differs from the one last loaded, it runs
 * LoadTask, which fills yearData from the ObjectPathCalculator in the background. setYearData
 * supplies a buffer directly instead. The bar geometry comes from onSizeChanged, and releasing a
 * touch on the bar opens a TimeDateDialog for the date under the finger.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.TimeDateDialog;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

/**
 * A bar that shows a year of visibility data for an object.
 * @see DrawBuffer
 */
public class YearVisibilityBar extends LinearLayout
{
    /**
     * Indexed by month of year minus one.
     */
    private final String[] monthLetters = {"J","F","M","A","M","J","J","A","S","O","N","D"};
    private final Context context;
    /**
     * Bar rectangle in pixels, set by onSizeChanged; width and height are those of the bar, not of
     * the view.
     */
    private float width,height,left,top,right,bottom;
	/**
	 * yearStart is midnight on the first of date's month and marks the left edge of the strip.
	 */
	private DatePosition date,yearStart;		  // current observed date
	private ObjectPathCalculator calculator; // Used to calculate path data
    private final ProgressBar progressBar;          // indicates calculation in progress
	private final float textSize;		  // text sizes, depend on dimensions

	// objects used for drawing the view
	private Paint fillPaint, strokePaint, linePaint;
	private Paint leftTextPaint, rightTextPaint;
	private Paint markerPaint, monthPaint, monthLabelPaint;
    private boolean initialized = true;
    private boolean needsReload;
    /**
     * Null until a load finishes or setYearData is called; drawContents draws nothing while it is
     * null.
     */
    private DrawBuffer yearData = null;
    /**
     * Applied to the progress bar on each draw and set to GONE once data arrives.
     */
    private int progressVisibility = View.VISIBLE;
    private DatePositionModel modelController;		// passed to the time date dialog
    private boolean pending = false;
	private LoadTask loadTask=null;		  // running background calculation
	/**
	 * The date the last load was started for; setDate skips reloading when it matches.
	 */
	private DatePosition cachedDate;
	
	/**
	 * Layout-inflated form; modelController, which taps pass to the time-date dialog, stays null
	 * until setModelController is called.
	 */
	public YearVisibilityBar(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
		progressBar=new ProgressBar(context);
		// A LinearLayout skips onDraw unless this flag is cleared, and the whole chart is painted
		// in onDraw.
		setWillNotDraw(false);
		textSize=getResources().getDimension(R.dimen.YearVisibilityBarText);
		initPaints();
		needsReload=true;
		// The spinner child stays visible until progressVisibility becomes GONE.
		addView(progressBar,LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public YearVisibilityBar(final Context context, final DatePositionModel modelController)
	{
        super(context);
		this.context=context;
        this.modelController =modelController;
		progressBar=new ProgressBar(context);
		setWillNotDraw(false);
		textSize=getResources().getDimension(R.dimen.YearVisibilityBarText);
		initPaints();
		needsReload=true;
		addView(progressBar,LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private void drawBackground(final Canvas canvas)
	{
		final RectF rimRect = new RectF(left, top, right,bottom);
		final RectF colorRect = new RectF(left, top+0.25f*height, right, top+0.75f*height);
		// The gradient varies only along x, with yearData.types as colours and yearData.sizes as
		// their positions; CLAMP extends the end colours, and the rounded rectangle covers the
		// full bar height.
		final LinearGradient grad=new LinearGradient(colorRect.left,colorRect.top+colorRect.height()/2.0f, colorRect.right,colorRect.top+colorRect.height()/2.0f, yearData.types, yearData.sizes,Shader.TileMode.CLAMP);
		fillPaint.setShader(grad);
		canvas.drawRoundRect(rimRect,5,5,fillPaint);
	}
	
	private void drawDayMarker(final Canvas canvas)
	{
		// The current day's x position, with arrow markers at the top and bottom edges joined by a
		// vertical line.
		final float x=xForDate(date.getField(DateTimeFieldType.dayOfYear()));
		final float markerRadius=textSize*0.7f;
		(new ArrowMarker(x,top,markerRadius,180.0f,markerPaint)).draw(canvas);
		(new ArrowMarker(x,top+height,markerRadius,0,markerPaint)).draw(canvas);
		canvas.drawLine(x,top,x,top+height,markerPaint);
	}

	private void drawUpperCurve(final Canvas canvas)
	{
		// width holds the maximum and height the minimum; equal values would divide by zero, so
		// the curve is skipped.
		if (yearData.offsets==null) return;
		if (yearData.width==yearData.height) return;
		// Maps the maximum to top and the minimum to the bottom edge: with maximum 3600, minimum 0
		// and a 100 px bar, a value of 1800 lands 50 px below top.
		final float scale=height/(yearData.width-yearData.height);

		// rotations holds each sample's x as a fraction of the bar width, and consecutive samples
		// are joined by straight segments; offsets is read at the same indices.
		for (int i=0;i<yearData.rotations.length-1;i++)
		{
			final float x=left+width*yearData.rotations[i];
			final float y=top+(yearData.width-yearData.offsets[i])*scale;
			final float x1=left+width*yearData.rotations[i+1];
			final float y1=top+(yearData.width-yearData.offsets[i+1])*scale;
			canvas.drawLine(x,y,x1,y1,strokePaint);
		}
	}

    private void drawTimeLabels(final Canvas canvas)
	{
		if (yearData.offsets==null) return;
		if (yearData.width==yearData.height) return;
		final float textHeight = rightTextPaint.getTextSize();
		// Both extremes are divided by 3600 before formatting and drawn right of the bar, with the
		// maximum at the top and the minimum at the bottom to match drawUpperCurve.
		final String max=SkyFormatter.formatArcDegrees(yearData.width/3600.0,1);
		final String min=SkyFormatter.formatArcDegrees(yearData.height/3600.0,1);
		canvas.drawText(max,right+1, top+textHeight,leftTextPaint);
		canvas.drawText(min,right+1, top+height,leftTextPaint);
	}

	private void drawLowerCurve(final Canvas canvas)
	{
        // alpha is the maximum and scale the minimum; equal values would make the scale infinite,
        // so nothing is drawn.
        if (yearData.angles==null) return;
        if (yearData.alpha==yearData.scale) return;
		// Unlike the upper curve this one is not flipped: the minimum sits at top and the maximum
		// at the bottom, so minimum 0, maximum 10 and a 100 px bar put a value of 3 at 30 px below
		// top.
		final float scale=height/(yearData.alpha-yearData.scale);

		for (int i=0;i<yearData.rotations.length-1;i++)
		{
			final float x=left+width*yearData.rotations[i];
			final float y=top+(yearData.angles[i]-yearData.scale)*scale;
			final float x1=left+width*yearData.rotations[i+1];
			final float y1=top+(yearData.angles[i+1]-yearData.scale)*scale;
			canvas.drawLine(x,y,x1,y1,linePaint);
		}
	}

	private void drawLeftLabels(final Canvas canvas)
	{
		if (yearData.angles==null) return;
		if (yearData.alpha==yearData.scale) return;
		final float textHeight = rightTextPaint.getTextSize();
		final String max=SkyFormatter.formatNumber(yearData.alpha,1);
		final String min=SkyFormatter.formatNumber(yearData.scale,1);
		// Matches drawLowerCurve, with the minimum at the top and the maximum at the bottom,
		// right-aligned just left of the bar.
		canvas.drawText(min,left-1, top+textHeight,rightTextPaint);
		canvas.drawText(max,left-1, top+height,rightTextPaint);
	}

    private void drawMonthGrid(final Canvas canvas)
	{
		final float textHeight = monthPaint.getTextSize();
		final DatePosition pos=yearStart.copy();
		// Grid lines are drawn for entries 1 to 11 only, each dark when its xCoords entry is
		// positive and light otherwise.
		for (int i=1;i<12;i++)
		{
			if (yearData.xCoords[i]>0) monthPaint.setColor(Color.argb(200, 0,0,0));
			else monthPaint.setColor(Color.argb(200, 220,220,220));
			// fillColors holds day-of-year values here, converted to x through xForDate.
			canvas.drawLine(xForDate(yearData.fillColors[i]), top, xForDate(yearData.fillColors[i]), bottom, monthPaint);
		}
		// Letters for twelve months from yearStart's month on, placed at the strokeColors
		// day-of-year entries and coloured by yCoords.
		for (int i=0;i<12;i++)
		{
			if (yearData.yCoords[i]>0) monthLabelPaint.setColor(Color.argb(200, 0,0,0));
			else monthLabelPaint.setColor(Color.argb(200, 220,220,220));
			final String monthTxt=monthLetters[pos.getField(DateTimeFieldType.monthOfYear())-1];
			canvas.drawText(monthTxt, xForDate(yearData.strokeColors[i]), top+height/2.0f+textHeight/3.0f,monthLabelPaint);
			pos.addField(DurationFieldType.months(),1);
		}
	}

	private void drawContents(final Canvas canvas) {
        // Draws nothing until both data and a date exist; after LoadTask is cancelled, date is
        // null.
        if ((yearData != null) && (date != null))
        {
            // An exception in any layer stops the remaining layers for this frame and is not
            // passed on to onDraw's caller.
            try
            {
                drawBackground(canvas);
                drawLowerCurve(canvas);
                drawUpperCurve(canvas);
                drawMonthGrid(canvas);
                drawDayMarker(canvas);
                drawLeftLabels(canvas);
				drawTimeLabels(canvas);
            } catch (final Exception e) { }

			progressBar.setVisibility(progressVisibility);
        }
	}


	private DatePosition dateAt(final double x)							// creates time date object for xpos
	{
		final DatePosition result=date.copy();
		// The bar spans 365 days across its width from yearStart, so a tap at the middle of a
		// 400 px bar gives the day 182 days after yearStart, in the next year where it passes its end.
		final int day=(int)((x-left)*365.0/width);
		// Moves to yearStart's day of year while keeping date's year and time of day, then adds
		// the tapped day offset.
		result.setField(DateTimeFieldType.dayOfYear(),yearStart.getField(DateTimeFieldType.dayOfYear()));
		result.addField(DurationFieldType.days(),day);
		return result;
	}
	
	/**
	 * Days of the year before yearStart's are taken as next year by adding 365: with yearStart on
	 * day 305, day 32 becomes 397 and lands 92/365 of the width from left.
	 */
	private float xForDate(final double l)								// x position for a day of the year
	{
		double day=l;
        if (l<yearStart.getField(DateTimeFieldType.dayOfYear())) day+=365;
		return (float) (left+width*(day-yearStart.getField(DateTimeFieldType.dayOfYear()))/365);
	}
	
	private void initPaints()							// initializes all paints
	{
		fillPaint=new Paint();						// background gradient
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(1.0f);
		fillPaint.setAntiAlias(true);

		monthLabelPaint=new Paint();						// month letters
		monthLabelPaint.setColor(Color.argb(255, 220,220,220));
		monthLabelPaint.setStyle(Paint.Style.FILL);
		monthLabelPaint.setStrokeWidth(1.0f);
		monthLabelPaint.setAntiAlias(true);
		monthLabelPaint.setTextAlign(Paint.Align.CENTER);
		monthLabelPaint.setTextSize(1.0f*textSize);

		monthPaint=new Paint();						// month grid lines
		monthPaint.setColor(Color.argb(255, 220,220,220));
		monthPaint.setStyle(Paint.Style.FILL);
		monthPaint.setStrokeWidth(1.0f);
		monthPaint.setAntiAlias(true);
		monthPaint.setTextAlign(Paint.Align.CENTER);
		monthPaint.setTextSize(0.9f*textSize);

		linePaint=new Paint();						// lower curve
		linePaint.setColor(Color.argb(255, 255, 255,255));
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(2.0f);
		linePaint.setAntiAlias(true);

		strokePaint=new Paint();						// upper curve
		strokePaint.setColor(Color.argb(255, 150,170,255));
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setStrokeWidth(2.0f);
		strokePaint.setAntiAlias(true);

		rightTextPaint=new Paint();						// labels left of the bar
		rightTextPaint.setColor(Color.argb(255, 255, 255,255));
		rightTextPaint.setStyle(Paint.Style.FILL);
		rightTextPaint.setStrokeWidth(1.0f);
		rightTextPaint.setAntiAlias(true);
		rightTextPaint.setTextAlign(Paint.Align.RIGHT);
		rightTextPaint.setTextSize(1.0f*textSize);

		leftTextPaint=new Paint();						// labels right of the bar
		leftTextPaint.setColor(Color.argb(255, 150,170,255));
		leftTextPaint.setStyle(Paint.Style.FILL);
		leftTextPaint.setStrokeWidth(1.0f);
		leftTextPaint.setAntiAlias(true);
		leftTextPaint.setTextAlign(Paint.Align.LEFT);
		leftTextPaint.setTextSize(1.0f*textSize);

		markerPaint=new Paint();						// current day marker
		markerPaint.setColor(Color.argb(255, 100,100,255));
		markerPaint.setStyle(Paint.Style.FILL);
		markerPaint.setStrokeWidth(1.0f);
		markerPaint.setAntiAlias(true);
		markerPaint.setTextAlign(Paint.Align.CENTER);
		markerPaint.setTextSize(1.1f*textSize);
	}
	
	/**
	 * Sets the calculator to be used to create the calendar data
	 * @see ObjectPathCalculator
	 * @param calculator path calculation to use
	 */
	public void setCalculator(final ObjectPathCalculator calculator) {this.calculator=calculator;}

	public ObjectPathCalculator getCalculator() {return calculator;}

	/** @inheritDoc */
	@Override
	protected void onDraw(final Canvas canvas)
	{
        super.onDraw(canvas);
        drawContents(canvas);
	}

	/** @inheritDoc */
	@Override
	protected void onSizeChanged(final int w, final int h,final int oldw, final int oldh)
	{
		// The bar fills 80% of the view width with about 10% on each side, and 90% of its height
		// with about 5% above and below; the side margins hold the labels drawn outside the bar.
		width=w*0.8f;;
		height=h*0.9f;
		left =w*0.099999994f;
		top=h*0.050000012f;
		right=left+width;
		bottom=top+height;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/** @inheritDoc */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
        final int action = event.getAction();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the later events of the gesture, including the up,
                // coming to this view.
                return true;
            // Only a release strictly inside the bar's horizontal span opens the dialog, with the
            // date under the finger.
            case MotionEvent.ACTION_UP:
                if ((event.getX()>left)&&(event.getX()<left+width))
				{
					TimeDateDialog.showTimeDateDialog(context, dateAt(event.getX()), modelController,null);
				}
                return true;
            case MotionEvent.ACTION_CANCEL:
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                return false;
        }

        return true;
	}

	/**
	 * Loads the current year and makes the visibility indicator
	 * @param date current selected date
	 */
	public void setDate(final DatePosition date)
	{
		// A date equal to the current one changes nothing.
		if (date.equals(this.date)) return;
		this.date = date.copy();
        if ((loadTask!=null)&&(!date.equals(this.date))) loadTask.cancel(true);
		yearStart=date.copy();
		// The strip starts at midnight on the first day of the date's month.
		yearStart.setDateTimeFields(date.getField(DateTimeFieldType.year()), date.getField(DateTimeFieldType.monthOfYear()),1,0,0,0);
		// A load starts when there is no data yet, on the first call after construction, or when
		// the date differs from the one last loaded; otherwise the view is only redrawn.
		if ((yearData==null)||(needsReload)||(cachedDate ==null)|| !cachedDate.equals(date))
		{
			cachedDate=date.copy();
            needsReload=false;
			loadTask=new LoadTask();
			// doInBackground reads the date field when it runs and calls the calculator directly,
			// so setCalculator must have been called before the first load.
			loadTask.execute();
		}
		else invalidate();
	}

	/**
	 * Sets the data visible to show the visibility indicator
	 * @param day DatePosition at which the visibility data was created
	 * @param data return value of 'calculator.getResult()'
	 * @see DrawBuffer
	 */
	public void setYearData(final DatePosition day, final DrawBuffer data)
	{
		// Hides the spinner and copies both the buffer and the date; yearStart is derived exactly
		// as in setDate.
		progressVisibility=GONE;
		yearData=data.copy();
		date=day.copy();
		yearStart=day.copy();
		yearStart.setDateTimeFields(day.getField(DateTimeFieldType.year()), day.getField(DateTimeFieldType.monthOfYear()),1,0,0,0);
		invalidate();
	}

	public void setModelController(final DatePositionModel modelController)
	{
		this.modelController = modelController;
	}

	/**
	 * builds calendar in background and shows progress bar while if needed
	 */
	private class LoadTask extends AsyncTask<Void, Void, DrawBuffer>
	{
		@Override
		protected DrawBuffer doInBackground(final Void... params)
		{
			// Runs off the UI thread; the result is whatever getResult returns after setObject.
			calculator.setObject(date);

			return calculator.getResult();
		}

		@Override
		protected void onPostExecute(final DrawBuffer result)
		{
			// A cancelled task's result is discarded; a null result keeps the previous data but
			// still hides the spinner and redraws.
			if (!isCancelled())
			{
				if (result!=null) yearData=result.copy();
				progressVisibility=GONE;
				invalidate();
			}
		}

		@Override
		protected void onCancelled()
		{
			// Clearing date hides the chart until the next setDate sets one, and the calculator is
			// told to cancel.
			date=null;
			calculator.cancel();
		}
	}
}
