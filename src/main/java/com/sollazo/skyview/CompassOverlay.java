/*
 * Keeps one compass view across showings of the object popup. show builds it once, points it at
 * the config's object and makes it visible; start hands it the config's date and place; hide only
 * sets it to GONE. start reads the config saved by the last show, so show must come first, and
 * start before any show does nothing.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.draw.SkyCompassView;

/**
 * Compass shown with the object popup in sensor mode: a SkyCompassView with the selected object's
 * position and track for the configured date. SkyView calls show, adds getView() to the popup and
 * calls start; hide takes it away when sensor mode ends.
 */
public class CompassOverlay {
    /**
     * Built by the first show and reused after that, so later shows keep the first width and
     * context.
     */
    private SkyCompassView compassView;
    /**
     * Set by show and read by start.
     */
    private CompassOverlayConfig config;

    /** Builds the compass on first use (half the screen's short side wide) and sets its object. */
    public void show(Context context, CompassOverlayConfig config) {
        this.config = config;
        if (compassView == null) {
            compassView = new SkyCompassView(context, null);
            compassView.setWidth(ScreenMetrics.getShortSide(context) * 0.5f);
        }
        compassView.setCelestialObject(config.celestialObject);
        compassView.setVisibility(View.VISIBLE);
    }

    /** Computes the track for the configured date; the compass redraws when that is done. */
    public void start() {
        if (compassView != null && config != null) {
            compassView.setObserver(config.date);
        }
    }

    /**
     * Sets the view to GONE rather than detaching it, so a later show brings back the same view.
     */
    public void hide() {
        if (compassView != null) {
            compassView.setVisibility(View.GONE);
        }
    }

    /** The compass view, or null before the first show. */
    public View getView() {
        return compassView;
    }
}
