/*
 * Holds one object, a current time and a reused result for an ephemeris page, and recomputes that
 * result through the subclass's load() when the time changes. Callers pass a time to updateTime,
 * which skips the work if a result already exists for an equal time. LoadTask returns the stored
 * result from its background step, then on completion hands it to onResult and to the result
 * listener if one is set.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.AsyncTask;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * Ephemeris Data Loader
 *
 * Base class that implements ephemeris data loading for ephemeris views
 *
 */
public abstract class EphemerisDataLoader<T> {
    final CelestialObject site;
    public DatePosition currentTime;
    final Context context;
    private final DatePositionModel settings;
    private EphemerisPage.Callback resultListener;
    T result = null;
    LoadTask task = null;

    EphemerisDataLoader(Context context, CelestialObject position, DatePositionModel settings) {
        this.context = context;

        // Keeps the result of copy() rather than the caller's object; a null object stays null,
        // and subclass load() methods then have no object to read.
        site = position != null ? position.copy() : null;

        this.settings = settings;
    }

    protected abstract void load();

    T getResult() {
        return result;
    }

    public EphemerisData getData() {
        return (EphemerisData) result;
    }

    void onResult(T result) {
    }

    public void setCurrentTime(DatePosition currentTime) {
        this.currentTime = currentTime;
    }

    public void updateTime(DatePosition currentTime) {
        // The first call always loads because result is still null; with a result loaded for time
        // A, a second updateTime(A) returns without calling load().
        if ((result != null) && (this.currentTime != null)) {
            if (this.currentTime.equals(currentTime)) {
                return;
            }
        }

        // Calling copy() on the argument means a null time throws here before load() runs.
        this.currentTime = currentTime.copy();

        load();
    }

    protected class LoadTask extends AsyncTask<Void, Void, T> {
        @Override
        protected T doInBackground(Void... params) {
            return getResult();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(T result) {
            onResult(result);

            if (resultListener != null) {
                resultListener.accept(EphemerisDataLoader.this.result);
            }
        }
    }
}
