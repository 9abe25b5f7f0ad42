/*
 * Names the projection and path modes, from RADec and AzAlt to sun-relative altitude variants,
 * with no data.
 */
package com.sollazo.skyview;

public enum SkyViewProjection 
{
	RADec, AzAlt, ConstantSunAltitude, DayPath,
	ConstantSunAltitude30AfterSunset, ConstantSunAltitude60AfterSunset, ConstantSunAltitude120AfterSunset,
	ConstantSunAltitude30BeforeSunrise, ConstantSunAltitude60BeforeSunrise, ConstantSunAltitude120BeforeSunrise,
}
