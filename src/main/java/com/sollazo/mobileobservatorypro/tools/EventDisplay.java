/*
 * Holds the shared state for one displayable sky event: the observer, whether it is shown, and
 * either a rise/set body type or a pair of start and end event types. A subclass renders these
 * into the title, image and value views passed to draw.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase.SaturnJupiterMoon;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody.BodyType;

/**
 * Fields are package-private so subclasses in this package read them directly.
 */
public abstract class EventDisplay
{
	public enum Position{Start,End,AllEast,AllWest};
	private final boolean showing;
	final DatePosition observer;
	BodyType riseSet;
	final SaturnJupiterMoon eventType;
	SaturnJupiterMoon altEventType;
	Position position;
	
    abstract public void draw(Context context, NiceTextView title, ImageView imgRise, ImageView imgSet, NiceTextView valRise, NiceTextView valSet);

    public DatePosition getObserver() {
		return observer;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Rise/set form: altEventType stays null.
	 */
	EventDisplay(SaturnJupiterMoon eventType, BodyType riseSet, DatePosition obs, boolean showing)
	{
    	this.eventType=eventType;
    	this.riseSet=riseSet;
    	this.observer=obs;
    	this.showing=showing;
    }

	/**
	 * Start/end form: riseSet stays null.
	 */
	EventDisplay(SaturnJupiterMoon eventType, SaturnJupiterMoon eventTypeEnd, DatePosition obs, boolean showing)
	{
    	this.eventType=eventType;
    	this.altEventType=eventTypeEnd;
    	this.observer=obs;
    	this.showing=showing;
    }

}
