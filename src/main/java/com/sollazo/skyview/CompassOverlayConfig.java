/*
 * Holds what one showing of the compass overlay needs, taken from the date-position model when
 * fromModel is called. CompassOverlay reads the two package-visible fields directly.
 */
package com.sollazo.skyview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * What the compass overlay shows: the selected object (may be null) and the date and place it is
 * shown for.
 */
public final class CompassOverlayConfig {
    final CelestialObject celestialObject;
    final DatePosition date;

    private CompassOverlayConfig(CelestialObject celestialObject, DatePosition date) {
        this.celestialObject = celestialObject;
        this.date = date;
    }

    /** Takes the model's selected object and a copy of its date and place. */
    public static CompassOverlayConfig fromModel(Context context, DatePositionModel model) {
        // The selected object is passed on as the model gives it, so a null selection reaches the
        // compass as null.
        return new CompassOverlayConfig(model.getSelectedObject(), model.getDateTime().copy());
    }
}
