/*
 * Inflates a pair of zoom images and forwards their presses to a DatePositionModel. A click zooms
 * one step in or out, and a long press starts a repeater that keeps stepping every 50 ms until the
 * finger lifts or the touch is cancelled. The long-press listeners set a held flag, the touch
 * listeners clear it, and ZoomRepeater reads it on the handler's thread.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * Row of zoom buttons
 */
public class MyZoomButtons extends LinearLayout {
    /**
     * Set through setModelController. The click and repeat handlers call it directly, so it must
     * be set before the buttons are used.
     */
    private DatePositionModel controller;
    private final Handler hideHandler;

    /**
     * Hides the whole row and drops any pending copies of itself from the hide handler.
     */
    private final Runnable hideRunnable = new Runnable(){
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
            hideHandler.removeCallbacks(hideRunnable);
        }
    };
    
    private final Handler repeatHandler;
    /**
     * Held flags shared between the touch listeners and ZoomRepeater; while one is true the
     * repeater keeps rescheduling itself.
     */
    private boolean zoomInHeld = false;
    private boolean zoomOutHeld = false;

    public MyZoomButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideHandler = new Handler();
        repeatHandler = new Handler();
        LayoutInflater.from(context)
                .inflate(R.layout.zoom_controls, this);
        ImageView zoomIn = (ImageView) findViewById(R.id.imageViewZoomIn);
        ImageView zoomOut = (ImageView) findViewById(R.id.imageViewZoomOut);
        
        zoomIn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v) {
                controller.zoomInOut(true);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v) {
                controller.zoomInOut(false);
            }
        });
        
        zoomIn.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				zoomInHeld = true;
				repeatHandler.post(new ZoomRepeater());
				// Returning false leaves the long press unconsumed, so the framework also fires
				// the click listener when the finger lifts, adding one more step.
				return false;
			}
        });
        zoomIn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((event.getAction() == MotionEvent.ACTION_UP || 
						event.getAction() == MotionEvent.ACTION_CANCEL) && zoomInHeld) {
					zoomInHeld = false;
				}
				// Returning false lets the image's own click and long-click handling still see the
				// event.
				return false;
			}
          
        });
        
        zoomOut.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				zoomOutHeld = true;
				repeatHandler.post(new ZoomRepeater());
				return false;
			}
        });
        zoomOut.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((event.getAction() == MotionEvent.ACTION_UP || 
						event.getAction() == MotionEvent.ACTION_CANCEL) && zoomOutHeld) {
					zoomOutHeld = false;
				}
				return false;
			}
          
        });
    }



    public void setModelController(DatePositionModel controller) {
        this.controller = controller;
    }
        
    /**
     * Each run steps once and, if a flag is still set, posts a fresh instance 50 ms later. The
     * chain ends on the first run that finds both flags false. Zoom-in is checked first when both
     * are held.
     */
    class ZoomRepeater implements Runnable {
        @Override
        public void run() {
            if (zoomInHeld) {
                controller.zoomInOut(true);
                repeatHandler.postDelayed(new ZoomRepeater(), 50);
            }
            else {
            	if(zoomOutHeld) {
            		controller.zoomInOut(false);
            	    repeatHandler.postDelayed(new ZoomRepeater(), 50);
            	}
            }
        }
    }
}
