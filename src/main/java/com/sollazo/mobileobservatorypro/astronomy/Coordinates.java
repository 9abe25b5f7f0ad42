/*
 * A mutable triple whose meaning (spherical or rectangular) is set by how callers read it, plus
 * three observer fields that only setObserver fills. Setters and the vector arithmetic change this
 * object in place and mostly return it, so calls can be chained. copy, copyFrom and
 * set(Coordinates) carry all six fields. toDegrees, toRadians, toSpherical and toCartesian return
 * new objects and leave this one unchanged.
 */
package com.sollazo.mobileobservatorypro.astronomy;

/**
 * A triple of numbers that holds either spherical coordinates (first = longitude, right ascension
 * or azimuth; second = latitude, declination or altitude; third = distance) or rectangular
 * coordinates (first = x, second = y, third = z). Angles are in radians unless a method says
 * degrees. Used for equatorial, ecliptic, horizontal and screen positions alike.
 */
public class Coordinates {
    /**
     * The fields are public, and many callers read or write them directly instead of going through
     * the named accessors.
     */
    public double first;
    public double second;
    public double third;

    /** Cached sine and cosine of the latitude (second), filled by setObserver for observer positions. */
    public double sinLatitude;
    public double cosLatitude;
    /** Local sidereal time in radians, filled by setObserver for observer positions. */
    public double siderealTime;

    /**
     * All six fields start at 0, including the distance. The two-argument constructor, by
     * contrast, sets the distance to 1.
     */
    public Coordinates() {
    }

    public Coordinates(double first, double second) {
        // The distance defaults to 1, which gives a unit direction.
        this(first, second, 1.0);
    }

    public Coordinates(double first, double second, double third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Coordinates(Coordinates other) {
        copyFrom(other);
    }

    // ---- setters ----

    public Coordinates set(double first, double second) {
        // The two-value set leaves third and the observer fields untouched.
        this.first = first;
        this.second = second;
        return this;
    }

    public Coordinates set(double first, double second, double third) {
        this.first = first;
        this.second = second;
        this.third = third;
        return this;
    }

    public Coordinates set(Coordinates other) {
        return copyFrom(other);
    }

    public void setAll(double first, double second, double third) {
        set(first, second, third);
    }

    public void init(double first, double second, double third) {
        set(first, second, third);
    }

    /** Sets both angles and keeps the distance. */
    public void setAngles(double longitude, double latitude) {
        set(longitude, latitude);
    }

    public void setAnglesAlt(double longitude, double latitude) {
        set(longitude, latitude);
    }

    public void setCoordinates(double longitude, double latitude) {
        set(longitude, latitude);
    }

    public void setRaDec(double rightAscension, double declination) {
        set(rightAscension, declination);
    }

    public void setDirection(double longitude, double latitude) {
        set(longitude, latitude);
    }

    public void setPosition(double longitude, double latitude, double distance) {
        set(longitude, latitude, distance);
    }

    public void setPositionAlt(double longitude, double latitude, double distance) {
        set(longitude, latitude, distance);
    }

    public void setEquatorial(double rightAscension, double declination, double distance) {
        set(rightAscension, declination, distance);
    }

    public void setSpherical(double longitude, double latitude, double distance) {
        set(longitude, latitude, distance);
    }

    /** Spherical position given in degrees, stored in radians. */
    public void setSphericalDegrees(double longitudeDeg, double latitudeDeg, double distance) {
        set(Math.toRadians(longitudeDeg), Math.toRadians(latitudeDeg), distance);
    }

    public void setCartesian(double x, double y, double z) {
        set(x, y, z);
    }

    public void setDistance(double distance) {
        this.third = distance;
    }

    public void setRightAscension(double rightAscension) {
        this.first = rightAscension;
    }

    public void setDeclination(double declination) {
        this.second = declination;
    }

    public void setLongitude(double longitude) {
        this.first = longitude;
    }

    public void setLatitude(double latitude) {
        this.second = latitude;
    }

    public void setAzimuth(double azimuth) {
        this.first = azimuth;
    }

    public void setAltitude(double altitude) {
        this.second = altitude;
    }

    public void setX(double x) {
        this.first = x;
    }

    public void setY(double y) {
        this.second = y;
    }

    public void setZ(double z) {
        this.third = z;
    }

    /**
     * Marks this as an observer position: longitude and latitude in radians and the local sidereal
     * time in radians; sine and cosine of the latitude are kept for projections.
     */
    public Coordinates setObserver(double longitude, double latitude, double siderealTime) {
        set(longitude, latitude, 1.0);
        // Only here are the sine and cosine computed. set, setLatitude and the other setters never
        // refresh them, so they go stale if second changes later.
        this.sinLatitude = Math.sin(latitude);
        this.cosLatitude = Math.cos(latitude);
        this.siderealTime = siderealTime;
        return this;
    }

    // ---- getters (spherical names) ----

    public double getLongitude() {
        return first;
    }

    public double getLatitude() {
        return second;
    }

    public double getRightAscension() {
        return first;
    }

    public double getDeclination() {
        return second;
    }

    public double getRa() {
        return first;
    }

    public double getDec() {
        return second;
    }

    public double getAzimuth() {
        return first;
    }

    public double getAltitude() {
        return second;
    }

    public double getDistance() {
        return third;
    }

    public double getRadius() {
        return third;
    }

    /** For a projection centre the third value holds the rotation of the view about the centre. */
    public double getNode() {
        // Returns third, the same value as getDistance.
        return third;
    }

    public double getPrimaryValue() {
        return first;
    }

    public double getSecondaryValue() {
        return second;
    }

    public double getLongitudeDegrees() {
        return Math.toDegrees(first);
    }

    public double getLatitudeDegrees() {
        return Math.toDegrees(second);
    }

    public double getSinLatitude() {
        return sinLatitude;
    }

    public double getCosLatitude() {
        return cosLatitude;
    }

    public double getSiderealTime() {
        return siderealTime;
    }

    /** Latitude sign test for the geocoder: the latitude in degrees. */
    public double getLatitudeForGeocoder() {
        // Gives the same value as getLatitudeDegrees.
        return Math.toDegrees(second);
    }

    // ---- getters (rectangular names) ----

    public double getX() {
        return first;
    }

    public double getY() {
        return second;
    }

    public double getZ() {
        return third;
    }

    public float x() {
        // Narrows to float; doubles beyond float range become infinity.
        return (float) first;
    }

    public float y() {
        return (float) second;
    }

    public float z() {
        return (float) third;
    }

    // ---- copies and conversions ----

    public Coordinates copy() {
        return new Coordinates(this);
    }

    public void copyTo(Coordinates target) {
        target.copyFrom(this);
    }

    /**
     * The observer caches are copied with the triple, so a copy of an observer position stays
     * consistent.
     */
    public Coordinates copyFrom(Coordinates other) {
        this.first = other.first;
        this.second = other.second;
        this.third = other.third;
        this.sinLatitude = other.sinLatitude;
        this.cosLatitude = other.cosLatitude;
        this.siderealTime = other.siderealTime;
        return this;
    }

    /** Spherical (radians) to a new spherical copy with both angles in degrees. */
    public Coordinates toDegrees() {
        // The result carries only the triple; the observer fields are left at 0.
        return new Coordinates(Math.toDegrees(first), Math.toDegrees(second), third);
    }

    /** Spherical (degrees) to a new spherical copy with both angles in radians. */
    public Coordinates toRadians() {
        return new Coordinates(Math.toRadians(first), Math.toRadians(second), third);
    }

    /** Reads this triple as x, y, z and returns the spherical form (longitude, latitude, r). */
    public Coordinates toSpherical() {
        Coordinates out = new Coordinates();
        // CoordinateMath.setFromCartesian fills the new object, which is then returned; this one
        // is not changed.
        CoordinateMath.setFromCartesian(first, second, third, out);
        return out;
    }

    /** Reads this triple as longitude, latitude, r and returns the rectangular form. */
    public Coordinates toCartesian() {
        // The result comes from CoordinateMath.toCartesian.
        return CoordinateMath.toCartesian(this);
    }

    // ---- vector arithmetic (rectangular reading) ----

    public Coordinates add(double dx, double dy, double dz) {
        // Adds to this object in place; there is no new vector.
        first += dx;
        second += dy;
        third += dz;
        return this;
    }

    public Coordinates add(Coordinates other) {
        return add(other.first, other.second, other.third);
    }

    public Coordinates subtract(double dx, double dy, double dz) {
        first -= dx;
        second -= dy;
        third -= dz;
        return this;
    }

    public Coordinates subtract(Coordinates other) {
        return subtract(other.first, other.second, other.third);
    }

    public Coordinates multiply(double factor) {
        // Scales in place; a factor of 0 zeroes the vector.
        first *= factor;
        second *= factor;
        third *= factor;
        return this;
    }

    public double length() {
        return Math.sqrt(first * first + second * second + third * third);
    }

    /** Scales the vector to unit length; a zero vector stays zero. */
    public Coordinates normalize() {
        // Example: (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0). The zero check avoids
        // dividing by zero, which would turn every component into NaN.
        double len = length();
        if (len > 0.0) {
            multiply(1.0 / len);
        }
        return this;
    }

    public double dot(Coordinates other) {
        // Reads both triples as rectangular; for two unit vectors the result is the cosine of the
        // angle between them.
        return first * other.first + second * other.second + third * other.third;
    }

    @Override
    public String toString() {
        // Prints only the triple, not the observer fields.
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
