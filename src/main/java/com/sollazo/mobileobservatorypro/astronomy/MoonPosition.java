/*
 * Computes and holds the Moon's angular offsets for one date and place, and carries them across
 * Android parcels. setLocation drives the work: it asks a Moon2 instance for ecliptic coordinates
 * and node terms, rotates them into an hour angle and a declination, then calls computeOffsets for
 * small periodic corrections and combines both into offsetX and offsetY. The getters and
 * getDistanceAt only read that stored state, so they reflect the last setLocation call, and
 * getDistanceAt also needs location to be set.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatorypro.DatePosition;

public class MoonPosition implements Parcelable {
    /**
     * Android uses this creator to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<MoonPosition> CREATOR = new Parcelable.Creator<MoonPosition>() {
        @Override
        public MoonPosition createFromParcel(Parcel in) {
            return new MoonPosition(in);
        }

        @Override
        public MoonPosition[] newArray(int size) {
            return new MoonPosition[size];
        }
    };
    /**
     * Never written to a parcel; its date changes only inside setLocation.
     */
    private final Moon2 astronomy = new Moon2();
    /**
     * Null until setLocation runs or a parcel supplies it.
     */
    private DatePosition location;
    private double hourAngle;
    private double solarLongitude;
    private double solarAnomaly;
    /**
     * Inside computeOffsets these hold series sums in degrees until they are converted; afterwards
     * they hold radians.
     */
    private double longitude = 0;
    private double eclipticLatitude = 0;
    private float offsetX;
    private float offsetY;
    private float declination;
    private float parallacticAngle;
    private float positionOffset;

    public MoonPosition() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other assigns values to the wrong fields. The Moon2 instance is not restored and stays new.
     */
    protected MoonPosition(Parcel in) {
        location = in.readParcelable(DatePosition.class.getClassLoader());
        hourAngle = in.readDouble();
        solarLongitude = in.readDouble();
        solarAnomaly = in.readDouble();
        longitude = in.readDouble();
        eclipticLatitude = in.readDouble();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        declination = in.readFloat();
        parallacticAngle = in.readFloat();
        positionOffset = in.readFloat();
    }

    /**
     * Evaluates three trigonometric series in the Moon2 angles and the stored solarAnomaly and
     * solarLongitude, then projects them through hourAngle and declination into parallacticAngle
     * and positionOffset. It reads hourAngle and declination, so those must be assigned before the
     * call, as setLocation does.
     */
    private void computeOffsets() {
        positionOffset = 0;
        parallacticAngle = 0;
        final double p = astronomy.getMeanElongation();
        final double u = astronomy.getSunAnomaly();
        final double m1 = astronomy.getMoonAnomaly();
        final double e = astronomy.getEccentricity();
        // Both angles grow linearly with astronomy.centuries and are converted from degrees to
        // radians before their sines are taken.
        final double A1 = Math.toRadians(119.75 + 131.849 * astronomy.centuries);
        final double A2 = Math.toRadians(72.56 + 20.186 * astronomy.centuries);

        // The coefficients are in degrees, so the sum stays in degrees until the conversion
        // further down.
        eclipticLatitude = -0.02752 * Math.cos(m1) + -0.02245 * Math.sin(solarAnomaly) + 0.00684 * Math.cos(m1 - 2 * solarAnomaly)
                + -0.00293 * Math.cos(2 * solarAnomaly) + -0.00085 * Math.cos(2 * solarAnomaly - 2 * p) + -0.00054 * Math.cos(m1 - 2
                * p) + -0.0002 * Math.sin(solarAnomaly + m1) + -0.0002 * Math.cos(2 * solarAnomaly + m1) + -0.0002 * Math.cos(m1 - solarAnomaly)
                + 0.00014 * Math.cos(2 * solarAnomaly + m1 - 2 * p);

        longitude = -0.02816 * Math.sin(m1) + 0.02244 * Math.cos(solarAnomaly) + -0.00682 * Math.sin(m1 - 2 * solarAnomaly) +
                -0.00279 * Math.sin(2 * solarAnomaly) +
                -0.00083 * Math.sin(2 * solarAnomaly - 2 * p) + 0.00069 * Math.sin(m1 - 2 * p) + 0.0004 * Math.cos(solarAnomaly + m1) +
                -0.00025 * Math.sin(2 * m1) + -0.00023 * Math.sin(2 * solarAnomaly + m1) + 0.0002 * Math.cos(m1 - solarAnomaly)
                + 0.00019 * Math.sin(m1 - solarAnomaly) + 0.00013 * Math
                .sin(2 * solarAnomaly + m1 - 2 * p) + -0.0001 * Math.cos(m1 - 3 * solarAnomaly);

        final double parallax = 0.0252 * e * Math.sin(u) + 0.00473 * Math.sin(2 * m1 - 2 * solarAnomaly) + -0.00467 * Math
                .sin(m1) +
                0.00396 * Math.sin(A1) + 0.00276 * Math.sin(2 * m1 - 2 * p) +
                0.00196 * Math.sin(solarLongitude) + -0.00183 * Math
                .cos(m1 - solarAnomaly) + 0.00115 * Math.sin(m1 - 2 * p) +
                -0.00096 * Math.sin(m1 - p) + 0.00046 * Math.sin(2 * solarAnomaly - 2 * p) + -0.00039 * Math
                .sin(m1 - solarAnomaly) + -0.00032 * Math.sin(m1 - u - p) +
                0.00027 * Math.sin(2 * m1 - u - 2 * p) + 0.00023 * Math.sin(A2) + -0.00014 * Math
                .sin(2)
                + 0.00014 * Math.cos(2 * m1 - 2 * solarAnomaly) + -0.00012 * Math.sin(m1 - 2 * solarAnomaly) +
                -0.00012 * Math.sin(2 * m1) +
                0.00011 * Math.sin(2 * m1 - 2 * u - 2 * p);

        // The conversion comes after all three series; the parallax sum is converted separately
        // where it is used.
        eclipticLatitude = Math.toRadians(eclipticLatitude);
        longitude = Math.toRadians(longitude);

        // Subtracts the parallax in radians and adds the rotated latitude and longitude pair
        // scaled by tan(declination), which grows without bound as the declination nears plus or
        // minus pi/2.
        parallacticAngle = (float) (-Math.toRadians(parallax) + (eclipticLatitude * Math.cos(hourAngle) +
                longitude * Math.sin(hourAngle)) * Math.tan(declination));
        // Rotates the longitude and latitude corrections by hourAngle.
        positionOffset = (float) (longitude * Math.cos(hourAngle) - eclipticLatitude * Math.sin
                (hourAngle));
    }

    /**
     * Euclidean length of the two offsets, for example offsetX 0.03 and offsetY 0.04 give 0.05.
     */
    public float getOffset() {
        return (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a longitude from solarLongitude plus longitude divided by the sine of the fixed
     * angle. It rotates by that angle and by the mean obliquity at location's Julian day into x
     * and y, then projects the length of (x, y) onto azimuth minus atan2(y, x) and divides by
     * cos(offsetX).
     */
    public double getDistanceAt(final double azimuth) {
        final double f = 0.02692030742764473;
        final double lamda = solarLongitude + longitude / Math.sin(f);
        final double y = Math.sin(eclipticLatitude + f) * Math.sin(lamda);
        final double e = Obliquity.meanObliquity(location.getJulianDay());
        final double x = Math.sin(eclipticLatitude + f) * Math.cos(lamda) * Math.cos(e) - Math.cos(eclipticLatitude
                + f) * Math.sin(e);
        final double r = Math.atan2(y, x);
        return Math.sqrt(x * x + y * y) * Math.cos(azimuth - r) / Math.cos(offsetX);
    }

    public void setLocation(final DatePosition datePosition) {
        // When equals reports the same position, the stored values already belong to it, so the
        // Moon2 update and the recomputation are skipped.
        if (location != null && location.equals(datePosition)) {
            return;
        }

        // Keeps the object returned by copy() rather than the caller's instance.
        this.location = datePosition.copy();
        this.astronomy.setDate(datePosition);
        // The Moon's ecliptic longitude and latitude, its node and argument of latitude (Meeus 53.1).
        double alpha = astronomy.getGeocentricEclipticPosition().getLongitude();
        double observerLatitude = astronomy.getGeocentricEclipticPosition().getLatitude();

        solarLongitude = astronomy.getNodeLongitude();
        solarAnomaly = astronomy.getArgumentOfLatitude();
        // atan2 gives hourAngle in the range -pi to pi from the rotated sine and cosine terms.
        hourAngle = Math.atan2(Math.sin(alpha - solarLongitude) * Math.cos(observerLatitude) * Math.cos
                (0.02692030742764473) -
                Math.sin(observerLatitude) * Math.sin(0.02692030742764473), Math.cos(alpha - solarLongitude) * Math
                .cos(observerLatitude));
        // Taken before computeOffsets and combined with its parallacticAngle into offsetY below.
        final float f = (float) (hourAngle - solarAnomaly);
        declination = (float) Math.asin(-Math.sin(alpha - solarLongitude) * Math.cos(observerLatitude) * Math.sin
                (0.02692030742764473)
                - Math.sin(observerLatitude) * Math.cos(0.02692030742764473));
        // Must come after hourAngle and declination are assigned, because computeOffsets reads
        // both.
        computeOffsets();
        // Java's remainder keeps the sign, so the two checks below bring the value into -pi..pi.
        // For example, 4.0 stays 4.0 after the remainder and becomes 4.0 - 6.283 = -2.283, and
        // -4.0 becomes 2.283.
        offsetY = (f + parallacticAngle) % ((float) Math.PI * 2.0F);
        if (offsetY > (float) Math.PI) {
            offsetY -= (float) Math.PI * 2.0F;
        }
        if (offsetY < -(float) Math.PI) {
            offsetY += (float) Math.PI * 2.0F;
        }
        // Unlike offsetY, offsetX is not wrapped.
        offsetX = (float) (declination + positionOffset);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeParcelable(location, flags);
        dest.writeDouble(hourAngle);
        dest.writeDouble(solarLongitude);
        dest.writeDouble(solarAnomaly);
        dest.writeDouble(longitude);
        dest.writeDouble(eclipticLatitude);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeFloat(declination);
        dest.writeFloat(parallacticAngle);
        dest.writeFloat(positionOffset);
    }
}
