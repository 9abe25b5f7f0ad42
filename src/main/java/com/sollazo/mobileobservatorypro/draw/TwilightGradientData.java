/*
 * Holds the results of one TwilightGradientCalculator run in public fields that callers read
 * directly. copy() makes a new holder that shares the same arrays and event objects, assigning
 * references rather than duplicating them.
 */
package com.sollazo.mobileobservatorypro.draw;

import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;

public class TwilightGradientData{
	/**
	 * Parallel to twilightStops: colours at positions 0 to 1 across the noon-to-noon window.
	 */
	public int[]			twilightColors;
	/**
	 * Parallel to timeStops, altitudes and magnitudes, with one entry per sample and altitudes
	 * stored as fractions of 90°.
	 */
	public int[]			altitudeColors;
	public float[]			twilightStops;
	public float[]			timeStops;
	public float[]			altitudes;
	public float[]			magnitudes;
	public String			riseTime;
	public String			culminationAltitude;
	public String			setTime;
	public String			setDirection;
	public String			riseDirection;
	public SkyEvent			riseEvent;
	public SkyEvent			culminationEvent;
	public SkyEvent			setEvent;
	/**
	 * The culmination event's declination divided by π/2.
	 */
	public float			culminationLevel;
	public SkyEvent			sunrise;
	public SkyEvent			sunset;

	public TwilightGradientData() {
	}

	private TwilightGradientData(int[] twilightColors, int[] altitudeColors, float[] twilightStops, float[] timeStops,
			SkyEvent sunrise, SkyEvent sunset, String riseTime, String culminationAltitude, String setTime,
			String setDirection, String riseDirection, SkyEvent riseEvent, SkyEvent culminationEvent,
			SkyEvent setEvent, float[] altitudes, float culminationLevel, float[] magnitudes) {
		super();
		this.twilightColors = twilightColors;
		this.altitudeColors = altitudeColors;
		this.twilightStops = twilightStops;
		this.timeStops = timeStops;
		this.sunrise = sunrise;
		this.sunset = sunset;
		this.riseTime = riseTime;
		this.culminationAltitude = culminationAltitude;
		this.setTime = setTime;
		this.setDirection = setDirection;
		this.riseDirection = riseDirection;
		this.riseEvent = riseEvent;
		this.culminationEvent = culminationEvent;
		this.setEvent = setEvent;
		this.altitudes = altitudes;
		this.culminationLevel = culminationLevel;
		this.magnitudes = magnitudes;
	}

	public TwilightGradientData copy() {
		return new TwilightGradientData(twilightColors, altitudeColors, twilightStops, timeStops, sunrise, sunset,
				riseTime, culminationAltitude, setTime, setDirection, riseDirection, riseEvent, culminationEvent,
				setEvent, altitudes, culminationLevel, magnitudes);
	}
}
