/*
 * Moves a position along an arc from a start to a target with a speed profile that ramps up,
 * cruises and ramps down, advancing once per update call from wall-clock time. start copies both
 * ends, builds an ArcInterpolator and takes its angular distance as the normalising length. Each
 * update raises progress toward 1 and asks the interpolator for the matching point, written into
 * currentPosition. The listener is told when panning has ended, and start must be called before
 * update or retarget, since both use the interpolator.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import com.sollazo.mobileobservatorypro.astronomy.ArcInterpolator;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.newlayout.LayoutListener;

public final class PanAnimator {
    private final LayoutListener onPanningListener;
    private final Coordinates startPosition;
    private final Coordinates targetPosition;

    private boolean decelerating;
    private boolean panning;
    private double decelerationStart;
    private final Coordinates currentPosition;
    private ArcInterpolator interpolator;
    private double progress;
    private double duration;
    private long startTime;
    private long decelerationStartTime;
    private double lastElapsed;
    private long lastFrameTime;
    /**
     * Speed factor reached during the initial ramp, kept so that a pan passing halfway during the
     * ramp can slow down from the same value.
     */
    private double stepDuration;

    public PanAnimator(LayoutListener onPanningListener) {
        this.onPanningListener = onPanningListener;
        this.startPosition = new Coordinates();
        this.targetPosition = new Coordinates();
        this.currentPosition = new Coordinates();
    }

    /**
     * Despite its name, copies the target into currentPosition, snapping the position to the end
     * point.
     */
    public final void copyCurrentToTarget() {
        this.targetPosition.copyTo(this.currentPosition);
    }

    public final Coordinates getCurrentPosition() {
        return this.currentPosition;
    }

    public final boolean isPanning() {
        return this.panning;
    }

    /**
     * Progress per frame is speed squared times frame time times 5e-4 over the arc length, so with
     * speed 1, a 20 ms frame and a length of 0.5, progress grows by 0.02.
     */
    public final void update() {
        long now = System.currentTimeMillis();
        long elapsed = now - this.startTime;
        now = System.currentTimeMillis();
        long frameDelta = now - this.lastFrameTime;
        this.lastFrameTime = System.currentTimeMillis();
        // Speed grows during the first second, then eases out as the target comes near.
        double stepDuration;
        // If halfway is passed during the first second, speed falls by the time elapsed since the
        // ramp stopped, mirroring the rise, with 0.1 as the floor.
        if (!this.decelerating && this.progress >= 0.5D) {
            stepDuration = this.stepDuration - (double)(elapsed - this.lastElapsed) / 1000.0D;
            stepDuration = Math.max(0.1D, stepDuration);
        } else {
            now = elapsed;
            stepDuration = (double)now / 1000.0D;
            if (stepDuration < (double)1) {
                this.stepDuration = stepDuration;
                this.lastElapsed = (double)now;
            } else {
                double decel;
                // On the first frame after one second, the progress covered by the ramp (plus one
                // frame's step) is stored as the distance needed to slow down again.
                if (!this.decelerating) {
                    decel = this.progress;
                    this.decelerationStart = decel + (double)frameDelta * 5.0E-4D / this.duration;
                    this.decelerating = true;
                }

                // Once the remaining distance is within that stored amount, speed falls from 1 by
                // one unit per second of slowing, again floored at 0.1; until then it cruises at
                // 1.
                if (this.decelerating && this.progress > (double)1 - this.decelerationStart) {
                    if (this.decelerationStartTime == 0L) {
                        this.decelerationStartTime = elapsed;
                    }

                    decel = (double)1 - (double)(elapsed - this.decelerationStartTime) / 1000.0D;
                    stepDuration = Math.max(0.1D, decel);
                } else {
                    stepDuration = (double)1;
                }
            }
        }

        if (this.duration > 0.0D) {
            this.progress += stepDuration * stepDuration * (double)frameDelta * 5.0E-4D / this.duration;
            ArcInterpolator arcInterpolator = this.interpolator;
            arcInterpolator.interpolate(this.progress, this.currentPosition);
        } else {
            this.progress = 1.0D;
            this.targetPosition.copyTo(this.currentPosition);
        }
        boolean stillPanning;
        // Panning stays on only while it was on and progress is below 1; the listener is called on
        // every update made while not panning, not only on the frame the pan ends.
        stillPanning = !this.panning || !(this.progress < (double)1) ? false : true;

        this.panning = stillPanning;
        if (!stillPanning) {
            this.onPanningListener.onPanningStopped();
        }

    }

    public final void setPanning(boolean panning) {
        this.panning = panning;
    }

    /**
     * Resets progress, the timers and the deceleration state, so a new pan starts its ramp from
     * zero.
     */
    public final void start(Coordinates myStartAzAlt, Coordinates myTargetAzAlt) {
        myStartAzAlt.copyTo(this.startPosition);
        myTargetAzAlt.copyTo(this.targetPosition);
        this.interpolator = new ArcInterpolator(this.startPosition, this.targetPosition);
        ArcInterpolator arcInterpolator = this.interpolator;
        // Duration is the arc length in the interpolator's angle units, not in time. A zero-length
        // arc skips the progress step and goes straight to the target.
        this.duration = arcInterpolator.getAngularDistance();
        this.progress = 0.0D;
        this.startTime = System.currentTimeMillis();
        this.lastFrameTime = System.currentTimeMillis();
        this.decelerationStartTime = 0L;
        this.decelerationStart = 0.0D;
        this.decelerating = false;
        this.panning = true;
    }

    public final void stop() {
        this.panning = false;
    }

    /**
     * Changes only the target and the arc length; progress and timing carry on, so the new arc is
     * entered at the same fractional progress.
     */
    public final void retarget(Coordinates myTargetAzAlt) {
        myTargetAzAlt.copyTo(this.targetPosition);
        ArcInterpolator arcInterpolator = this.interpolator;
        arcInterpolator.update(this.startPosition, this.targetPosition);
        arcInterpolator = this.interpolator;
        this.duration = arcInterpolator.getAngularDistance();
    }
}
