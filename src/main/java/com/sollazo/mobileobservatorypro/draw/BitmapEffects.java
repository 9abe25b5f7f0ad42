/*
 * Static helpers that draw bitmaps and text onto a Canvas, or build new bitmaps from a source.
 * Each drawing helper wraps its transforms in save()/restore(), so the caller's matrix and clip
 * come back unchanged. Radian angles are multiplied by 57.295776 (180/π) to get the degrees Canvas
 * expects, except in drawRotatedText, which takes degrees. The bitmap builders create a new bitmap
 * and draw the source into it.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapEffects {

	
	public static Bitmap applyColorMatrix(Bitmap bmpOriginal, float hue, float contrast) {
    
		Bitmap destImage;

		// Multiplies R, G and B by hue and adds contrast to each, leaving alpha untouched, so hue
		// 1 and contrast 0 give an unchanged image.
		float[] colorTransform = {
			hue, 0, 0, 0, contrast,
			0, hue, 0, 0, contrast,
			0, 0, hue, 0, contrast,
			0, 0, 0, 1.0f, 0};

	    ColorMatrix cm = new ColorMatrix(colorTransform);

	    destImage = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), bmpOriginal.getConfig());
	    Canvas canvas = new Canvas(destImage);
	    Paint paint = new Paint();
	    paint.setColorFilter(new ColorMatrixColorFilter(cm));
	    canvas.drawBitmap(bmpOriginal, 0, 0, paint);

	    return destImage;
	}
	
	public static void drawMirroredBitmap(Canvas canvas, 
			Bitmap emissionBitmap, 
			float sunX, float sunY, float rX, float rY,
			float azimuth, float elevation, float c1, float c2, float reversion, Paint p) {

		elevation= elevation*57.295776f;
		// The canvas is first turned by the elevation, so the clips below line up with that frame.
		// The bitmap then gets azimuth minus elevation on top, which is the full azimuth in total.
		float rotate = azimuth*57.295776f - elevation;
		canvas.save();
		canvas.rotate(elevation, sunX, sunY);
		canvas.save();
		canvas.scale(c1, c2, sunX, sunY);
		canvas.clipRect(sunX-rX, sunY-rY, sunX+rX, sunY);
		canvas.rotate(rotate, sunX, sunY);
		canvas.drawBitmap(emissionBitmap, sunX-rX, sunY-rY, p);
		canvas.restore();
		canvas.save();
		// Lower half: the same draw, with reversion as the vertical scale (a negative value flips
		// it) and a clip from sunY down to sunY+rY.
		canvas.scale(c1, reversion, sunX, sunY);
		canvas.clipRect(sunX-rX, sunY, sunX+rX, sunY+rY);
		canvas.rotate(rotate, sunX, sunY);
		canvas.drawBitmap(emissionBitmap, sunX-rX, sunY-rY, p);
		canvas.restore();
		canvas.restore();
	}
	
	public static void drawScaledBitmap(Canvas canvas, 
			Bitmap bitmap, 
			float centerX, float centerY, float dX, float dY,
			float angle, float scaleX, float scaleY, Paint p) {

		canvas.save();
		// The bitmap is rotated about the centre first and the result is then scaled along the
		// screen axes. (dX, dY) is the offset from the bitmap's top-left corner to that centre.
		canvas.scale(scaleX, scaleY, centerX, centerY);
		canvas.rotate(angle*57.295776f, centerX, centerY);
		canvas.drawBitmap(bitmap, centerX-dX, centerY-dY, p);
		canvas.restore();
	}
	
	public static void drawRotatedScaledBitmap(Canvas canvas, 
			Bitmap bitmap, 
			float centerX, float centerY, float dX, float dY,
			float rotation, float scaleX, float scaleY, int reversionX, int reversionY, Paint p) {

		canvas.save();
		// The order is the reverse of drawScaledBitmap: scale first, then mirror an axis whose
		// reversion is -1, then rotate.
		canvas.rotate(rotation*57.295776f, centerX, centerY);
		canvas.scale(reversionX, reversionY, centerX, centerY);
		canvas.scale(scaleX, scaleY, centerX, centerY);
		canvas.drawBitmap(bitmap, centerX-dX, centerY-dY, p);
		canvas.restore();
	}

	public static void drawRotatedText(Canvas canvas, String text, 
			float x, float y, 
			float rotation, Paint p) {
	    
		if (x <=0 || y <=0 || x>50000 || y>50000)
			return;

		canvas.save();
		// Angles strictly between 90 and 270 are turned by 180 so the text never reads upside
		// down; 200 becomes 20.
		if (rotation > 90 && rotation < 270)
			rotation-=180;
		canvas.rotate(rotation, x, y);
		canvas.drawText(text, x, y, p);
		canvas.restore();
	}
	
	public static void drawScaledBitmapAt(Canvas canvas, 
			Bitmap bitmap, 
			float centerX, float centerY, float dX, float dY,
			float scaleX, float scaleY, Paint p) {

		canvas.save();
		canvas.scale(scaleX, scaleY, centerX, centerY);
		canvas.drawBitmap(bitmap, centerX-dX, centerY-dY, p);
		canvas.restore();
	}

	public static Bitmap cropToCircle(Bitmap bitmap, float squareRadius) {
	      // Clip the bitmap to a circle of the given radius
	      int width = bitmap.getWidth();
	      int height = bitmap.getHeight();
	      // The cast truncates before doubling, so a radius of 10.7 gives a 20×20 output while the
	      // circle keeps 10.7.
	      int radiusInt=(int) squareRadius*2;
	      Bitmap clipBitmap = Bitmap.createBitmap(radiusInt, 
	    		  radiusInt, 
	    		  Bitmap.Config.ARGB_8888);
	      Path TPath = new Path();
	      TPath.addCircle(squareRadius, squareRadius, squareRadius, Path.Direction.CCW);
	      Canvas canvas = new Canvas(clipBitmap);
	      canvas.clipPath(TPath);
	      // Centres the source on the circle; anything beyond the square output is cut off.
	      canvas.drawBitmap(bitmap, (int) (squareRadius - width / 2.0), (int) (squareRadius - height / 2.0), null);
	      return clipBitmap;
	}
	

	public static Bitmap cropToCircleCopy(Bitmap bitmap, float squareRadius) {
	      int width = bitmap.getWidth();
	      int height = bitmap.getHeight();
	      int radiusInt=(int) squareRadius*2;
	      Bitmap clipBitmap = Bitmap.createBitmap(radiusInt, 
	    		  radiusInt, 
	    		  Bitmap.Config.ARGB_8888);
	      Path path = new Path();
	      path.addCircle(squareRadius, squareRadius, squareRadius, Path.Direction.CCW);
	      Canvas canvas = new Canvas(clipBitmap);
	      canvas.clipPath(path);
	      canvas.drawBitmap(bitmap, (int) (squareRadius - width / 2.0), (int) (squareRadius - height / 2.0), null);
	      return clipBitmap;
	}

	public static Bitmap shrinkBitmap(Bitmap bitmap, float squareRadius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
	    Bitmap clipBitmap = Bitmap.createBitmap(width, 
	    		(int) (height), 
	    		Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clipBitmap);
	    RectF outRect = new RectF();
	    Rect inRect=new Rect();
	    // Takes the central 1/squareRadius of each side and stretches it over the full size. For
	    // example, width 200 and squareRadius 2 give a source span of 50..150 drawn over 0..200.
	    int offsetL = (int) (width/2-width/(squareRadius*2.0));
	    int offsetT = (int) (height/2-height/(squareRadius*2.0));
	    inRect.set(offsetL, offsetT, (int)(width/squareRadius) + offsetL, (int)(height/squareRadius) + offsetT);
	    outRect.set(0, 0, width, height);
	    canvas.drawBitmap(bitmap, inRect, outRect, null);
	    return clipBitmap;
	}
}
