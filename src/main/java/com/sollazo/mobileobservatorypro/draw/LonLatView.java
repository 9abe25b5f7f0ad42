/*
 * Abstract read-only display of an angle as degree, minute and second text plus a direction;
 * subclasses fill the views through setValueDegrees and set sign.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;

public abstract class LonLatView extends LinearLayout
{
	private final Context context;
	final TextView degreeView;
	final TextView minuteView;
	final TextView secondView;
	final TextView directionView;
	/**
	 * Multiplier in getCurrentValueDegrees; it starts at 0, so the result is 0 until a subclass
	 * sets it.
	 */
	int sign;
		
	public LonLatView(Context _context, AttributeSet attrs)
	{
		super(_context, attrs);
		
		context = _context;
			
		LayoutInflater.from(_context).inflate(R.layout.lonlat_view, this);
		
		degreeView = (TextView)findViewById(R.id.textViewDegree);
		minuteView = (TextView)findViewById(R.id.textViewMinute);
		secondView = (TextView)findViewById(R.id.textViewSecond);
		directionView = (TextView)findViewById(R.id.textViewDirection);
	}
		
	/**
	 * Parses the three texts and returns sign * (d + m/60 + s/3600): 45, 15, 0 with sign -1 gives
	 * -45.25. Text that is not a number makes parseFloat throw.
	 */
	public float getCurrentValueDegrees()
	{
		float d = Float.parseFloat(degreeView.getText().toString());
		float m = Float.parseFloat(minuteView.getText().toString());
		float s = Float.parseFloat(secondView.getText().toString());
		return sign * (d + m / 60f + s / 3600f);
	}
	
	public abstract void setValueDegrees(float _value);

	
	public void setTextAppearance(int resourceId)
	{
		DisplayUtils.setTextStyle(context, degreeView, resourceId);
        DisplayUtils.setTextStyle(context, (TextView)findViewById(R.id.textViewDegreeSign), resourceId);
        DisplayUtils.setTextStyle(context, minuteView, resourceId);
        DisplayUtils.setTextStyle(context, (TextView)findViewById(R.id.textViewMinuteSign), resourceId);
        DisplayUtils.setTextStyle(context, secondView, resourceId);
        DisplayUtils.setTextStyle(context, (TextView)findViewById(R.id.textViewSecondSign), resourceId);        
        DisplayUtils.setTextStyle(context, directionView, resourceId);                
	}
}
