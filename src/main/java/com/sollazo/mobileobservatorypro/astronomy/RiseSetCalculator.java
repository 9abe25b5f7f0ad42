/*
 * Searches about a day of time steps for when a celestial object is visible: its first rising, its
 * highest visible point, or the time nearest the origin when both it and the sun meet the twilight
 * and horizon conditions. Each search copies a start time and moves it by a fixed number of
 * minutes per step. At every step it turns the object's and the sun's positions into altitudes
 * through CelestialMath, using the shared fallback refraction model. An instance holds an origin
 * and a lower/upper window that the rising, highest, alternating and joint searches use to accept
 * a result, while the peak-value methods record their best time for getBestTime. fillValues can
 * compute sun altitudes once, and the list-based peak methods reuse them if they run with the same
 * origin and step.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import java.util.ArrayList;

import org.joda.time.DurationFieldType;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;

public class RiseSetCalculator {
    /**
     * The instance searches start here; the one-argument constructor stores date.copy(), while the
     * three-argument constructor keeps the caller's object.
     */
    private final DatePosition origin;
    /**
     * Together with upperBound this is an inclusive millisecond window; a found time outside it is
     * rejected, and the search either goes on or returns null.
     */
    private DatePosition lowerBound;
    private DatePosition upperBound;

    /**
     * Time of the most recent new maximum found by a findPeakValue method. A call that finds no
     * qualifying step does not reset it, so it can still hold an earlier call's result, and it is
     * null until some call succeeds.
     */
    private DatePosition bestTime;

    /**
     * Sets the window to one day either side of the given date, e.g. bounds 24 hours before and
     * after it.
     */
    public RiseSetCalculator(DatePosition date) {
        origin = date.copy();
        lowerBound = date.copy();
        upperBound = date.copy();

        lowerBound.addField(DurationFieldType.days(), -1);
        upperBound.addField(DurationFieldType.days(), 1);
    }

    public RiseSetCalculator(DatePosition origin, DatePosition lowerBound, DatePosition upperBound) {
        // Stored without copy(), so changes the caller later makes to this object also move the
        // search start.
        this.origin = origin;

        if (lowerBound != null && upperBound != null) {
            // When both bounds equal the origin to the millisecond, copies of them are widened by
            // one day each way, as in the one-argument constructor.
            if (origin.getMillis() == lowerBound.getMillis() && origin.getMillis() == upperBound.getMillis()) {
                this.lowerBound = lowerBound.copy();
                this.upperBound = upperBound.copy();

                this.lowerBound.addField(DurationFieldType.days(), -1);
                this.upperBound.addField(DurationFieldType.days(), 1);
            } else {
                // Distinct bounds are kept as the caller's own objects and used as given.
                this.lowerBound = lowerBound;
                this.upperBound = upperBound;
            }
        } else {
            // With either bound null the window shrinks to the origin instant, so the bound checks
            // accept only times with exactly the origin's millis.
            this.lowerBound = origin.copy();
            this.upperBound = origin.copy();
        }
    }

    /**
     * Returns a copy of the step time with the greatest object altitude among steps where
     * crossesThreshold accepts the sun and object altitudes, or null when no step is accepted.
     */
    public static DatePosition findPeak(DatePosition origin, CelestialObject celestialObject, int stepMinutes) {
        DatePosition time = origin.copy();
        // The start is set on a copy, leaving the caller's origin untouched; fillValues and
        // findPeakFromValues make the same call, which keeps their steps aligned.
        time.setYearMonthDayHour(12, 0, 0, 0);

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates sunPosition = new Coordinates();
        Coordinates result = new Coordinates();
        // The sentinel sits below any altitude, so the first accepted step always becomes the
        // maximum.
        double max = -999;
        DatePosition maxTime = null;

        // minutes only counts how far the scan has gone; the loop runs 1440 / stepMinutes + 1
        // times, e.g. 97 checks for a 15-minute step, and a zero step never ends it.
        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }

            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            // The sun is refilled at every step here, while the instance searches take it once at
            // their start.
            SunPositionCache.getSunTopoEqu(time, sunPosition);
            // Sun altitude comes from refractedAltitude at the step's local sidereal time, while
            // the object's altitude comes from computePositionFromPoint into result.
            double sunHeight = CelestialMath.refractedAltitude(CelestialMath.getLocalSiderealTime(time),
                    time, sunPosition.getRightAscension(), sunPosition.getDeclination());
            CelestialMath.computePositionFromPoint(time, objectPosition, result, observatory);

            // The twilight angle is passed as given, but the horizon angle is first converted from
            // degrees to radians.
            if (CelestialMath.crossesThreshold(sunHeight, result.getAltitude(), celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()))) {
                if (result.getAltitude() > max) {
                    maxTime = time.copy();
                    max = result.getAltitude();
                }
            }

            time.addField(DurationFieldType.minutes(), stepMinutes);
        }
        return maxTime;
    }

    /**
     * Same scan as findPeak, but it reads the sun's altitude for step n from sunHeightList at
     * index n. The list needs at least one entry per step, as fillValues builds for the same
     * origin and stepMinutes; otherwise get throws IndexOutOfBoundsException.
     */
    public static DatePosition findPeakFromValues(DatePosition origin, CelestialObject celestialObject, int stepMinutes, ArrayList<Double> sunHeightList) {
        DatePosition time = origin.copy();
        time.setYearMonthDayHour(12, 0, 0, 0);

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates objectEquatorial = new Coordinates();
        DatePosition maxTime = null;
        double max = -999;
        int stepNum = 0;
        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            CelestialMath.computePositionFromPoint(time, objectPosition, objectEquatorial, observatory);

            // stepNum advances in step with time, so index n matches the time fillValues used for
            // entry n.
            final boolean crossesThreshold = CelestialMath.crossesThreshold(sunHeightList.get(stepNum), objectEquatorial.getAltitude(),
                    celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()));
            if (crossesThreshold) {
                if (objectEquatorial.getAltitude() > max) {
                    maxTime = time.copy();
                    max = (float) objectEquatorial.getAltitude();
                }
            }
            time.addField(DurationFieldType.minutes(), stepMinutes);
            stepNum++;
        }
        return maxTime;
    }

    /**
     * Appends one sun altitude per step over the times that findPeakFromValues and
     * findPeakValueFromList visit for the same origin and step, e.g. 97 entries for 15 minutes; it
     * reads no instance state.
     */
    public void fillValues(DatePosition origin, int stepMinutes, ArrayList<Double> sunHeightList) {
        DatePosition time = origin.copy();
        time.setYearMonthDayHour(12, 0, 0, 0);

        // Clearing first keeps each index equal to its step number when a list is reused.
        sunHeightList.clear();

        // fill sunHeightList with the sun's altitude at every step
        Coordinates sunPosition = new Coordinates();
        Coordinates sunTopScene = new Coordinates();
        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            SunPositionCache.getSunTopoEqu(time, sunPosition);
            CelestialMath.computePositionFromPoint(time, sunPosition, sunTopScene, observatory);
            // This altitude comes from computePositionFromPoint, not from refractedAltitude as in
            // findPeak.
            sunHeightList.add(sunTopScene.getAltitude());
            time.addField(DurationFieldType.minutes(), stepMinutes);
        }
    }

    /**
     * Steps forward from the origin for up to 24 hours and returns the first in-window time whose
     * object altitude reaches the horizon angle, or null. The returned object is the method's own
     * working copy.
     */
    public DatePosition findRising(CelestialObject celestialObject, int stepMinutes) {
        DatePosition time = origin.copy();
        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates sunPosition = new Coordinates();
        // The sun's position is taken once at the origin and reused at every step.
        SunPositionCache.getSunTopoEqu(time, sunPosition);

        Coordinates sunTopScene = new Coordinates();
        Coordinates objectCurrentEquatorial = new Coordinates();
        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            CelestialMath.computePositionFromPoint(time, sunPosition, sunTopScene, observatory);
            CelestialMath.computePositionFromPoint(time, objectPosition, objectCurrentEquatorial, observatory);

            // An object already at or above its horizon angle at the origin returns the origin
            // time itself, if the window holds it.
            if (objectCurrentEquatorial.getAltitude() >= Math.toRadians(celestialObject.getHorizonAngle())) {
                if (time.getMillis() >= lowerBound.getMillis() && time.getMillis() <= upperBound.getMillis()) {
                    return time;
                }
            }
            time.addField(DurationFieldType.minutes(), stepMinutes);
        }
        return null;
    }

    /**
     * Over 24 hours centred on the origin, finds the step with the greatest altitude while the
     * object is above its horizon angle and the sun is below the twilight angle.
     */
    public DatePosition findHighest(CelestialObject celestialObject, int stepMinutes) {
        DatePosition time = origin.copy();
        // Starting 12 hours back and scanning 24 hours forward centres the scan; an origin of
        // 22:00 covers 10:00 to 22:00 the next day.
        time.addField(DurationFieldType.minutes(), -12 * 60);

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates sunPosition = new Coordinates();
        // The sun's position is taken once at the scan start and reused.
        SunPositionCache.getSunTopoEqu(time, sunPosition);
        Coordinates result = new Coordinates();
        Coordinates objectCurrentEquatorial = new Coordinates();

        DatePosition maxTime = null;
        double max = -999;
        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            CelestialMath.computePositionFromPoint(time, sunPosition, result, observatory);
            CelestialMath.computePositionFromPoint(time, objectPosition, objectCurrentEquatorial, observatory);

            if (objectCurrentEquatorial.getAltitude() > Math.toRadians(celestialObject.getHorizonAngle())) {
                if (objectCurrentEquatorial.getAltitude() > max) {
                    double sunHeight = result.getAltitude();
                    // The sun test runs only for candidates higher than the current maximum; a
                    // higher step in daylight is skipped and the earlier maximum stays.
                    if (sunHeight < celestialObject.getTwilightAngle()) {
                        maxTime = time.copy();
                        max = objectCurrentEquatorial.getAltitude();
                    }
                }
            }
            time.addField(DurationFieldType.minutes(), stepMinutes);
        }
        // The window is checked only after the scan, so a maximum outside it gives null even if a
        // lower step inside it qualified.
        if (maxTime != null) {
            if (maxTime.getMillis() >= lowerBound.getMillis() && maxTime.getMillis() <= upperBound.getMillis()) {
                return maxTime;
            }
        }
        return null;
    }

    /**
     * Returns the first in-window time accepted by crossesThresholdPoints, checking steps after
     * and before the origin in turn, so the qualifying step nearest the origin wins.
     */
    public DatePosition findAlternating(CelestialObject celestialObject, int stepMinutes) {
        DatePosition time = origin.copy();

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates sunPosition = new Coordinates();
        SunPositionCache.getSunTopoEqu(time, sunPosition);
        Coordinates result = new Coordinates();
        Coordinates objectCurrentEquatorial = new Coordinates();

        // search outward from the origin: steps of 1, -2, 3, -4, ... times stepMinutes
        int sign = 1;
        // The checked offsets are 0, +1, -1, +2, -2, ... steps from the origin; with a 10-minute
        // step the 145 checks reach +720 and -720 minutes.
        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            CelestialMath.computePositionFromPoint(time, sunPosition, result, observatory);
            CelestialMath.computePositionFromPoint(time, objectPosition, objectCurrentEquatorial, observatory);

            if (CelestialMath.crossesThresholdPoints(result, objectCurrentEquatorial, celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()))) {
                if (time.getMillis() >= lowerBound.getMillis() && time.getMillis() <= upperBound.getMillis()) {
                    return time;
                }
            }
            // Time moves by the signed step from its last position, not from the origin, which is
            // what makes the offsets alternate around it.
            time.addField(DurationFieldType.minutes(), sign * stepMinutes);
            // Flips the sign and adds one to the size: 1 gives -1 + -1 = -2, -2 gives 2 + 1 = 3,
            // then -4.
            sign = (int) (sign * -1 + Math.signum(sign * -1));
        }
        return null;
    }

    /**
     * Same outward search as findAlternating, but a time qualifies only when both objects pass
     * crossesThreshold against the same sun altitude, each with its own twilight and horizon
     * angles.
     */
    public DatePosition findJointEvent(CelestialObject celestialObject, CelestialObject celestialObject2, int stepMinutes) {
        DatePosition time = origin.copy();

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates object2Position = celestialObject2.getPositionAt(time);
        Coordinates sunPosition = new Coordinates();
        // The sun's position is fixed at the origin for the whole search.
        SunPositionCache.getSunTopoEqu(time, sunPosition);

        // search outward from the origin: steps of 1, -2, 3, -4, ... times stepMinutes
        int sign = 1;
        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1) { // recompute the objects' positions at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            if (celestialObject2.getSortOrder() == 1) {
                object2Position = celestialObject2.getPositionAt(time);
            }

            // One local sidereal time per step feeds all three refractedAltitude calls.
            double localSiderealTime = CelestialMath.getLocalSiderealTime(time);
            double sunHeight = CelestialMath.refractedAltitude(localSiderealTime, time, sunPosition.getRightAscension(), sunPosition.getDeclination());
            double objectHeight = CelestialMath.refractedAltitude(localSiderealTime, time, objectPosition.getRightAscension(), objectPosition.getDeclination());
            double object2Height = CelestialMath.refractedAltitude(localSiderealTime, time, object2Position.getRightAscension(), object2Position.getDeclination());

            if (CelestialMath.crossesThreshold(sunHeight, objectHeight, celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()))) {
                if (CelestialMath.crossesThreshold(sunHeight, object2Height, celestialObject2.getTwilightAngle(), Math.toRadians(celestialObject2.getHorizonAngle()))) {
                    if (time.getMillis() >= lowerBound.getMillis() && time.getMillis() <= upperBound.getMillis()) {
                        return time;
                    }
                }
            }
            time.addField(DurationFieldType.minutes(), sign * stepMinutes);
            sign = (int) (sign * -1 + Math.signum(sign * -1));
        }
        return null;
    }

    public DatePosition getBestTime() {
        return bestTime;
    }

    /**
     * Returns the negation of neverRises for the object's position at the origin.
     */
    public boolean isAboveHorizon(CelestialObject celestialObject) {
        // The location comes from the origin and the observer latitude from the object.
        Coordinates objectPosition = celestialObject.getPositionAt(origin);
        return !CelestialMath.neverRises(origin.getGeoLocation(), objectPosition, celestialObject.getObserverLatitude());
    }

    /**
     * The origin parameter hides the field. Returns the highest accepted altitude as a float and
     * stores its time in bestTime, or returns -99 when no step is accepted.
     */
    public float findPeakValue(CelestialObject celestialObject, DatePosition origin, int stepMinutes, boolean fast) {
        DatePosition time = origin.copy();
        time.setYearMonthDayHour(12, 0, 0, 0);

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates sunPosition = new Coordinates();
        // The sun's position is fixed at the scan start.
        SunPositionCache.getSunTopoEqu(time, sunPosition);
        Coordinates result = new Coordinates();
        Coordinates currentObjectPosition = new Coordinates();

        float max = -99;

        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            // With fast set, the starting position is reused at every step, even for objects whose
            // sort order would recompute it.
            if (celestialObject.getSortOrder() == 1 && !fast) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            CelestialMath.computePositionFromPoint(time, sunPosition, result, observatory);
            CelestialMath.computePositionFromPoint(time, objectPosition, currentObjectPosition, observatory);

            if (CelestialMath.crossesThresholdPoints(result, currentObjectPosition, celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()))) {
                if (currentObjectPosition.getAltitude() > max) {
                    max = (float) currentObjectPosition.getAltitude();
                    bestTime = time.copy();
                }
            }
            time.addField(DurationFieldType.minutes(), stepMinutes);
        }

        return max;
    }

    /**
     * A list-driven form of findPeakValue, where step n reads the sun's altitude from index n. The
     * list must come from fillValues with the same origin and step.
     */
    public float findPeakValueFromList(CelestialObject celestialObject, DatePosition origin, int stepMinutes, boolean fast, ArrayList<Double> sunHeightList) {
        DatePosition time = origin.copy();
        time.setYearMonthDayHour(12, 0, 0, 0);

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates objectEquatorial = new Coordinates();
        float max = -99;
        int stepNum = 0;
        for (int minutes = 0; Math.abs(minutes) <= 24 * 60; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1 && !fast) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            CelestialMath.computePositionFromPoint(time, objectPosition, objectEquatorial, observatory);

            final boolean crossesThreshold = CelestialMath.crossesThreshold(sunHeightList.get(stepNum), objectEquatorial.getAltitude(),
                    celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()));

            if (crossesThreshold) {
                if (objectEquatorial.getAltitude() > max) {
                    max = (float) objectEquatorial.getAltitude();
                    bestTime = time.copy();
                }
            }
            time.addField(DurationFieldType.minutes(), stepMinutes);
            stepNum++;
        }

        return max;
    }


    /**
     * Same peak search as findPeakValue, but over a shorter window that starts from
     * setYearMonthDayHour(14, 0, 0, 0).
     */
    public float findPeakValueWindow(CelestialObject celestialObject, DatePosition origin, int stepMinutes, boolean fast) {
        DatePosition time = origin.copy();

        boolean filter = celestialObject.getBodyType() == ObjectFactory.ObjectType.Comet;
        // The window is 480 minutes, or 540 for comets; with a 30-minute step that gives 17 or 19
        // checks.
        int timeWindow = 8 * 60;
        if (filter) {
            timeWindow = 9 * 60;
        }

        time.setYearMonthDayHour(14, 0, 0, 0);

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates sunPosition = new Coordinates();
        // The sun's position is taken once and reused for the whole window.
        SunPositionCache.getSunTopoEqu(time, sunPosition);
        float max = -99;

        Coordinates result = new Coordinates();
        Coordinates objectEquatorial = new Coordinates();

        for (int minutes = 0; Math.abs(minutes) <= timeWindow; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1 && !fast) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            CelestialMath.computePositionFromPoint(time, sunPosition, result, observatory);
            CelestialMath.computePositionFromPoint(time, objectPosition, objectEquatorial, observatory);

            if (CelestialMath.crossesThresholdPoints(result, objectEquatorial, celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()))) {
                if (objectEquatorial.getAltitude() > max) {
                    max = (float) objectEquatorial.getAltitude();
                    bestTime = time.copy();
                }
            }
            time.addField(DurationFieldType.minutes(), stepMinutes);
        }

        return max;
    }

    /**
     * Like findPeakValueWindow, except the first argument to setYearMonthDayHour depends on body
     * type: 2 normally, 1 for comets.
     */
    public float findPeakValueByBody(CelestialObject celestialObject, DatePosition origin, int stepMinutes, boolean fast) {
        DatePosition time = origin.copy();
        boolean filter = celestialObject.getBodyType() == ObjectFactory.ObjectType.Comet;
        int timeWindow = 8 * 60;
        int day = 2;
        if (filter) {
            timeWindow = 9 * 60;
            day = 1;
        }

        time.setYearMonthDayHour(day, 0, 0, 0);

        Coordinates objectPosition = celestialObject.getPositionAt(time);
        Coordinates sunPosition = new Coordinates();
        SunPositionCache.getSunTopoEqu(time, sunPosition);
        float max = -99;

        Coordinates result = new Coordinates();
        Coordinates objectEquatorial = new Coordinates();

        // With a 60-minute step the 480-minute window gives 9 checks and the comet window gives
        // 10.
        for (int minutes = 0; Math.abs(minutes) <= timeWindow; minutes += stepMinutes) {
            if (celestialObject.getSortOrder() == 1 && !fast) { // recompute the object's position at every step
                objectPosition = celestialObject.getPositionAt(time);
            }
            RefractionModel observatory = ObjectCoordinatesManager.fallbackRenderer;
            CelestialMath.computePositionFromPoint(time, sunPosition, result, observatory);
            CelestialMath.computePositionFromPoint(time, objectPosition, objectEquatorial, observatory);

            if (CelestialMath.crossesThresholdPoints(result, objectEquatorial, celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()))) {
                if (objectEquatorial.getAltitude() > max) {
                    max = (float) objectEquatorial.getAltitude();
                    bestTime = time.copy();
                }
            }

            time.addField(DurationFieldType.minutes(), stepMinutes);
        }
        return max;
    }
}
