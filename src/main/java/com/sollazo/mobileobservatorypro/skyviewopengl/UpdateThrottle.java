/*
 * Limits updates by the date position's time, not by wall-clock time. shouldUpdate returns true,
 * and records the new time, when the DatePosition millis differ from the last recorded value by
 * more than interval seconds. reset sets the record back to 0.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import com.sollazo.mobileobservatorypro.DatePosition;

public final class UpdateThrottle {

    private long lastMillis;
    private final float interval;

    public UpdateThrottle(final float interval) {
        // Requests below 0.03 s, including 0 and negative values, become 0.03 s, which is a 30 ms
        // minimum gap.
        this.interval = (float)Math.max(0.03D, interval);
    }

    public final boolean shouldUpdate(DatePosition datePosition) {
        double i = interval;
        if (i == 0.0) {
            lastMillis  = datePosition.getMillis();
            return true;
        }
        boolean ret;
        // The difference is absolute, so moving time backwards also triggers. With an interval of
        // 1, a jump from 10,000 ms to 8,500 ms returns true, and lastMillis becomes 8,500.
        if (Math.abs(datePosition.getMillis() - lastMillis) > i * (double)1000) {
            lastMillis = datePosition.getMillis();
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    public final void reset() {
        lastMillis = 0L;
    }
}
