/*
 * Holds a body's orbital elements. They are set directly through setElements, or derived by the
 * second constructor from a record based on perihelion distance, which also computes the epoch,
 * semi-major axis and mean motion. copyTo duplicates every field into another instance, and the
 * getters return the stored values without further calculation. flags becomes 1 only in that
 * record constructor or by copying from such an instance; the other paths set it to 0.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class OrbitalElements
{
  private double epoch;
  private float eccentricity;
  private float inclination;
  private float meanAnomaly;
  private double meanMotion;
  private float argOfPerihelion;
  private float ascendingNode;
  private float semiMajorAxis;
  private byte flags = 0;
  private double perihelionDistance;

  public OrbitalElements() {}

  public OrbitalElements(float semiMajorAxis, float eccentricity, float inclination, float ascendingNode, float argOfPerihelion, double meanMotion, double epoch, float meanAnomaly)
  {
    setElements(semiMajorAxis, eccentricity, inclination, ascendingNode, argOfPerihelion, meanMotion, epoch, meanAnomaly);
  }
  
  /**
   * d is a fractional day of month: its integer part sets the calendar date and the fraction is
   * added to the midnight Julian date. For example, d = 15.25 gives midnight of day 15 plus 0.25.
   */
  public OrbitalElements(final String type, final int y, final int m, final float d, final float q,
		  final float e, final float i, final float om, final float w, final float ma) {
	  final MutableDateTime c = new MutableDateTime(DateTimeZone.UTC);
	  final int day = (int)d;
	  // On failure it sets the day of month to 1 and repeats the same call; an exception from the
	  // repeat reaches the caller.
	  try {
		  c.setDate(y, m, day);
	  } catch(final Exception ex) {
		  c.setDayOfMonth(1);
		  c.setDate(y, m, day);
	  }
	  
	  // Set to 1 when the type has no "P" and e is not below 1; any other case gives 0.
	  if (!type.contains("P") && !(e < 1)) {
		  flags = 1;
	  } else {
		  flags = 0;
	  }
	  
	  epoch = JulianDateUtil.toMidnightJulianDate(c) + (d - day);
	  perihelionDistance = q;
	  // a = q / (1 - e), for example q = 1.0 and e = 0.5 give 2.0. With e = 1 the float division
	  // yields infinity and the mean motion below becomes 0; with e > 1, a is negative and the
	  // square root makes the mean motion NaN.
	  semiMajorAxis = (q / (1 - e));
	  eccentricity = e;
	  inclination = i;
	  ascendingNode = om;
	  argOfPerihelion = w;
	  // Scales a fixed daily rate, converted to radians, by a^-1.5, so a = 4 divides it by 8.
	  meanMotion = Math.toRadians(0.9856076686) / (semiMajorAxis * Math.sqrt(semiMajorAxis));
	  meanAnomaly = ma;
  }

  /**
   * Copies all ten fields, including the derived perihelionDistance and flags, without recomputing
   * them.
   */
  public void copyTo(OrbitalElements target)
  {
    target.semiMajorAxis = this.semiMajorAxis;
    target.eccentricity = this.eccentricity;
    target.inclination = this.inclination;
    target.ascendingNode = this.ascendingNode;
    target.argOfPerihelion = this.argOfPerihelion;
    target.meanMotion = this.meanMotion;
    target.meanAnomaly = this.meanAnomaly;
    target.epoch = this.epoch;
    target.flags = this.flags;
    target.perihelionDistance = this.perihelionDistance;
  }

  public float getEccentricity()
  {
    return this.eccentricity;
  }

  public double getEpoch()
  {
    return this.epoch;
  }

  public float getInclination()
  {
    return this.inclination;
  }

  public float getMeanAnomaly()
  {
    return this.meanAnomaly;
  }

  public double getMeanMotion()
  {
    return this.meanMotion;
  }

  public float getArgOfPerihelion()
  {
    return this.argOfPerihelion;
  }

  public byte getFlags()
  {
    return this.flags;
  }

  public double getPerihelionDistance()
  {
    return this.perihelionDistance;
  }

  public float getSemiMajorAxis()
  {
    return this.semiMajorAxis;
  }

  public float getAscendingNode()
  {
    return this.ascendingNode;
  }

  /**
   * Stores the given values as they are, including meanMotion, which is not derived from the axis.
   * It resets flags to 0 and derives the perihelion distance as a(1 - e), for example a = 2.5 and
   * e = 0.2 give 2.0.
   */
  public void setElements(float semiMajorAxis, float eccentricity, float inclination, float ascendingNode, float argOfPerihelion, double meanMotion, double epoch, float meanAnomaly)
  {
    this.semiMajorAxis = semiMajorAxis;
    this.eccentricity = eccentricity;
    this.inclination = inclination;
    this.ascendingNode = ascendingNode;
    this.argOfPerihelion = argOfPerihelion;
    this.meanMotion = meanMotion;
    this.epoch = epoch;
    this.meanAnomaly = meanAnomaly;
    this.flags = 0;
    this.perihelionDistance = (semiMajorAxis * (1.0D - eccentricity));
  }
}
