package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

public class EphemerisCalculator extends CoordinateBase
{
    private double sunLongitude;
    private double eclipticLongitude;
    private double systemIIILongitude;

    /**
     * Longitude of the Great Red Spot in System II, as Jupiter's table shows it (compute keeps the
     * same value in radians for getNextTransit). It grows linearly by one degree every 15 days
     * from 283 degrees at JD 2458118.5, so 150 days later it is 293 degrees. It is not wrapped to
     * 0..360.
     */
    public static float getSunLongitudeDeg(DatePosition data)
    {
        double jd2 = JulianDateUtil.getJulianDate(data);

        float tmp = (float) (283. + (jd2 - 2458118.5) / 15.);
        return tmp;
    }

    public void compute(DatePosition data)
    {
        // The Julian date is kept in magnitude, because getNextTransit adds its offset to it.
        location = data;
        double jd2 = JulianDateUtil.getJulianDate(data);
        magnitude = jd2;

        sunLongitude = (283. + (jd2 - 2458118.5) / 15.) * 0.017453292519943295;

        // Days since JD 2433282.5, the epoch of the pole and rotation-angle formulas below.
        double jd3 = jd2 - 2433282.5;

        // orientation of Jupiter's rotation pole
        double T = jd3 / 36525;
        double Ra = Math.toRadians(268.0 + 0.1061 * T);
        double De = Math.toRadians(64.5 - 0.0164 * T);

        // rotation angles of the two longitude systems
        double W1r = Math.toRadians((877.90003539 * jd3 + 17.710) % 360);
        systemIIILongitude = Math.toRadians((870.27003539 * jd3 + 16.838) % 360);

        double r;
        double DS;
        double Y_sat;
        // When flag is set, the Earth terms are zero and the vectors stay heliocentric.
        if (!flag)
        {
            SunBody2 t = new SunBody2();
            t.updateOrbit(data);
            Coordinates c = t.getGeocentricEclipticPosition();
            DS = (c.getLongitude() + Math.PI) % (Math.PI * 2);
            Y_sat = -c.getLatitude();
            r = c.getRadius();
        }
        else
        {
            DS = r = Y_sat = 0;
        }

        JupiterPlanet t = new JupiterPlanet();
        t.updateOrbit(data);
        Coordinates p1 = t.getHeliocentricPosition();

        double l = p1.getLongitude();
        double b = p1.getLatitude();
        double r_ = p1.getRadius();
        coordX = Math.cos(b) * r_ * Math.cos(l) - Math.cos(DS) * r;
        coordY = Math.cos(b) * r_ * Math.sin(l) - Math.sin(DS) * r;
        coordZ = Math.sin(b) * r_ - Math.sin(Y_sat) * r;
        // light-time correction of the heliocentric longitude
        double bodyLt = Math.sqrt(coordX * coordX + coordY * coordY + coordZ * coordZ) * 0.0002267182698;
        l = l - bodyLt / (r_ * r_);

        coordX = Math.cos(b) * r_ * Math.cos(l) - Math.cos(DS) * r;
        coordY = Math.cos(b) * r_ * Math.sin(l) - Math.sin(DS) * r;
        coordZ = Math.sin(b) * r_ - Math.sin(Y_sat) * r;
        double Dist = Math.sqrt(coordX * coordX + coordY * coordY + coordZ * coordZ);

        // heliocentric equatorial position of Jupiter
        double eps = Obliquity.meanObliquity(magnitude);
        double a = Math.atan2(Math.cos(eps) * Math.sin(l) - Math.sin(eps) * Math.tan(b), Math.cos(l));
        double bb = Math.asin(Math.cos(eps) * Math.sin(b) + Math.sin(eps) * Math.cos(b) * Math.sin(l));

        this.eccentricity = Math.asin(-Math.sin(De) * Math.sin(bb) - Math.cos(De) * Math.cos(bb) * Math.cos(Ra - a));

        // geocentric equatorial position of Jupiter
        double y_ec = coordY * Math.cos(eps) - coordZ * Math.sin(eps);
        double z_ec = coordY * Math.sin(eps) + coordZ * Math.cos(eps);
        double lambda = Math.atan2(y_ec, coordX);
        double beta = Math.atan2(z_ec, Math.sqrt(coordX * coordX + y_ec * y_ec));
        double y_ld = Math.sin(De) * Math.cos(beta);
        double H = Ra - lambda;
        double meridianAngle = Math.atan2(y_ld * Math.cos(H) - Math.sin(beta) * Math.cos(De), Math.cos(beta) * Math.sin(H));
        radius = Math.asin(-Math.sin(De) * Math.sin(beta) - Math.cos(De) * Math.cos(beta) * Math.cos(H));

        // Light-time terms scale with the distance; each system uses its own coefficient.
        double phase = W1r - meridianAngle - 0.0884939527 * Dist;
        this.phase = phase % (Math.PI * 2);

        this.eclipticLongitude = systemIIILongitude - meridianAngle - 0.0877247861 * Dist;
        this.eclipticLongitude = eclipticLongitude % (Math.PI * 2);

        // phase correction
        double dd = Math.signum(Math.sin(l - DS)) * (2 * r_ * Dist + r * r - r_ * r_ - Dist * Dist) / (4 * r_ * Dist);
        this.phase = this.phase + dd;
        this.eclipticLongitude = eclipticLongitude + dd;
        // % can leave negative values, so 2π is added once. This is done after the correction dd,
        // which may itself push a value below zero.
        if (this.phase < 0)
            this.phase = this.phase + (float) (Math.PI * 2);
        if (this.eclipticLongitude < 0)
            this.eclipticLongitude = this.eclipticLongitude + (float) (Math.PI * 2);
        if (this.systemIIILongitude < 0)
            this.systemIIILongitude = this.systemIIILongitude + (float) (Math.PI * 2);

        // position angle of Jupiter's north pole on the sky, radians (getLongitude)
        this.longitude = Math.atan2(Math.cos(De) * Math.sin(H), Math.sin(De) * Math.cos(beta) - Math.cos(De) * Math.sin(beta) * Math.cos(H));
    }

    public double getSystemI()
    {
        return phase;
    }

    public double getSystemII()
    {
        return eclipticLongitude;
    }

    public double getSystemIII()
    {
        return systemIIILongitude;
    }

    // Julian date of the i-th next Great Red Spot transit
    public double getNextTransit(int i)
    {
        // The phase gap between the spot and System II is divided by a fixed rate to get days;
        // each further index adds one full turn of 2π / 15.189 days, about 0.41 days.
        double transit = i * 6.2831855F / 15.189077499003073 + (sunLongitude - eclipticLongitude) / 15.189077499003073;
        double transitJulianDate = magnitude + transit;
        return transitJulianDate;
    }

    /**
     * With aberration the planet is seen from the Earth; without it from the Sun (flag), the view
     * that gives the places of the moons' shadows.
     */
    public void setApplyAberration(boolean applyAberration)
    {
        this.flag = !applyAberration;
    }

    /** Ecliptic longitude, latitude and distance of the planet from the last compute. */
    public Coordinates getPosition()
    {
        return toSpherical();
    }

    public float getLongitudeDifference()
    {
        return (float) (sunLongitude - eclipticLongitude);
    }

}
