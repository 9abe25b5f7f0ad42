/*
 * Static spherical-astronomy routines: frame rotations between equatorial, horizontal, ecliptic
 * and galactic coordinates, sidereal time, refraction, precession angles, parallax, light time and
 * Delta T, plus rise, set and meridian-passage times from three daily positions. Angles are
 * radians, except where latitude and longitude are read in degrees from DatePosition or
 * GeoLocation. Most routines write into a Coordinates the caller supplies instead of allocating
 * one. The timing routines start from getSiderealTimeAtMidnight, shift by getDeltaTSeconds,
 * interpolate the daily positions and refine with computeAltitude. They may move the Julian day of
 * the DatePosition passed in, so callers that need it unchanged should pass a copy.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

public class CelestialMath {
    public static final GeoLocation noTimezoneLocation = new GeoLocation(null, "NOTIMEZONE", 0.0f, 0.0f);
    public static double scratchB = 0.0d;
    public static double scratchC = 0.0d;
    public static double scratchD = 0.0d;

    /**
     * Takes an altitude in radians and returns it plus refraction, in radians. The degree value is
     * clamped to [-1, 90] only inside the refraction term, so an input below -1° still gets the
     * -1° amount (about 0.0113 rad) and never reaches the tangent's pole near -5.11°. Worked: 0
     * rad gives 0 + 10.3/5.11 = 2.016° inside the tangent, tan ≈ 0.0352, so about 0.0084 rad
     * (0.48°) is added. At 90° the argument passes 90° and the term turns very slightly negative.
     */
    public static float apparentAltitude(float alType) {
        float alType2 = Math.max(-1.0f, Math.min(57.295776f * alType, 90.0f));
        return (float) (alType + 0.00029670598451048136d / Math.tan((alType2 + 10.3f / (5.11f + alType2)) * 0.017453292f));
    }

    /**
     * Only the refraction term of apparentAltitude, with the same clamp, for callers that add it
     * to an altitude themselves.
     */
    public static float refractionOffset(float alType) {
        float alType2 = Math.max(-1.0f, Math.min(alType * 57.295776f, 90.0f));
        return (float) (0.00029670598451048136d / Math.tan((alType2 + 10.3f / (5.11f + alType2)) * 0.017453292f));
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder needs one extra 24: -3
     * stays -3 and becomes 21, while 27 becomes 3. The result lies in [0, 24).
     */
    public static double wrapHours(double hours) {
        double h = hours % 24.0d;
        return h < 0.0d ? h + 24.0d : h;
    }

    /**
     * Copies the event with its getDegrees value folded into [0, 24) by the same rule as
     * wrapHours, keeping the other fields. The rise, set and transit methods below store the event
     * time in hours in that slot, and it can fall outside the day once the zone offset is added.
     */
    public static SkyEvent normalizeResult(SkyEvent ske) {
        double hours;
        double rise = ske.getDegrees() % 24.0d;
        if (rise < 0.0d) {
            hours = rise + 24.0d;
        } else {
            hours = rise;
        }
        return new SkyEvent(hours, ske.getRightAscension(), ske.getDeclination(), ske.getIndex(), ske.kind);
    }

    /**
     * Seconds of the minute are kept and milliseconds dropped. Example: 13:30:36 gives 13 + 0.5 +
     * 0.01 = 13.51.
     */
    public static double toDecimalHours(DatePosition datePosition) {
        return datePosition.getField(DateTimeFieldType.hourOfDay()) + datePosition.getField(DateTimeFieldType.minuteOfHour()) / 60.0d + datePosition.getField(DateTimeFieldType.secondOfMinute()) / 3600.0d;
    }

    /**
     * Offset of the zone at this very instant, so a daylight-saving change is honoured; with
     * 3,600,000 ms per hour, +02:00 becomes 2.0.
     */
    private static float getUtcOffsetHours(MutableDateTime time) {
        return (float) (((double) time.getZone().getOffset(time.getMillis())) / 3600000.0d);
    }

    /**
     * Builds 0h UT on the date's calendar day, as read in the date's own zone, then takes local
     * sidereal time at longitude 0. That is the Greenwich sidereal angle in radians that the rise,
     * set and transit methods start from.
     */
    private static double getSiderealTimeAtMidnight(MutableDateTime date) {
        MutableDateTime midnight = new MutableDateTime(DateTimeZone.UTC);
        midnight.setDateTime(date.get(DateTimeFieldType.year()), date.get(DateTimeFieldType.monthOfYear()), date.get(DateTimeFieldType.dayOfMonth()), 0, 0, 0, 0);
        return getLocalSiderealTime(new DatePosition(midnight, new GeoLocation(null, "NOTIMEZONE", 0.0f, 0.0f), true, 0.0d));
    }

    // Delta T in seconds
    private static double getDeltaTSeconds(double jd) {
        // Fixed values per Julian-day range. Before the first range the fallback scales centuries
        // since JD 2415020 by 60, so it turns negative for earlier dates; half a century after
        // that epoch gives 30 s.
        if (jd >= 2451544.5d && jd < 2453371.5d) {
            return 60.0d;
        }
        if (jd >= 2453371.5d && jd < 2457023.5d) {
            return 62.0d;
        }
        if (jd >= 2457023.5d) {
            return 71.0d;
        }
        return toJulianCenturies(jd) * 60.0d;
    }

    /**
     * Converts packed groups of four floats: slots 0 and 1 are read as right ascension and
     * declination in radians and replaced by azimuth and altitude, while slots 2 and 3 are copied.
     * The formula matches computeAzimuthOffset and computeAltitude, with targetRA as the sidereal
     * angle and the sine/cosine pair in the latitude role. Passing them precomputed saves
     * trigonometry per point. Integer division drops a trailing partial group, and out must be at
     * least as long as the groups read.
     */
    public static void transformArrayFast(float[] in, float[] out, float targetRA, float sinTargetDeclination, float cosTargetDeclination) {
        int numPoints = in.length / 4;
        for (int i = 0; i < numPoints; i++) {
            int j = i * 4;
            float ra = in[j];
            float dec = in[j + 1];
            double RADiff = targetRA - ra;
            double sinRADiff = Math.sin(RADiff);
            double cosRADiff = Math.cos(RADiff);
            double tanDec = Math.tan((double) dec);
            // atan2 gives an angle in (-π, π] counted from the south; adding the float value of π
            // turns it into a north-based azimuth in (0, 2π].
            out[j] = (float) (Math.atan2(sinRADiff, (cosRADiff * ((double) sinTargetDeclination)) - (tanDec * ((double) cosTargetDeclination))) + 3.1415927410125732d);
            out[j + 1] = (float) Math.asin((((double) sinTargetDeclination) * Math.sin((double) dec)) + (((double) cosTargetDeclination) * Math.cos((double) dec) * cosRADiff));
            // Both source values of a group are read before any write, so in and out may be the
            // same array.
            out[j + 2] = in[j + 2];
            out[j + 3] = in[j + 3];
        }
    }

    /**
     * Same as transformArrayFast, but refraction is added to the altitude. Below -1° none is added,
     * so the term never meets its pole near -5.11°.
     */
    public static void transformArrayWithRefraction(float[] in, float[] out, float targetRA, float sinTargetDeclination, float cosTargetDeclination) {
        int numPoints = in.length / 4;
        for (int i = 0; i < numPoints; i++) {
            int j = i * 4;
            float ra = in[j];
            float dec = in[j + 1];
            double RADiff = targetRA - ra;
            double sinRADiff = Math.sin(RADiff);
            double cosRADiff = Math.cos(RADiff);
            double tanDec = Math.tan((double) dec);
            out[j] = (float) (Math.atan2(sinRADiff, (cosRADiff * ((double) sinTargetDeclination)) - (tanDec * ((double) cosTargetDeclination))) + 3.1415927410125732d);
            float altitude = (float) Math.asin((((double) sinTargetDeclination) * Math.sin((double) dec)) + (((double) cosTargetDeclination) * Math.cos((double) dec) * cosRADiff));
            // Worked: a geometric 10° gives 10 + 10.3/15.11 = 10.68° inside the tangent, tan ≈
            // 0.189, so about 0.00157 rad (5.4 arcminutes) is added. At -2° the altitude passes
            // through unchanged.
            double altitudeDegrees = altitude * 57.29577951308232d;
            out[j + 1] = altitudeDegrees < -1.0d ? altitude : altitude + (float) (0.00029670598451048136d / Math.tan((altitudeDegrees + 10.300000190734863d / (5.110000133514404d + altitudeDegrees)) * 0.017453292519943295d));
            out[j + 2] = in[j + 2];
            out[j + 3] = in[j + 3];
        }
    }

    /**
     * Spherical (first = longitude, second = latitude, third = radius) to Cartesian x, y, z.
     * output.first is written before input.first is read again, so input and output must be
     * different objects.
     */
    public static void toCartesian(Coordinates input, Coordinates output) {
        output.first = input.third * Math.cos(input.second) * Math.cos(input.first);
        output.second = input.third * Math.cos(input.second) * Math.sin(input.first);
        output.third = input.third * Math.sin(input.second);
    }

    // Vector sum of both positions, computed by subtracting the point opposite to the second one
    public static void addPositions(Coordinates first, Coordinates second, Coordinates output) {
        double radius1 = first.getRadius();
        double dec1 = first.getDeclination();
        double ra1 = first.getRightAscension();
        double radius2 = second.getRadius();
        double dec2 = -second.getDeclination();
        double ra2 = second.getRightAscension() + Math.PI;
        double x = Math.cos(dec1) * radius1 * Math.cos(ra1) - Math.cos(dec2) * radius2 * Math.cos(ra2);
        double y = Math.cos(dec1) * radius1 * Math.sin(ra1) - Math.cos(dec2) * radius2 * Math.sin(ra2);
        double z = radius1 * Math.sin(dec1) - radius2 * Math.sin(dec2);
        double xy = x * x + y * y;
        double distance = Math.sqrt(z * z + xy);
        // Longitude is folded into [0, 2π). Latitude comes from atan2 over the horizontal length,
        // so it stays in [-π/2, π/2] even when the sum has zero length.
        double ra = Math.atan2(y, x);
        output.setPositionAlt(ra < 0.0d ? ra + 6.283185307179586d : ra, Math.atan2(z, Math.sqrt(xy)), distance);
    }

    /**
     * Rotates the point about the axis through longitude 0 by bearingRadians. The expressions are
     * those of equatorialToEcliptic with bearingRadians as the obliquity, and the distance is
     * passed through. Right ascension is folded into [0, 2π) and declination comes from asin,
     * within [-π/2, π/2]. destinationPoint applies the rotation with the opposite sign.
     */
    public static void computeDestinationPoint(double RA1, double declination1, double distance, double bearingRadians, Coordinates destination) {
        double deltaRA = Math.atan2((Math.sin(RA1) * Math.cos(bearingRadians)) + (Math.tan(declination1) * Math.sin(bearingRadians)), Math.cos(RA1));
        destination.setEquatorial(deltaRA < 0.0d ? deltaRA + 6.283185307179586d : deltaRA, Math.asin((Math.sin(declination1) * Math.cos(bearingRadians)) - ((Math.cos(declination1) * Math.sin(bearingRadians)) * Math.sin(RA1))), distance);
    }

    /**
     * Unpacks the base point's right ascension, declination and radius for computeDestinationPoint
     * and writes into target.
     */
    public static void computeDestinationFromPoint(Coordinates base, double bearingRadians, Coordinates target) {
        computeDestinationPoint(base.getRightAscension(), base.getDeclination(), base.getRadius(), bearingRadians, target);
    }

    /**
     * Treats the time argument minus the longitude and a fixed angle as an hour angle. It then
     * applies the horizontal-style formula with a fixed angle in the latitude slot and
     * latitudeRadians in the declination slot, and adds a fixed offset. Right ascension is folded
     * only when negative, and declination comes from asin. The third field of the output is not
     * touched.
     */
    public static void toEquatorialFromHourAngle(double timeHoursFloat, double latitudeRadians, double longitudeRadians, Coordinates equatorial) {
        double ha = timeHoursFloat - (longitudeRadians + 5.288347d);
        double sinEpsilon = Math.sin(0.4782202d);
        double cosEpsilon = Math.cos(0.4782202d);
        double RA = Math.atan2(Math.sin(ha), (Math.cos(ha) * sinEpsilon) - (Math.tan(latitudeRadians) * cosEpsilon)) + 0.24347d;
        double wrappedRA = RA < 0.0d ? RA + 6.283185307179586d : RA;
        double declination = Math.asin((Math.sin(latitudeRadians) * sinEpsilon) + (Math.cos(latitudeRadians) * cosEpsilon * Math.cos(ha)));
        equatorial.first = wrappedRA;
        equatorial.second = declination;
    }

    /**
     * Hour angle is lmst minus right ascension. Azimuth uses the same north-based atan2 form as
     * computeAzimuthOffset, while the altitude is whatever refractionModel.computeRefraction
     * returns for the same inputs, so swapping the model changes only the altitude. Sine and
     * cosine of the latitude come from datePosition.
     */
    public static void computeAzimuthAltitude(double lmst, DatePosition datePosition, double rightAscension, double declination, Coordinates output, RefractionModel refractionModel) {
        double hourAngle = lmst - rightAscension;
        double cosHourAngle = Math.cos(hourAngle);
        double sinLatitude = datePosition.getSinLatitude();
        double cosLatitude = datePosition.getCosLatitude();
        output.setAnglesAlt(Math.atan2(Math.sin(hourAngle), (cosHourAngle * sinLatitude) - (Math.tan(declination) * cosLatitude)) + Math.PI, refractionModel.computeRefraction(rightAscension, declination, lmst, sinLatitude, cosLatitude));
    }

    /**
     * Derives local mean sidereal time from datePosition, then delegates; right ascension and
     * declination are in radians.
     */
    public static void computePositionOfBody(DatePosition datePosition, double ascension, double declination, Coordinates output, RefractionModel refractionModel) {
        computeAzimuthAltitude(getLocalSiderealTime(datePosition), datePosition, ascension, declination, output, refractionModel);
    }

    /**
     * Reads the point's longitude and latitude as right ascension and declination.
     */
    public static void computePositionFromPoint(DatePosition datePosition, Coordinates ascensionCoordinates, Coordinates azAltOutput, RefractionModel refractionModel) {
        computeAzimuthAltitude(getLocalSiderealTime(datePosition), datePosition, ascensionCoordinates.getLongitude(), ascensionCoordinates.getLatitude(), azAltOutput, refractionModel);
    }

    /**
     * Horizontal position without refraction from a given sidereal angle. longitudeRadians is
     * added to the azimuth after the π shift rather than to the hour angle, so targetLSTRadians
     * must already be local. The azimuth is not wrapped and lies in (longitudeRadians,
     * longitudeRadians + 2π].
     */
    public static void computeHorizontalPoint(Coordinates equatorialCoordinate, double targetLSTRadians, double latitudeRadians, double longitudeRadians, Coordinates horizontalCoordinateOutput) {
        double rightAscension = equatorialCoordinate.getLongitude();
        double declination = equatorialCoordinate.getLatitude();
        double hourAngle = targetLSTRadians - rightAscension;
        double azimuth = longitudeRadians + Math.PI;
        double sinHourAngle = Math.sin(hourAngle);
        double cosHourAngle = Math.cos(hourAngle);
        double tanDeclination = Math.tan(declination);
        horizontalCoordinateOutput.setAngles(azimuth + Math.atan2(sinHourAngle, (cosHourAngle * Math.sin(latitudeRadians)) - (tanDeclination * Math.cos(latitudeRadians))), Math.asin((Math.sin(declination) * Math.sin(latitudeRadians)) + (Math.cos(declination) * Math.cos(latitudeRadians) * Math.cos(hourAngle))));
    }

    /**
     * Inverse of computeAzimuthAltitude without refraction: turns an azimuth and altitude back
     * into right ascension and declination. Subtracting π undoes the north-based azimuth.
     * lstHoursFloat is subtracted from an atan2 angle, so it must be in radians. With it in [0,
     * 2π] the raw value lies in [-π, 3π], and one fold by the float-rounded 2π brings it into [0,
     * 2π].
     */
    public static void computeTargetPointInto(DatePosition datePosition, double lstHoursFloat, double inputAzimuthInRadians, double inputAltitudeInRadians, Coordinates resultOut) {
        double inputAzimuthInRadians2 = inputAzimuthInRadians - Math.PI;
        double sinLatitude = datePosition.getSinLatitude();
        double cosLatitude = datePosition.getCosLatitude();
        double cosAz = Math.cos(inputAzimuthInRadians2);
        double decl = Math.asin((Math.sin(inputAltitudeInRadians) * sinLatitude) - (((Math.cos(inputAltitudeInRadians) * cosLatitude) * cosAz)));
        double ra = lstHoursFloat - Math.atan2(Math.sin(inputAzimuthInRadians2), (cosAz * sinLatitude) + (Math.tan(inputAltitudeInRadians) * cosLatitude));
        if (ra < 0.0d) {
            ra += 6.2831854820251465d;
        } else if (ra > 6.2831854820251465d) {
            ra -= 6.2831854820251465d;
        }
        resultOut.setAngles(ra, decl);
    }

    /**
     * Same computation as computeTargetPointInto, but reads azimuth and altitude from the given
     * point and returns a new Coordinates instead of writing into one.
     */
    public static Coordinates computeTargetPoint(DatePosition datePosition, double lstHoursFloat, Coordinates cursorHorizontalPosition) {
        double apparentAzimuth = cursorHorizontalPosition.getAzimuth() - Math.PI;
        double apparentAltitude = cursorHorizontalPosition.getAltitude();
        double sinLatitude = datePosition.getSinLatitude();
        double cosLatitude = datePosition.getCosLatitude();
        double cosAzimuth = Math.cos(apparentAzimuth);
        double targetDeclination = Math.asin((Math.sin(apparentAltitude) * sinLatitude) - (((Math.cos(apparentAltitude) * cosLatitude) * cosAzimuth)));
        double targetRightAscension = lstHoursFloat - Math.atan2(Math.sin(apparentAzimuth), (cosAzimuth * sinLatitude) + (Math.tan(apparentAltitude) * cosLatitude));
        if (targetRightAscension < 0.0d) {
            targetRightAscension += 6.2831854820251465d;
        } else if (targetRightAscension > 6.2831854820251465d) {
            targetRightAscension -= 6.2831854820251465d;
        }
        return new Coordinates(targetRightAscension, targetDeclination);
    }

    /**
     * Maps a point given in a local frame around a center to right ascension and declination.
     * theta + phi acts as a longitude and radius as a latitude in that frame, which is rotated
     * about the x axis by centerDec and then turned by centerRA. Worked: theta + phi = 0 and
     * radius = 0 give x = 0 and y = cos(centerDec), so the result is declination centerDec at
     * right ascension centerRA, the center itself. Only negative right ascensions are folded.
     */
    public static void projectPoint(double phi, double centerRA, double centerDec, float theta, float radius, Coordinates out) {
        double radius_ = radius;
        double cosRadius = Math.cos(radius_);
        double sinRadius = Math.sin(radius_);
        double theta_ = theta + phi;
        double x = Math.sin(theta_) * cosRadius;
        double y = Math.cos(centerDec) * cosRadius * Math.cos(theta_) - Math.sin(centerDec) * sinRadius;
        double dec = Math.asin(Math.sin(centerDec) * cosRadius * Math.cos(theta_) + Math.cos(centerDec) * sinRadius);
        double ra = Math.atan2(x, y) + centerRA;
        out.setAngles(ra < 0.0d ? ra + 6.283185307179586d : ra, dec);
    }

    /**
     * Same mapping as projectPoint, written as floats into destination[0] and [1]. The right
     * ascension is not folded, so it can leave [0, 2π).
     */
    public static void projectPointToArray(double phi, double centerRA, double centerDec, float theta, float radius, float[] destination) {
        double radius_ = radius;
        double cosRadius = Math.cos(radius_);
        double sinRadius = Math.sin(radius_);
        double theta_ = theta + phi;
        double x = Math.sin(theta_) * cosRadius;
        double y = Math.cos(centerDec) * cosRadius * Math.cos(theta_) - Math.sin(centerDec) * sinRadius;
        double z = Math.sin(centerDec) * cosRadius * Math.cos(theta_) + Math.cos(centerDec) * sinRadius;
        destination[0] = (float) (Math.atan2(x, y) + centerRA);
        destination[1] = (float) Math.asin(z);
    }

    /**
     * polarCoordinates[0] is passed as theta and polarCoordinates[1] as radius.
     */
    public static void projectPointArrays(double phi, double centerRA, double centerDec, float[] polarCoordinates, float[] destination) {
        projectPointToArray(phi, centerRA, centerDec, polarCoordinates[0], polarCoordinates[1], destination);
    }

    /**
     * Azimuth in (0, 2π] counted from the north: the atan2 form is relative to the south and is
     * shifted by π.
     */
    private static double computeAzimuthOffset(double latitudeRadians, double declination, double hourAngle) {
        double azimuthOffset = Math.atan2(Math.sin(hourAngle), (Math.cos(hourAngle) * Math.sin(latitudeRadians)) - (Math.tan(declination) * Math.cos(latitudeRadians)));
        return azimuthOffset + Math.PI;
    }

    /**
     * Geometric altitude from latitude, declination and hour angle, all in radians, with no
     * refraction.
     */
    private static double computeAltitude(double latitudeRadians, double declination, double hourAngle) {
        return Math.asin((Math.sin(latitudeRadians) * Math.sin(declination)) + (Math.cos(latitudeRadians) * Math.cos(declination) * Math.cos(hourAngle)));
    }

    /**
     * Signed hour angle in [-π, π]. One fold is enough while the sidereal time is in [0, 2π) and
     * rA in [0, 2π]. Example: sidereal 0.1 and rA 6.0 give -5.9, then +2π = 0.383.
     */
    public static double getHourAngleOffset(DatePosition datePosition, double rA) {
        double localHourAngleOffset = getLocalSiderealTime(datePosition) - rA;
        if (localHourAngleOffset > Math.PI) {
            localHourAngleOffset -= 6.283185307179586d;
        } else if (localHourAngleOffset < -Math.PI) {
            localHourAngleOffset += 6.283185307179586d;
        }
        return localHourAngleOffset;
    }

    /**
     * Same difference folded into [0, 2π) instead. Sidereal 0.1 and rA 6.0 give 0.383 in both
     * methods, but sidereal 6.0 and rA 0.1 give 5.9 here against -0.383 from getHourAngleOffset.
     */
    public static double getHourAngle(DatePosition datePosition, double rA) {
        double localHourAngle = getLocalSiderealTime(datePosition) - rA;
        if (localHourAngle >= 6.283185307179586d) {
            localHourAngle -= 6.283185307179586d;
        } else if (localHourAngle < 0.0d) {
            localHourAngle += 6.283185307179586d;
        }
        return localHourAngle;
    }

    // Light travel time in days for a distance in astronomical units
    public static double lightTimeDays(double distance) {
        return distance * 0.0057755183d;
    }

    // Hours between rise and set; 24 when the body never sets, 0 when it never rises
    public static double getDayLength(DatePosition datePosition) {
        Coordinates position = new Coordinates();
        SunBody2 body = new SunBody2();
        position.copyFrom(body.getPosition(datePosition));
        if (isAlwaysUp(datePosition.getGeoLocation(), position, body.getHorizonAltitude())) {
            return 24.0d;
        }
        if (neverRises(datePosition.getGeoLocation(), position, body.getHorizonAltitude())) {
            return 0.0d;
        }
        SkyEvent rise = body.computeRiseEvent(datePosition);
        return wrapHours(body.computeSetEvent(datePosition).getDegrees() - rise.getDegrees());
    }

    /**
     * Finds when a body, given by three daily right ascension/declination pairs around the date,
     * crosses horizonHeight before transit: the minus hour-angle branch, where calculateRiseSet
     * takes the plus branch. It starts from the current day's transit fraction and refines the
     * guess twice with a Newton-style step, using interpolated positions each time. Once past the
     * polar exits, it moves datePosition's Julian day to the first guess and reads the zone offset
     * there.
     */
    public static SkyEvent calculateRiseSetAlt(DatePosition datePosition, double previousDayRA, double previousDayDec, double currentDayRA, double currentDayDec, double followingDayRA, double followingDayDec, double horizonHeight) {
        double geoLongitude = datePosition.getGeoLongitude();
        double geoLatitude = datePosition.getGeoLatitude();
        double hundredDegrees = Math.toRadians(100.0d);
        double twoHundredDegrees = Math.toRadians(200.0d);
        // Keep the three right ascensions continuous across 0h for interpolation
        if (previousDayRA > twoHundredDegrees && currentDayRA < hundredDegrees && followingDayRA < hundredDegrees) {
            // Example: 350°, 2°, 6° becomes -10°, 2°, 6°, so the interpolation does not sweep back
            // through 180°.
            previousDayRA -= 6.283185307179586d;
        } else if (previousDayRA > twoHundredDegrees && currentDayRA > twoHundredDegrees && followingDayRA < hundredDegrees) {
            followingDayRA += 6.283185307179586d;
        } else if (previousDayRA < hundredDegrees && currentDayRA > twoHundredDegrees && followingDayRA > twoHundredDegrees) {
            previousDayRA += 6.283185307179586d;
        } else if (previousDayRA < hundredDegrees && currentDayRA < hundredDegrees && followingDayRA > twoHundredDegrees) {
            followingDayRA -= 6.283185307179586d;
        }
        // Latitude and longitude arrive in degrees. The transit fraction below uses the negated
        // longitude.
        double negativeGeoLongitudeRadians = Math.toRadians(-geoLongitude);
        double geoLatitudeRadians = Math.toRadians(geoLatitude);
        double todayAtMidnight = JulianDateUtil.toMidnightJulianDate(datePosition.getDateTime());
        double todayAtMidnightSiderealTime = getSiderealTimeAtMidnight(datePosition.getDateTime());
        // Cosine of the hour angle at which the altitude equals horizonHeight. It only reaches
        // acos after both polar exits, which rule out the altitude ranges where it leaves [-1, 1].
        double cosHourAngle = (Math.sin(horizonHeight) - Math.sin(geoLatitudeRadians) * Math.sin(currentDayDec)) / (Math.cos(geoLatitudeRadians) * Math.cos(currentDayDec));
        // The sign of the latitude mirrors the southern hemisphere onto the northern case. At the
        // equator the sign is 0 and neither polar exit fires for any horizonHeight between -π/2
        // and π/2.
        double signum = Math.signum(geoLatitudeRadians);
        double signedDec = signum * currentDayDec;
        double signedLat = signum * geoLatitudeRadians;
        // Lower culmination above horizonHeight means always above; this returns the -9999999
        // sentinel with last argument 1. Worked: latitude 60° and declination 40° give 40 - 90 +
        // 60 = 10°, above a horizon of 0°.
        if (signedDec - 1.5707963267948966d + signedLat > horizonHeight) {
            return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 0, 1);
        }
        double signedLatFromPole = signedLat - 1.5707963267948966d;
        double negativeHorizonHeight = -horizonHeight;
        // Upper culmination below horizonHeight means the body never reaches it; last argument 2.
        // Worked: latitude 60° and declination -40° give 60 - 90 + 40 = 10°, above -horizonHeight
        // for a horizon of 0°, matching an upper culmination at -10°.
        if (signedLatFromPole - signedDec > negativeHorizonHeight) {
            return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 0, 2);
        }
        double hourAngle = Math.acos(cosHourAngle);
        // Fraction of the day after 0h UT at which the current-day right ascension is on the
        // meridian, folded once into [0, 1].
        double transitFraction = (currentDayRA + negativeGeoLongitudeRadians - todayAtMidnightSiderealTime) / 6.283185307179586d;
        if (transitFraction < 0.0d) {
            transitFraction += 1.0d;
        } else if (transitFraction > 1.0d) {
            transitFraction -= 1.0d;
        }
        // Subtracting the hour angle picks the crossing before transit.
        double m1 = transitFraction - hourAngle / 6.283185307179586d;
        // Moves datePosition to the first guess, so the zone offset read next belongs to the
        // event's own instant rather than to the original time.
        datePosition.setJulianDay(todayAtMidnight + m1);
        // Keeps the event on the local calendar day. Worked: offset +10 h and m1 = 0.95 give 0.95
        // + 0.417 = 1.37 > 1, so m1 becomes -0.05, which is 22:48 UT of the previous day and 08:48
        // local.
        if (getUtcOffsetHours(datePosition.getDateTime()) / 24.0d + m1 < 0.0d) {
            m1 += 1.0d;
        } else if (getUtcOffsetHours(datePosition.getDateTime()) / 24.0d + m1 > 1.0d) {
            m1 -= 1.0d;
        }
        // Greenwich sidereal angle at fraction m1: 360.985647° per day added to the 0h value,
        // folded once above 2π.
        double localSiderealTime = todayAtMidnightSiderealTime + Math.toRadians(360.985647d) * m1;
        double lst = localSiderealTime > 6.283185307179586d ? localSiderealTime - 6.283185307179586d : localSiderealTime;
        // Interpolation runs at m plus Delta T in days, the same shift toDynamicalTime applies; 71
        // s / 86400 is about 0.00082 day.
        double deltaTDays = getDeltaTSeconds(todayAtMidnight) / 86400.0d;
        double m1OfTheDay = m1 + deltaTDays;
        // The position at fraction m is taken from the previous, current and following day values.
        double ra = Interpolation.quadraticInterpolate(m1OfTheDay, previousDayRA, currentDayRA, followingDayRA);
        double dec = Interpolation.quadraticInterpolate(m1OfTheDay, previousDayDec, currentDayDec, followingDayDec);
        // The polar exits run again with the interpolated declination, this time with 2 as the
        // fourth argument.
        double signedInterpolatedDec = signum * dec;
        if (signedInterpolatedDec - 1.5707963267948966d + signedLat > horizonHeight) {
            return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 2, 1);
        }
        if (signedLatFromPole - signedInterpolatedDec > negativeHorizonHeight) {
            return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 2, 2);
        }
        // Local hour angle folded into [-π, π], so the correction below stays small and signed.
        double localHA = lst - negativeGeoLongitudeRadians - ra;
        if (localHA < -Math.PI) {
            localHA += 6.283185307179586d;
        } else if (localHA > Math.PI) {
            localHA -= 6.283185307179586d;
        }
        // Newton-style step: the altitude error divided by the daily rate of altitude change, 2π
        // cos(dec) cos(lat) sin(H). Worked: an error of 0.001 rad at declination 0, latitude 0 and
        // H = π/2 moves m by 0.001/2π ≈ 0.00016 day, about 14 s.
        double m2 = m1 + (computeAltitude(geoLatitudeRadians, dec, localHA) - horizonHeight) / (Math.cos(dec) * 6.283185307179586d * Math.cos(geoLatitudeRadians) * Math.sin(localHA));
        double localSiderealTime2 = todayAtMidnightSiderealTime + Math.toRadians(360.985647d) * m2;
        double lst2 = localSiderealTime2 > 6.283185307179586d ? localSiderealTime2 - 6.283185307179586d : localSiderealTime2;
        double m2OfTheDay = m2 + deltaTDays;
        double ra2 = Interpolation.quadraticInterpolate(m2OfTheDay, previousDayRA, currentDayRA, followingDayRA);
        double dec2 = Interpolation.quadraticInterpolate(m2OfTheDay, previousDayDec, currentDayDec, followingDayDec);
        double localHA2 = lst2 - negativeGeoLongitudeRadians - ra2;
        if (localHA2 < -Math.PI) {
            localHA2 += 6.283185307179586d;
        } else if (localHA2 > Math.PI) {
            localHA2 -= 6.283185307179586d;
        }
        // Second and last refinement, with positions interpolated at m2.
        double m3 = m2 + (computeAltitude(geoLatitudeRadians, dec2, localHA2) - horizonHeight) / (Math.cos(dec2) * 6.283185307179586d * Math.cos(geoLatitudeRadians) * Math.sin(localHA2));
        // Result: local hours m3·24 plus the zone offset, which may fall outside [0, 24) (see
        // normalizeResult), then the north-based azimuth at the crossing, and horizonHeight.
        return new SkyEvent(m3 * 24.0d + getUtcOffsetHours(datePosition.getDateTime()), computeAzimuthOffset(geoLatitudeRadians, dec2, localHA2), horizonHeight, 0, 0);
    }

    /**
     * Mirror of calculateRiseSetAlt for the crossing after transit, the plus hour-angle branch. It
     * differs in three ways: its early polar exits already carry 2 as the fourth argument, the
     * second polar check uses the declination interpolated at m2 rather than m1, and the result
     * carries 2 as the fourth argument.
     */
    public static SkyEvent calculateRiseSet(DatePosition datePosition, double previousDayRA, double previousDayDec, double currentDayRA, double currentDayDec, double followingDayRA, double followingDayDec, double horizonHeight) {
        double geoLongitude = datePosition.getGeoLongitude();
        double geoLatitude = datePosition.getGeoLatitude();
        double hundredDegrees = Math.toRadians(100.0d);
        double twoHundredDegrees = Math.toRadians(200.0d);
        // Keep the three right ascensions continuous across 0h for interpolation
        if (previousDayRA > twoHundredDegrees && currentDayRA < hundredDegrees && followingDayRA < hundredDegrees) {
            previousDayRA -= 6.283185307179586d;
        } else if (previousDayRA > twoHundredDegrees && currentDayRA > twoHundredDegrees && followingDayRA < hundredDegrees) {
            followingDayRA += 6.283185307179586d;
        } else if (previousDayRA < hundredDegrees && currentDayRA > twoHundredDegrees && followingDayRA > twoHundredDegrees) {
            previousDayRA += 6.283185307179586d;
        } else if (previousDayRA < hundredDegrees && currentDayRA < hundredDegrees && followingDayRA > twoHundredDegrees) {
            followingDayRA -= 6.283185307179586d;
        }
        double negativeGeoLongitudeRadians = Math.toRadians(-geoLongitude);
        double geoLatitudeRadians = Math.toRadians(geoLatitude);
        double todayAtMidnight = JulianDateUtil.toMidnightJulianDate(datePosition.getDateTime());
        double todayAtMidnightSiderealTime = getSiderealTimeAtMidnight(datePosition.getDateTime());
        double cosHourAngle = (Math.sin(horizonHeight) - Math.sin(geoLatitudeRadians) * Math.sin(currentDayDec)) / (Math.cos(geoLatitudeRadians) * Math.cos(currentDayDec));
        double signum = Math.signum(geoLatitudeRadians);
        double signedDec = signum * currentDayDec;
        double signedLat = signum * geoLatitudeRadians;
        if (signedDec - 1.5707963267948966d + signedLat > horizonHeight) {
            return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 2, 1);
        }
        double signedLatFromPole = signedLat - 1.5707963267948966d;
        double negativeHorizonHeight = -horizonHeight;
        if (signedLatFromPole - signedDec > negativeHorizonHeight) {
            return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 2, 2);
        }
        double hourAngle = Math.acos(cosHourAngle);
        double transitFraction = (currentDayRA + negativeGeoLongitudeRadians - todayAtMidnightSiderealTime) / 6.283185307179586d;
        if (transitFraction < 0.0d) {
            transitFraction += 1.0d;
        } else if (transitFraction > 1.0d) {
            transitFraction -= 1.0d;
        }
        // Adding the hour angle picks the crossing after transit.
        double m1 = transitFraction + hourAngle / 6.283185307179586d;
        datePosition.setJulianDay(todayAtMidnight + m1);
        if (getUtcOffsetHours(datePosition.getDateTime()) / 24.0d + m1 < 0.0d) {
            m1 += 1.0d;
        } else if (getUtcOffsetHours(datePosition.getDateTime()) / 24.0d + m1 > 1.0d) {
            m1 -= 1.0d;
        }
        double localSiderealTime = todayAtMidnightSiderealTime + Math.toRadians(360.985647d) * m1;
        double lst = localSiderealTime > 6.283185307179586d ? localSiderealTime - 6.283185307179586d : localSiderealTime;
        double deltaTDays = getDeltaTSeconds(todayAtMidnight) / 86400.0d;
        double m1OfTheDay = m1 + deltaTDays;
        double ra = Interpolation.quadraticInterpolate(m1OfTheDay, previousDayRA, currentDayRA, followingDayRA);
        double dec = Interpolation.quadraticInterpolate(m1OfTheDay, previousDayDec, currentDayDec, followingDayDec);
        double localHA = lst - negativeGeoLongitudeRadians - ra;
        if (localHA < -Math.PI) {
            localHA += 6.283185307179586d;
        } else if (localHA > Math.PI) {
            localHA -= 6.283185307179586d;
        }
        // Same step as in calculateRiseSetAlt; a residual of 0.001 rad near declination 0,
        // latitude 0 and H = π/2 shifts m by about 14 s.
        double m2 = m1 + (computeAltitude(geoLatitudeRadians, dec, localHA) - horizonHeight) / (Math.cos(dec) * 6.283185307179586d * Math.cos(geoLatitudeRadians) * Math.sin(localHA));
        double lst2 = todayAtMidnightSiderealTime + Math.toRadians(360.985647d) * m2;
        if (lst2 > 6.283185307179586d) {
            lst2 -= 6.283185307179586d;
        }
        double m2OfTheDay = m2 + deltaTDays;
        double ra2 = Interpolation.quadraticInterpolate(m2OfTheDay, previousDayRA, currentDayRA, followingDayRA);
        double dec2 = Interpolation.quadraticInterpolate(m2OfTheDay, previousDayDec, currentDayDec, followingDayDec);
        // The polar exits use the declination at m2 here, after the second interpolation.
        double signedInterpolatedDec = signum * dec2;
        if (signedInterpolatedDec - 1.5707963267948966d + signedLat > horizonHeight) {
            return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 2, 1);
        }
        if (signedLatFromPole - signedInterpolatedDec > negativeHorizonHeight) {
            return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 2, 2);
        }
        double localHA2 = lst2 - negativeGeoLongitudeRadians - ra2;
        if (localHA2 < -Math.PI) {
            localHA2 += 6.283185307179586d;
        } else if (localHA2 > Math.PI) {
            localHA2 -= 6.283185307179586d;
        }
        double m3 = m2 + (computeAltitude(geoLatitudeRadians, dec2, localHA2) - horizonHeight) / (Math.cos(dec2) * 6.283185307179586d * Math.cos(geoLatitudeRadians) * Math.sin(localHA2));
        return new SkyEvent(m3 * 24.0d + getUtcOffsetHours(datePosition.getDateTimeCopy()), computeAzimuthOffset(geoLatitudeRadians, dec2, localHA2), horizonHeight, 2, 0);
    }

    /**
     * Finds the moment the hour angle is zero, the upper meridian passage, from three daily
     * positions. It starts at the transit fraction, applies the same local-day shift as the
     * rise/set methods, then twice moves m by minus the hour angle over 2π. It returns local
     * hours, azimuth π and the geometric altitude at that moment, with codes 1 and 0. It always
     * moves datePosition's Julian day.
     */
    public static SkyEvent calculateRiseTime(DatePosition datePosition, double previousDayRA, double previousDayDec, double currentDayRA, double currentDayDec, double followingDayRA, double followingDayDec, double rTD) {
        double geoLongitude = datePosition.getGeoLongitude();
        double geoLatitude = datePosition.getGeoLatitude();
        double hundredDegrees = Math.toRadians(100.0d);
        double twoHundredDegrees = Math.toRadians(200.0d);
        // Keep the three right ascensions continuous across 0h for interpolation
        if (previousDayRA > twoHundredDegrees && currentDayRA < hundredDegrees && followingDayRA < hundredDegrees) {
            previousDayRA -= 6.283185307179586d;
        } else if (previousDayRA > twoHundredDegrees && currentDayRA > twoHundredDegrees && followingDayRA < hundredDegrees) {
            followingDayRA += 6.283185307179586d;
        } else if (previousDayRA < hundredDegrees && currentDayRA > twoHundredDegrees && followingDayRA > twoHundredDegrees) {
            previousDayRA += 6.283185307179586d;
        } else if (previousDayRA < hundredDegrees && currentDayRA < hundredDegrees && followingDayRA > twoHundredDegrees) {
            followingDayRA -= 6.283185307179586d;
        }
        double negativeGeoLongitudeRadians = Math.toRadians(-geoLongitude);
        double geoLatitudeRadians = Math.toRadians(geoLatitude);
        double todayAtMidnight = JulianDateUtil.toMidnightJulianDate(datePosition.getDateTime());
        double todayAtMidnightSiderealTime = getSiderealTimeAtMidnight(datePosition.getDateTime());
        double m1 = (currentDayRA + negativeGeoLongitudeRadians - todayAtMidnightSiderealTime) / 6.283185307179586d;
        if (m1 < 0.0d) {
            m1 += 1.0d;
        } else if (m1 > 1.0d) {
            m1 -= 1.0d;
        }
        datePosition.setJulianDay(todayAtMidnight + m1);
        if (getUtcOffsetHours(datePosition.getDateTime()) / 24.0d + m1 < 0.0d) {
            m1 += 1.0d;
        } else if (getUtcOffsetHours(datePosition.getDateTime()) / 24.0d + m1 > 1.0d) {
            m1 -= 1.0d;
        }
        double localSiderealTime = todayAtMidnightSiderealTime + Math.toRadians(360.985647d) * m1;
        double lst = localSiderealTime > 6.283185307179586d ? localSiderealTime - 6.283185307179586d : localSiderealTime;
        double deltaTDays = getDeltaTSeconds(todayAtMidnight) / 86400.0d;
        double localHA = lst - negativeGeoLongitudeRadians - Interpolation.quadraticInterpolate(m1 + deltaTDays, previousDayRA, currentDayRA, followingDayRA);
        if (localHA < -Math.PI) {
            localHA += 6.283185307179586d;
        } else if (localHA > Math.PI) {
            localHA -= 6.283185307179586d;
        }
        // Worked: a residual hour angle of 0.02 rad moves m by -0.02/2π ≈ -0.0032 day, about 4.6
        // minutes earlier.
        double m2 = m1 + -localHA / 6.283185307179586d;
        double localSiderealTime2 = todayAtMidnightSiderealTime + Math.toRadians(360.985647d) * m2;
        double lst2 = localSiderealTime2 > 6.283185307179586d ? localSiderealTime2 - 6.283185307179586d : localSiderealTime2;
        double m2OfTheDay = m2 + deltaTDays;
        double ra = Interpolation.quadraticInterpolate(m2OfTheDay, previousDayRA, currentDayRA, followingDayRA);
        double dec = Interpolation.quadraticInterpolate(m2OfTheDay, previousDayDec, currentDayDec, followingDayDec);
        double localHA2 = lst2 - negativeGeoLongitudeRadians - ra;
        if (localHA2 < -Math.PI) {
            localHA2 += 6.283185307179586d;
        } else if (localHA2 > Math.PI) {
            localHA2 -= 6.283185307179586d;
        }
        // The fraction is not folded into [0, 1) here, unlike in calculateTransitTime.
        double hours = (m2 + -localHA2 / 6.283185307179586d) * 24.0d;
        return new SkyEvent(getUtcOffsetHours(datePosition.getDateTime()) + hours, Math.PI, computeAltitude(geoLatitudeRadians, dec, localHA2), 1, 0);
    }

    /**
     * Same scheme, but aimed at hour angle π, the meridian passage half a turn from the one
     * calculateRiseTime finds. Adding π in the start fraction and -0.5 in each step drives the
     * folded hour angle to ±π. A step can land a whole day off, and the final % 1 removes that.
     * Returns local hours, azimuth π and the altitude at that moment, with code 3.
     */
    public static SkyEvent calculateTransitTime(DatePosition datePosition, double previousDayRA, double previousDayDec, double currentDayRA, double currentDayDec, double followingDayRA, double followingDayDec, double longitudeRadians) {
        double geoLongitude = datePosition.getGeoLongitude();
        double geoLatitude = datePosition.getGeoLatitude();
        double hundredDegrees = Math.toRadians(100.0d);
        double twoHundredDegrees = Math.toRadians(200.0d);
        // Keep the three right ascensions continuous across 0h for interpolation
        if (previousDayRA > twoHundredDegrees && currentDayRA < hundredDegrees && followingDayRA < hundredDegrees) {
            previousDayRA -= 6.283185307179586d;
        } else if (previousDayRA > twoHundredDegrees && currentDayRA > twoHundredDegrees && followingDayRA < hundredDegrees) {
            followingDayRA += 6.283185307179586d;
        } else if (previousDayRA < hundredDegrees && currentDayRA > twoHundredDegrees && followingDayRA > twoHundredDegrees) {
            previousDayRA += 6.283185307179586d;
        } else if (previousDayRA < hundredDegrees && currentDayRA < hundredDegrees && followingDayRA > twoHundredDegrees) {
            followingDayRA -= 6.283185307179586d;
        }
        double negativeGeoLongitudeRadians = Math.toRadians(-geoLongitude);
        double geoLatitudeRadians = Math.toRadians(geoLatitude);
        double todayAtMidnight = JulianDateUtil.toMidnightJulianDate(datePosition.getDateTime());
        double todayAtMidnightSiderealTime = getSiderealTimeAtMidnight(datePosition.getDateTime());
        double m1 = (currentDayRA + negativeGeoLongitudeRadians - todayAtMidnightSiderealTime + Math.PI) / 6.283185307179586d;
        if (m1 < 0.0d) {
            m1 += 1.0d;
        } else if (m1 > 1.0d) {
            m1 -= 1.0d;
        }
        datePosition.setJulianDay(todayAtMidnight + m1);
        if (getUtcOffsetHours(datePosition.getDateTime()) / 24.0d + m1 < 0.0d) {
            m1 += 1.0d;
        } else if (getUtcOffsetHours(datePosition.getDateTime()) / 24.0d + m1 > 1.0d) {
            m1 -= 1.0d;
        }
        double localSiderealTime = todayAtMidnightSiderealTime + Math.toRadians(360.985647d) * m1;
        double lst = localSiderealTime > 6.283185307179586d ? localSiderealTime - 6.283185307179586d : localSiderealTime;
        double deltaTDays = getDeltaTSeconds(todayAtMidnight) / 86400.0d;
        double localHA = lst - negativeGeoLongitudeRadians - Interpolation.quadraticInterpolate(m1 + deltaTDays, previousDayRA, currentDayRA, followingDayRA);
        if (localHA < -Math.PI) {
            localHA += 6.283185307179586d;
        } else if (localHA > Math.PI) {
            localHA -= 6.283185307179586d;
        }
        // With H = π - ε the step is -1 + ε/2π, and with H = -π + ε it is -ε/2π; modulo one day,
        // both move the hour angle onto ±π.
        double m2 = m1 + (-localHA / 6.283185307179586d - 0.5d);
        double localSiderealTime2 = todayAtMidnightSiderealTime + Math.toRadians(360.985647d) * m2;
        double lst2 = localSiderealTime2 > 6.283185307179586d ? localSiderealTime2 - 6.283185307179586d : localSiderealTime2;
        double m2OfTheDay = m2 + deltaTDays;
        double ra = Interpolation.quadraticInterpolate(m2OfTheDay, previousDayRA, currentDayRA, followingDayRA);
        double dec = Interpolation.quadraticInterpolate(m2OfTheDay, previousDayDec, currentDayDec, followingDayDec);
        double localHA2 = lst2 - negativeGeoLongitudeRadians - ra;
        if (localHA2 < -Math.PI) {
            localHA2 += 6.283185307179586d;
        } else if (localHA2 > Math.PI) {
            localHA2 -= 6.283185307179586d;
        }
        // Java % keeps the sign, so a negative remainder gets one day added and the fraction ends
        // in [0, 1).
        double remainder = (m2 + (-localHA2 / 6.283185307179586d - 0.5d)) % 1.0d;
        if (remainder < 0.0d) {
            remainder += 1.0d;
        } else if (remainder > 1.0d) {
            remainder -= 1.0d;
        }
        return new SkyEvent(remainder * 24.0d + getUtcOffsetHours(datePosition.getDateTime()), Math.PI, computeAltitude(geoLatitudeRadians, dec, localHA2), 3, 0);
    }

    /**
     * Julian centuries since JD 2415020.0, the same value as toJulianCenturies1900;
     * getDeltaTSeconds uses it for its fallback.
     */
    public static double toJulianCenturies(double julianUniversalDay) {
        return (julianUniversalDay - 2415020.0d) / 36525.0d;
    }

    /**
     * Julian years of 365.25 days since JD 2451545.0; JD 2451910.25 gives 1.0.
     */
    public static double toJulianYears(double julianUniversalDay) {
        return (julianUniversalDay - 2451545.0d) / 365.25d;
    }

    /**
     * Same value as getJulianCenturies: centuries of 36525 days since JD 2451545.0.
     */
    public static double toJ2000Centuries(double julianUniversalDay) {
        return (julianUniversalDay - 2451545.0d) / 36525.0d;
    }

    // Rotates the point by rotationAngle around the axis given by its longitude and latitude
    public static void rotatePoint(Coordinates point, double axisLongitude, double axisLatitude, double rotationAngle, Coordinates output) {
        // Point and axis become unit vectors through the polar angle (π/2 minus latitude). They
        // are then rotated by v cosθ + (k × v) sinθ + k (k·v)(1 - cosθ). The radius is ignored and
        // output.third is left alone.
        double longitude = point.getLongitude();
        double polarAngle = 1.5707963267948966d - point.getLatitude();
        double x = Math.sin(polarAngle) * Math.cos(longitude);
        double y = Math.sin(polarAngle) * Math.sin(longitude);
        double z = Math.cos(polarAngle);
        double axisPolarAngle = 1.5707963267948966d - axisLatitude;
        double axisX = Math.sin(axisPolarAngle) * Math.cos(axisLongitude);
        double axisY = Math.sin(axisPolarAngle) * Math.sin(axisLongitude);
        double axisZ = Math.cos(axisPolarAngle);
        double cosAngle = Math.cos(rotationAngle);
        double sinAngle = Math.sin(rotationAngle);
        double projection = (axisX * x + axisY * y + axisZ * z) * (1.0d - cosAngle);
        double rotatedY = y * cosAngle + (axisZ * x - axisX * z) * sinAngle + axisY * projection;
        double rotatedX = x * cosAngle + (axisY * z - axisZ * y) * sinAngle + axisX * projection;
        // Longitude stays in (-π, π] and is not folded. Worked: a point at longitude 0, latitude
        // 0, turned by π/2 about an axis at latitude π/2, goes from (1, 0, 0) to (0, 1, 0),
        // longitude π/2. The turn is counterclockwise seen from the axis tip.
        output.first = Math.atan2(rotatedY, rotatedX);
        output.second = 1.5707963267948966d - Math.atan2(Math.sqrt(rotatedX * rotatedX + rotatedY * rotatedY), z * cosAngle + (axisX * y - axisY * x) * sinAngle + axisZ * projection);
    }

    /**
     * Mean sidereal angle in radians. julianUniversalDay drives the linear daily term and inputJD
     * the century T used by the quadratic and cubic terms. offsetDegrees is added in degrees;
     * getLocalSiderealTime passes the observer longitude there. Java % can leave a negative value,
     * which the branch lifts into [0, 2π). Worked: both days 2451545.0 and offset 0 give
     * 280.46061837°, about 4.89496 rad.
     */
    public static double greenwichSiderealTime(double julianUniversalDay, double inputJD, double offsetDegrees) {
        double T = (inputJD - 2451545.0d) / 36525.0d;
        double lst = (offsetDegrees + 280.46061837d + (julianUniversalDay - 2451545.0d) * 360.98564736629d + 0.000387933d * T * T - T * T * T / 3.871E7d) * 0.017453292519943295d % 6.283185307179586d;
        if (lst >= 6.283185307179586d) {
            lst -= 6.283185307179586d;
        } else if (lst < 0.0d) {
            lst += 6.283185307179586d;
        }
        return lst;
    }

    /** Local mean sidereal time in radians for the date's instant and longitude. */
    public static double getLocalSiderealTime(DatePosition datePosition) {
        double jd = datePosition.getJulianDay();
        return greenwichSiderealTime(jd, jd, datePosition.getGeoLongitude());
    }

    /**
     * Apparent sidereal time at Greenwich in radians: the mean one plus the equation of the
     * equinoxes, the nutation in longitude times the cosine of the obliquity (Meeus 12, 22).
     */
    public static double getApparentSiderealTime(DatePosition datePosition) {
        double jd = datePosition.getJulianDay();
        double T = (jd - 2451545.0d) / 36525.0d;
        double omega = Math.toRadians(125.04452d - 1934.136261d * T);
        double sunLongitude = Math.toRadians(280.4665d + 36000.7698d * T);
        double moonLongitude = Math.toRadians(218.3165d + 481267.8813d * T);
        // Nutation in longitude in arc seconds, to 0.5".
        double deltaPsi = -17.20d * Math.sin(omega) - 1.32d * Math.sin(2 * sunLongitude)
                - 0.23d * Math.sin(2 * moonLongitude) + 0.21d * Math.sin(2 * omega);
        // Obliquity.meanObliquity goes straight into Math.cos, so it must return radians. The four
        // terms bound the nutation by about 18.96 arcseconds, so the correction stays under about
        // 1.3 seconds of time.
        double equationOfEquinoxes = Math.toRadians(deltaPsi / 3600.0d) * Math.cos(Obliquity.meanObliquity(jd));
        // Java % keeps a negative sign, hence the fold after it.
        double gast = (greenwichSiderealTime(jd, jd, 0.0d) + equationOfEquinoxes) % 6.283185307179586d;
        return gast < 0.0d ? gast + 6.283185307179586d : gast;
    }

    /**
     * Altitude of a body from the local sidereal time, the observer's latitude (radians) and the
     * body's right ascension and declination, by the refraction model. The longitude is already
     * in the local sidereal time.
     */
    public static double computeHorizontalPosition(double localSiderealTime, float latitude, float longitude, double rightAscension, double declination, RefractionModel refractionModel) {
        return refractionModel.computeRefraction(rightAscension, declination, localSiderealTime, Math.sin(latitude), Math.cos(latitude));
    }

    // Precession angles since J2000, arcseconds converted to radians
    public static void computePrecession(double julianUniversalDay, Coordinates output) {
        // The three values are the ζ, z and θ polynomials in T, stored through setEquatorial in
        // that order. Worked: T = 1 gives ζ = 2306.2181 + 0.30188 + 0.017998 = 2306.538
        // arcseconds, about 0.011182 rad.
        double T = toJ2000Centuries(julianUniversalDay);
        double T2 = T * T;
        double T3 = T2 * T;
        double linearTerm = 2306.2181d * T;
        output.setEquatorial((0.30188d * T2 + linearTerm + 0.017998d * T3) * 4.84813681109536E-6d,
                (linearTerm + 1.09468d * T2 + 0.018203d * T3) * 4.84813681109536E-6d,
                (T * 2004.3109d - T2 * 0.42665d - T3 * 0.041833d) * 4.84813681109536E-6d);
    }

    // Precession angles from the given epoch back to J2000, arcseconds converted to radians
    public static void computePrecessionFull(double julianUniversalDay, Coordinates output) {
        double T = toJ2000Centuries(julianUniversalDay);
        // e is minus T, so the interval runs from julianUniversalDay back to J2000 and the
        // T-dependent coefficients belong to the starting epoch. At J2000 itself T and e are 0,
        // and so are all three angles.
        double e = (2451545.0d - julianUniversalDay) / 36525.0d;
        double e2 = e * e;
        double T2 = T * T;
        double e3 = e2 * e;
        double linearTerm = (1.39656d * T + 2306.2181d - 0.000139d * T2) * e;
        output.setEquatorial(((0.30188d - 0.000344d * T) * e2 + linearTerm + 0.017998d * e3) * 4.84813681109536E-6d,
                (linearTerm + (6.6E-5d * T + 1.09468d) * e2 + 0.018203d * e3) * 4.84813681109536E-6d,
                ((2004.3109d - 0.8533d * T - T2 * 0.000217d) * e - (T * 0.000217d + 0.42665d) * e2 - e3 * 0.041833d) * 4.84813681109536E-6d);
    }

    public static String getDirectionName(Context context, double angle) {
        // Sixteen 22.5° sectors, centred on north at 0 and running N, NNE, NE, E and onward; the
        // input is in radians. Every finite value gets a name: negatives pass the first test and
        // read as N, as do values from 348.75° upward, including those past 360°. Only NaN fails
        // every comparison and reaches the empty string. Worked: 100° lies in [78.75°, 101.25°),
        // the E sector.
        double angleDeg = Math.toDegrees(angle);
        if (angleDeg >= 348.75d || angleDeg < 11.25d) {
            return context.getString(R.string.DirectionN);
        }
        if (angleDeg >= 1 * 11.25d && angleDeg < 3 * 11.25d) {
            return context.getString(R.string.DirectionNNE);
        }
        if (angleDeg >= 3 * 11.25d && angleDeg < 5 * 11.25d) {
            return context.getString(R.string.DirectionNE);
        }
        if (angleDeg >= 5 * 11.25d && angleDeg < 7 * 11.25d) {
            return context.getString(R.string.DirectionENE);
        }
        if (angleDeg >= 7 * 11.25d && angleDeg < 9 * 11.25d) {
            return context.getString(R.string.DirectionE);
        }
        if (angleDeg >= 9 * 11.25d && angleDeg < 11 * 11.25d) {
            return context.getString(R.string.DirectionESE);
        }
        if (angleDeg >= 11 * 11.25d && angleDeg < 13 * 11.25d) {
            return context.getString(R.string.DirectionSE);
        }
        if (angleDeg >= 13 * 11.25d && angleDeg < 15 * 11.25d) {
            return context.getString(R.string.DirectionSSE);
        }
        if (angleDeg >= 15 * 11.25d && angleDeg < 17 * 11.25d) {
            return context.getString(R.string.DirectionS);
        }
        if (angleDeg >= 17 * 11.25d && angleDeg < 19 * 11.25d) {
            return context.getString(R.string.DirectionSSW);
        }
        if (angleDeg >= 19 * 11.25d && angleDeg < 21 * 11.25d) {
            return context.getString(R.string.DirectionSW);
        }
        if (angleDeg >= 21 * 11.25d && angleDeg < 23 * 11.25d) {
            return context.getString(R.string.DirectionWSW);
        }
        if (angleDeg >= 23 * 11.25d && angleDeg < 25 * 11.25d) {
            return context.getString(R.string.DirectionW);
        }
        if (angleDeg >= 25 * 11.25d && angleDeg < 27 * 11.25d) {
            return context.getString(R.string.DirectionWNW);
        }
        if (angleDeg >= 27 * 11.25d && angleDeg < 29 * 11.25d) {
            return context.getString(R.string.DirectionNW);
        }
        if (!(angleDeg >= 29 * 11.25d) || !(angleDeg < 31 * 11.25d)) {
            return "";
        }
        return context.getString(R.string.DirectionNNW);
    }

    /**
     * Inverse rotation of computeDestinationPoint: the expressions are those of
     * eclipticToEquatorial with bearing as the obliquity. The distance stored comes from
     * initialPoint, and right ascension is folded into [0, 2π).
     */
    public static void destinationPoint(Coordinates initialPoint, double bearing, Coordinates destination, double distance) {
        double ac = initialPoint.getRightAscension();
        double angg = initialPoint.getDeclination();
        double atan2 = Math.atan2((Math.sin(ac) * Math.cos(bearing)) - (Math.tan(angg) * Math.sin(bearing)), Math.cos(ac));
        destination.setPosition(atan2 < 0.0d ? atan2 + 6.283185307179586d : atan2, Math.asin((Math.sin(angg) * Math.cos(bearing)) + (Math.cos(angg) * Math.sin(bearing) * Math.sin(ac))), initialPoint.getDistance());
    }

    /**
     * Same as destinationPoint, with both angles rounded to float and written through
     * setPositionAlt.
     */
    public static void destinationPointFloat(Coordinates initialPoint, double bearing, Coordinates destination) {
        double ac = initialPoint.getRightAscension();
        double angg = initialPoint.getDeclination();
        double atan2 = Math.atan2((Math.sin(ac) * Math.cos(bearing)) - (Math.tan(angg) * Math.sin(bearing)), Math.cos(ac));
        destination.setPositionAlt((float) (atan2 < 0.0d ? atan2 + 6.283185307179586d : atan2), (float) Math.asin((Math.sin(angg) * Math.cos(bearing)) + (Math.cos(angg) * Math.sin(bearing) * Math.sin(ac))), initialPoint.getDistance());
    }

    /**
     * Same as destinationPoint, with both angles rounded to float and still written through
     * setPosition.
     */
    public static void destinationPointRounded(Coordinates initialPoint, double bearing, Coordinates destination) {
        double ac = initialPoint.getRightAscension();
        double angg = initialPoint.getDeclination();
        double atan2 = Math.atan2((Math.sin(ac) * Math.cos(bearing)) - (Math.tan(angg) * Math.sin(bearing)), Math.cos(ac));
        destination.setPosition((float) (atan2 < 0.0d ? atan2 + 6.283185307179586d : atan2), (float) Math.asin((Math.sin(angg) * Math.cos(bearing)) + (Math.cos(angg) * Math.sin(bearing) * Math.sin(ac))), initialPoint.getDistance());
    }

    /**
     * Same rotation form as destinationPoint, with a fixed pair of constants in the cosine and
     * sine places and a fixed longitude offset added afterwards. Longitude is folded only when
     * negative, and the distance is carried over.
     */
    public static void equatorialToGalactic(Coordinates equatorial, Coordinates galactic) {
        double NGCrightAscension = equatorial.getRightAscension();
        double NGCdeclination = equatorial.getDeclination();
        double anglMap = Math.atan2((Math.sin(NGCrightAscension) * 0.4555449068d) - (Math.tan(NGCdeclination) * 0.8902128046d), Math.cos(NGCrightAscension)) + 4.9366637d;
        galactic.setPositionAlt(anglMap < 0.0d ? anglMap + 6.283185307179586d : anglMap, Math.asin((Math.sin(NGCdeclination) * 0.4555449068d) + (Math.cos(NGCdeclination) * 0.8902128046d * Math.sin(NGCrightAscension))), equatorial.getDistance());
    }

    public static void adjustByDeltaT(DatePosition datePosition) {
        // Delta T is cut to whole seconds before it is added, so in the latest range the date
        // moves forward by 71 s.
        int t = (int) getDeltaTSeconds(datePosition.getJulianDay());
        datePosition.addField(DurationFieldType.seconds(), t);
    }

    public static double getDurationMinutes(CelestialObject co, DatePosition currentDatePosition) {
        // The work is done on a copy so the caller's object keeps its cached position. The angular
        // drift over one step of DurationFieldType.minutes() is scaled by 1440.
        CelestialObject objectCopy = co.copy();
        Coordinates startPosition = objectCopy.getPositionFor(currentDatePosition);
        DatePosition later = currentDatePosition.copy();
        later.addField(DurationFieldType.minutes(), 1);
        // The angle covered in one minute times 1440 gives the rate per day in centralAngleOf's
        // units: 0.0001 rad in a minute becomes 0.144 per day.
        return CoordinateMath.centralAngleOf(startPosition, objectCopy.getPositionFor(later)) * 24.0d * 60.0d;
    }

    /**
     * Corrects a position for the observer's offset from the centre of the Earth. From the
     * latitude it derives u and the observer terms rhoSinPhi and rhoCosPhi, with the elevation
     * divided by a fixed radius. The parallax is a fixed constant over distance, so it grows as
     * distance shrinks. The signed hour angle from getHourAngleOffset feeds the right-ascension
     * shift, and the declination reuses the same denominators. Right ascension is not folded.
     */
    public static void computeTopocentricPosition(DatePosition datePosition, double rightAscension, double declination, double distance, Coordinates outputEquaCoord) {
        double latitude = Math.toRadians(datePosition.getGeoLatitude());
        double u = Math.atan(Math.tan(latitude) * 0.99664719d);
        double elevation = datePosition.getGeoElevation();
        double reducedSinU = Math.sin(u) * 0.99664719d;
        double elevationRatio = elevation / 6378140.0d;
        double rhoSinPhi = reducedSinU + Math.sin(latitude) * elevationRatio;
        double rhoCosPhi = Math.cos(u) + elevationRatio * Math.cos(latitude);
        double parallax = 4.2634515103856E-5d / distance;
        double hourAngle = getHourAngleOffset(datePosition, rightAscension);
        double y = -rhoCosPhi * parallax * Math.sin(hourAngle);
        double cosDeclination = Math.cos(declination);
        double rhoCosParallax = rhoCosPhi * parallax;
        double parallaxAngle = Math.atan2(y, cosDeclination - Math.cos(hourAngle) * rhoCosParallax);
        outputEquaCoord.setPosition(rightAscension + parallaxAngle, Math.atan2((Math.sin(declination) - rhoSinPhi * parallax) * Math.cos(parallaxAngle), Math.cos(declination) - rhoCosParallax * Math.cos(hourAngle)), distance);
    }

    public static void computeTopocentricFromPoint(DatePosition datePosition, Coordinates equaCoord, Coordinates outputEquaCoord) {
        computeTopocentricPosition(datePosition, equaCoord.getLongitude(), equaCoord.getLatitude(), equaCoord.getRadius(), outputEquaCoord);
    }

    /**
     * Lower-culmination test with the same algebra as the first polar exit of the rise/set
     * methods; getDayLength uses it. Latitude is read in degrees from the location, and
     * declination is pos's latitude in radians. At the equator the sign is 0, so the result is
     * false unless height is below -π/2.
     */
    public static boolean isAlwaysUp(GeoLocation whereWeAre, Coordinates pos, double height) {
        double latitude = Math.toRadians(whereWeAre.getLatitudeForGeocoder());
        double latitudeSignum = Math.signum(latitude);
        return pos.getLatitude() * latitudeSignum - 1.5707963267948966d + latitudeSignum * latitude > height;
    }

    public static boolean crossesThreshold(double azimuth1, double azimuth2, double threshold1, double threshold2) {
        // Strict on both sides, so equal values never count as a crossing; the two thresholds may
        // differ.
        return azimuth1 < threshold1 && azimuth2 > threshold2;
    }

    public static boolean crossesThresholdPoints(Coordinates first, Coordinates second, double leftLimit, double rightLimit) {
        // Same strict rule, applied to the altitudes of two points.
        return first.getAltitude() < leftLimit && second.getAltitude() > rightLimit;
    }

    public static double toUniversalTime(double julianUniversalDay) {
        // Subtracts Delta T converted to days; 71 s is about 0.000822 day.
        return julianUniversalDay - (getDeltaTSeconds(julianUniversalDay) / 86400.0d);
    }

    /** Universal-time Julian day to dynamical time (TT), the time scale of the ephemeris series. */
    public static double toDynamicalTime(double julianDay) {
        return julianDay + (getDeltaTSeconds(julianDay) / 86400.0d);
    }

    public static double interpolateValue(double siderealTime, float longitude, float latitude, double rightAscension, double declination, RefractionModel refractionModel) {
        // siderealTime minus the float longitude is passed as the sidereal angle, so both must be
        // in radians. The value returned comes from the refraction model, as in
        // computeAzimuthAltitude.
        double latitude_ = latitude;
        return refractionModel.computeRefraction(rightAscension, declination, siderealTime - longitude, Math.sin(latitude_), Math.cos(latitude_));
    }

    public static double refractedAltitude(double localSiderealTime, DatePosition datePosition, double rightAscension, double declination) {
        double sinLatitude = datePosition.getSinLatitude();
        double cosLatitude = datePosition.getCosLatitude();
        // Geometric altitude from the hour angle localSiderealTime - rightAscension, with no
        // refraction yet.
        double altitude = Math.asin((sinLatitude * Math.sin(declination)) + (cosLatitude * Math.cos(declination) * Math.cos(localSiderealTime - rightAscension)));
        double altitudeDegrees = 57.29577951308232d * altitude;
        // Same refraction term as apparentAltitude; below -1° none is added, so the term never
        // meets its pole near -5.11°.
        if (altitudeDegrees < -1.0d) {
            return altitude;
        }
        // Worked: 45° gives 45 + 10.3/50.11 = 45.21° inside the tangent, tan ≈ 1.007, so about
        // 0.000295 rad (about 1 arcminute) is added.
        return altitude + 0.00029670597d / Math.tan((altitudeDegrees + 10.3d / (5.11d + altitudeDegrees)) * 0.017453292519943295d);
    }

    public static boolean neverRises(GeoLocation whereWeAre, Coordinates pos, double height) {
        // Upper-culmination test for never rising, mirrored by the sign of the latitude. Worked:
        // latitude -30° and declination +70° give 30 - 90 + 70 = 10°, above -height for height 0,
        // so it returns true; the upper culmination there is at -10°.
        double latitude = Math.toRadians(whereWeAre.getLatitudeForGeocoder());
        double latitudeSignum = Math.signum(latitude);
        return latitude * latitudeSignum - 1.5707963267948966d - latitudeSignum * pos.getLatitude() > -height;
    }

    /**
     * Spherical difference of two positions (longitude, latitude, radius): the vector from the
     * second point to the first, e.g. a planet's heliocentric position minus the Earth's gives its
     * geocentric position. Longitude is folded into [0, 2π).
     */
    public static void subtractSphericalVectors(Coordinates first, Coordinates second, Coordinates output) {
        double x = first.getRadius() * Math.cos(first.getLatitude()) * Math.cos(first.getLongitude())
                - second.getRadius() * Math.cos(second.getLatitude()) * Math.cos(second.getLongitude());
        double y = first.getRadius() * Math.cos(first.getLatitude()) * Math.sin(first.getLongitude())
                - second.getRadius() * Math.cos(second.getLatitude()) * Math.sin(second.getLongitude());
        double z = first.getRadius() * Math.sin(first.getLatitude())
                - second.getRadius() * Math.sin(second.getLatitude());
        // When the two points coincide, x, y and z are 0, and atan2 returns 0 for both longitude
        // and latitude.
        double lon = Math.atan2(y, x);
        output.setPosition(lon < 0.0d ? lon + 6.283185307179586d : lon, Math.atan2(z, Math.sqrt(x * x + y * y)),
                Math.sqrt(x * x + y * y + z * z));
    }

    /**
     * Ecliptic longitude and latitude to right ascension and declination for the obliquity
     * epsilon (radians); the distance is kept. Right ascension is folded into [0, 2π).
     */
    public static void eclipticToEquatorial(Coordinates ecliptic, double epsilon, Coordinates output) {
        double lambda = ecliptic.getLongitude();
        double beta = ecliptic.getLatitude();
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(epsilon) - Math.tan(beta) * Math.sin(epsilon), Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(epsilon) + Math.cos(beta) * Math.sin(epsilon) * Math.sin(lambda));
        output.setPosition(ra < 0.0d ? ra + 6.283185307179586d : ra, dec, ecliptic.getRadius());
    }

    /** Right ascension and declination to ecliptic longitude and latitude for the obliquity epsilon. */
    public static void equatorialToEcliptic(Coordinates equatorial, double epsilon, Coordinates output) {
        double ra = equatorial.getRightAscension();
        double dec = equatorial.getDeclination();
        double lambda = Math.atan2(Math.sin(ra) * Math.cos(epsilon) + Math.tan(dec) * Math.sin(epsilon), Math.cos(ra));
        double beta = Math.asin(Math.sin(dec) * Math.cos(epsilon) - Math.cos(dec) * Math.sin(epsilon) * Math.sin(ra));
        output.setPosition(lambda < 0.0d ? lambda + 6.283185307179586d : lambda, beta, equatorial.getRadius());
    }

    /** Light time in days for a distance in AU (499.005 s per AU). */
    public static double getLightTime(double distanceAu) {
        return 0.0057755183d * distanceAu;
    }

    /** Light time in days for a distance in AU, the correction the moon theories subtract. */
    public static double applyRateFactor(double distanceAu) {
        return getLightTime(distanceAu);
    }

    /** Julian centuries since J2000.0. */
    public static double getJulianCenturies(double jd) {
        return (jd - 2451545.0d) / 36525.0d;
    }

    /** Julian centuries since 1900 January 0.5 (JD 2415020.0). */
    public static double toJulianCenturies1900(double jd) {
        return (jd - 2415020.0d) / 36525.0d;
    }
}
