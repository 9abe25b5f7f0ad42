/*
 * Places a body from orbital elements at a date and exposes its geocentric and heliocentric
 * vectors and element values. update sets the Julian date, selects or interpolates elements from
 * points, and builds the rotation terms. It then reads the sun vector and runs updateState twice,
 * the second time with a delay proportional to the first-pass distance. updateState takes the
 * Kepler path for elliptic elements or the series in computeOrbitPosition. Both paths rotate their
 * in-plane result through toVector into offsetVector, which is added to sunVector.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OrbitState {

	/**
	 * Date of the last update. computeRotationMatrix and both position paths read it, so update
	 * sets it first.
	 */
	private double julianDate;
	/**
	 * Active element set: either the list's first entry itself or an entry rewritten by
	 * interpolation on each update.
	 */
	private OrbitalElements element = new OrbitalElements();
	/**
	 * Exactly three entries enable interpolation; any other non-empty list uses only the first
	 * entry.
	 */
	private List<OrbitalElements> points = new ArrayList<OrbitalElements>();

	private double rangeDistance;
	private double eclipticLatitude;
	private double eclipticLongitude;
	/**
	 * Length of offsetVector after the last updateState; getRadius does not return it.
	 */
	private double radius;
	private Coordinates sunVector = new Coordinates();
	private Coordinates geocentricVector = new Coordinates();
	private Coordinates heliocentricVector = new Coordinates();
	/**
	 * The X terms multiply the cosine of the true anomaly and the Y terms its sine.
	 */
	private double rotationXx;
	private double rotationXy;
	private double rotationXz;
	private double rotationYx;
	private double rotationYy;
	private double rotationYz;
	/**
	 * 1 when element came from a single list entry, 0 when it was interpolated.
	 */
	private int interpolated = 1;

	/**
	 * Scratch result written by each updateState before it is added to sunVector.
	 */
	Coordinates offsetVector = new Coordinates();

	public OrbitState() {
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public OrbitState(List<OrbitalElements> p) {
		this.points = p;
	}

	private void computeOrbitPosition(Coordinates r, double jt)
    {
	    // b scales elapsed days into the series variable and depends only on perihelion distance
	    // and eccentricity.
	    double b = 0.01720209895 / (element.getPerihelionDistance() * 2.0) * Math.sqrt((element.getEccentricity() + 1.0) / element.getPerihelionDistance());
	    // e2 is 0 for e = 1 and small near it; e 0.999 gives about 0.0005.
	    double e2 = (1.0f - element.getEccentricity()) / (element.getEccentricity() + 1.0f);
	    // Elapsed days since the element epoch, less the delay jt.
	    double f = (julianDate - element.getEpoch() - jt);
	    double f2 = b * f;

	    // Parabolic starting estimate built from |f2|; the sign of f is restored just below.
	    double f3 = Math.tan(Math.atan(2.0 / (Math.abs(f2) * 3.0)) / 2.0);
	    double f4 = (Math.atan(Math.pow(f3, 1.0 / 3.0)));
	    double f5 = Math.tan(f4 * 2.0);

	    double f6 = 2.0 / f5;
	    if (f < 0) f6 = -f6;

	    // Iterative refinement for orbits that are not exactly parabolic
	    if (element.getEccentricity() != 1.0f)
	    {
	        // test marks a series that hit its term cap or grew past 10000. stop makes the outer
	        // loop end after the current pass.
	        boolean stop = false;
	        boolean test;
	        double g = f6;
	        int i = 0;
	        while (true)
	        {
	            double g2 = g * g;
	            double g4 = -g2 * g;
	            double g5 = f2 + e2 * 2.0 * g * g2 / 3.0;
	            int j = 1;
	            test = stop;
	            double s5;
	            // Adds series terms until one falls to 1e-12 or below, or test is set.
	            do
	            {
	                j++;
	                g4 = -g4 * e2 * g2;
	                double s4 = j;
	                s5 = (s4 - (j + 1) * e2) / (s4 * 2.0 + 1.0) * g4;
	                g5 += s5;
	                if (j > 50 || Math.abs(s5) > 10000.0)
	                {
	                    test = true;
	                }
	            }
	            while (!test && Math.abs(s5) > 0.000000000001);
	            stop = true;
	            i += 1;
	            // For at most 50 outer passes, f6 is refined by fixed-point iteration against g5;
	            // after that f6 keeps g and stop stays true.
	            if (i <= 50)
	            {
	                double oldG = g;
	                while (true)
	                {
	                    f6 = (oldG * 2.0 * oldG * oldG / 3.0 + g5) / (oldG * oldG + 1.0);
	                    if (!(Math.abs(f6 - oldG) > 0.000000000001))
	                    {
	                        stop = test;
	                        break;
	                    }
	                    oldG = f6;
	                }
	            }
	            else
	            {
	                f6 = g;
	            }
	            // Ends when a stop was flagged or f6 no longer changes by more than 1e-12.
	            if (stop || !(Math.abs(f6 - g) > 0.000000000001))
	            {
	                break;
	            }
	            g = f6;
	        }
	    }

	    // v is twice atan(f6), and a = q(1 + e) is the numerator of the conic radius. Example: q
	    // 1, e 1, v 0 gives r = 2 / 2 = 1.
	    double v = Math.atan(f6) * 2.0;
	    double a = element.getPerihelionDistance() * (element.getEccentricity() + 1.0f);
	    double f8 = Math.cos(v);

	    toVector(v, a / (element.getEccentricity() * f8 + 1.0), r);
    }

    private void updateState(double jt)
    {
        // Kepler path for eccentricity below 0.999 or flags 0; otherwise the series path.
        if (element.getEccentricity() < 0.999 || element.getFlags() == 0)
        {
            // The mean anomaly is advanced by mean motion times the elapsed days less jt; the sine
            // use makes it radians.
            double A = solveKeplerEquation(element.getMeanAnomaly() + (julianDate - element.getEpoch() - jt) * element.getMeanMotion(), element.getEccentricity());
            // In-plane coordinates from the eccentric anomaly. Example: e 0 gives B = a cos A, C =
            // a sin A, so D = A and the radius is a.
            double B = element.getSemiMajorAxis() * (Math.cos(A) - element.getEccentricity());
            double C = element.getSemiMajorAxis() * (Math.sqrt(1.0 - element.getEccentricity() * element.getEccentricity()) * Math.sin(A));
            double D = Math.atan2(C, B);
            toVector(D, Math.sqrt(B * B + C * C), offsetVector);
        }
        else
        {
            computeOrbitPosition(offsetVector, jt);
        }

        // Sun vector plus heliocentric offset gives the body's position relative to the observer's
        // centre.
        double pX = sunVector.getX() + offsetVector.getX();
        double pY = sunVector.getY() + offsetVector.getY();
        double pZ = sunVector.getZ() + offsetVector.getZ();
        eclipticLongitude = (Math.atan2(pY, pX));

        // To convert the longitude from the range [-pi, pi] to [0, 2*pi)
        // we add 2*pi to negative longitudes.
        if (eclipticLongitude < 0)
        {
            eclipticLongitude += Math.PI * 2.0;
        }
        rangeDistance = Math.sqrt(pX * pX + pY * pY + pZ * pZ);
        // A zero distance would give NaN here.
        eclipticLatitude = Math.asin(pZ / rangeDistance);
        radius = Math.sqrt(offsetVector.getX() * offsetVector.getX() + offsetVector.getY() * offsetVector.getY() + offsetVector.getZ() * offsetVector.getZ());

        // Stored as floats, so precision narrows here.
        geocentricVector.setSpherical((float) eclipticLongitude, (float) eclipticLatitude, (float) rangeDistance);
        CoordinateMath.setFromCartesian(offsetVector.getX(), offsetVector.getY(), offsetVector.getZ(), heliocentricVector);
    }

    private void toVector(double trueAnomaly, double radius, Coordinates output)
    {
        // Rotates (r cos v, r sin v) from the orbit plane into the frame of sunVector.
        double xx = radius * (rotationXx * Math.cos(trueAnomaly) + rotationYx * Math.sin(trueAnomaly));
        double xy = radius * (rotationXy * Math.cos(trueAnomaly) + rotationYy * Math.sin(trueAnomaly));
        double xz = radius * (rotationXz * Math.cos(trueAnomaly) + rotationYz * Math.sin(trueAnomaly));
        output.setCartesian(xx, xy, xz);
    }

    private void computeRotationMatrix()
    {
        // Reads julianDate and the element angles, so it must run after interpolatePoints.
        double Epsm = Obliquity.meanObliquity(julianDate);
        double sinEpsm = Math.sin(Epsm);
        double cosEpsm = Math.cos(Epsm);
        double sinOmega = Math.sin(element.getAscendingNode());
        double cosOmega = Math.cos(element.getAscendingNode());
        double sino = Math.sin(element.getArgOfPerihelion());
        double coso = Math.cos(element.getArgOfPerihelion());
        double cosi = Math.cos(element.getInclination());
        double sini = Math.sin(element.getInclination());

        rotationXx = cosOmega * coso - sinOmega * sino * cosi;
        rotationXy = cosEpsm * (sinOmega * coso * cosi + sino * cosOmega) - sinEpsm * sinOmega * sini;
        rotationXz = sinEpsm * (sinOmega * coso * cosi + sino * cosOmega) + cosEpsm * sinOmega * sini;
        rotationYx = -sinOmega * coso - sino * cosOmega * cosi;
        rotationYy = cosEpsm * (cosOmega * coso * cosi - sinOmega * sino) - sinEpsm * cosOmega * sini;
        rotationYz = sinEpsm * (cosOmega * coso * cosi - sinOmega * sino) + cosEpsm * cosOmega * sini;
    }

    private void interpolatePoints(double jt)
    {
        float eccentricity, a, i, omega, w, q;
        double M;

        if (points.size() == 3)
        {
            // Outside the span of the three epochs, the nearest end entry is used unchanged.
            if (jt < points.get(0).getEpoch())
            {
                a = points.get(0).getSemiMajorAxis();
                eccentricity = points.get(0).getEccentricity();
                i = points.get(0).getInclination();
                omega = points.get(0).getAscendingNode();
                w = points.get(0).getArgOfPerihelion();
                M = points.get(0).getMeanMotion();
                q = points.get(0).getMeanAnomaly();
                // jt becomes that entry's epoch and is stored as the epoch, so propagation starts
                // from the entry's own epoch.
                jt = points.get(0).getEpoch();
                interpolated = 1;
            }
            else if (jt > points.get(2).getEpoch())
            {
                a = points.get(2).getSemiMajorAxis();
                eccentricity = points.get(2).getEccentricity();
                i = points.get(2).getInclination();
                omega = points.get(2).getAscendingNode();
                w = points.get(2).getArgOfPerihelion();
                M = points.get(2).getMeanMotion();
                q = points.get(2).getMeanAnomaly();
                jt = points.get(2).getEpoch();
                interpolated = 1;
            }
            else
            {
                // Maps the first epoch to −1 and the last to 1. Example: epochs 100, 110 and 120
                // with jt 115 give eh = 30/20 − 1 = 0.5.
                double eh = (jt - points.get(0).getEpoch()) * 2.0f / (points.get(2).getEpoch() - points.get(0).getEpoch()) - 1.0f;
                a = (float)Interpolation.quadraticInterpolate(eh, points.get(0).getSemiMajorAxis(), points.get(1).getSemiMajorAxis(), points.get(2).getSemiMajorAxis());
                eccentricity = (float)Interpolation.quadraticInterpolate(eh, points.get(0).getEccentricity(), points.get(1).getEccentricity(), points.get(2).getEccentricity());
                i = (float)Interpolation.quadraticInterpolate(eh, points.get(0).getInclination(), points.get(1).getInclination(), points.get(2).getInclination());
                omega = (float)Interpolation.quadraticInterpolate(eh, points.get(0).getAscendingNode(), points.get(1).getAscendingNode(), points.get(2).getAscendingNode());
                w = (float)Interpolation.quadraticInterpolate(eh, points.get(0).getArgOfPerihelion(), points.get(1).getArgOfPerihelion(), points.get(2).getArgOfPerihelion());
                // M carries the mean motion and q the mean anomaly, matching the setElements
                // argument order.
                M = (float)Interpolation.quadraticInterpolate(eh, points.get(0).getMeanMotion(), points.get(1).getMeanMotion(), points.get(2).getMeanMotion());
                q = (float)Interpolation.quadraticInterpolate(eh, points.get(0).getMeanAnomaly(), points.get(1).getMeanAnomaly(), points.get(2).getMeanAnomaly());
                interpolated = 0;
            }
            // In the interpolated case the epoch stored is the date itself, so updateState
            // propagates only by the delay.
            element.setElements(a, eccentricity, i, omega, w, M, jt, q);
        }
        else
        {
            // The same object, not a copy; an empty list throws IndexOutOfBoundsException.
            element = points.get(0);
            interpolated = 1;
        }
    }

    // Iteratively solves Kepler's equation for the eccentric anomaly
    private double solveKeplerEquation(double meanAnomaly, double eccentricity)
    {
        // Starting guess pushed 0.85e toward the side where sin of the mean anomaly points.
        double e0 = meanAnomaly + 0.85 * eccentricity * Math.signum(Math.sin(meanAnomaly));
        int i = 0;
        while (true)
        {
            double es = Math.sin(e0) * eccentricity;
            double fe = e0 - es - meanAnomaly;
            double fp = 1.0 - Math.cos(e0) * eccentricity;
            // A fifth-order root update: fe is the residual, fp its derivative and es its second
            // derivative; 16 and 20 are (5−1)² and 5·4.
            double e1 = e0 + -5.0 * fe / (fp + Math.signum(fp) * Math.sqrt(Math.abs(16.0 * fp * fp - fe * 20.0 * es)));
            // Stops after 10 passes or when the step is 1e-8 or less; a NaN step also ends it,
            // because the comparison is negated.
            if (++i >= 10 || !(Math.abs(e1 - e0) > 1e-08))
            {
                return e1;
            }
            e0 = e1;
        }
    }

    public void update(DatePosition datePosition)
    {
        julianDate = JulianDateUtil.getJulianDate(datePosition);     
        interpolatePoints(julianDate);
        computeRotationMatrix();

        // The sun vector must be current before either updateState pass.
        SunPositionCache.getSunGeocRect(julianDate, sunVector);
        updateState(0.0);
        // The second pass subtracts this distance-scaled delay from the elapsed time, placing the
        // body as it was that much earlier.
        double lt = rangeDistance * 0.0057755183;
        updateState(lt);
    }

	/**
	 * The mode flag and offsetVector are left as they are in the target.
	 */
	public void copyTo(OrbitState o) {

		o.julianDate = this.julianDate;
		this.element.copyTo(o.element);
		// New list holding the same element objects.
		o.points = this.points.stream().collect(Collectors.toList());

		o.rangeDistance = this.rangeDistance;
		o.eclipticLatitude = this.eclipticLatitude;
		o.eclipticLongitude = this.eclipticLongitude;
		o.radius = this.radius;

		o.rotationXx = this.rotationXx;
		o.rotationXy = this.rotationXy;
		o.rotationXz = this.rotationXz;
		o.rotationYx = this.rotationYx;
		o.rotationYy = this.rotationYy;
		o.rotationYz = this.rotationYz;

		try {
			this.sunVector.copyTo(o.sunVector);
		}
		catch(Exception ex){}
		try {
			this.geocentricVector.copyTo(o.geocentricVector);
		}
		catch(Exception ex){}
		try {
			this.heliocentricVector.copyTo(o.heliocentricVector);
		}
		catch(Exception ex) {}
	}    

	public float getAphelionDistance() {
		float aphelionDistance = 0f;
		if (element.getFlags() == 0) {
			// Example: semi-major axis 2.5 and e 0.2 give 3.0. Any flags value other than 0
			// returns 0.
			aphelionDistance = element.getSemiMajorAxis() * (1f + (float) element.getEccentricity());
		}
		return aphelionDistance;
	}

	public float getInclination() {
		return element.getAscendingNode();
	}

	public float getAscendingNode() {
		return element.getArgOfPerihelion();
	}

	public float getDistance() {
		return (float) rangeDistance;
	}

	public float getEccentricity() {
		return element.getEccentricity();
	}

	public double getPerihelionTime() {
		// After an interpolated update this equals that update's date.
		return element.getEpoch();
	}

	public int getMode() {
		// 0 after interpolation, otherwise 1; it starts at 1.
		return interpolated;
	}

	public Coordinates getGeocentricVector() {
		return geocentricVector;
	}

	public Coordinates getHeliocentricVector() {
		return heliocentricVector;
	}

	public float getMeanAnomaly() {
		return element.getMeanAnomaly();
	}

	public byte getType() {
		return element.getFlags();
	}

	public float getArgumentOfPerihelion() {
		return element.getInclination();
	}

	public float getPeriodDays() {
		float periodDays = 0f;
		if (element.getFlags() == 0) {
			// Example: a mean motion of 0.0172 gives 2π / 0.0172 ≈ 365.3.
			periodDays = (float) ((float) (Math.PI * 2D) / element.getMeanMotion());
		}
		return periodDays;
	}

	public double getPerihelionDistance() {
		return element.getPerihelionDistance();
	}

	public float getRadius() {
		return element.getSemiMajorAxis();
	}
}
