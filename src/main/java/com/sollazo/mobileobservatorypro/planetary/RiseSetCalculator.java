/*
 * Searches forward from a date for one satellite pass and returns it as a RiseSetResult. calculate
 * drives a private Sampler, which moves its own copy of the date to each instant, asks the
 * satellite for its position and sunlit state, and converts that to altitude and azimuth.
 * One-minute steps find where the satellite is up, and bisection narrows each change to a second.
 * A finer scan of the pass then finds the culmination and the seen stretch. All sampling goes
 * through the one Sampler, so its altitude and azimuth fields belong to the last instant sampled.
 */
package com.sollazo.mobileobservatorypro.planetary;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.DefaultRenderer;
import com.sollazo.mobileobservatorypro.astronomy.RefractionModel;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

/**
 * Finds the next pass of an artificial satellite over the observer of a date. The satellite's
 * altitude is sampled once a minute until it rises above the minimum altitude, then until it
 * sets; both crossings are refined to a second by bisection. Within the pass the culmination is
 * searched, and the part in which the satellite can be seen: above the minimum altitude, lit by
 * the Sun, and with the Sun at least as low as the given altitude for the observer.
 */
public final class RiseSetCalculator {
    private static final long MINUTE = 60000L;
    private static final long DAY = 86400000L;

    private RiseSetCalculator() {
    }

    /**
     * @param start          date and place the search starts from
     * @param satellite      the satellite
     * @param minAltitude    altitude in degrees above which the satellite counts as risen
     * @param sunAltitude    altitude in degrees the Sun must be below for the satellite to be seen
     * @param searchDays     number of days searched for the rise
     * @return the pass, or null when the satellite does not rise within the search days
     */
    public static RiseSetResult calculate(DatePosition start, ArtificialSatellite2 satellite,
                                          float minAltitude, float sunAltitude, int searchDays) {
        Sampler s = new Sampler(start, satellite, Math.toRadians(minAltitude), Math.toRadians(sunAltitude));
        long t0 = start.getMillis();
        // DAY is long, so the product is long and does not overflow; a zero or negative day count
        // puts the limit at or before the start.
        long limit = t0 + searchDays * DAY;

        long rise = t0;
        // When the satellite is already up at the start, the rise is the start itself, not the
        // earlier crossing.
        if (!s.isUp(t0)) {
            long t = t0;
            // Looks one minute ahead, so t is always the last minute known to be down and t +
            // MINUTE the first one up.
            while (!s.isUp(t + MINUTE)) {
                t += MINUTE;
                if (t >= limit) {
                    return null;
                }
            }
            rise = s.refineUp(t, t + MINUTE, true);
        }
        long set = rise;
        // Advances while the next minute is still up; stopping at the limit leaves set unrefined
        // at the end of the window.
        while (s.isUp(set + MINUTE) && set + MINUTE < limit) {
            set += MINUTE;
        }
        if (set + MINUTE < limit) {
            set = s.refineUp(set, set + MINUTE, false);
        }

        // Culmination and visible stretch, sampled in at least 720 steps of 10 s or more
        long step = Math.max(10000L, (set - rise) / 720);
        long peak = rise;
        // -PI is below any altitude, so the first sample always becomes the peak; rise <= set
        // guarantees at least one sample.
        double peakAltitude = -Math.PI;
        long firstSeen = -1;
        long lastSeen = -1;
        for (long t = rise; t <= set; t += step) {
            s.sample(t);
            if (s.altitude > peakAltitude) {
                peakAltitude = s.altitude;
                peak = t;
            }
            // isSeen samples the same instant again and also requires the Sun at or below
            // sunAltitude.
            if (s.isSeen(t)) {
                if (firstSeen < 0) {
                    firstSeen = t;
                }
                lastSeen = t;
            }
        }
        SkyEvent evening = null;
        SkyEvent morning = null;
        if (firstSeen >= 0) {
            // Bisection needs an unseen and a seen end: firstSeen - step was sampled and not seen.
            // When the pass is seen from its rise, the rise is kept.
            long begin = firstSeen > rise ? s.refineSeen(firstSeen - step, firstSeen, true) : firstSeen;
            // lastSeen + step was sampled and found unseen only if it is not past set; otherwise
            // lastSeen stands as the end.
            long end = lastSeen + step <= set ? s.refineSeen(lastSeen, lastSeen + step, false) : lastSeen;
            evening = s.event(begin, 3);
            morning = s.event(end, 3);
        }
        // A culmination of 45 degrees gives 0.5; negative altitudes clamp to 0.
        float scale = (float) Math.max(0.0, Math.min(1.0, peakAltitude / (Math.PI / 2.0)));
        // Indices 0, 1 and 2 mark rise, culmination and set; 3 marks both ends of the seen
        // stretch.
        return new RiseSetResult(s.event(rise, 0), s.event(peak, 1), s.event(set, 2), evening, morning, scale);
    }

    /** Position of the satellite and the Sun for one instant of the observer's date and place. */
    private static final class Sampler {
        private final DatePosition date;
        private final ArtificialSatellite2 satellite;
        private final double minAltitude;
        private final double sunAltitude;
        private final SunBody2 sun = new SunBody2();
        /**
         * One site object serves every sample and is passed to each fillPosition call.
         */
        private final ObserverSite site = new ObserverSite();
        private final RefractionModel geometric = new DefaultRenderer();
        private final Coordinates equatorial = new Coordinates();
        private final Coordinates horizontal = new Coordinates();
        double altitude;
        double azimuth;
        boolean sunlit;

        Sampler(DatePosition start, ArtificialSatellite2 satellite, double minAltitude, double sunAltitude) {
            // A copy, so moving it with setMillis never changes the caller's date.
            this.date = start.copy();
            this.satellite = satellite;
            this.minAltitude = minAltitude;
            this.sunAltitude = sunAltitude;
        }

        void sample(long millis) {
            date.setMillis(millis);
            satellite.fillPosition(date, equatorial, site);
            sunlit = satellite.isVisible();
            CelestialMath.computePositionFromPoint(date, equatorial, horizontal, geometric);
            altitude = horizontal.getAltitude();
            azimuth = horizontal.getAzimuth();
        }

        boolean isUp(long millis) {
            sample(millis);
            return altitude > minAltitude;
        }

        /** Up, lit by the Sun and in a dark enough sky. */
        boolean isSeen(long millis) {
            sample(millis);
            if (altitude <= minAltitude || !sunlit) {
                return false;
            }
            boolean lit = sunlit;
            double a = altitude;
            double z = azimuth;
            // The Sun's horizontal position goes into the shared horizontal object, so afterwards
            // that object holds the Sun while altitude and azimuth keep the satellite's values.
            Coordinates sunPosition = sun.getPosition(date);
            CelestialMath.computePositionFromPoint(date, sunPosition, horizontal, geometric);
            boolean dark = horizontal.getAltitude() <= sunAltitude;
            altitude = a;
            azimuth = z;
            sunlit = lit;
            return dark;
        }

        /** Instant in (from, to] where isUp changes, to a second; rising when it turns true. */
        long refineUp(long from, long to, boolean rising) {
            // Keeps isUp(from) != rising and isUp(to) == rising. A one-minute window takes six
            // halvings: 60000 ms down to 937 ms.
            while (to - from > 1000L) {
                long mid = (from + to) / 2;
                if (isUp(mid) == rising) {
                    to = mid;
                } else {
                    from = mid;
                }
            }
            // For a rise this returns the first instant found up; for a set, the last instant
            // found up.
            return rising ? to : from;
        }

        /** Instant in (from, to] where isSeen changes, to a second; beginning when it turns true. */
        long refineSeen(long from, long to, boolean beginning) {
            // The same bisection as refineUp, on isSeen; the result marks a crossing only if the
            // two ends differ in isSeen.
            while (to - from > 1000L) {
                long mid = (from + to) / 2;
                if (isSeen(mid) == beginning) {
                    to = mid;
                } else {
                    from = mid;
                }
            }
            return beginning ? to : from;
        }

        /** Event at an instant: local time in hours, azimuth and altitude, and the exact date. */
        SkyEvent event(long millis, int index) {
            sample(millis);
            // The copy keeps the event's date fixed while the sampler moves its own.
            DatePosition at = date.copy();
            return new SkyEvent(at.getDecimalHour(), azimuth, altitude, index, 0, at);
        }
    }
}
