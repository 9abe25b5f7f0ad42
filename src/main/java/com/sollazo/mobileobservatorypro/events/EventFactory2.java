/*
 * Searches a window of time for astronomical events and wraps each one found in the event class of
 * its code. The public methods check the list preferences through wanted, then build Quantity
 * lambdas from the position helpers and hand them to findExtremum or findCrossing. Those two
 * sample on a coarse step and refine the bracket they find by golden-section search or bisection.
 * Sunrise, sunset and twilight times come from sunCrossing, which keeps its results in the static
 * sunCrossings map shared by every call and thread. Many public methods are aliases that forward
 * their arguments unchanged to createEvent, createPairEvent or createSolarEvent.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult2;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower2;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.Obliquity;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisState;

import org.joda.time.DurationFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the events of the celestial objects. Every search steps through the time window
 * [date, date + days] with the app's own position classes, brackets the wanted extremum or
 * crossing between two steps and refines it to about a minute. A search that finds nothing in
 * the window returns null, which EventList.add ignores.
 * <p>
 * Event codes (the type code each event class passes to CelestialEvent): 0 perihelion,
 * 1 aphelion, 2 perigee, 3 apogee, 4 maximum brightness, 5 greatest western (morning)
 * elongation, 6 greatest eastern (evening) elongation, 8 opposition, 9 superior conjunction,
 * 10 inferior conjunction, 11 stationary (retrograde begins), 12 stationary (prograde again),
 * 13 earliest sunrise, 14 latest sunrise, 15 earliest sunset, 16 latest sunset, 17 conjunction in
 * right ascension, 18 conjunction with the Sun, 19 western quadrature (best morning visibility), 20 eastern quadrature (best evening visibility),
 * 21 Moon phase, 22 meteor shower, 23 ascending node, 24 descending node, 25 libration in
 * longitude, 26 libration in latitude, 27 greatest libration, 28 declination extremum,
 * 33 equation of time, 34 earthshine, 35 eclipse, 36 smallest separation, 37 smallest separation
 * of two bodies (eclipse maximum), 38 satellite pass, 40 best morning visibility, 41 best evening
 * visibility, 42 first visible in the morning, 43 first visible in the evening.
 * <p>
 * The site index passed by the callers tells which list the event belongs to: for the
 * notifications list (3) and the Events list (1) each kind of event is searched only while its
 * preference (preferenceShowNotificationsEvent... or preferenceShowAllObjectsEvent..., default on) is set.
 */
public class EventFactory2 {

    /**
     * One minute in days. It is the default refinement precision of both searches and the step of
     * the satellite pass scan.
     */
    private static final double MINUTE = 1.0 / 1440.0;
    /** Altitude of the Sun's centre at sunrise and sunset (refraction and semi-diameter), degrees. */
    private static final double SUNRISE_ALTITUDE = -0.8333;
    /** Altitude of the Sun at which a body is looked for in the twilight, degrees. */
    private static final double TWILIGHT_ALTITUDE = -8.0;
    /** Lowest altitude at which a body counts as visible in the twilight, degrees. */
    private static final double VISIBLE_ALTITUDE = 5.0;
    /** Lowest altitude for a satellite pass, degrees. */
    private static final double PASS_ALTITUDE = 10.0;
    /** Largest separation reported as a close approach (36, 37), degrees: the event dialog shows the pair in a 5 degree field. */
    private static final double CLOSE_SEPARATION = 5.0;

    /** Times (Julian days) at which the Sun crosses an altitude, by day and place. */
    private static final HashMap<String, Double> sunCrossings = new HashMap<>();

    /**
     * Maps a Julian day to a value. The searches only sample a lambda through this method, and
     * most lambdas move the body they close over to that moment before reading it.
     */
    private interface Quantity {
        double at(double jd);
    }

    /** The list of event notifications. */
    private static final int NOTIFICATIONS = 3;
    /** The Events list of all objects. */
    private static final int ALL_OBJECTS = 1;

    /** Whether events of this kind go into the list of the site index. */
    private static boolean wanted(Context context, int siteIndex, int type, CelestialObject first, CelestialObject second) {
        // Only the notifications list and the Events list are filtered. Any other site index, or a
        // missing context, keeps every kind of event.
        if ((siteIndex != NOTIFICATIONS && siteIndex != ALL_OBJECTS) || context == null) return true;
        String kind;
        // withMoon is only consulted for the conjunction codes 9, 10, 17 and 18.
        boolean withMoon = first instanceof Moon2 || second instanceof Moon2;
        switch (type) {
            case 0: case 1: kind = "PerAphelion"; break;
            case 2: case 3: kind = "PeroApogee"; break;
            case 4: kind = "Brilliance"; break;
            case 5: case 6: case 19: case 20: kind = "MaxElongation"; break;
            case 8: kind = "OppositionStarsConstellations"; break;
            case 11: case 12: kind = "Stationary"; break;
            case 13: case 14: case 15: case 16: case 33: kind = "SunRiseSet"; break;
            case 21: case 34: kind = "MoonPhases"; break;
            case 22: kind = "MeteorShowers"; break;
            case 23: case 24: case 25: case 26: case 27: case 28: kind = "MoonOther"; break;
            case 36: case 37: kind = "SmallestSeparation"; break;
            case 38: kind = "ISS"; break;
            case 40: case 41: case 42: case 43: kind = "MorningEveningVisibility"; break;
            // Conjunctions split three ways: any pair with the Moon; a pair whose second object is
            // not a SolarSystemBody; and all remaining pairs.
            case 9: case 10: case 17: case 18:
                if (withMoon) kind = "ConjunctionMoon";
                else if (second != null && !(second instanceof SolarSystemBody)) kind = "PlanetaryConstellations";
                else kind = "ConjunctionPlanets";
                break;
            // Codes with no preference of their own, such as 35, are always searched.
            default:
                return true;
        }
        // Example: site index 3 and code 8 read the boolean
        // preferenceShowNotificationsEventOppositionStarsConstellations, and a missing preference
        // counts as on.
        String list = siteIndex == NOTIFICATIONS ? "Notifications" : "AllObjects";
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferenceShow" + list + "Event" + kind, true);
    }

    // ---------------------------------------------------------------------------------------
    // Single-body events
    // ---------------------------------------------------------------------------------------

    /**
     * The first event of the given code for object (and object2 where the code takes two bodies)
     * in [date, date + days], or null. With a preference key, the search only runs while that
     * boolean preference is on (default on).
     */
    public static CelestialEvent createEvent(int type, int siteIndex, Context context, CelestialObject object,
                                             CelestialObject object2, DatePosition date, double days, String preferenceKey) {
        // A missing object or date gives no event instead of an exception.
        if (object == null || date == null) return null;
        if (preferenceKey != null && context != null
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preferenceKey, true))
            return null;
        if (!wanted(context, siteIndex, type, object, object2)) return null;
        // The window runs from jd0 to jd1, and days may be fractional.
        final double jd0 = date.getJulianDay();
        final double jd1 = jd0 + days;
        // Every lambda below samples through base and body, which come from copy(), and never
        // through the date and object arguments. The events themselves still receive the original
        // object and object2.
        final DatePosition base = date.copy();
        final CelestialObject body = object.copy();
        final boolean moon = body instanceof Moon2;
        // The Moon is sampled every 0.125 day (3 hours), and every other body once a day. Two
        // extremes or crossings closer together than about two steps can be missed or merged.
        final double step = moon ? 0.125 : 1.0;
        double t;
        switch (type) {
            case 0:
            case 1:
                // Perihelion is the first minimum of the Sun distance, and aphelion (code 1, so
                // maximum true) is the first maximum. The distance handed to the event is
                // recomputed at the refined time.
                t = findExtremum(q -> sunDistance(body, base, q), jd0, jd1, step, type == 1);
                if (Double.isNaN(t)) return null;
                if (type == 0)
                    return new PerihelionEvent(context, at(base, t), sunDistance(body, base, t), object, object2);
                return new AphelionEvent(context, at(base, t), sunDistance(body, base, t), object, object2);
            case 2:
            case 3:
                // Perigee (2) is the first minimum of the Earth distance, and apogee (3) the first
                // maximum.
                t = findExtremum(q -> earthDistance(body, base, q), jd0, jd1, step, type == 3);
                if (Double.isNaN(t)) return null;
                if (type == 2)
                    return new PerigeeEvent(context, at(base, t), earthDistance(body, base, t), object, object2);
                return new ApogaeumEvent(context, at(base, t), earthDistance(body, base, t), object, object2);
            case 4:
                // Maximum brightness is the smallest magnitude, so this asks for a minimum.
                t = findExtremum(q -> magnitude(body, base, q), jd0, jd1, step, false);
                if (Double.isNaN(t)) return null;
                return new MaxBrightnessEvent(context, at(base, t), magnitude(body, base, t), object);
            case 5:
            case 6: {
                final SunBody2 sun = new SunBody2();
                // signed elongation: positive east of the Sun (evening sky), negative west (morning)
                Quantity elongation = q -> signedElongation(body, sun, base, q);
                // Evening elongation (6) wants a maximum whose value is positive, east of the Sun.
                // Morning elongation (5) wants a minimum whose value is negative, the furthest
                // west. Example: samples of -40, -46 and -44 degrees make the middle one a minimum
                // with sign -1, so code 5 refines it between the first and third samples.
                t = findExtremum(elongation, jd0, jd1, step, type == 6, type == 6 ? 1 : -1);
                if (Double.isNaN(t)) return null;
                // The event gets the unsigned angle from the Sun, so both morning and evening
                // report a positive number.
                double separation = Math.abs(elongation.at(t));
                if (type == 5)
                    return new MorningElongationEvent(context, at(base, t), separation, object, sun);
                return new EveningElongationEvent(context, at(base, t), separation, object, sun);
            }
            case 8: {
                final SunBody2 sun = new SunBody2();
                // At opposition the body's longitude leads the Sun's by 180 degrees. Subtracting
                // 180 and folding turns that into a zero crossing. With angle true, the jump from
                // +180 to -180 near conjunction is not taken for one.
                t = findCrossing(q -> wrap(eclipticLongitude(body, base, q) - eclipticLongitude(sun, base, q) - 180.0),
                        jd0, jd1, step, 0, true);
                if (Double.isNaN(t)) return null;
                return new OppositionEvent(context, at(base, t), earthDistance(body, base, t), object);
            }
            case 11:
            case 12:
                // The daily motion in longitude falls through zero when the body turns retrograde
                // (11) and rises through zero when it turns prograde again (12).
                t = findCrossing(q -> longitudeRate(body, base, q), jd0, jd1, step, type == 11 ? -1 : 1, false);
                if (Double.isNaN(t)) return null;
                if (type == 11)
                    return new StationaryToRetrograde(context, at(base, t), eclipticLongitude(body, base, t), object);
                return new StationaryToPrograde(context, at(base, t), eclipticLongitude(body, base, t), object);
            case 13:
            case 14:
            case 15:
            case 16:
                // The solar events depend only on the date's place and time. object and object2
                // take no part.
                return createSolarEvent(context, type, siteIndex, date, days);
            case 23:
            case 24:
                // The ecliptic latitude rising through zero is the ascending node (23), and
                // falling through zero is the descending node (24).
                t = findCrossing(q -> eclipticLatitude(body, base, q), jd0, jd1, step, type == 23 ? 1 : -1, false);
                if (Double.isNaN(t)) return null;
                if (type == 23)
                    return new AscendingNodeItem(context, at(base, t), eclipticLongitude(body, base, t), object);
                return new DescendingNodeEvent(context, at(base, t), eclipticLongitude(body, base, t), object);
            case 25:
                // Quarter-day steps, and the first extremum of either kind (maximum null, no sign
                // filter). So the east and west limits of the libration in longitude both count.
                t = findExtremum(q -> libration(base, q)[0], jd0, jd1, 0.25, null, 0);
                if (Double.isNaN(t)) return null;
                return new Libration(context, at(base, t), libration(base, t)[0]);
            case 26:
                // The same search as code 25, applied to the second element, the libration in
                // latitude.
                t = findExtremum(q -> libration(base, q)[1], jd0, jd1, 0.25, null, 0);
                if (Double.isNaN(t)) return null;
                return new LibrationLatitudeEvent(context, at(base, t), libration(base, t)[1]);
            case 27:
                // The total libration is the hypotenuse of the longitude and latitude librations,
                // and the first maximum of it is the greatest libration.
                t = findExtremum(q -> { double[] l = libration(base, q); return Math.hypot(l[0], l[1]); }, jd0, jd1, 0.25, true);
                if (Double.isNaN(t)) return null;
                double[] l = libration(base, t);
                return new LibrationExtremumEvent(context, at(base, t), Math.hypot(l[0], l[1]));
            case 28:
                // The first extremum of either kind, so both the northern and the southern limit
                // count. The value reported is the declination at the refined time.
                t = findExtremum(q -> declination(body, base, q), jd0, jd1, step, null, 0);
                if (Double.isNaN(t)) return null;
                return new DeclinationExtremumEvent(context, at(base, t), declination(body, base, t));
            case 37:
                // Code 37 always goes to the pair search, with showDetails off and minute
                // refinement on. Without object2, createPairEvent returns null.
                return createPairEvent(context, 37, siteIndex, date, object, object2, false, days, true);
            case 40:
            case 41: {
                final boolean morning = type == 40;
                final double[] azimuth = new double[1];
                // findBestTwilight returns a twilight time itself, not a refined extremum, so the
                // moment is always the Sun at -8 degrees.
                t = findBestTwilight(body, base, date, days, morning);
                if (Double.isNaN(t)) return null;
                // The event receives the body's azimuth at that twilight, in degrees from north
                // through east.
                azimuth[0] = horizontal(body, base, t)[0];
                if (morning) return new MorningVisibility(context, at(base, t), azimuth[0], object);
                return new BestEveningVisibilityEvent(context, at(base, t), azimuth[0], object);
            }
            case 42:
            case 43: {
                final boolean morning = type == 42;
                // The event receives the altitude at that first visible twilight, which is at
                // least 5 degrees.
                t = findFirstVisible(body, base, date, days, morning);
                if (Double.isNaN(t)) return null;
                double altitude = horizontal(body, base, t)[1];
                if (morning) return new BecomesVisibleMorning(context, at(base, t), altitude, object);
                return new BecomesVisibleEvening(context, at(base, t), altitude, object);
            }
            default:
                // Every other code, including 9, 10, 17, 18 and 36, is handed to the pair search
                // with showDetails off and refinement on when there is a second body. Otherwise
                // there is no event.
                if (object2 != null)
                    return createPairEvent(context, type, siteIndex, date, object, object2, false, days, true);
                return null;
        }
    }

    /** Same search as createEvent. */
    public static CelestialEvent findEvent(int type, int siteIndex, Context context, CelestialObject object,
                                           CelestialObject object2, DatePosition date, double days, String preferenceKey) {
        return createEvent(type, siteIndex, context, object, object2, date, days, preferenceKey);
    }

    /** Perigee (2) or apogee (3), and the other distance extremes: same search as createEvent. */
    public static CelestialEvent findApsis(int type, int siteIndex, Context context, CelestialObject object,
                                           CelestialObject object2, DatePosition date, double days, String preferenceKey) {
        return createEvent(type, siteIndex, context, object, object2, date, days, preferenceKey);
    }

    /** Same search as createEvent. */
    public static CelestialEvent createEvents(int type, int siteIndex, Context context, CelestialObject object,
                                              CelestialObject object2, DatePosition date, double days, String preferenceKey) {
        return createEvent(type, siteIndex, context, object, object2, date, days, preferenceKey);
    }

    /** Moon events shown when the given preference is on: same search as createEvent. */
    public static CelestialEvent createMoonEvent(int type, int siteIndex, Context context, CelestialObject object,
                                                 CelestialObject object2, DatePosition date, double days, String preferenceKey) {
        return createEvent(type, siteIndex, context, object, object2, date, days, preferenceKey);
    }

    /**
     * Western quadrature of an outer body (19): its elongation reaches 90 degrees west of the Sun,
     * so it stands on the meridian at sunrise, the best time of its morning visibility. (The
     * opposition itself is createEvent(8), which the callers also ask for.)
     */
    public static CelestialEvent createOppositionEvent(Context context, int siteIndex, CelestialObject object,
                                                       DatePosition date, double days) {
        return createQuadratureEvent(context, siteIndex, object, date, days, 19);
    }

    /**
     * Eastern quadrature of an outer body (20): its elongation reaches 90 degrees east of the Sun, so it
     * stands on the meridian at sunset, the best time of its evening visibility.
     */
    public static CelestialEvent createElongationEvent(Context context, int siteIndex, CelestialObject object,
                                                       DatePosition date, double days) {
        return createQuadratureEvent(context, siteIndex, object, date, days, 20);
    }

    private static CelestialEvent createQuadratureEvent(Context context, int siteIndex, CelestialObject object,
                                                        DatePosition date, double days, int type) {
        // Same preference check as the other codes. Only code 19 or 20 reaches here, and the Sun
        // is created inside, so no second body is needed.
        if (object == null || !wanted(context, siteIndex, type, object, null)) return null;
        final DatePosition base = date.copy();
        final CelestialObject body = object.copy();
        final SunBody2 sun = new SunBody2();
        final double jd0 = date.getJulianDay();
        // Code 20 looks for +90 degrees (east of the Sun) and code 19 for -90 (west of it).
        final double elongation = type == 20 ? 90.0 : -90.0;
        // Daily steps, accepting a crossing in either direction. The shifted elongation ranges
        // from -270 to +90, and angle true drops the jump of about 360 where the signed elongation
        // flips sign opposite the Sun. Example for code 20: a body 91 degrees east gives +1 and
        // one 89 degrees east gives -1, which brackets the quadrature.
        double t = findCrossing(q -> signedElongation(body, sun, base, q) - elongation, jd0, jd0 + days, 1.0, 0, true);
        if (Double.isNaN(t)) return null;
        if (type == 19) return new BestMorningVisibilityEvent(context, at(base, t), object);
        return new BestEveningVisibility(context, at(base, t), object);
    }

    // ---------------------------------------------------------------------------------------
    // Events of two bodies
    // ---------------------------------------------------------------------------------------

    /**
     * The first event of two bodies in [date, date + days]: 9 superior and 10 inferior conjunction
     * with the Sun (the body beyond or before the Sun), 17 conjunction in right ascension,
     * 18 conjunction with the Sun, 36 and 37 smallest separation. showDetails lets the event work
     * out the separation and the best time to watch; refine brings the moment to about a minute
     * (otherwise the nearest search step is kept).
     */
    public static CelestialEvent createPairEvent(Context context, int type, int siteIndex, DatePosition date,
                                                 CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                 double days, boolean refine) {
        // Both bodies and the date are required, otherwise there is no event.
        if (object1 == null || object2 == null || date == null) return null;
        if (!wanted(context, siteIndex, type, object1, object2)) return null;
        final DatePosition base = date.copy();
        final CelestialObject first = object1.copy();
        final CelestialObject second = object2.copy();
        final double jd0 = date.getJulianDay();
        final double jd1 = jd0 + days;
        final boolean withMoon = first instanceof Moon2 || second instanceof Moon2;
        // A pair with the Moon is sampled every 0.1 day, any other pair daily.
        final double step = withMoon ? 0.1 : 1.0;
        // Without refine, the bisection starts with a bracket no wider than its precision and
        // stops at once. The result is then the middle of the step in which the crossing was
        // found.
        final double precision = refine ? MINUTE : step;
        double t;
        switch (type) {
            case 9:
            case 10:
            case 17:
            case 18: {
                // Code 17 compares right ascensions, converted to degrees. All other codes compare
                // ecliptic longitudes. Both differences are folded, so the conjunction is a zero
                // crossing.
                Quantity difference = type == 17
                        ? q -> wrap(Math.toDegrees(position(first, base, q).getRightAscension() - position(second, base, q).getRightAscension()))
                        : q -> wrap(eclipticLongitude(first, base, q) - eclipticLongitude(second, base, q));
                double from = jd0;
                while (true) {
                    // Either crossing direction is accepted, and angle true ignores the fold half
                    // a synodic cycle away.
                    t = findCrossing(difference, from, jd1, step, 0, true, precision);
                    if (Double.isNaN(t)) return null;
                    if (type == 17 || type == 18) break;
                    // 9 wants the first body beyond the second, 10 before it
                    boolean beyond = earthDistance(first, base, t) > earthDistance(second, base, t);
                    if ((type == 9) == beyond) break;
                    from = t + step;
                }
                // The separation at conjunction in arcseconds. The superior and inferior events
                // get it converted back to degrees, the solar and right-ascension conjunctions get
                // arcseconds.
                double arcsec = separation(first, second, base, t) * 3600.0;
                switch (type) {
                    case 9:
                        return new SuperiorConjunctionEvent(context, at(base, t), arcsec / 3600.0, object1, object2);
                    case 10:
                        return new InferiorConjunction(context, at(base, t), arcsec / 3600.0, object1, object2);
                    case 18:
                        return new SolarConjunctionEvent(context, at(base, t), arcsec, object1, object2);
                    default:
                        return new ConjunctionEvent(context, at(base, t), arcsec, object1, object2, showDetails);
                }
            }
            case 36:
            case 37:
            default:
                // The Moon's callers search month by month from starts 29 days apart, so its close
                // approach is looked for within those 29 days: each one is then found once.
                final double end = withMoon ? Math.min(jd1, jd0 + 29.0) : jd1;
                // Starting at jd0 - step makes the first search begin exactly at jd0. Each later
                // search begins one step after the last minimum found.
                t = jd0 - step;
                do {
                    // Only minima with no sign filter, refined to precision. A minimum whose
                    // refined time falls outside the window makes the scan continue past it.
                    t = findExtremum(q -> separation(first, second, base, q), t + step, end, step, false, 0, precision);
                    if (Double.isNaN(t)) return null;
                } while (separation(first, second, base, t) > CLOSE_SEPARATION);
                // Only minima of at most 5 degrees get this far, because wider ones restart the
                // loop just after themselves. Example: minima of 7.2 and then 3.1 degrees yield
                // the second.
                return new SmallestSeparationEvent(context, at(base, t), separation(first, second, base, t) * 3600.0,
                        object1, object2, showDetails);
        }
    }

    /** Same search as createPairEvent. */
    public static CelestialEvent createSeparationEvent(Context context, int type, int siteIndex, DatePosition date,
                                                       CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                       double days, boolean refine) {
        return createPairEvent(context, type, siteIndex, date, object1, object2, showDetails, days, refine);
    }

    /** Same search as createPairEvent. */
    public static CelestialEvent createConjunctionEvent(Context context, int type, int siteIndex, DatePosition date,
                                                        CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                        double days, boolean refine) {
        return createPairEvent(context, type, siteIndex, date, object1, object2, showDetails, days, refine);
    }

    /** Same search as createPairEvent. */
    public static CelestialEvent findConjunction(Context context, int type, int siteIndex, DatePosition date,
                                                 CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                 double days, boolean refine) {
        return createPairEvent(context, type, siteIndex, date, object1, object2, showDetails, days, refine);
    }

    /** Same search as createPairEvent. */
    public static CelestialEvent findConjunctions(Context context, int type, int siteIndex, DatePosition date,
                                                  CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                  double days, boolean refine) {
        return createPairEvent(context, type, siteIndex, date, object1, object2, showDetails, days, refine);
    }

    /** Same search as createPairEvent. */
    public static CelestialEvent findMinimumSeparation(Context context, int type, int siteIndex, DatePosition date,
                                                       CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                       double days, boolean refine) {
        return createPairEvent(context, type, siteIndex, date, object1, object2, showDetails, days, refine);
    }

    /** Occultations show as the smallest separation of the two bodies: same search as createPairEvent. */
    public static CelestialEvent findOccultations(Context context, int type, int siteIndex, DatePosition date,
                                                  CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                  double days, boolean refine) {
        return createPairEvent(context, type, siteIndex, date, object1, object2, showDetails, days, refine);
    }

    /** Same search as createPairEvent. */
    public static CelestialEvent findGreatestElongation(Context context, int type, int siteIndex, DatePosition date,
                                                        CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                        double days, boolean refine) {
        return createPairEvent(context, type, siteIndex, date, object1, object2, showDetails, days, refine);
    }

    /** Same search as createPairEvent. */
    public static CelestialEvent findInferiorConjunction(Context context, int type, int siteIndex, DatePosition date,
                                                         CelestialObject object1, CelestialObject object2, boolean showDetails,
                                                         double days, boolean refine) {
        return createPairEvent(context, type, siteIndex, date, object1, object2, showDetails, days, refine);
    }

    // ---------------------------------------------------------------------------------------
    // Sun
    // ---------------------------------------------------------------------------------------

    /**
     * 13 earliest sunrise, 14 latest sunrise, 15 earliest sunset, 16 latest sunset at the place
     * of date, in [date, date + days]. Times are compared as local mean solar time, so clock
     * changes do not produce false extremes.
     */
    public static CelestialEvent createSolarEvent(Context context, int type, int siteIndex, DatePosition date, double days) {
        // Only codes 13 to 16 are handled; any other code gives null.
        if (type < 13 || type > 16 || !wanted(context, siteIndex, type, null, null)) return null;
        final boolean rise = type == 13 || type == 14;
        final boolean latest = type == 14 || type == 16;
        final double longitude = date.getGeoLongitude();
        // Three days before the window, ceil(days) + 1 days inside it and three after it. Example:
        // days 30 gives 37 days, and indices 3 to 33 are the candidates.
        int count = (int) Math.ceil(days) + 7;
        double[] times = new double[count];
        double[] hours = new double[count];
        // three days before the window too, so that its first days can be compared
        DatePosition day = date.copy();
        // Each day is searched from its hour zero over 24 hours.
        day.setDecimalHour(0.0);
        day.addField(DurationFieldType.days(), -3);
        SunBody2 sun = new SunBody2();
        for (int i = 0; i < count; i++) {
            double start = day.getJulianDay();
            // The Sun's crossing of -0.8333 degrees, rising for 13 and 14 and setting for 15 and
            // 16. It is NaN on a day without one, for example during polar day or night.
            times[i] = sunCrossing(sun, day, start, start + 1.0, SUNRISE_ALTITUDE, rise);
            // Converted to local mean solar time at the place's longitude, so days are compared on
            // the Sun's clock instead of the civil clock.
            hours[i] = Double.isNaN(times[i]) ? Double.NaN : localMeanHours(times[i], longitude);
            day.addField(DurationFieldType.days(), 1);
        }
        final double jd0 = date.getJulianDay();
        // a day counts when it is the extreme of the three days on either side
        for (int i = 3; i < count - 3; i++) {
            // Only crossings inside [jd0, jd0 + days] are reported. The neighbouring days only
            // serve for comparison.
            if (Double.isNaN(hours[i]) || times[i] < jd0 || times[i] > jd0 + days) continue;
            boolean extreme = true;
            // A day counts when none of its six neighbours goes beyond it. A NaN neighbour rules
            // it out, and so does an equal earlier day, so of a run of equal times only the first
            // counts.
            for (int k = i - 3; k <= i + 3 && extreme; k++) {
                if (k == i) continue;
                if (Double.isNaN(hours[k])) extreme = false;
                else if (latest ? hours[k] > hours[i] || (k < i && hours[k] == hours[i])
                        : hours[k] < hours[i] || (k < i && hours[k] == hours[i])) extreme = false;
            }
            if (!extreme) continue;
            // The first day that qualifies is returned, at the exact crossing time.
            DatePosition moment = at(date, times[i]);
            switch (type) {
                case 13:
                    return new EarliestSunriseEvent(context, moment);
                case 14:
                    return new LatestSunRise(context, moment);
                case 15:
                    return new EarliestSunsetEvent(context, moment);
                default:
                    return new LatestSunsetEvent(context, moment);
            }
        }
        return null;
    }

    /** Same search as createSolarEvent. */
    public static CelestialEvent findSeasonalEvent(Context context, int type, int siteIndex, DatePosition date, double days) {
        return createSolarEvent(context, type, siteIndex, date, days);
    }

    /** The next maximum of the equation of time (the sundial furthest ahead of the clock). */
    public static CelestialEvent findEquationOfTimeMaximum(Context context, DatePosition date, double days) {
        return equationOfTimeExtremum(context, date, days, true);
    }

    /** The next minimum of the equation of time (the sundial furthest behind the clock). */
    public static CelestialEvent findEquationOfTimeMinimum(Context context, DatePosition date, double days) {
        return equationOfTimeExtremum(context, date, days, false);
    }

    private static CelestialEvent equationOfTimeExtremum(Context context, DatePosition date, double days, boolean maximum) {
        final DatePosition base = date.copy();
        final double jd0 = date.getJulianDay();
        // Daily steps on the value of SunBody2.equationOfTimeAt, refined to a minute. The event
        // carries the value at the refined moment.
        double t = findExtremum(q -> SunBody2.equationOfTimeAt(at(base, q)), jd0, jd0 + days, 1.0, maximum);
        if (Double.isNaN(t)) return null;
        DatePosition moment = at(base, t);
        return new EquationOfTimeEvent(context, moment, SunBody2.equationOfTimeAt(moment), new SunBody2());
    }

    // ---------------------------------------------------------------------------------------
    // Moon
    // ---------------------------------------------------------------------------------------

    /**
     * The next Moon phase in [date, date + days]: phase is the fraction of the lunation, 0 new
     * Moon, 0.25 first quarter, 0.5 full Moon, 0.75 last quarter (the Moon's ecliptic longitude
     * ahead of the Sun by phase * 360 degrees).
     */
    public static CelestialEvent createPhaseEvent(Context context, int siteIndex, DatePosition date, double phase, double days) {
        // Moon phases use the preference of code 21 and earthshine that of code 34, whatever the
        // phase value.
        if (!wanted(context, siteIndex, 21, null, null)) return null;
        double t = findLunarAge(date, phase, days);
        if (Double.isNaN(t)) return null;
        // The phase fraction passed in is handed to the event unchanged.
        return new MoonPhaseEvent(context, at(date, t), phase);
    }

    /**
     * The thin crescent with earthshine: the lunation fraction 0.09 (evening crescent after new
     * Moon) or 0.91 (morning crescent before new Moon).
     */
    public static CelestialEvent createCrescentEvent(Context context, int siteIndex, DatePosition date, double phase, double days) {
        if (!wanted(context, siteIndex, 34, null, null)) return null;
        double t = findLunarAge(date, phase, days);
        if (Double.isNaN(t)) return null;
        return new EarthshineEvent(context, at(date, t), phase);
    }

    /** Julian day of the first time in [date, date + days] that the Moon is the phase of a lunation past the Sun, or NaN. */
    public static double findLunarAge(DatePosition date, final double phase, double days) {
        final DatePosition base = date.copy();
        final Moon2 moon = new Moon2();
        final double jd0 = date.getJulianDay();
        // Quarter-day steps, rising crossings only, angle true. The Moon gains on the Sun
        // continuously, so the folded value rises through zero once per lunation at the wanted
        // phase.
        return findCrossing(q -> {
            moon.setDate(at(base, q));
            // The two longitudes are subtracted in the same unit, and the difference is converted
            // to degrees.
            double elongation = Math.toDegrees(moon.getGeocentricEclipticPosition().getLongitude() - moon.getSolarLongitude());
            // Example for phase 0.25: the value is zero at 90 degrees of elongation. At 270
            // degrees it jumps from +180 to -180, and the angle check drops that jump.
            return wrap(elongation - phase * 360.0);
        }, jd0, jd0 + days, 0.25, 1, true);
    }

    /** The next solar eclipse after the one that follows date, or null. */
    public static CelestialEvent createEclipseEvent(Context context, DatePosition date, double days) {
        EclipseResult next = new EclipseResult();
        next.createRenderer(context, date, days);
        // The first search's eclipse time is moved 20 days on, and the rest of the window is
        // searched again from there. Example: a 365-day window and an eclipse 100 days after date
        // leave 245 days.
        DatePosition after = next.getDefaultTime().copy();
        after.addField(DurationFieldType.days(), 20);
        // When the 20-day shift reaches or passes the end of the window, no second search is made.
        double left = days - (after.getJulianDay() - date.getJulianDay());
        if (left <= 0) return null;
        return new EclipseResult().createRenderer(context, after, left);
    }

    /** The next lunar eclipse after the one that follows date, or null. */
    public static CelestialEvent createLunarEvent(Context context, DatePosition date, double days) {
        EclipseResult2 next = new EclipseResult2();
        next.createVisibilityView(context, date, days);
        // The same two-step search as the solar eclipses, using the lunar result's getMaximum
        // time.
        DatePosition after = next.getMaximum().copy();
        after.addField(DurationFieldType.days(), 20);
        double left = days - (after.getJulianDay() - date.getJulianDay());
        if (left <= 0) return null;
        return new EclipseResult2().createVisibilityView(context, after, left);
    }

    // ---------------------------------------------------------------------------------------
    // Meteor showers
    // ---------------------------------------------------------------------------------------

    /**
     * Adds the start, maximum and end of the shower that fall in [date, date + days] to events.
     * With onlyVisible, showers whose radiant never rises at the place are left out.
     */
    public static void addMeteorShowerEvents(Context context, int siteIndex, DatePosition date, MeteorShower2 shower,
                                             int days, EventList events, boolean onlyVisible) {
        // Only a shower whose descriptor is a MeteorShower is handled; otherwise nothing is added.
        if (shower == null || !(shower.getDescriptor() instanceof MeteorShower)) return;
        if (!wanted(context, siteIndex, 22, shower, null)) return;
        MeteorShower data = (MeteorShower) shower.getDescriptor();
        // The radiant is tested against altitude 0 at the date's place.
        if (onlyVisible && CelestialMath.neverRises(date.getGeoLocation(), shower.getRawPosition(), 0.0)) return;
        // The same value is handed to all three events.
        double rate = data.getOffset();
        // The three annual dates are moved into the window separately, so a window may receive
        // only some of them.
        DatePosition from = inWindow(data.getInfoEntry(), date, days);
        if (from != null) events.add(new MeteorShowerFromEvent(context, from, rate, shower));
        DatePosition peak = inWindow(data.getParent(), date, days);
        if (peak != null) events.add(new MeteorShowerMaxEvent(context, peak, rate, shower));
        DatePosition to = inWindow(data.getLink(), date, days);
        if (to != null) events.add(new MeteorShowerToEvent(context, to, rate, shower));
    }

    /** The annual date moved by whole years into [date, date + days], or null. */
    private static DatePosition inWindow(DatePosition annual, DatePosition date, int days) {
        // A missing annual date gives no event.
        if (annual == null) return null;
        DatePosition candidate = annual.copy();
        double jd0 = date.getJulianDay();
        // At most three years back while the candidate lies after the window start, so an annual
        // date stored in a later year can still be matched.
        for (int i = 0; i < 3 && candidate.getJulianDay() > jd0; i++)
            candidate.addField(DurationFieldType.years(), -1);
        // Then four successive years are tried forward. Example: a date stored as 12 August 2000
        // and a window of 30 days from 1 August 2001: there is no backward move, 2000 lies before
        // the window, and 2001 falls inside it.
        for (int i = 0; i < 4; i++) {
            double jd = candidate.getJulianDay();
            if (jd >= jd0 && jd <= jd0 + days) {
                // The result is built from date.copy() with the candidate's Julian day, so it
                // keeps date's place.
                DatePosition result = date.copy();
                result.setJulianDay(jd);
                return result;
            }
            candidate.addField(DurationFieldType.years(), 1);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Artificial satellites
    // ---------------------------------------------------------------------------------------

    /**
     * The passes of the satellite over the place of date in [date, date + days]: the satellite
     * higher than 10 degrees while the Sun is below the horizon. Each pass keeps its rise,
     * highest point and set (time, azimuth, altitude).
     */
    public static List<CelestialEvent> createSatelliteEvent(Context context, CelestialObject satellite, int siteIndex,
                                                            DatePosition date, double days, TextProgressBar progressBar) {
        List<CelestialEvent> passes = new ArrayList<>();
        // An empty list, never null, is returned when there is nothing to search or the kind is
        // switched off.
        if (satellite == null || date == null || !wanted(context, siteIndex, 38, satellite, null)) return passes;
        final CelestialObject body = satellite.copy();
        final DatePosition base = date.copy();
        final SunBody2 sun = new SunBody2();
        final double jd0 = date.getJulianDay();
        final double jd1 = jd0 + days;
        // The scan takes one position per minute, 1440 per day, and the progress bar advances once
        // per whole day passed.
        final double step = MINUTE;
        int lastDay = -1;
        double riseJd = Double.NaN;
        double bestJd = Double.NaN;
        double bestAltitude = -90.0;
        List<DatePosition> track = new ArrayList<>();
        for (double jd = jd0; jd <= jd1; jd += step) {
            if (progressBar != null && (int) (jd - jd0) != lastDay) {
                lastDay = (int) (jd - jd0);
                progressBar.advance();
            }
            // Only the altitude is used; the azimuth is recomputed for the three pass points.
            double altitude = horizontal(body, base, jd)[1];
            // A pass is the run of consecutive minutes at or above 10 degrees.
            if (altitude >= PASS_ALTITUDE) {
                // The first minute of a new pass resets the highest point and the track.
                if (Double.isNaN(riseJd)) {
                    riseJd = jd;
                    bestAltitude = -90.0;
                    track.clear();
                }
                // The track keeps one position per minute of the pass.
                track.add(at(base, jd));
                if (altitude > bestAltitude) {
                    bestAltitude = altitude;
                    bestJd = jd;
                }
            } else if (!Double.isNaN(riseJd)) {
                // the pass counts when the sky is dark at its highest point
                if (horizontal(sun, base, bestJd)[1] < 0.0) {
                    // The Sun is tested at the highest point only, so a pass whose start or end
                    // lies in daylight still counts.
                    EphemerisState state = new EphemerisState();
                    state.firstRange = passPoint(body, base, riseJd, 0);
                    state.secondRange = passPoint(body, base, bestJd, 1);
                    state.scale = body.getMagnitude();
                    // The set point is the last minute still above 10 degrees, one step before the
                    // first one below.
                    state.thirdRange = passPoint(body, base, jd - step, 2);
                    // A new list is built here because track is cleared and reused by the next
                    // pass.
                    state.positions = new ArrayList<>(track);
                    passes.add(new SatelliteEventItem(context, at(base, bestJd), state, satellite));
                }
                // The pass is closed whether or not it was added. A pass still above 10 degrees
                // when the window ends is not reported.
                riseJd = Double.NaN;
            }
        }
        return passes;
    }

    /** The passes of the satellite: same search as createSatelliteEvent. */
    public static List<CelestialEvent> computeEvents(Context context, ArtificialSatellite2 satellite, int siteIndex,
                                                     DatePosition date, double days, TextProgressBar progressBar) {
        return createSatelliteEvent(context, satellite, siteIndex, date, days, progressBar);
    }

    /**
     * The three pass points carry the decimal hour, the azimuth and altitude in radians, the index
     * (0 rise, 1 highest, 2 set), and the moment.
     */
    private static SkyEvent passPoint(CelestialObject body, DatePosition base, double jd, int index) {
        DatePosition moment = at(base, jd);
        double[] h = horizontal(body, base, jd);
        return new SkyEvent(moment.getDecimalHour(), Math.toRadians(h[0]), Math.toRadians(h[1]), index, 0, moment);
    }

    // ---------------------------------------------------------------------------------------
    // Visibility in the twilight
    // ---------------------------------------------------------------------------------------

    /**
     * The twilight (Sun at -8 degrees, morning or evening) in [date, date + days] at which the
     * body stands highest: the first day whose altitude is at least that of the days around it.
     */
    private static double findBestTwilight(CelestialObject body, DatePosition base, DatePosition date, double days, boolean morning) {
        // Two twilights past the window, so the last day inside it has a following one to compare
        // with.
        int count = (int) Math.ceil(days) + 2;
        double[] times = twilights(date, count, morning);
        double previous = Double.NaN;
        double current = Double.NaN;
        final double jd0 = date.getJulianDay();
        for (int i = 0; i < count; i++) {
            // A missing twilight gives NaN, and any comparison that spans it fails.
            double next = Double.isNaN(times[i]) ? Double.NaN : horizontal(body, base, times[i])[1];
            // The previous day's twilight is returned when its altitude is above the day before
            // and at least the day after, is at least 5 degrees, and is not before jd0. Example:
            // altitudes 12, 15, 15 choose the first 15, so a plateau yields its first day.
            if (i >= 2 && !Double.isNaN(previous) && !Double.isNaN(current) && !Double.isNaN(next)
                    && current > previous && current >= next && current >= VISIBLE_ALTITUDE && times[i - 1] >= jd0)
                return times[i - 1];
            previous = current;
            current = next;
        }
        return Double.NaN;
    }

    /**
     * The first twilight in [date, date + days] at which the body stands at least 5 degrees high
     * after a twilight at which it did not, coming out of the Sun's glare (less than 90 degrees
     * from the Sun; near opposition it only rises at dusk or sets at dawn).
     */
    private static double findFirstVisible(CelestialObject body, DatePosition base, DatePosition date, double days, boolean morning) {
        // One twilight past the window, because each twilight is compared with the one before it.
        int count = (int) Math.ceil(days) + 1;
        double[] times = twilights(date, count, morning);
        // null means no earlier twilight to compare with. So the first twilight, and the first one
        // after a missing twilight, can never count.
        Boolean wasVisible = null;
        for (int i = 0; i < count; i++) {
            if (Double.isNaN(times[i])) {
                wasVisible = null;
                continue;
            }
            boolean visible = horizontal(body, base, times[i])[1] >= VISIBLE_ALTITUDE;
            // The body must be visible now after being invisible at the previous twilight, lie in
            // the window, and be within 90 degrees of the Sun.
            if (visible && wasVisible != null && !wasVisible && times[i] >= date.getJulianDay()
                    && Math.abs(signedElongation(body, new SunBody2(), base, times[i])) < 90.0) return times[i];
            wasVisible = visible;
        }
        return Double.NaN;
    }

    /** The morning or evening twilight of each local day from date on (NaN where there is none). */
    private static double[] twilights(DatePosition date, int count, boolean morning) {
        // Twilight days start at the date's hour zero, like the solar events. A morning twilight
        // is the Sun rising through -8 degrees, an evening one the Sun setting through it.
        double[] times = new double[count];
        DatePosition day = date.copy();
        day.setDecimalHour(0.0);
        SunBody2 sun = new SunBody2();
        for (int i = 0; i < count; i++) {
            double start = day.getJulianDay();
            times[i] = sunCrossing(sun, day, start, start + 1.0, TWILIGHT_ALTITUDE, morning);
            day.addField(DurationFieldType.days(), 1);
        }
        return times;
    }

    /**
     * The first time in [from, to) at which the Sun rises (or sets) through the altitude, found
     * by hourly steps and bisection; remembered per place and day.
     */
    private static double sunCrossing(final SunBody2 sun, final DatePosition place, double from, double to,
                                      final double altitude, boolean rising) {
        // The key is the start minute, latitude, longitude, altitude and direction. Callers asking
        // for the same day and place share one result.
        String key = Math.round(from * 1440.0) + "/" + place.getGeoLatitude() + "/" + place.getGeoLongitude() + "/" + altitude + "/" + rising;
        synchronized (sunCrossings) {
            Double known = sunCrossings.get(key);
            // A cached NaN for a day without a crossing is returned as well, because the map
            // stores the boxed value.
            if (known != null) return known;
        }
        // The search moves its own copy of place, never the argument.
        final DatePosition base = place.copy();
        // to a tenth of a second: near the earliest or latest day the times change by seconds a day
        double t = findCrossing(q -> horizontal(sun, base, q)[1] - altitude, from, to, 1.0 / 24.0, rising ? 1 : -1, false, MINUTE / 600.0);
        synchronized (sunCrossings) {
            // The whole map is emptied once it holds more than 20000 entries. The lock is not held
            // during the search, so two threads may compute the same key and store the same value.
            if (sunCrossings.size() > 20000) sunCrossings.clear();
            sunCrossings.put(key, t);
        }
        return t;
    }

    // ---------------------------------------------------------------------------------------
    // Quantities
    // ---------------------------------------------------------------------------------------

    private static DatePosition at(DatePosition base, double jd) {
        // Every sampled moment is a fresh object with base's place and the given Julian day.
        DatePosition result = base.copy();
        result.setJulianDay(jd);
        return result;
    }

    private static Coordinates position(CelestialObject body, DatePosition base, double jd) {
        return body.getPosition(at(base, jd));
    }

    private static double sunDistance(CelestialObject body, DatePosition base, double jd) {
        // getPosition is called first and its return value ignored, then getSunDistance is read.
        // The same order is used for the Earth distance and the magnitude.
        body.getPosition(at(base, jd));
        return body.getSunDistance();
    }

    private static double earthDistance(CelestialObject body, DatePosition base, double jd) {
        if (body instanceof Moon2) {
            // geocentric, so that the Earth's rotation adds no daily wave
            ((Moon2) body).setDate(at(base, jd));
            // The Moon's distance is read from its geocentric ecliptic position instead of
            // getEarthDistance.
            return ((Moon2) body).getGeocentricEclipticPosition().getDistance();
        }
        body.getPosition(at(base, jd));
        return body.getEarthDistance();
    }

    private static double magnitude(CelestialObject body, DatePosition base, double jd) {
        body.getPosition(at(base, jd));
        return body.getMagnitude();
    }

    /** Ecliptic longitude and latitude in degrees, from the body's equatorial position. */
    private static double[] ecliptic(CelestialObject body, DatePosition base, double jd) {
        Coordinates equatorial;
        if (body instanceof Moon2) {
            ((Moon2) body).setDate(at(base, jd));
            // The Moon's geocentric ecliptic longitude and latitude are used directly, with no
            // conversion.
            Coordinates e = ((Moon2) body).getGeocentricEclipticPosition();
            return new double[]{Math.toDegrees(e.getLongitude()), Math.toDegrees(e.getLatitude())};
        }
        equatorial = position(body, base, jd);
        Coordinates ecliptic = new Coordinates();
        // Every other body's equatorial position is turned into ecliptic coordinates with the mean
        // obliquity at jd.
        CelestialMath.equatorialToEcliptic(equatorial, Obliquity.meanObliquity(jd), ecliptic);
        return new double[]{Math.toDegrees(ecliptic.getLongitude()), Math.toDegrees(ecliptic.getLatitude())};
    }

    private static double eclipticLongitude(CelestialObject body, DatePosition base, double jd) {
        return ecliptic(body, base, jd)[0];
    }

    private static double eclipticLatitude(CelestialObject body, DatePosition base, double jd) {
        return ecliptic(body, base, jd)[1];
    }

    /** Daily motion in ecliptic longitude, degrees per day. */
    private static double longitudeRate(CelestialObject body, DatePosition base, double jd) {
        // A centred difference over one day. Folding keeps a pass through 0 degrees from giving
        // 359. Example: 359.8 and then 0.3 degrees give -359.5, folded to +0.5 degrees per day.
        return wrap(eclipticLongitude(body, base, jd + 0.5) - eclipticLongitude(body, base, jd - 0.5));
    }

    private static double declination(CelestialObject body, DatePosition base, double jd) {
        if (body instanceof Moon2) {
            ((Moon2) body).setDate(at(base, jd));
            // The Moon uses its own equatorial position; other bodies use getPosition.
            return Math.toDegrees(((Moon2) body).getEquatorialPosition().getDeclination());
        }
        return Math.toDegrees(position(body, base, jd).getDeclination());
    }

    /** Angular distance of the two bodies in degrees. */
    private static double separation(CelestialObject first, CelestialObject second, DatePosition base, double jd) {
        DatePosition moment = at(base, jd);
        // The first position is wrapped in a new Coordinates before the second body is positioned.
        Coordinates a = new Coordinates(first.getPosition(moment));
        Coordinates b = second.getPosition(moment);
        return Math.toDegrees(Math.abs(CoordinateMath.greatCircleDistance(a, b)));
    }

    /** Distance from the Sun in degrees, positive east of the Sun and negative west of it. */
    private static double signedElongation(CelestialObject body, SunBody2 sun, DatePosition base, double jd) {
        // The sign comes from the difference in ecliptic longitude, the size from the great-circle
        // separation, so the latitude affects the size but not the sign. Example: body at
        // longitude 100 and Sun at 80 give east +20, so the separation is positive.
        double east = wrap(eclipticLongitude(body, base, jd) - eclipticLongitude(sun, base, jd));
        double distance = separation(body, sun, base, jd);
        return east >= 0 ? distance : -distance;
    }

    /**
     * Optical libration of the Moon in longitude and latitude, degrees (Meeus, Astronomical
     * Algorithms, ch. 53), from the Moon's geocentric ecliptic position.
     */
    private static double[] libration(DatePosition base, double jd) {
        Moon2 moon = new Moon2();
        moon.setDate(at(base, jd));
        Coordinates e = moon.getGeocentricEclipticPosition();
        // Julian centuries since 2451545.0, the epoch J2000.0.
        double T = (jd - 2451545.0) / 36525.0;
        // Mean longitude of the ascending node of the Moon's orbit, in radians.
        double node = Math.toRadians(125.0445479 - 1934.1362891 * T + 0.0020754 * T * T);
        double f = moon.getArgumentOfLatitude();
        // The inclination of the lunar equator to the ecliptic, 1.54242 degrees.
        double inclination = Math.toRadians(1.54242);
        double w = e.getLongitude() - node;
        double beta = e.getLatitude();
        double a = Math.atan2(Math.sin(w) * Math.cos(beta) * Math.cos(inclination) - Math.sin(beta) * Math.sin(inclination),
                Math.cos(w) * Math.cos(beta));
        // The libration in longitude is the angle A minus the argument of latitude, folded into
        // (-180, 180].
        double l = wrap(Math.toDegrees(a - f));
        // The libration in latitude follows from the same angle w, the Moon's latitude and the
        // inclination.
        double b = Math.toDegrees(Math.asin(-Math.sin(w) * Math.cos(beta) * Math.sin(inclination)
                - Math.sin(beta) * Math.cos(inclination)));
        return new double[]{l, b};
    }

    /** Azimuth (from north through east) and altitude in degrees at the place of base. */
    private static double[] horizontal(CelestialObject body, DatePosition base, double jd) {
        Coordinates equatorial = position(body, base, jd);
        double latitude = Math.toRadians(base.getGeoLatitude());
        // Greenwich mean sidereal time in degrees plus the place's longitude, counted east
        // positive, gives the local sidereal time.
        double siderealDegrees = 280.46061837 + 360.98564736629 * (jd - 2451545.0) + base.getGeoLongitude();
        // Hour angle in radians: local sidereal time minus right ascension.
        double hourAngle = Math.toRadians(siderealDegrees) - equatorial.getRightAscension();
        double declination = equatorial.getDeclination();
        double altitude = Math.asin(Math.sin(latitude) * Math.sin(declination)
                + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle));
        // Azimuth from north through east. Example: a body on the equator with hour angle -90
        // degrees gives atan2(1, 0), which is 90 degrees, due east.
        double azimuth = Math.atan2(-Math.cos(declination) * Math.sin(hourAngle),
                Math.cos(latitude) * Math.sin(declination) - Math.sin(latitude) * Math.cos(declination) * Math.cos(hourAngle));
        double azimuthDegrees = Math.toDegrees(azimuth);
        // atan2 returns values down to -180, so western azimuths are moved into [0, 360).
        if (azimuthDegrees < 0) azimuthDegrees += 360.0;
        return new double[]{azimuthDegrees, Math.toDegrees(altitude)};
    }

    /** Local mean solar time of day in hours. */
    private static double localMeanHours(double jd, double longitude) {
        // Adding 0.5 moves the Julian day boundary from noon to midnight, and longitude/360 shifts
        // it to local mean time. Example: jd 2451545.0 at longitude 15 gives a fraction of 0.5417,
        // which is 13.0 hours.
        double day = jd + 0.5 + longitude / 360.0;
        return (day - Math.floor(day)) * 24.0;
    }

    /** An angle in degrees folded into (-180, 180]. */
    private static double wrap(double degrees) {
        // Java's % keeps the sign of the dividend, so -370 gives -10. The two steps then map 270
        // to -90 and -180 to +180.
        double result = degrees % 360.0;
        if (result > 180.0) result -= 360.0;
        if (result <= -180.0) result += 360.0;
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Searches
    // ---------------------------------------------------------------------------------------

    private static double findExtremum(Quantity q, double from, double to, double step, boolean maximum) {
        // No sign filter, precision one minute.
        return findExtremum(q, from, to, step, maximum, 0, MINUTE);
    }

    /**
     * Precision one minute; maximum may be null for either kind of extremum.
     */
    private static double findExtremum(Quantity q, double from, double to, double step, Boolean maximum, int sign) {
        return findExtremum(q, from, to, step, maximum, sign, MINUTE);
    }

    /**
     * The first local maximum (maximum true), minimum (false) or either (null) of q in
     * [from, to], stepping by step and refined by golden-section search to the precision. With a
     * sign, only extremes whose value has that sign count.
     */
    private static double findExtremum(Quantity q, double from, double to, double step, Boolean maximum, int sign, double precision) {
        // Fewer than three samples fit into the window, so there is nothing to bracket.
        if (to - from < 2 * step) return Double.NaN;
        double t0 = from;
        double f0 = q.at(t0);
        double t1 = from + step;
        double f1 = q.at(t1);
        // Samples run up to to + step so that an extremum near the end can still be bracketed.
        // Only refined times inside [from, to] are returned.
        for (double t2 = t1 + step; t2 <= to + step; t2 += step) {
            double f2 = q.at(t2);
            // Strict on the left and not strict on the right, so a flat top or bottom is reported
            // once, at its first sample.
            boolean isMaximum = f1 > f0 && f1 >= f2;
            boolean isMinimum = f1 < f0 && f1 <= f2;
            boolean wanted = maximum == null ? isMaximum || isMinimum : (maximum ? isMaximum : isMinimum);
            // Math.signum gives -1, 0 or 1, so a sign of 1 rejects extremes at or below zero.
            if (wanted && (sign == 0 || Math.signum(f1) == sign)) {
                // The refinement runs over the two steps around the sampled extremum. A refined
                // time outside the window is dropped and the scan goes on.
                double t = goldenSection(q, t0, t2, isMaximum, precision);
                if (t >= from && t <= to) return t;
            }
            t0 = t1;
            f0 = f1;
            t1 = t2;
            f1 = f2;
        }
        return Double.NaN;
    }

    private static double goldenSection(Quantity q, double a, double b, boolean maximum, double precision) {
        // About 0.618. Each iteration shrinks the bracket by that factor and needs only one new
        // evaluation. Narrowing a two-day bracket to a minute takes about 17 iterations.
        final double ratio = (Math.sqrt(5.0) - 1.0) / 2.0;
        double c = b - ratio * (b - a);
        double d = a + ratio * (b - a);
        double fc = q.at(c);
        double fd = q.at(d);
        while (b - a > precision) {
            // Assumes one extremum inside [a, b], which the bracketing samples around it provide.
            boolean keepLeft = maximum ? fc > fd : fc < fd;
            if (keepLeft) {
                b = d;
                d = c;
                fd = fc;
                c = b - ratio * (b - a);
                fc = q.at(c);
            } else {
                a = c;
                c = d;
                fc = fd;
                d = a + ratio * (b - a);
                fd = q.at(d);
            }
        }
        // The middle of the final bracket, within precision/2 of its ends.
        return (a + b) / 2.0;
    }

    private static double findCrossing(Quantity q, double from, double to, double step, int direction, boolean angle) {
        // Precision one minute.
        return findCrossing(q, from, to, step, direction, angle, MINUTE);
    }

    /**
     * The first time in [from, to] at which q passes through zero, rising (direction 1), falling
     * (-1) or either way (0), refined by bisection to the precision. For angles folded into
     * (-180, 180], a jump of more than 180 degrees between two steps is the fold, not a crossing.
     */
    private static double findCrossing(Quantity q, double from, double to, double step, int direction, boolean angle, double precision) {
        double t0 = from;
        double f0 = q.at(t0);
        // The last step is cut at to, so the window's end is sampled once, and the loop stops when
        // t0 reaches to. With from at or after to, nothing is scanned and the result is NaN.
        for (double t1 = from + step; t0 < to; t1 += step) {
            if (t1 > to) t1 = to;
            double f1 = q.at(t1);
            // A sample exactly zero closes a crossing but never opens one, since f0 of zero passes
            // neither test.
            boolean crosses = (f0 < 0 && f1 >= 0) || (f0 > 0 && f1 <= 0);
            boolean rising = f1 > f0;
            // With angle set, a change of 180 degrees or more between two samples is the fold and
            // is skipped.
            if (crosses && (!angle || Math.abs(f1 - f0) < 180.0)
                    && (direction == 0 || (direction > 0) == rising)) {
                double a = t0;
                double b = t1;
                double fa = f0;
                // Bisection keeps a on the side with fa's sign, and zero counts as non-negative.
                // Narrowing a one-day bracket to a minute takes 11 halvings.
                while (b - a > precision) {
                    double m = (a + b) / 2.0;
                    double fm = q.at(m);
                    if ((fa < 0) == (fm < 0)) {
                        a = m;
                        fa = fm;
                    } else {
                        b = m;
                    }
                }
                // The middle of the last bracket, so the result lies within half the precision of
                // the zero.
                return (a + b) / 2.0;
            }
            t0 = t1;
            f0 = f1;
        }
        return Double.NaN;
    }
}
