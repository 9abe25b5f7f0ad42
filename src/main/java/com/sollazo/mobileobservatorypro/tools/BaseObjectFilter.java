/*
 * Base for sky object lists that follow an observer. updateObserver stores a copy of the new
 * observer and returns true in four cases: when forced, when the observer differs, when the
 * settings report a date change, or when the geo location differs. Callers use the result to
 * recompute only then.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public abstract class BaseObjectFilter extends SkyObjectList {
    final Context context;
    private DatePosition observer;
    private final DatePositionModel settings;

    BaseObjectFilter(Context context, DatePositionModel settings)
    {
        this.context = context;
        this.settings = settings;
    }

    public boolean updateObserver(DatePosition newObserver, boolean force)
    {
        if (force || !newObserver.equals(observer) || settings.isDateChanged(observer, newObserver) || !observer.getGeoLocation().equals(newObserver.getGeoLocation())) {
            observer = newObserver.copy();
            return true;
        }
        return false;
    }
}
