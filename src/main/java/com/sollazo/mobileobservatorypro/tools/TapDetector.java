/*
 * Tracks pointer input in two independent ways. onPointerMoved compares each point with the last
 * one against a slop radius to decide whether the pointer tapped or moved, and every real move
 * reschedules a one-second callback that calls onLongPress while armed, unless onTap cancels it
 * first. onDown, onMove and onUp instead add up the path length of a drag and compare it with a
 * distance threshold. Tap and idle times use System.currentTimeMillis, and the Handler belongs to
 * the thread that creates the detector.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.os.Handler;
import android.util.Log;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class TapDetector {
    private final Handler handler = new Handler();
    private final Runnable pendingAction =
        new Runnable() {
           @Override
            public void run() {
               Log.d("Runnable", "Runnable");
                   if(listener != null && armed)listener.onLongPress();
               }
          };
    private final long maxTapDuration;
    private final long idleDuration;
    private final float slopSquared;
    /**
     * Starting lastX and lastY at -100 makes a first point near the screen origin count as a move,
     * and lastMoveTime above lastTapTime lets isLongPress pass before any tap.
     */
    private long minInterval, lastMoveTime = -99, lastTapTime = -100;
    private float lastX = -100, lastY = -100, distance;
    private boolean armed = false;
    private float threshold = 10.0f;
    private boolean tapped;
    private boolean tracking = false;
    private float startX, startY;

	private LongPressListener listener;

	private float distanceSquared(float x1, float y1, float x2, float y2) {
        final double dx = pow(x1 - x2, 2);
        final double dy = pow(y1 - y2, 2);
    	return (float)(dx + dy);
    }

    public TapDetector(long maxTapDuration, long idleDuration, float slop) {
        this.maxTapDuration = maxTapDuration;
        this.idleDuration = idleDuration;
        // Squared once here so that moves can be compared without a square root; a slop of 10
        // gives 100.
        this.slopSquared = slop * slop;
    }

	public void addDistance(float dX, float dY) {
	    // Adds the step's Euclidean length; for example, a step of (3, 4) adds 5.
	    distance += sqrt(dX * dX + dY * dY);
	}

	public void onPointerMoved(float x, float y) {
		// Every pointer update resets the drag distance to zero.
		distance = 0;
		// Strictly greater, so a step of exactly the slop is not a move: with slop 10, going from
		// (0,0) to (6,8) gives 36 + 64 = 100, which stays within the slop.
		if (distanceSquared(lastX, lastY, x, y) > slopSquared) {
            lastX = x;
            lastY = y;
            lastMoveTime = System.currentTimeMillis();
            tapped = false;

            // Cancelling before posting keeps at most one pending long-press callback, timed 1000
            // ms after the latest move.
            handler.removeCallbacks(pendingAction);
            handler.postDelayed(pendingAction, 1000);
        }
        else {
        	// A small step counts as a tap when it comes within maxTapDuration of the previous
        	// update.
        	tapped = System.currentTimeMillis() - lastMoveTime < maxTapDuration;
            lastMoveTime = System.currentTimeMillis();
            lastX = x;
            lastY = y;
		}
	}
    
    public float getDistance() {
        return distance;
    }

    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }

    public boolean isTapped() {
    	return tapped;
    }
    
    public boolean isLongPress() {
    	long time = System.currentTimeMillis();
    	// True when the pointer has been still for longer than idleDuration and no onTap has been
    	// recorded since the last update.
    	return (time - lastMoveTime) > idleDuration && lastTapTime < lastMoveTime;
    }
    
    public boolean isStationary() {
        return distance < threshold;
    }

    public void setThreshold(float distance) {
        this.threshold = distance;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    public void setMinInterval(long interval) {
        this.minInterval = interval;
    }
    
    public void setListener(LongPressListener pListener) {
        listener = pListener;
    }
    
    public void onTap() {
    	lastTapTime = System.currentTimeMillis();
    	handler.removeCallbacks(pendingAction);
    }

    /**
     * Starts tracking a drag at (x, y): the travelled distance begins again at zero.
     */
    public void onDown(float x, float y) {
        startX = x;
        startY = y;
        distance = 0;
        tracking = true;
    }

    /** Adds one step of the drag to the travelled distance. */
    public void onMove(float dX, float dY) {
        addDistance(dX, dY);
    }

    /** Ends the drag; the travelled distance and start point stay readable. */
    public void onUp() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    /** Same as setThreshold: below this travelled distance a drag still counts as a tap. */
    public void setMinDistance(float distance) {
        setThreshold(distance);
    }

    /** True while the drag has travelled less than the threshold. */
    public boolean isTap() {
        return isStationary();
    }

    public interface LongPressListener {
        void onLongPress();
    }
}
