/*
 * Text view that shrinks its font to fit its padded box by binary-searching a pixel size whenever
 * it is measured, laid out, resized in width or given new text. The search copies the view's own
 * paint into a private Paint, so probing sizes leaves the drawn text alone until the final
 * setTextSize. The result is capped at the current size, so the text keeps its size or gets
 * smaller.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {
	
	private Paint textPaint;

	public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initPaint();
    }

    private void initPaint() {
    	textPaint = new Paint();
        textPaint.set(this.getPaint());
    }

    private void fitTextToBounds(String text, int width, int height) {
        if (width <= 0) 
            return;

        float currentTextSize = getTextSize();
        int targetWidth = width - this.getPaddingLeft() - this.getPaddingRight();
        int targetHeight = height - this.getPaddingTop() - this.getPaddingBottom();
        
        float hi = Math.min(targetHeight, 100); // upper bound of the search
        float lo = (text.contains(" ") ? 30 : 2); // lower bound of the search
        
        final float threshold = 0.5f; // How close we have to be
        Rect bounds = new Rect();

        textPaint.set(this.getPaint());

        // Each pass halves the range until it is within 0.5 px; from 2..100 that takes 8 passes,
        // since 98 / 2^8 ≈ 0.38. A size is too big when the text is at least as wide as the padded
        // width or when its height estimate from the glyph bounds reaches the padded height. When
        // hi starts below lo, for instance a padded height of 20 with spaced text, the loop does
        // not run and lo is used.
        while ((hi - lo) > threshold) {
            float size = (hi+lo)/2;
            textPaint.setTextSize(size);
            textPaint.getTextBounds(text, 0, text.length(),bounds);
            if (textPaint.measureText(text) >= targetWidth || 
            		2*(size+bounds.top) - bounds.bottom + 1 >= targetHeight)
                hi = size; // too big
            else
                lo = size; // too small
        }
        
        // Use lo so that we undershoot rather than overshoot
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (lo > currentTextSize) ? currentTextSize : lo);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	
    	fitTextToBounds(this.getText().toString(), this.getWidth(), this.getHeight());
    }
    
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	height = this.getMeasuredHeight();
    	fitTextToBounds(this.getText().toString(), width, height);
    	setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw)
            fitTextToBounds(this.getText().toString(), w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after){
        fitTextToBounds(text.toString(), this.getWidth(), this.getHeight());
    }
}
