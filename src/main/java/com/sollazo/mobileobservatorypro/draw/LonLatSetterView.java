/*
 * Abstract editor for an angle in degrees, minutes, seconds and a direction, switching between
 * read-only text views and four wheels. Subclasses supply the degree and direction wheel adapters
 * and setCurrentValueDegrees, which shows a value in the text views. Leaving edit mode reads the
 * wheels into currentValue, passes it to the subclass and then to each registered listener, in
 * that order.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.numberwheel.ArrayWheelAdapter;
import com.sollazo.numberwheel.NumericWheelAdapter;
import com.sollazo.numberwheel.OnWheelChangedListener;
import com.sollazo.numberwheel.WheelView;

import java.util.LinkedList;
import java.util.List;

public abstract class LonLatSetterView extends LinearLayout
{
	private final Context context;
	final TextView degreeView;
	final TextView minuteView;
	final TextView secondView;
	final TextView directionView;
	final WheelView degreeWheel;
	final WheelView minuteWheel;
	final WheelView secondWheel;
	final WheelView directionWheel;
	/**
	 * Not assigned in this class; a subclass must set it before computeValueDegrees runs.
	 */
	NumericWheelAdapter degreeAdapter;		
	
	ArrayWheelAdapter<String> valueAdapter;
	private final NumericWheelAdapter minuteAdapter;			
	private final NumericWheelAdapter secondAdapter;
	
	private final LinearLayout textLayout;
	private final LinearLayout wheelLayout;
	int defaultValue;
	float currentValue;
	
	int lastHour;
	int lastMinute;
	int lastSecond;
	
	/**
	 * Called in registration order; a listener added twice is called twice.
	 */
	private final List<OnValueChangedListener> listeners = new LinkedList<OnValueChangedListener>();
	
	public interface OnValueChangedListener
	{
		void onValueChanged(LonLatSetterView _setter, float _value);
	}
		
	public LonLatSetterView(Context _context, AttributeSet attrs)
	{
		super(_context, attrs);
		context = _context;
			
		LayoutInflater.from(_context).inflate(R.layout.lonlat_setter_view, this);
		
		degreeView = (TextView)findViewById(R.id.textViewDegree);
		minuteView = (TextView)findViewById(R.id.textViewMinute);
		secondView = (TextView)findViewById(R.id.textViewSecond);
		directionView = (TextView)findViewById(R.id.textViewDirection);
		degreeWheel = (WheelView)findViewById(R.id.wheelDegree);
		degreeWheel.setVisibleItems(4);
		minuteWheel = (WheelView)findViewById(R.id.wheelMinute);
		minuteWheel.setVisibleItems(4);
		minuteAdapter = new NumericWheelAdapter(context, 0, 59, "%2d'", 58);
		minuteWheel.setViewAdapter(minuteAdapter);
		secondWheel = (WheelView)findViewById(R.id.wheelSecond);
		secondWheel.setVisibleItems(4);
		secondAdapter = new NumericWheelAdapter(context, 0, 59, "%2d''", 58);
		secondWheel.setViewAdapter(secondAdapter);
		directionWheel = (WheelView)findViewById(R.id.wheelDirection);
		directionWheel.setVisibleItems(4);
												
		textLayout = (LinearLayout)findViewById(R.id.linearLayoutTextView);
		wheelLayout = (LinearLayout)findViewById(R.id.linearLayoutWheels);		
	}

	private void notifyListeners(float _value)
	{
		for (OnValueChangedListener l : listeners)
			l.onValueChanged(this, _value);
	}
	
	public void addListener(OnValueChangedListener _listener)
	{
		listeners.add(_listener);
	}
	
	/**
	 * Combines the wheels as degrees + minutes/60 + seconds/3600 and negates the sum when the
	 * direction wheel is on item 1: 12, 30, 36 on item 1 gives -12.51. The result is also stored
	 * in currentValue.
	 */
	public float computeValueDegrees()
	{
		currentValue = (float)(degreeAdapter.getValue(degreeWheel) + minuteAdapter.getValue(minuteWheel) / 60d + secondAdapter.getValue(secondWheel) / 3600d);
		if (directionWheel.getCurrentItem() == 1)
			currentValue *= -1;
		return currentValue;		
	}	
	
	public boolean isWheelsVisible()
	{
		return wheelLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Entering edit mode only swaps layouts. Leaving it recomputes the value from the wheels,
	 * hands it to the subclass and only then notifies listeners.
	 */
	public void setEditing(boolean _edit)
	{
		if (_edit)
		{
			textLayout.setVisibility(View.GONE);
			wheelLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			textLayout.setVisibility(View.VISIBLE);
			wheelLayout.setVisibility(View.GONE);
			computeValueDegrees();
			setCurrentValueDegrees(currentValue);
			notifyListeners(currentValue);
		}
	}
	
	/**
	 * Does not read the wheels; the value changes only when computeValueDegrees runs or a subclass
	 * assigns the field.
	 */
	public float getCurrentValueDegrees()
	{
		return currentValue;
	}
	
	protected abstract void setCurrentValueDegrees(float _value);
	
	/**
	 * Adds the listener to all four wheels without removing earlier ones, so it fires on a change
	 * of any wheel.
	 */
	public void setOnWheelChangedListener(OnWheelChangedListener _changedListener)
	{
		degreeWheel.addChangingListener(_changedListener);
		minuteWheel.addChangingListener(_changedListener);
		secondWheel.addChangingListener(_changedListener);
		directionWheel.addChangingListener(_changedListener);				
	}
	
	/**
	 * Styles the four value views and the degree, minute and second sign views, which are looked
	 * up by id on each call.
	 */
	public void setTextAppearance(int resourceId)
	{
		degreeView.setTextAppearance(context, resourceId);
        ((TextView)findViewById(R.id.textViewDegreeSign)).setTextAppearance(context, resourceId);
        minuteView.setTextAppearance(context, resourceId);
        ((TextView)findViewById(R.id.textViewMinuteSign)).setTextAppearance(context, resourceId);
        secondView.setTextAppearance(context, resourceId);
        ((TextView)findViewById(R.id.textViewSecondSign)).setTextAppearance(context, resourceId);        
        directionView.setTextAppearance(context, resourceId);                
	}
}
