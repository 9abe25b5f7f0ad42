/*
 * Evaluates three sets of trigonometric series for a date: longitude, latitude and distance. Each
 * set has six tables, one per power of t, and the sums are combined by Horner's rule.
 * computePosition calls the three evaluators and converts the spherical values to rectangular
 * coordinates. It then hands them to transformCoordinates and applyCorrections, which produce the
 * caller's result array. Callers pass all eighteen tables on every call.
 */
package com.sollazo.mobileobservatorypro.planetary;

public abstract class Vsop87Planet
  extends PlanetBase
{
  Vsop87Planet() {}

  // Each series is a table of (amplitude, phase, frequency) triples; a non-positive amplitude ends the table.
  private double distance(JulianDate date, double[] r0, double[] r1, double[] r2, double[] r3, double[] r4, double[] r5)
  {
    // t counts millennia of 365250 days from short Julian day 1545. Day 1545 gives t = 0, so only
    // the s0 sum survives, and day 366795 gives t = 1.
    double t = (date.getShortJulianDay() - 1545.0D) / 365250.0D;
    double s0 = 0.0D;
    // Each table must hold a non-positive amplitude after its last triple, because the loop stops
    // only there. A table that starts with one contributes zero.
    for (int i = 0; 0.0D < r0[i * 3]; i++) {
      s0 += r0[i * 3] * Math.cos(r0[(i * 3 + 1)] + r0[(i * 3 + 2)] * t);
    }
    double s1 = 0.0D;
    for (int i = 0; 0.0D < r1[i * 3]; i++) {
      s1 += r1[i * 3] * Math.cos(r1[(i * 3 + 1)] + r1[(i * 3 + 2)] * t);
    }
    double s2 = 0.0D;
    for (int i = 0; 0.0D < r2[i * 3]; i++) {
      s2 += r2[i * 3] * Math.cos(r2[(i * 3 + 1)] + r2[(i * 3 + 2)] * t);
    }
    double s3 = 0.0D;
    for (int i = 0; 0.0D < r3[i * 3]; i++) {
      s3 += r3[i * 3] * Math.cos(r3[(i * 3 + 1)] + r3[(i * 3 + 2)] * t);
    }
    double s4 = 0.0D;
    for (int i = 0; 0.0D < r4[i * 3]; i++) {
      s4 += r4[i * 3] * Math.cos(r4[(i * 3 + 1)] + r4[(i * 3 + 2)] * t);
    }
    double s5 = 0.0D;
    for (int i = 0; 0.0D < r5[i * 3]; i++) {
      s5 += r5[i * 3] * Math.cos(r5[(i * 3 + 1)] + r5[(i * 3 + 2)] * t);
    }
    // Horner's rule yields s0 + s1·t + s2·t² + … + s5·t⁵, which is divided by 1e8 and then scaled
    // by 149.59787. A combined sum of 1e8 therefore returns 149.59787.
    return (((((s5 * t + s4) * t + s3) * t + s2) * t + s1) * t + s0) / 1.0E8D * 149.59787D;
  }
  
  private double latitude(JulianDate date, double[] b0, double[] b1, double[] b2, double[] b3, double[] b4, double[] b5)
  {
    double t = (date.getShortJulianDay() - 1545.0D) / 365250.0D;
    double s0 = 0.0D;
    for (int i = 0; 0.0D < b0[i * 3]; i++) {
      s0 += b0[i * 3] * Math.cos(b0[(i * 3 + 1)] + b0[(i * 3 + 2)] * t);
    }
    double s1 = 0.0D;
    for (int i = 0; 0.0D < b1[i * 3]; i++) {
      s1 += b1[i * 3] * Math.cos(b1[(i * 3 + 1)] + b1[(i * 3 + 2)] * t);
    }
    double s2 = 0.0D;
    for (int i = 0; 0.0D < b2[i * 3]; i++) {
      s2 += b2[i * 3] * Math.cos(b2[(i * 3 + 1)] + b2[(i * 3 + 2)] * t);
    }
    double s3 = 0.0D;
    for (int i = 0; 0.0D < b3[i * 3]; i++) {
      s3 += b3[i * 3] * Math.cos(b3[(i * 3 + 1)] + b3[(i * 3 + 2)] * t);
    }
    double s4 = 0.0D;
    for (int i = 0; 0.0D < b4[i * 3]; i++) {
      s4 += b4[i * 3] * Math.cos(b4[(i * 3 + 1)] + b4[(i * 3 + 2)] * t);
    }
    double s5 = 0.0D;
    for (int i = 0; 0.0D < b5[i * 3]; i++) {
      s5 += b5[i * 3] * Math.cos(b5[(i * 3 + 1)] + b5[(i * 3 + 2)] * t);
    }
    // Uses the same Horner combination and 1e8 division as distance, but without the distance
    // factor. Unlike longitude, it is not normalized.
    return (((((s5 * t + s4) * t + s3) * t + s2) * t + s1) * t + s0) / 1.0E8D;
  }
  
  private double longitude(JulianDate date, double[] l0, double[] l1, double[] l2, double[] l3, double[] l4, double[] l5)
  {
    double t = (date.getShortJulianDay() - 1545.0D) / 365250.0D;
    double s0 = 0.0D;
    for (int i = 0; 0.0D < l0[i * 3]; i++) {
      s0 += l0[i * 3] * Math.cos(l0[(i * 3 + 1)] + l0[(i * 3 + 2)] * t);
    }
    double s1 = 0.0D;
    for (int i = 0; 0.0D < l1[i * 3]; i++) {
      s1 += l1[i * 3] * Math.cos(l1[(i * 3 + 1)] + l1[(i * 3 + 2)] * t);
    }
    double s2 = 0.0D;
    for (int i = 0; 0.0D < l2[i * 3]; i++) {
      s2 += l2[i * 3] * Math.cos(l2[(i * 3 + 1)] + l2[(i * 3 + 2)] * t);
    }
    double s3 = 0.0D;
    for (int i = 0; 0.0D < l3[i * 3]; i++) {
      s3 += l3[i * 3] * Math.cos(l3[(i * 3 + 1)] + l3[(i * 3 + 2)] * t);
    }
    double s4 = 0.0D;
    for (int i = 0; 0.0D < l4[i * 3]; i++) {
      s4 += l4[i * 3] * Math.cos(l4[(i * 3 + 1)] + l4[(i * 3 + 2)] * t);
    }
    double s5 = 0.0D;
    for (int i = 0; 0.0D < l5[i * 3]; i++) {
      s5 += l5[i * 3] * Math.cos(l5[(i * 3 + 1)] + l5[(i * 3 + 2)] * t);
    }
    return AngleUtil.normalizeAngle((((((s5 * t + s4) * t + s3) * t + s2) * t + s1) * t + s0) / 1.0E8D);
  }
  
  @Override
  public void reset()
  {
    super.reset();
    name = "Unspecified VSOP87 object";
    setValues(0, new double[] { 100.0D, 0.0D, 0.0D });
  }
  
  final void computePosition(JulianDate date, double[] result, double[] l0, double[] l1, double[] l2, double[] l3, double[] l4, double[] l5, double[] b0, double[] b1, double[] b2, double[] b3, double[] b4, double[] b5, double[] r0, double[] r1, double[] r2, double[] r3, double[] r4, double[] r5)
  {
    double[] ecliptic = new double[3];
    double[] transformed = new double[3];
    double lon = longitude(date, l0, l1, l2, l3, l4, l5);
    double lat = latitude(date, b0, b1, b2, b3, b4, b5);
    double dist = distance(date, r0, r1, r2, r3, r4, r5);
    // Math.cos and Math.sin take longitude and latitude as radians. For lon = lat = 0 and distance
    // d, the vector is (d, 0, 0).
    ecliptic[0] = (Math.cos(lon) * dist * Math.cos(lat));
    ecliptic[1] = (Math.sin(lon) * dist * Math.cos(lat));
    ecliptic[2] = (dist * Math.sin(lat));
    // The conversion works in two local arrays, and result is only passed to applyCorrections.
    transformCoordinates(1, date, ecliptic, transformed);
    applyCorrections(1, date, transformed, result);
  }
}
