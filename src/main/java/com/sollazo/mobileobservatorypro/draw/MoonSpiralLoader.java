/*
 * Builds, on an AsyncTask, a list of satellite CelestialEvents sampled at fixed time steps from a
 * date, and hands the list to a MoonSpiralDraw. load() records the date and the progress bar and
 * starts an unforced build; refresh() sets the point count and step size and starts a forced
 * rebuild from the same recorded date. Each start cancels the previous task before launching a new
 * one. The last delivered result is cached and reused while the day and location stay the same.
 * setSpiralView, setMoonModel and setPlanet must be called before any build.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialEvent;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase;

import java.util.ArrayList;

import org.joda.time.DurationFieldType;

class MoonSpiralLoader
{
    public void refresh(final int pointCount1, final int stepSize)
    {
        if(loadTask != null)
            loadTask.cancel(true);
        this.pointCount = pointCount1;
        this.stepSize = stepSize;
        (loadTask = new SpiralLoadTask(source, true)).execute(new Void[0]);
    }

    private DatePositionState buildSpiral(DatePosition datePosition, boolean flag)
    {
        if(datePosition == null)
            return null;
        // Unless the build is forced, a cached result for the same day and location is reused with
        // only its date updated. This mutates the cached object itself, which is copied again when
        // it is delivered.
        if(!flag && cachedSpiral != null && cachedSpiral.getDatePosition().isSameDayAndLocation(datePosition))
        {
            cachedSpiral.setDatePosition(datePosition);
            return cachedSpiral;
        }
        DatePosition datePosition1;
        DatePosition datePosition2;
        int i;
        datePosition1 = datePosition.copy();
        datePosition1.setYearMonthDayHour(0, 0, 0, 0);
        // pointCount is 0 until refresh has run, so a load before the first refresh delivers a
        // state with a null list.
        if(pointCount == 0)
            return new DatePositionState(datePosition.copy(), null);
        datePosition2 = datePosition1.copy();
        ArrayList<CelestialEvent> spiral = new ArrayList<CelestialEvent>();
        spiral.clear();
        i = 0;
        // one spiral point per step, advancing the date by stepSize each time
        while(i < pointCount) 
        {
            moonModel.computePosition(datePosition2, true);
            // A row is left undimmed (hidden overlay) while the planet can be observed.
            moonModel.getBody().setHidden(planet.isVisibleAtNight(datePosition2));
            spiral.add(moonModel.getBody().getCelestialEvent());
            // For example, pointCount 3 and stepSize 3600 sample the start, one hour later and two
            // hours later.
            datePosition2.addField(DurationFieldType.seconds(), stepSize);
            i++;
        }
        DatePositionState datePositionState = new DatePositionState(datePosition.copy(), spiral);
        return datePositionState;
    }

    public void setMoonModel(SatelliteBase moonModel1)
    {
        moonModel = moonModel1;
    }

    public void setPlanet(CelestialObject planet1)
    {
        planet = planet1;
    }

    public void setSpiralView(MoonSpiralDraw moonSpiralDraw)
    {
        spiralView = moonSpiralDraw;
    }

    private SpiralLoadTask loadTask;
	private DatePosition source;
    private MoonSpiralDraw spiralView;
    private int stepSize;
    private int pointCount;
    private ProgressBar progressBar;
    private SatelliteBase moonModel;
    private CelestialObject planet;
    private DatePositionState cachedSpiral;

    public void load(DatePosition datePosition, ProgressBar progressBar1)
    {
    	source = datePosition;
        progressBar = progressBar1;
        if(loadTask != null)
            loadTask.cancel(true);
        (loadTask = new SpiralLoadTask(datePosition, false)).execute(new Void[0]);
    }

    private class SpiralLoadTask extends AsyncTask<Void, Void, DatePositionState>
    {

        @Override
        protected DatePositionState doInBackground(Void[] avoid)
        {
            // source and forceRefresh here are the task's own fields, fixed at construction, so a
            // later load() does not change what a running task builds.
            return buildSpiral(source, forceRefresh);
        }

        @Override
        protected void onPostExecute(DatePositionState datePositionState)
        {
            // 8 is View.GONE; the bar is hidden whether or not a result arrives.
            if(progressBar != null)
                progressBar.setVisibility(8);
            if(!isCancelled() && datePositionState != null)
            {
                // The cache keeps a copy while the view receives the original. spiralView must
                // already be set, because it is dereferenced without a check.
                cachedSpiral = datePositionState.copy();
                spiralView.setMoonsSpiralData(datePositionState);
            }
        }

        @Override
        protected void onPreExecute()
        {
            if(progressBar != null)
            {
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(0);
            }
        }

        private final DatePosition source;
        private final boolean forceRefresh;

        private SpiralLoadTask(DatePosition datePosition, boolean flag)
        {
        	source = datePosition;
            forceRefresh = flag;
        }

    }
}
