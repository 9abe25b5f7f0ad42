/*
 * Compound view with two image buttons that swap visibility. Pressing minimize hides that button,
 * shows the maximize button and sets the minimized flag, and pressing maximize reverses all three.
 * Each press notifies the optional MinimizeObserver with the new flag after the buttons have been
 * swapped.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.R;

public class MinimizeToggler extends LinearLayout {
	interface MinimizeObserver {
		void onMinimizeChanged(boolean minimized);
	}

	private final ImageView minimizeButton;
	private final ImageView maximizeButton;
	/**
	 * Starts false; setState changes it without touching the buttons or calling the observer.
	 */
	private boolean minimized = false;
	private MinimizeObserver observer;

	public MinimizeToggler(Context context, AttributeSet attrs) {
		super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.minimize_toggler, this);
        
        minimizeButton = (ImageView)findViewById(R.id.imageViewMinimize);
        maximizeButton = (ImageView)findViewById(R.id.imageViewMaximize);
        
        minimizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				minimize();
			}
		});

        maximizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				restore();
			}
		});
	}

	/**
	 * After either press exactly one of the two buttons is visible.
	 */
	private void restore() {
		minimized = false;
		minimizeButton.setVisibility(VISIBLE);
		maximizeButton.setVisibility(GONE);
		
		if(observer != null)observer.onMinimizeChanged(minimized);
	}

	private void minimize() {
		minimized = true;
		minimizeButton.setVisibility(GONE);
		maximizeButton.setVisibility(VISIBLE);
		
		if(observer != null)observer.onMinimizeChanged(minimized);
	}

	public void setMinimizeTogglerObserver(MinimizeObserver observer) {
		this.observer = observer;
	}

	public void setState(boolean minimized) {
		this.minimized  = minimized;
	}
}
