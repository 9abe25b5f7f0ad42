/*
 * Holds one satellite pass as immutable SkyEvents: rise, culmination and set, the start and end of
 * the stretch in which it can be seen, and the culmination height as a fraction. Only code in this
 * package can build one. The two seen events are null together when no part of the pass is
 * visible.
 */
package com.sollazo.mobileobservatorypro.planetary;

import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;

/**
 * One pass of an artificial satellite over the observer, as found by RiseSetCalculator: where
 * it rises and sets above the minimum altitude, where it culminates, and the stretch of the pass
 * in which it can be seen (sunlit while the observer's sky is dark enough). Each event carries
 * its local time in hours, the azimuth and altitude in radians and the exact date.
 */
public class RiseSetResult {
    private final SkyEvent firstEvent;
    /**
     * nightEvent holds the culmination; eveningEvent and morningEvent hold the start and end of
     * the seen stretch, whatever the time of day.
     */
    private final SkyEvent nightEvent;
    private final SkyEvent lastEvent;
    private final SkyEvent eveningEvent;
    private final SkyEvent morningEvent;
    private final float scale;

    /**
     * Arguments come in the order calculate passes them: rise, culmination, set, seen start, seen
     * end, scale.
     */
    RiseSetResult(SkyEvent firstEvent, SkyEvent nightEvent, SkyEvent lastEvent,
                  SkyEvent eveningEvent, SkyEvent morningEvent, float scale) {
        this.firstEvent = firstEvent;
        this.nightEvent = nightEvent;
        this.lastEvent = lastEvent;
        this.eveningEvent = eveningEvent;
        this.morningEvent = morningEvent;
        this.scale = scale;
    }

    /** Rise above the minimum altitude (the start of the search when the satellite is already up). */
    public SkyEvent getFirstEvent() {
        return firstEvent;
    }

    /** Culmination: the highest point of the pass. */
    public SkyEvent getNightEvent() {
        return nightEvent;
    }

    /** Set below the minimum altitude (the end of the search window when it stays up). */
    public SkyEvent getLastEvent() {
        return lastEvent;
    }

    /** Start of the visible part of the pass, or null when the satellite cannot be seen. */
    public SkyEvent getEveningEvent() {
        return eveningEvent;
    }

    /** End of the visible part of the pass, or null when the satellite cannot be seen. */
    public SkyEvent getMorningEvent() {
        return morningEvent;
    }

    /** Height of the pass: the culmination altitude as a fraction of 90 degrees (0 to 1). */
    public float getScale() {
        return scale;
    }
}
