/*
 * Caches a celestial object's computed positions over a day, recomputing only when updatePosition
 * receives a DatePosition not equal to the stored one. recompute fills a new TrackData with the
 * position at that moment as origin and 24 hourly samples.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;

import org.joda.time.DurationFieldType;

public class DayTrackCache {
    private final Context context;
    TrackData data = null;
    CelestialObject body;
    DatePosition position;

    public DayTrackCache(Context context, CelestialObject body) {
        this.context = context;
        if (body != null) {
            // The cache works on the object returned by copy, so setComputing does not touch the
            // caller's body.
            this.body = body.copy();
            this.body.setComputing(true);
        } else {
            this.body = null;
        }
    }

    void recompute() {
        if (this.body == null) {
            this.data = null;
            return;
        }
        try {
            this.data = new TrackData();

            Coordinates position0 = this.body.getPosition(this.position);
            CelestialMath.computePositionFromPoint(this.position, position0, this.data.origin, ObjectCoordinatesManager.fallbackRenderer);

            // A clone is stepped forward so this.position stays at the requested moment; i runs 0,
            // 60, ..., 1380, giving 24 samples from the position up to 23 hours later.
            DatePosition clone = this.position.copy();
            this.data.samples.clear();

            // one sample per hour over a day
            for (int i = 0; i < 24 * 60; i += 60) {
                Coordinates samplePosition = new Coordinates();
                CelestialMath.computePositionFromPoint(clone, this.body.getPosition(clone), samplePosition, ObjectCoordinatesManager.fallbackRenderer);
                this.data.samples.add(samplePosition);
                clone.addField(DurationFieldType.minutes(), 60);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null when there is no body or before the first updatePosition.
     */
    public TrackData getData() {
        return data;
    }

    public void updatePosition(DatePosition newDateTime) {
        if (this.position == null || !this.position.equals(newDateTime)) {
            this.position = newDateTime.copy();
            recompute();
        }
    }
}
