/*
 * Draws a two-part sky compass: a left half-disc ring with tick marks and degree labels, and a
 * right full circle with a crosshair, ticks, shading rings and N, S, E and W letters. Both parts
 * are laid out from one unit of a sixth of the view height, so the view is 8 by 6 units. After the
 * fixed scale, drawCompass projects the observation's current and previous positions onto both the
 * circle and the ring. It also marks the origin on the circle when that is at or above the
 * horizon. The paints, signs and projection helpers come from CompassView.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

/**
 * Compass view with a horizon circle and an upper sky ring, marking the observed positions on both.
 */
public class SkyCompassView extends CompassView {

    public SkyCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
		// scale is set to the width that BitmapUtils reports for one drawable resource.
		scale = BitmapUtils.getResourceWidth(context,R.drawable.elongation_000);
    }

    @Override
    protected void initPaints() {
        // density is set before super.initPaints so it already holds the current value when the
        // parent sets up the paints; the label text size of 13 * density then follows the screen
        // density.
        density = context.getResources().getDisplayMetrics().density;
        super.initPaints();
        upperPaint.setColor(Color.argb(200,0,90, 140));
        lowerPaint.setColor(Color.argb(200,0,20, 70));
        compassLabelPaint.setTextSize(13*density);
		pathPaint.setStrokeWidth(2);
		
    }

    @Override
    protected void drawCompass(Canvas canvas) {
        // Every size below follows from unit. With height 300, unit is 50 and radius 100, the left
        // disc is centred at (120, 150) and the right circle at (250, 150). The drawing then spans
        // x 20..350 and y 50..250.
        radius = unit *2;
        centerX = unit *2.4f;
        centerY = unit *3;
        secondaryX = unit*5f;
        secondaryY = centerY;
        // z is negative, so radius - z places the W and E letters radius/7 outside the circle; the
        // tick lengths are a tenth and a twentieth of the radius.
        float z=-radius/7;
        float smallDegGrad = radius/10f;
        float largeDegGrad = smallDegGrad/2f;
// horizontal/vertical crosshair   
        canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius), 90 , 90, true, lowerPaint);
        canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius), 180, 90, true, upperPaint);
        canvas.drawCircle(secondaryX, secondaryY, radius, upperPaint); 
        canvas.drawLine(secondaryX -radius,secondaryY, secondaryX+radius, secondaryY,horizonPaint);
        canvas.drawLine(secondaryX,secondaryY -radius, secondaryX, secondaryY+radius,horizonPaint);
        drawRadialLine(canvas, smallDegGrad, secondaryX, secondaryY, radius, 0,calloutPaint);
        drawRadialLine(canvas, smallDegGrad, secondaryX, secondaryY, radius, 90,calloutPaint);
        drawRadialLine(canvas, smallDegGrad, secondaryX, secondaryY, radius, 180,calloutPaint);
        drawRadialLine(canvas, smallDegGrad, secondaryX, secondaryY, radius, 270,calloutPaint);
        // Short ticks go every 10 degrees and skip 90, 180 and 270, which already have long ticks;
        // the loop starts at 10, so 0 only gets its long tick.
        for (int i=10;i<360; i+=10) 
			if(i!=90 && i!=180 && i!=270)
				drawRadialLine(canvas, largeDegGrad, secondaryX, secondaryY, radius, i, hintPaint);
// upper sky - horizontal ring       
        canvas.drawLine(centerX - radius,secondaryY, centerX, secondaryY,horizonPaint);
 	    drawRadialLine(canvas, smallDegGrad, centerX, centerY, radius, 180,calloutPaint);
        drawRadialLine(canvas, smallDegGrad, centerX, centerY, radius, 270,calloutPaint);
        drawRadialLine(canvas, smallDegGrad, centerX, centerY, radius, 0,calloutPaint);
        // On the left disc, short ticks run from 190 to 350 degrees, the upper half of its circle,
        // and skip 270 because it has a long tick.
        for (int i=190;i<360; i+=10) 
        	if(i!=270) drawRadialLine(canvas, largeDegGrad,centerX, centerY, radius, i, hintPaint);
 	       
// top and bottom texts      
        float t = compassLabelPaint.getTextSize() / 2;
        // azimuthSign and altitudeSign multiply the offsets, so a value of -1 swaps N with S and E
        // with W; t moves the letters down by half the text size.
        canvas.drawText(context.getString(R.string.DirectionN),
        		secondaryX,
        		secondaryY -azimuthSign *radius + azimuthSign *z +t , 
        		compassLabelPaint);
        canvas.drawText(context.getString(R.string.DirectionS),
        		secondaryX,
        		secondaryY +azimuthSign *radius - azimuthSign *z , 
        		compassLabelPaint);
        canvas.drawText(context.getString(R.string.DirectionW),
        		secondaryX+altitudeSign *(radius-z),
        		secondaryY +t , 
        		compassLabelPaint);
        canvas.drawText(context.getString(R.string.DirectionE),
         		secondaryX-altitudeSign *(radius-z),
 	    		secondaryY +t , 
        		compassLabelPaint);
        // degree labels along the upper ring
        Coordinates center = new Coordinates();
        Coordinates tmp = new Coordinates();
        // Nine labels, from -80 to 80 degrees in steps of 20, sit on the ring at radius/1.1 and
        // are given i as their rotation. Each angle is converted from degrees to radians before
        // projection.
        for (int i=-80;i<90; i+=20){
        	tmp.set(0, i*0.017453292519943295);
        	projectToRing(tmp, centerX, centerY, radius/1.1f, center);
            BitmapEffects.drawRotatedText(canvas,
    	    		Html.fromHtml(SkyFormatter.formatDegrees((double) i)).toString(),
    	    		(float)center.getX(),
    	    		(float)center.getY(),
    	    		i,
    	    		rightLabelPaint);
        }
 	// concentric shading rings
		for (int i=0;i<90; i+=10) {
			// The radii shrink in ninths. For radius 100 that gives 100, 88.9, 77.8 and so on down
			// to 11.1, nine circles in all.
			float r = radius * (1 - i/90f);
			canvas.drawCircle(secondaryX, secondaryY, r, shadePaint);
			canvas.drawCircle(secondaryX, secondaryY, r, outlinePaint);
 	    }   
 	    // Each wedge runs from i to 270 degrees, so the eight wedges overlap and shading stacks up
 	    // most near 270.
 	    for (int i=190;i<270; i+=10) {
            canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius), i, 270 - i, true, shadePaint);
 	    }
// draw celestial objects
        if (observation == null || observation.origin==null) return;
		Coordinates point = new Coordinates();
//texts
		drawAltAzText(canvas);
		drawDirectionVectors(canvas);
		drawAltitudeTrack(canvas);
// crosshair bitmaps
		projectToScreen(observation.current, secondaryX, secondaryY, radius, false, point);
        drawSun(canvas, point,radius,sunGlowPaint);
		projectToScreen(observation.previous, secondaryX, secondaryY, radius, false, point);
        drawCelestialBitmap(canvas, point,radius,bitmapPaint);
// upper rings bitmaps
		projectToRing(observation.current, centerX, centerY, radius, point);
		drawSun(canvas, point,radius,sunGlowPaint);
		projectToRing(observation.previous, centerX, centerY, radius, point);
		drawCelestialBitmap(canvas, point,radius,bitmapPaint);
// star origin
		if(observation.origin.getAltitude()>=0){
			point = new Coordinates();
			projectToScreen(observation.origin, secondaryX, secondaryY, radius, false, point);
        	float r = 2*density;
        	canvas.drawCircle((float)point.getX(), (float)point.getY(), r, markerPaint);
		}

    }
	public void setHeight(float h2){
		// Keeps the 8:6 shape: a height of 300 gives width 400 and unit 50, then initPaints runs
		// again for the new size.
		height = h2;
		width = height*8/6;
        unit =height/6;
 
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int) width, (int) height);
        param1.gravity = Gravity.CENTER;
        setLayoutParams(param1);
        setGravity(Gravity.CENTER);
        initPaints();
	}
	public void setWidth(float w2){
		// Builds the same 8:6 shape from a width, so 400 gives height 300 and unit 50.
		width = w2;
		height = width*6/8;
        unit =height/6;
 
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int) width, (int) height);
        param1.gravity = Gravity.CENTER;
        setLayoutParams(param1);
        setGravity(Gravity.CENTER);
        initPaints();
	}


	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Records the size the layout actually gave the view, which can differ from the width and
        // height set above.
        viewWidth = w;
        viewHeight = h;
    }
	
}
