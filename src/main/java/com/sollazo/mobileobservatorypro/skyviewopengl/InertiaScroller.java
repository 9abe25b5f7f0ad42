/*
 * Models fling inertia for a two-axis drag. Callers write the current position through getPosition
 * and set speed; saveTouch snapshots both. On release, startFling copies the last snapshot
 * position into velocity if the snapshot speed exceeds the threshold. update then scales that
 * starting velocity down linearly over 2000 ms and resets once less than 0.1% remains. The
 * returned arrays are the live fields, so writing through them changes the scroller.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

public final class InertiaScroller {
    private float lastTouch;
    private final float threshold;
    private final float decayDuration;
    private final float[] position;
    private final float[] lastTouchPosition;
    private final float[] flingOrigin;
    private final float[] velocity;
    private long startTime;
    private float decay;
    private long time;
    private float speed;
    private boolean active;

    public InertiaScroller(float threshold) {
        this.threshold = threshold;
        this.position = new float[2];
        this.lastTouchPosition = new float[2];
        this.flingOrigin = new float[2];
        this.velocity = new float[2];
        // Length of a fling in milliseconds; update divides elapsed time by this value.
        this.decayDuration = 2000.0F;
    }

    public final float[] getPosition() {
        return position;
    }

    public final float[] getVelocity() {
        return velocity;
    }

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long  t) {
        this.time = t;
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final void setSpeed(float s) {
        this.speed = s;
    }

    public final float getLastTouch() {
        return this.lastTouch;
    }

    public final void startFling() {
        // A release at or below the threshold resets instead of flinging. The value copied into
        // velocity is the snapshot position itself, not a difference.
        if (this.lastTouch > threshold) {
            this.active = true;
            this.startTime = System.currentTimeMillis();
            this.decay = 1.0F;
            this.velocity[0] = this.lastTouchPosition[0];
            this.flingOrigin[0] = this.lastTouchPosition[0];
            this.velocity[1] = this.lastTouchPosition[1];
            this.flingOrigin[1] = this.lastTouchPosition[1];
        } else {
            this.reset();
        }
    }

    public final void update() {
        // Linear ramp. 500 ms after startFling, decay is 1 - 500/2000 = 0.75, so velocity is 75%
        // of flingOrigin; from about 1998 ms, decay is below 0.001 and the scroller resets.
        this.decay = 1.0F - ((float)(System.currentTimeMillis() - this.startTime) / this.decayDuration);
        if (this.decay < 0.001) {
            this.reset();
        } else {
            this.velocity[0] = this.flingOrigin[0] * this.decay;
            this.velocity[1] = this.flingOrigin[1] * this.decay;
        }

    }

    public final void saveTouch() {
        // startFling reads only this snapshot, so saveTouch must run after the latest position and
        // speed are written.
        this.lastTouch = this.speed;
        this.lastTouchPosition[0] = this.position[0];
        this.lastTouchPosition[1] = this.position[1];
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * position and flingOrigin are left as they are; only the touch snapshot, speed, decay and
     * velocity are cleared.
     */
    public final void reset() {
        this.active = false;
        this.setSpeed(0.0F);
        this.decay = 0.0F;
        this.lastTouch = 0.0F;
        this.lastTouchPosition[0] = 0.0F;
        this.lastTouchPosition[1] = 0.0F;
        this.velocity[0] = 0.0F;
        this.velocity[1] = 0.0F;
    }
}
