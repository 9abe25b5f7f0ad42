/*
 * Draws a planet bitmap with its moons and moon shadows on a view that can be panned and zoomed,
 * and turns touch gestures into pan, pinch-zoom and tap-to-zoom changes. Callers supply render
 * data through setMoonData and the positions for one moment through setMoonPositions. onDraw then
 * walks the draw order, sending index 0 to the planet-and-shadow pass and every other index to a
 * single moon. Every drawn point goes through toScreenX/toScreenY, which share centerOffsetX/Y,
 * zoomFactor and unitsPerPixel with the touch handler. clampView keeps those values in range after
 * each gesture step, and offsets, zoom and the touch flag survive view recreation through a
 * Bundle.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CachedRender;
import com.sollazo.mobileobservatorypro.astronomy.CelestialEvent;
import com.sollazo.mobileobservatorypro.astronomy.Vector3;
import com.sollazo.mobileobservatorypro.tools.TapDetector;

public class MoonDraw extends LinearLayout {
	private static final String X_CENTER_OFFSET = "xCenterOffset";
	private static final String Y_CENTER_OFFSET = "yCenterOffset";
	private static final String ZOOM_FACTOR = "zoomFactor";
    private static final String DISABLE_TOUCH = "disableTouch";

	/**
	 * Either +1 or -1; multiplying coordinates and the bitmap scale by -1 mirrors the drawing
	 * along that axis.
	 */
	private float eastWestSign = 1.0f;	
	private float northSouthSign = 1.0f;

	/**
	 * onSizeChanged sets unitsPerPixel to span divided by the view width, using whatever span is
	 * stored at that moment; setMoonData does not recompute it, so a new span only takes effect on
	 * the next size change.
	 */
	private float unitsPerPixel, span;
	private int viewWidth, viewHeight;
	private float centerX, centerY;
	/**
	 * clampView keeps this between 1 and 20.
	 */
	private float zoomFactor = 1f;

	// Parameters used for touch detection, drag operations
	private final int modeIdle = 0;
	private final int modeDrag = 1;
	private final int modeZoom = 2;
	/**
	 * Becomes modeDrag on the first finger down, modeZoom when a second finger lands, and modeIdle
	 * when a finger lifts.
	 */
	private int touchMode = modeIdle;
	private float prevTouchX, prevTouchY;
	private float touchX, touchY;
	private boolean touchDisabled = false;
	private float pinchStartSpan;
	Vector3 spareA = new Vector3(), spareB = new Vector3();
	private final PointF midPoint = new PointF();
	/**
	 * Pan offset in the scaled units that toScreenX produces after dividing by unitsPerPixel;
	 * clampView bounds it to plus or minus half the view size times zoomFactor.
	 */
	private float centerOffsetX = 0f;
	private float centerOffsetY = 0f;
	private TapDetector scroller;


	// Data members
	private CachedRender moonData;
	private CelestialEvent moonPositions;
	private Paint moonPaint;

	private float labelSize;
	private Paint labelPaint;
	private final Context context;
	private boolean showLabels;
	private int labelMode;

	public MoonDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);
	}

	/**
	 * Zoom is clamped first so that the offset bounds use the final zoom. Example: an 800 px wide
	 * view at zoom 2 allows centerOffsetX from -800 to 800.
	 */
	private void clampView() {
		// Zoom out limit : never zoom less than the original setting
		if (zoomFactor < 1) { setZoomFactor(1); }
		else if (zoomFactor > 20) { setZoomFactor(20); }

		if (centerOffsetX < -zoomFactor * viewWidth / 2) { centerOffsetX = -zoomFactor * viewWidth / 2; }
		if (centerOffsetX > zoomFactor * viewWidth / 2) { centerOffsetX = zoomFactor * viewWidth / 2; }
		if (centerOffsetY < -zoomFactor * viewHeight / 2) { centerOffsetY = -zoomFactor * viewHeight / 2; }
		if (centerOffsetY > zoomFactor * viewHeight / 2) { centerOffsetY = zoomFactor * viewHeight / 2; }
	}

	private void drawMoon(Canvas canvas, int i) {
		
		// Disc radius in pixels, clamped to 2..5 so every moon stays visible but none grows large.
		// A frame scale of 3 with 2 units per pixel gives 3 px, while a frame scale of 10 gives 10
		// px and is cut to 5.
		final float scale = 2 * moonData.getFrameScale(i) / unitsPerPixel;
		float realScale = scale;
		if (realScale > 5) { realScale = 5; }
		if (realScale < 2) { realScale = 2; }

		// Eclipsed moons are drawn in dark gray
		int c;
		if (moonPositions.eclipsed.get(i)) { c = 0xFF444444; }
		else { c = moonData.getFrameWidth(i); }

		moonPaint.setColor(c);

		final float x = toScreenX((float) moonPositions.positions.get(i).x);
		final float y = toScreenY((float) moonPositions.positions.get(i).y);

		// labelMode 0 draws nothing and 1 draws only the disc. Mode 2 also draws the string
		// resource from getFrameHeight(i), placed near the top edge at y labelSize-2 rather than
		// beside the moon.
		switch (labelMode) {
		case 0:
			break;

		case 1:
			canvas.drawCircle(x, y, realScale, moonPaint);
			break;

		case 2:
			canvas.drawText(context.getString(moonData.getFrameHeight(i)),
					x+2, labelSize-2, moonPaint);
			canvas.drawCircle(x, y, realScale, moonPaint);
			break;
		}
	}
	
	/**
	 * Draws the planet bitmap centred on the world origin, then a black disc with its label above
	 * it for each frame whose shadow is visible; save/restore keeps canvas state from leaking into
	 * later draws.
	 */
	private void drawPlanetAndMoons(Canvas canvas) {
		canvas.save();
		if(moonData.getBitmap() != null) {
			// The bitmap grows with zoomFactor, and multiplying by the signs mirrors it the same
			// way the moon positions are mirrored.
			final float scale = zoomFactor * moonData.getRadius() / unitsPerPixel;
			final float x0 = toScreenX(0);
			final float y0 = toScreenY(0);
			BitmapEffects.drawScaledBitmapAt(canvas, moonData.getBitmap(), x0, y0, moonData.getBitmap().getWidth() / 2, moonData.getBitmap().getHeight() / 2, scale * eastWestSign, scale * northSouthSign, moonPaint);
		}

		for (int i = 0; i < moonData.getFrameCount(); i++) {
			final float scale = 2 * moonData.getFrameScale(i) / unitsPerPixel;
			float realScale = scale;
			if (realScale > 5) { realScale = 5; }
			if (realScale < 2) { realScale = 2; }

			if(moonPositions.shadowVisible.get(i)) {

				final float x = toScreenX((float) moonPositions.shadowPositions.get(i).x);
				final float y = toScreenY((float) moonPositions.shadowPositions.get(i).y);


				canvas.drawCircle(x, y, realScale, labelPaint);


				canvas.drawText(context.getString(moonData.getFrameHeight(i)),
					x, y - labelSize, labelPaint);
			}
		}
		canvas.restore();
	}
	
	/**
	 * Inverse of toScreenX, returning a value in centerOffset units; storing it in centerOffsetX
	 * moves the touched point to the view centre.
	 */
	private float toWorldX(float screenX) {
		return centerOffsetX + (screenX-centerX) / zoomFactor;
	}

	private float toWorldY(float screenY) {
		return centerOffsetY + (centerY-screenY) / zoomFactor;
	}

	/**
	 * Example: with centerX 400, zoom 2 and centerOffsetX 0, a scaled value of 50 maps to 400 -
	 * 2*(0-50) = 500.
	 */
	private float toScreenX(float sx) {
		sx *= eastWestSign * moonData.getOffset();
		sx /= unitsPerPixel;
		return centerX-zoomFactor*(centerOffsetX-sx);
	}

	/**
	 * Screen y grows downwards, so the sign is flipped relative to toScreenX and a positive world
	 * y lands above centerY.
	 */
	private float toScreenY(float sy ) {
		sy *= northSouthSign * moonData.getOffset();
		sy /= unitsPerPixel;
		return centerY+zoomFactor*(centerOffsetY-sy);
	}
	
	private void computeMidpoint(PointF midPoint, MotionEvent motionEvent) {
        // With fewer than two pointers midPoint keeps its previous value.
        if (motionEvent.getPointerCount() < 2) return;
        final float x = motionEvent.getX(0) + motionEvent.getX(1);
        final float y = motionEvent.getY(0) + motionEvent.getY(1);
        midPoint.set(x/2f, y/2f);
	}

	private float pointerDistance(MotionEvent event) {
		// Returns 0 for a single pointer, and the move handler's 10 px threshold then treats that
		// as no pinch.
		if (event.getPointerCount() < 2) return 0;
		final float dx = event.getX(0) - event.getX(1);
		final float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx*dx + dy*dy);
	}

	private void setZoomFactor(float newFactor) { 
		this.zoomFactor = newFactor; 
	}

	/**
	 * Must run before the first draw or touch event: onDraw only checks moonPositions, yet drawing
	 * dereferences moonData and the paints created here, and touch handling uses scroller.
	 */
	public void setMoonData(CachedRender renderData, float span, boolean showLabels, int labelMode) {
		this.moonData = renderData;
		this.span = span;
		this.showLabels = showLabels;
		this.labelMode = labelMode;
		this.labelSize = context.getResources().getDimension(R.dimen.PlanetMoonLabel);

		moonPaint = new Paint();
		moonPaint.setStyle(Paint.Style.FILL);
		moonPaint.setAntiAlias(true);
		moonPaint.setTextSize(labelSize);
		moonPaint.setTextAlign(Paint.Align.CENTER);

		Paint bigPaint = new Paint();
		bigPaint.setStyle(Paint.Style.FILL);
		bigPaint.setAntiAlias(true);
		bigPaint.setTextSize(labelSize);
		bigPaint.setTextAlign(Paint.Align.CENTER);
		bigPaint.setColor(Color.LTGRAY);
		
		labelPaint = new Paint();
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(labelSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);

		scroller = new TapDetector(800, 50, 40);
		
	}

	/**
	 * Returns to the unpanned view at zoom 1.
	 */
	public void reset() {
		centerOffsetX = 0f; centerOffsetY = 0; setZoomFactor(1);
		invalidate();
	}
	
	/**
	 * Returns this so calls can be chained; while touch is disabled, onTouchEvent still consumes
	 * every event but changes nothing.
	 */
	public MoonDraw setTouchDisabled(boolean isTouchDisabled) {
		this.touchDisabled = isTouchDisabled;
		return this;
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		if (moonPositions == null) return;

		// Index 0 stands for the planet, the others for the moons
		for(final Integer i : moonPositions.getDrawOrder()) {
			if(i == 0)
				drawPlanetAndMoons(canvas);
			else
				drawMoon(canvas, i - 1);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast holds only for state produced by onSaveInstanceState below, which wraps the
		// superclass state under "default".
		Bundle bundle = (Bundle) state;

		Parcelable parcelable = bundle.getParcelable("default");
		super.onRestoreInstanceState(parcelable);

		centerOffsetX = bundle.getFloat(X_CENTER_OFFSET);
		centerOffsetY = bundle.getFloat(Y_CENTER_OFFSET);
		zoomFactor = bundle.getFloat(ZOOM_FACTOR);
		touchDisabled = bundle.getBoolean(DISABLE_TOUCH);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("default", super.onSaveInstanceState());
		bundle.putFloat(X_CENTER_OFFSET, centerOffsetX);
		bundle.putFloat(Y_CENTER_OFFSET, centerOffsetY);
		bundle.putFloat(ZOOM_FACTOR, zoomFactor);
		bundle.putBoolean(DISABLE_TOUCH, touchDisabled);
		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w; viewHeight = h;
		centerX = w / 2f; centerY = h / 2f;
		// Example: a span of 1600 on an 800 px wide view gives 2 units per pixel.
		unitsPerPixel = span / w;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(touchDisabled) return true;

		final int nTouchPoints = event.getPointerCount();
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			scroller.onPointerMoved(event.getX(), event.getY());
			touchX = event.getX(); touchY = event.getY();
			touchMode = modeDrag;	prevTouchX = touchX;
			prevTouchY = touchY;
			clampView();
			break;

		case MotionEvent.ACTION_MOVE:
        	// Move events are ignored until scroller reports isLongPress.
        	if(!scroller.isLongPress()) return true;
            
        	if (touchMode == modeZoom) {
                final float s1 = pointerDistance(event);
                if (s1 > 10) {
                    computeMidpoint(midPoint, event);
                	// The ratio of the current span to the span at second-finger down is damped by
                	// the 0.1 power and applied on every move event, so it compounds. A span held
                	// at twice the start grows zoom by about 1.072 per event until clampView stops
                	// it at 20.
                	setZoomFactor((float) (zoomFactor * Math.pow(s1 / pinchStartSpan, 0.1)));
                	scroller.addDistance(event.getX() - prevTouchX, event.getY() - prevTouchY);
                    prevTouchX = touchX; prevTouchY = touchY;
            		clampView();
        			invalidate();
                    // The break skips the drag code; a span of 10 px or less falls through, and
                    // the event is handled as a drag.
                    break;
                }
            }

			touchX = event.getX(); touchY = event.getY();
			final float dx = touchX - prevTouchX;
			final float dy = touchY - prevTouchY;
        	scroller.addDistance(dx,dy);

			// Content follows the finger: lowering centerOffsetX by dx/zoom shifts every screen x
			// by +dx, and raising centerOffsetY shifts every screen y by +dy.
			if (touchMode == modeDrag && !scroller.isStationary()) {
				centerOffsetX -= dx/zoomFactor;
				centerOffsetY += dy/zoomFactor;
			}
			prevTouchX = touchX;
			prevTouchY = touchY;
			clampView();
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// A stationary release that is not counted as a tap recentres on the touched point and
			// toggles zoom: a zoom of 5 or below jumps to 10, anything above 5 returns to 1.
			if(!scroller.isTapped() && scroller.isStationary()) {
				centerOffsetX = toWorldX(touchX); centerOffsetY = toWorldY(touchY);
				if(zoomFactor <=5) setZoomFactor(10);
				else setZoomFactor(1);
				touchMode = modeIdle;
			}
			scroller.onTap();
			prevTouchX = touchX; 
			prevTouchY = touchY;
			touchMode = modeIdle;
			clampView();
			invalidate();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// The start span is fixed here and is not updated during the pinch.
			pinchStartSpan = pointerDistance(event);
			touchMode = modeZoom;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// After a finger lifts the mode is idle, so the remaining finger does not drag until a
			// new ACTION_DOWN.
			touchMode = modeIdle;
			invalidate();
			clampView();
			break;
		default:
			break;
		}
		return true;
	}

    public void setMoonPositions(CelestialEvent eventData) {
		this.moonPositions = eventData;
	}

	public void setOrientationEastWest(boolean isEastWest) {
		this.eastWestSign = isEastWest ? 1.0f : -1.0f;
		invalidate();
	}

	public void setOrientationNorthSouth(boolean isNorthSouth) {
		this.northSouthSign = isNorthSouth ? 1.0f : -1.0f;
		invalidate();
	}
	public void setShowLabels(boolean isChecked) {
		this.showLabels = isChecked;
	}
}
