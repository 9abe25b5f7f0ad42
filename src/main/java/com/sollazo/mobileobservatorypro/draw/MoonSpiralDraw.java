/*
 * Plots three days of positions for a central body and its companions as a vertical time strip.
 * Each track-list entry is one unzoomed pixel row, drawn as short vertical strokes at each listed
 * body's horizontal position over an hour and day grid. setup must run before layout and drawing,
 * since it builds the paints, the gesture detector and the top margin. onSizeChanged then derives
 * the pixel scales, and setMoonsSpiralData supplies the rows and the origin time. Every stroke is
 * placed through offsetToY and angleToX, which apply the shared zoom and viewport offsets. Touch
 * input pans, pinches and tap-zooms that viewport, and clampViewport keeps it inside the band.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CachedRender;
import com.sollazo.mobileobservatorypro.astronomy.CelestialEvent;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.TapDetector;
import com.sollazo.mobileobservatorypro.tools.TimeDateDialog;

import java.util.ArrayList;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class MoonSpiralDraw extends LinearLayout {
	
	
	// Modes
	private boolean enabled=true;
	/**
	 * Sign applied to every horizontal body position in angleToX. setOrientationEastWest sets it
	 * to 1 or -1, which mirrors the plot about the centre line.
	 */
	private float orientationEastWest=1;
	
	// zoom
	private final Context context;
	private float baseScale = 1;
	
	// controll view
	private boolean showVisibility=true;
	private SizeChangedListener listener;
	
	// model
	private ArrayList<CelestialEvent> trackList;
	private  DatePosition startTime;
	/**
	 * All vertical positions count from this instant. A row offset is the seconds since originTime
	 * divided by secondsPerPixel, and the grid draws its lines at originTime plus whole days and
	 * hours.
	 */
	private DatePosition originTime;
	
	// touch
	private final int MODE_IDLE = 0;

	// Currently tracking a pointer that is not used for something else.
	private final int MODE_DRAG = 1;

	// Currently pinch-zooming.
	private final int MODE_PINCH = 2;

	// Current behavior.
	private int touchMode = MODE_IDLE;

	// Last touch position
	private float touchX, touchY;
	private final float tapThreshold = 3.0f;
	private float lastTouchX;
	private float lastTouchY;
	private float pinchStartDistance;
	
	// more
	private float zoomFactor = 1f;
	private boolean labelsVisible;
	private int viewWidth, spiralHeight;
	private int topMargin;
	/**
	 * Body-position units per horizontal pixel at zoom 1, equal to scaleFactor divided by the view
	 * width; dividing a moonSystem offset by it yields pixels.
	 */
	private float unitsPerPixel;
	/**
	 * Seconds shown per unzoomed pixel row: 259200 (three days) over the spiral height, with the
	 * remainder dropped. For a 936 px spiral that is 276, so the strip covers slightly less than
	 * three days.
	 */
	private int secondsPerPixel;
	
	// drawing
	private CachedRender moonSystem;
	private float centerX, centerY;
	private TapDetector gestureHandler;
	
	// paint
	private float axisTextSize;
	private float dateTextSize;
	private Paint axisPaint;
	private Paint dateLabelPaint;
	private float labelTextSize;
	private float scaleFactor;
	private Paint mainPaint;
	private Paint ringPaint;
	private Paint labelPaint;
	private Paint bodyPaint;
	private Paint tickPaint;
	private Paint redSpotPaint;
	private Paint visibilityPaint;
	private Paint nowLinePaint;
	
	// view 
	private boolean showSaturn=false;
	private boolean showRedSpot=false;
	final int gradientColors[] = {
			Color.argb(50, 180, 140, 40),
			Color.argb(255, 180, 140, 40),
			Color.argb(255, 180, 140, 40),
			Color.argb(50, 180, 140, 40)
	};
	final float gradientStops[] = {
			0.00f, 0.1f,
			0.9f, 1.0f
	};

	
	// scroll
	private int currentTrackIndex=0;
	private final PointF midpoint = new PointF();
	
	// display
	private float xCenterOffset=0;
	/**
	 * Together with xCenterOffset this is the viewport, in unzoomed pixels. The row offset shown
	 * at the vertical centre is yCenterOffset + (centerY - topMargin), so 0 at zoom 1 puts row 0
	 * at the top margin.
	 */
	private float yCenterOffset=0;
	
	public MoonSpiralDraw(final Context _context, AttributeSet attrs) {
		super(_context, attrs);
		context = _context;
		// A LinearLayout skips onDraw by default; clearing this flag lets the strip be painted.
		setWillNotDraw(false);
	}	
	/**
	 * Sets the y offset so that offsetToY maps the row for the given time to centerY, then clamps.
	 * At zoom 1 the clamp resets the offset to 0, so the whole band is shown instead.
	 */
	private void scrollToTime(DatePosition time) {
		yCenterOffset = timeToOffset(time) - centerY +topMargin;
		clampViewport();
	}
	/**
	 * Keeps zoom in [1, 4] and the x offset within half the zoomed width either side. The y offset
	 * is bounded by (centerY - topMargin) and (centerY - topMargin - spiralHeight), each times
	 * (1/zoom - 1), so the zoomed band still covers the view. Both bounds are 0 at zoom 1, which
	 * allows no vertical scroll. With a 936 px spiral at zoom 4 they are -351 and 351, and -351
	 * puts row 0 exactly at the top margin.
	 */
	private void clampViewport() {
		
		// Zoom is clamped first because the offset bounds below depend on it.
		if (zoomFactor < 1f) {
			zoomFactor = 1f;
		} 
		else if (zoomFactor > 4f) {
			zoomFactor = 4f;
		}

		if (xCenterOffset  < -(viewWidth*zoomFactor)/2) {
			xCenterOffset =  -(viewWidth*zoomFactor)/2;
		}
		else if(xCenterOffset>(viewWidth*zoomFactor)/2){
				xCenterOffset =(viewWidth*zoomFactor)/2;
		}
		    	
		if (yCenterOffset  <= (centerY-topMargin)*(1.0f/zoomFactor-1)) 
			yCenterOffset =  (centerY-topMargin)*(1.0f/zoomFactor-1);
        else if (yCenterOffset  >= (centerY-topMargin-spiralHeight)*(1.0f/zoomFactor-1)) {
		    	yCenterOffset = (centerY-topMargin-spiralHeight)*(1.0f/zoomFactor-1);
		     		
	    }	
	}
	/**
	 * Draws a red line at the start time.
	 */
	private void drawNowLine(Canvas c) {
		//nowline
		c.drawLine(0, timeToY(startTime), viewWidth, timeToY(startTime), nowLinePaint);
		
		  
	}
	/**
	 * Writes the name of each non-central body of the current row inside the top margin, with its
	 * baseline at labelTextSize. Each name is centred above its stroke, in the colour value
	 * drawBodyLine uses for an unshadowed body. Code 0, the central body, gets no label.
	 */
	private void  drawLabels(Canvas canvas ) {
		
		CelestialEvent event = trackList.get(currentTrackIndex);
		for (Integer _body: event.getCodes()) {
			final int body = _body;
			if(body > 0) {
				labelPaint.setColor(moonSystem.getFrameWidth(body - 1));
				float x = angleToX((float) event.positions.get(body-1).x);
				// The value from getFrameHeight is used as a string resource id for the label
				// text.
				canvas.drawText(context.getString(moonSystem.getFrameHeight(body-1)), x, labelTextSize, labelPaint);
			}
		}
	}
	/**
	 * Draws one row segment for the body at index body, which is the track code minus one, at its
	 * horizontal position. The body's getFrameScale is converted to pixels and clamped to 2..5,
	 * then doubled, so the stroke is 4 to 10 px regardless of zoom. Dark grey marks a body flagged
	 * as in shadow.
	 */
	private void drawBodyLine(Canvas canvas, int body, CelestialEvent event,float prevY,float y) {
	
	    float lineSize = moonSystem.getFrameScale(body)/unitsPerPixel;
	    if(lineSize>5)lineSize=5;
	    else if (lineSize<2)lineSize=2;
	    
    	bodyPaint.setStrokeWidth(lineSize*2);
    	bodyPaint.setColor(event.inShadow.get(body)?Color.DKGRAY:moonSystem.getFrameWidth(body));
		final float x = angleToX((float) event.positions.get(body).x);
		canvas.drawLine(x, prevY, x, y, bodyPaint);
	
	}
	/**
	 * Draws the central body's row segment with a stroke as wide as its disc. angleToX moves zoom
	 * * getOffset / unitsPerPixel pixels per unit of angle, so twice that spans angles -1..1.
	 * Optional rings, then the red spot, then black ticks for visible secondary positions are
	 * drawn on top in that order.
	 */
	private void drawCentralLine(Canvas canvas,CelestialEvent event,  float prevY, float y) {
      float lineSize =(float)((zoomFactor*moonSystem.getOffset())/unitsPerPixel);
	  mainPaint.setStrokeWidth(lineSize*2);
	  float x = angleToX(0);
	  canvas.drawLine(x, prevY, x, y, mainPaint);	
	    // The ring band spans 1.236 to 2.2695 disc radii on each side. The stroke width is set to
	    // the band width, and each line is drawn at the band's midpoint so the stroke fills it.
	    if(showSaturn){
		    float rectLeft = angleToX(-2.2695f);
		    float rectCenterLeft = angleToX(-1.236f);
		    float rectCenterRight =  angleToX(1.236f);
		    float rectRight = angleToX(2.2695f);
		    
		    this.ringPaint.setStrokeWidth(rectRight - rectCenterRight);
		    rectLeft = (rectLeft + rectCenterLeft) / 2;
		    rectRight = (rectRight + rectCenterRight) / 2;
		    canvas.drawLine(rectLeft, prevY, rectLeft, y, ringPaint);
		    canvas.drawLine(rectRight, prevY, rectRight, y, ringPaint);
	    }
	    drawRedSpot(canvas, event, prevY, y);
	    // Tick widths use the same 4 to 10 px clamp as drawBodyLine.
	    for (int body = 0;body < moonSystem.getFrameCount(); body++){
	    	 float lineSize1 = moonSystem.getFrameScale(body)/unitsPerPixel;
	    	 if(lineSize1>5)lineSize1=5;
	 	    else if (lineSize1<2)lineSize1=2;
	    	tickPaint.setStrokeWidth(lineSize1*2);
	    	if(event.secondaryVisible.get(body)){
				final float xTick = angleToX((float) event.secondaryPositions.get(body).x);
				canvas.drawLine(xTick, prevY, xTick, y, tickPaint);
			}

	    	
	    }
		
	}
	
	/**
	 * Marks the spot at x = -sin(angle) disc radii, and only while |angle| < pi/2. For example,
	 * angle 0 is the disc centre, and pi/6 is half a radius left of it when orientationEastWest is
	 * 1.
	 */
	private void drawRedSpot(Canvas canvas, CelestialEvent event, float prevY, float y)
	{
		if(!showRedSpot) return;
		
		redSpotPaint.setStrokeWidth(4);
		
		//Show only if the spot is on the front side, not on the back side
		float angle = event.getAngle();
		
		if(Math.abs(angle)<Math.PI/2)
		{
			float x = angleToX((float) -Math.sin(angle));
			canvas.drawLine(x, prevY, x, y, redSpotPaint);
		}
	}
	/**
	 * Draws the three-day grid in several passes. Faint lines mark four successive origin-plus-day
	 * boundaries, and hour labels and lines follow at a step that shrinks as zoom grows.
	 * Day-of-month numbers sit just below the first three day lines. Lines start at twice the date
	 * text size to leave room for the hour labels at x = 0.
	 */
	private void drawTimeGrid(Canvas c) {
		
	
		DatePosition myTime = originTime.copy();
		
		//draw horizontal lines
	
		for (float y = 0; y < 4; y++){
			float prevY = timeToY(myTime);
			c.drawLine((dateTextSize*2), prevY, viewWidth,prevY, axisPaint);
			myTime.addField(DurationFieldType.days(), 1);
		}
		
		//hours grid
			
		myTime = originTime.copy();
		// variable frequency depending on zoom
		int hoursFrequency = (int) (24/(Math.pow(zoomFactor,1.5)+3));
		// The step is 24 / (zoom^1.5 + 3) hours, truncated: zoom 1 gives 6, zoom 2 gives 4
		// (24/5.83) and zoom 4 gives 2 (24/11). A result of 5 becomes 4, and anything below 1
		// becomes 1.
		if(hoursFrequency == 5) {
			hoursFrequency = 4;
		}
		else if (hoursFrequency < 1) {
			hoursFrequency = 1;
		}
		// 72 / step labels cover the three days, for example 12 labels at the 6-hour step.
		for (float y = 0; y < (int) 72/(hoursFrequency); y++){
			int hour = myTime.getField(DateTimeFieldType.hourOfDay());
			float prevY = timeToY(myTime);

			String time=SkyFormatter.formatHourOfDay( CelestialMath.wrapHours(hour),
					myTime.isDaylightSaving());

			// The formatter returns HTML, and fromHtml(...).toString() keeps only the text. Half
			// the text size is added to the baseline so the label sits centred on its line.
			c.drawText(Html.fromHtml(time) .toString(), 0, prevY+(dateTextSize/2), dateLabelPaint);

			c.drawLine((dateTextSize*2), prevY, viewWidth,prevY, dateLabelPaint);
			
			myTime.addField(DurationFieldType.hours(), hoursFrequency);
		}
		
		
		
		//calendar grid		
		
		myTime = originTime.copy();
		
		for (float y = 0; y < 3; y++){
			float prevY = timeToY(myTime);

			// The baseline is one axis text size below the boundary line, so each number sits
			// under its day's line.
			c.drawText(String.valueOf(myTime.getField(DateTimeFieldType.dayOfMonth())), (dateTextSize*2), prevY + axisTextSize, axisPaint);
			myTime.addField(DurationFieldType.days(), 1);
		}
		
		
	}
	/**
	 * Track i spans rows i to i+1, so the last entry only closes the previous segment. A segment
	 * is drawn only when its top lies strictly inside the spiral area. Code 0 is the central body,
	 * and any other code n draws body index n - 1. This method also records currentTrackIndex, so
	 * it must run before drawLabels in onDraw.
	 */
	private void drawTracks(Canvas canvas) {
		if (trackList == null || trackList.size() == 0) {
			return;
		}

		// Draw tracks.
		for (int i = 0; i < trackList.size()-1; i++) {
		
			float prevY = offsetToY(i);
			float y = offsetToY(i+1);

			if (prevY > topMargin && prevY < spiralHeight + topMargin) {
				for (Integer _body: trackList.get(i).getCodes()) {
					final int body = _body;
					if(body == 0) {
						drawCentralLine(canvas, trackList.get(i),prevY,y);
					}
					else{
						
						drawBodyLine(canvas,body-1,trackList.get(i),prevY,y);
					
					}
				}
			}
			if (prevY  < topMargin) 
				currentTrackIndex = i;
		}
	}
	/**
	 * Shades each row whose entry is not hidden with a translucent black band across the view. The
	 * band is a stroke as wide as the view, drawn down the vertical centre line.
	 */
	private void drawVisibilityBars(Canvas canvas) {
		if(!showVisibility) return;
		visibilityPaint.setStrokeWidth(viewWidth);
		float x;
		float prevY;
		float y;
		float i = 0;
		for (CelestialEvent line : trackList) {
			x = viewWidth/2;
			prevY = offsetToY(i);
			i++;
			y = offsetToY(i);
			if(!line.isHidden())
				canvas.drawLine(x, prevY, x, y, visibilityPaint);
		}
	}

	/**
	 * Converts a view y coordinate back to a time: yToTimeOffset gives the row offset, which is
	 * multiplied by secondsPerPixel and added to the origin. For example, at zoom 1 with
	 * yCenterOffset 0 and 276 s per row, y = topMargin + 100 gives 27600 s, which is 7 h 40 min
	 * after the origin.
	 */
	private DatePosition timeAtX(float y) {
		float offset = yToTimeOffset(y);
		DatePosition time = originTime.copy();
		time.addField(DurationFieldType.seconds(), (int)(offset*secondsPerPixel));
		return time;
	}

	/**
	 * Receives the spiral height and the seconds per row each time the view is resized.
	 */
	public interface SizeChangedListener {
		public abstract void onSizeChanged(int height, int secondsPerPixel);
	}

	// Convert from horizontal view coordinate to horizontal offset.
	private float xToOffsetX(float x) {
		// Returns the unzoomed x offset under view coordinate x; assigning it to xCenterOffset
		// puts that point at centerX.
		return xCenterOffset+(x - centerX) / zoomFactor;
	}


	// Convert from vertical view coordinate to time offset.
	private float yToTimeOffset(float y) {
		// Inverse of offsetToY: returns the row offset drawn at view y under the current zoom and
		// viewport.
		return yCenterOffset + centerY - topMargin - (centerY - y) / zoomFactor;
	}
	// Convert from angle to horizontal view coordinate.
	private float angleToX(float angle) {
		float offsetX=(orientationEastWest * moonSystem.getOffset() * angle)/unitsPerPixel;
		// The body offset is first turned into pixels at zoom 1. Its distance from the viewport x
		// offset is then scaled by zoom about centerX.
		return centerX - zoomFactor * (xCenterOffset - offsetX);
	}

	// Convert from offset to vertical view coordinate.
	private float offsetToY(float offset) {
		// With zoom 1 and yCenterOffset 0 this is offset + topMargin; zoom scales distances about
		// centerY.
		return centerY - zoomFactor * (yCenterOffset - offset + centerY - topMargin);
	}

	private float timeToY(DatePosition time) {
		int seconds = (int)((time.getMillis() - originTime.getMillis()) / 1000L);
		// Integer division snaps the time down to a whole row.
		int offset = seconds/secondsPerPixel;
		return offsetToY(offset);
	}
	private int timeToOffset(DatePosition time) {
		
		int seconds = (int)((time.getMillis() - originTime.getMillis()) / 1000L);
		int offset = seconds/secondsPerPixel;
		
		return offset;
	}

	/**
	 * Calculates the midpoint between two points.
	 */
	private void midpoint(PointF point, MotionEvent event) {
		// Leaves the point unchanged when fewer than two pointers are down.
		if (event.getPointerCount() < 2) {
			return;
		}
		float x = (event.getX(0) + event.getX(1)) / 2;
		float y = (event.getY(0) + event.getY(1)) / 2;
		point.set(x, y);
	}

	/**
	 * Every text paint takes its size from the values read in setup, so this must run after they
	 * are set.
	 */
	private void initPaints() {
		// label / text paints
		
		labelPaint = new Paint();
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(false);
		labelPaint.setColor(Color.LTGRAY);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setTextAlign(Align.CENTER);
		// body paint
		bodyPaint = new Paint();
		bodyPaint.setStyle(Paint.Style.STROKE);
		bodyPaint.setAntiAlias(false);
		bodyPaint.setColor(Color.LTGRAY);
		bodyPaint.setTextSize(labelTextSize);
		bodyPaint.setTextAlign(Align.CENTER);
		
		// main paint
		mainPaint = new Paint();
		mainPaint.setStyle(Paint.Style.STROKE);
		mainPaint.setAntiAlias(false);
		mainPaint.setColor(Color.argb(255, 180, 140,40));
		mainPaint.setTextSize(labelTextSize);
		mainPaint.setTextAlign(Align.CENTER);
		//ring pine
		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(false);
		ringPaint.setColor(Color.argb(70, 180, 140,40));
		ringPaint.setTextSize(labelTextSize);
		ringPaint.setTextAlign(Align.CENTER);
				
		//red spot paint	
		redSpotPaint = new Paint();
		redSpotPaint.setStyle(Paint.Style.STROKE);
		redSpotPaint.setAntiAlias(false);
		redSpotPaint.setColor(Color.argb(100, 150,0,0));
		redSpotPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_ATOP));

		// moons paint
		tickPaint = new Paint();
		tickPaint .setStyle(Paint.Style.STROKE);
		tickPaint.setAntiAlias(false);
		tickPaint.setColor(Color.BLACK);
		tickPaint.setTextSize(labelTextSize);
		tickPaint.setTextAlign(Align.CENTER);
		

		// visibility paint
		visibilityPaint = new Paint();
		visibilityPaint.setStyle(Paint.Style.FILL);
		visibilityPaint.setColor(Color.argb(170, 0, 0, 0));
		
		//axis paint
		axisPaint = new Paint();
		axisPaint.setStyle(Paint.Style.FILL);
		axisPaint.setAntiAlias(true);
		axisPaint.setColor(Color.argb(100, 255, 255, 255));
		axisPaint.setTextSize(axisTextSize);
		axisPaint.setTextAlign(Align.LEFT);
		
		//date label paint
		dateLabelPaint = new Paint();
		dateLabelPaint.setStyle(Paint.Style.FILL);
		dateLabelPaint.setAntiAlias(true);
		dateLabelPaint.setColor(Color.argb(50,255, 255, 255));
		dateLabelPaint.setTextSize(dateTextSize);
		dateLabelPaint.setTextAlign(Align.LEFT);
		
		//nowLine paint
		nowLinePaint = new Paint();
		nowLinePaint.setStyle(Paint.Style.FILL);
		nowLinePaint.setAntiAlias(true);
		nowLinePaint.setColor(Color.argb(150,255, 0, 0));
		nowLinePaint.setTextAlign(Align.LEFT);
	
	}
	/**
	 * Distance between the first two pointers, or 0 when fewer than two are down.
	 */
	private float pointerSpacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float deltaX = event.getX(0) - event.getX(1);
		float deltaY = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}


	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until setMoonsSpiralData supplies rows.
		if (trackList == null) {
			return;
		}
		
		// The order matters: the grid goes underneath and the visibility bands shade the tracks.
		// drawTracks also updates currentTrackIndex before drawLabels reads it.
		drawTimeGrid(canvas);
		drawTracks(canvas);
		drawVisibilityBars(canvas);
		// drawLabels indexes the list directly, so an empty list skips it.
		if (!trackList.isEmpty())
			drawLabels(canvas);
		drawNowLine(canvas);
	}


	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Accepts only the Bundle written by onSaveInstanceState. It restores the parent's state
		// from the "default" entry, plus the viewport offsets and zoom.
		Bundle bundle = (Bundle) state;
	    super.onRestoreInstanceState(bundle.getParcelable("default"));
	   
	    xCenterOffset = bundle.getFloat("xCenterOffset");
	    yCenterOffset = bundle.getFloat("yCenterOffset");
	    zoomFactor =bundle.getFloat("zoomFactor");
	    }
	@Override
	protected Parcelable onSaveInstanceState() {
	    Bundle bundle = new Bundle();
	    // The parent's state is nested under "default" so the viewport floats can travel in the
	    // same Bundle.
	    bundle.putParcelable("default", super.onSaveInstanceState());
	    bundle.putFloat("xCenterOffset",xCenterOffset);
	    bundle.putFloat("yCenterOffset",yCenterOffset);
	    bundle.putFloat("zoomFactor",zoomFactor);
	    return bundle;
	}
	
	/**
	 * Recomputes all layout metrics from the new size. topMargin and scaleFactor come from setup,
	 * so setup is expected before the first layout.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// Calculate layout metrics.
		viewWidth = width;
		// The spiral occupies everything below the label margin, and centerY is the middle of that
		// area.
		spiralHeight = height - this.topMargin;
		centerX = width / 2f;
		centerY = topMargin + spiralHeight / 2f;
		unitsPerPixel = scaleFactor  /width;
		secondsPerPixel = (int)(259200f/spiralHeight); // 3 days
		// Inform the listener.
		if (listener != null) {
			listener.onSizeChanged(spiralHeight, secondsPerPixel);
		}
	}


	/**
	 * Returns true for every event so the view keeps receiving the rest of the gesture. Down
	 * starts a drag, and a stationary, untapped release is a tap that centres the view and toggles
	 * zoom. Other releases and moves pan or pinch, and a second pointer switches to pinch until it
	 * lifts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int numPointers = event.getPointerCount();
		
		// Masking the action drops the pointer index, so secondary-pointer events match their
		// constants.
		int action=event.getAction()&MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Initialize the start point of the motion event.
				touchX = event.getX();
				touchY = event.getY();
				startScroll(event);
				break;
	
			case MotionEvent.ACTION_UP:
				if (touchMode == MODE_IDLE) {
					break;
				}
				
				if(gestureHandler.isTapped() == false &&
						gestureHandler.isStationary()) {
					
					// tap
					
					// switch.
					float newXCenter = xToOffsetX(touchX);
					// Centres on the tapped point: the x offset moves it to centerX. Subtracting
					// (centerY - topMargin) below makes offsetToY place the tapped row at centerY,
					// before clampViewport limits it.
					float newYCenter = yToTimeOffset(touchY);
					
					xCenterOffset = newXCenter;
					yCenterOffset = newYCenter;
					
					yCenterOffset -= centerY - topMargin;
						
					// Toggles between the two extremes: a zoom up to 2 jumps to 4, and anything
					// above 2 goes back to 1.
					if (zoomFactor <= 2f) {
						zoomFactor = 4f;
					}
					else {
						zoomFactor = 1f;
					}
					touchMode = MODE_IDLE;
					
					gestureHandler.onTap();
					
					lastTouchX = touchX;
					lastTouchY = touchY;
					touchMode = MODE_IDLE;
					clampViewport();
					invalidate();
					return true;
					
				}
				// not a tap: the release is handled like a move
	
			case MotionEvent.ACTION_MOVE:
				// While the detector's isLongPress() reports false, moves and non-tap releases are
				// consumed without changing the viewport.
				if(gestureHandler.isLongPress() == false) {
					return true;
				}
				
				if (touchMode == MODE_PINCH) {
					float newDistance = pointerSpacing(event);
					
					if (newDistance > 4f) {
						// Zoom changes by the ratio of the pointer spacing to the spacing at
						// ACTION_POINTER_DOWN, damped by the 0.1 power. For example, twice the
						// spacing multiplies zoom by about 1.072 on each such move. Spacings of 4
						// px or less fall through to the drag code.
						float scale = newDistance / pinchStartDistance;
						this.zoomFactor *= Math.pow(scale, 0.1);

						gestureHandler.addDistance(event.getX() - lastTouchX,
								event.getY() - lastTouchY);
						lastTouchX = touchX;
						lastTouchY = touchY;

						clampViewport();
					    invalidate();
					    return true;
					}
				}
				touchX = event.getX();
				touchY = event.getY();
				float dx = touchX - lastTouchX;
				float dy = touchY - lastTouchY;
				
					gestureHandler.addDistance(dx, dy);
					
					// Panning moves the viewport opposite to the finger, divided by zoom so
					// content follows the finger one to one. For example, a 40 px drag at zoom 4
					// changes the offset by 10.
					if (touchMode == MODE_DRAG && gestureHandler.isStationary() == false) {
						xCenterOffset -= dx / zoomFactor;
						yCenterOffset -= dy / zoomFactor;
					}
			      
				lastTouchX = touchX;
				lastTouchY = touchY;
				clampViewport();
				invalidate();
				return true;
	
			case MotionEvent.ACTION_POINTER_DOWN:
				// The spacing when the second finger touches down is the reference for the pinch
				// ratio.
				pinchStartDistance = pointerSpacing(event);
				touchMode = MODE_PINCH;
				if (pinchStartDistance > 10f) {
					midpoint(midpoint, event);
				}
				break;
	
			case MotionEvent.ACTION_POINTER_1_UP:
				// Lifting the second pointer ends the pinch. Later moves do not pan until a new
				// ACTION_DOWN sets MODE_DRAG.
				touchMode = MODE_IDLE;
				invalidate();
				clampViewport();
				break;
			default:
				
				break;
				
			
		}
		return true;

	}
	/**
	 * Starts a drag from the touch-down point and feeds that point to the detector. Resetting the
	 * last position makes the first move's delta start at 0. Does nothing when enabled is false.
	 */
	private void startScroll(MotionEvent event) {
		if (enabled == false) {
			return;
		}
		gestureHandler.onPointerMoved(event.getX(), event.getY());
		touchX = event.getX();
		touchY = event.getY();
		touchMode = MODE_DRAG;
		lastTouchX = touchX;
		lastTouchY = touchY;

		clampViewport();
	}

	public void setShowLabels(boolean show) {
		labelsVisible = show;
	}

	public void setShowVisibility(boolean show) {
		showVisibility =show;
		invalidate();
	}
	
	/**
	 * True maps positive angles to the right of centre; false mirrors them.
	 */
	public void setOrientationEastWest(boolean eastToLeft) {
		orientationEastWest  = eastToLeft?1:-1;
		invalidate();
	}

	public void setDrawRedSpot(boolean show) {
		showRedSpot = show;
	}
	/**
	 * Replaces the rows and times and scrolls to the start time; a null state leaves everything
	 * unchanged.
	 */
	public void setMoonsSpiralData(DatePositionState state) {
		if (state == null) 
			return;
		
		trackList = state.getItems();
		startTime = state.getDatePosition().copy();
	    originTime = startTime.copy();
		// The origin is a copy of the start time passed through setYearMonthDayHour(0, 0, 0, 0);
		// grid lines and row offsets count from it.
		originTime.setYearMonthDayHour(0, 0, 0, 0);
		scrollToTime(startTime);
		invalidate();
	}
	public void setOnSizeChangedListener(SizeChangedListener listener) {
		this.listener = listener;
	}

	
	public void setSaturn( boolean showSat) {
		showSaturn= showSat;
	}
	
	/**
	 * Must be called before the view is laid out, drawn or touched. It stores the body data source
	 * and scale, derives the text sizes and label margin, and builds the paints. It also
	 * configures the gesture detector, whose long press opens a time/date dialog for the row under
	 * the finger.
	 */
	public void setup(DatePositionModel controller,CachedRender moonSystem,float scaleFactor,boolean showLabels,int topMargin) {
	
		this.moonSystem= moonSystem;
		this.scaleFactor=scaleFactor;
		labelsVisible = showLabels;
		this.labelTextSize = context.getResources().getDimension(R.dimen.PlanetMoonLabel);
		this.axisTextSize = 2f*context.getResources().getDimension(R.dimen.PlanetMoonLabel);
		this.dateTextSize = context.getResources().getDimension(R.dimen.PlanetMoonLabel);
		// The label margin is two label text heights; drawLabels writes at one text height inside
		// it.
		this.topMargin=(int)( labelTextSize*2);
		initPaints();
		
		gestureHandler = new TapDetector(800, 50, 40);
		gestureHandler.setMinInterval(500);
		gestureHandler.setThreshold(50);
		gestureHandler.setArmed(true);
		gestureHandler.setListener(new TapDetector.LongPressListener(){
				@Override
				public void onLongPress()
				{
					// The dialog opens only for a stationary press not already handled as a tap.
					// The view then goes idle, so ACTION_UP ignores the release.
					if (gestureHandler.isTapped() == false &&
							gestureHandler.isStationary()) {
						Log.d("TimeTappedDialog", "TimeTappedDialog");
						gestureHandler.onTap();
						touchMode = MODE_IDLE;
						TimeDateDialog.showTimeDateDialog(context, timeAtX(gestureHandler.getLastY()), controller,null);
					}
				}
			});
	}


	/**
	 * Returns to the unzoomed, full three-day view with the body axis centred.
	 */
	public void reset() {
		xCenterOffset = 0;
		yCenterOffset = 0;
		zoomFactor = 1;
		invalidate();
	}

	
}
