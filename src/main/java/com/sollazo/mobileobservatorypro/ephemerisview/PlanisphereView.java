/*
 * Card that embeds a SkyViewZenithDashboard as a square sky view. createView inflates it once,
 * sizes it from the display width and column count, then sets it up with the observer, resumes it,
 * resets the view and links its listeners. setSelectable pauses rendering while the card is
 * selectable and resumes it otherwise. refresh passes each new date to the sky view. Both use the
 * dashboard directly, so they need createView to have run.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.skyview.SkyView;
import com.sollazo.skyview.SkyViewZenithDashboard;

public final class PlanisphereView extends EphemerisCard {
    private SkyViewZenithDashboard dashboard;

    public PlanisphereView(Context context, DatePositionModel datePositionModel, boolean editMode, int columns) {
        // null is passed as the celestial object, so the card is not tied to any single object.
        super(context, null, datePositionModel, editMode, columns);
        this.title = context.getString(R.string.Planisphere);
        this.helpResId = -1;
    }

    @Override
    public View createView() {
        if (this.dashboard == null) {
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.planisphere, null);
            this.dashboard = (SkyViewZenithDashboard) inflate.findViewById(R.id.skyView);
            // For example, a 1080-pixel display with 2 columns gives 1080 × 0.95 / 2 = 513 pixels.
            // The int casts below truncate, and the same value sets both width and height.
            float displayWidth = ScreenMetrics.getDisplayWidth(this.context) * 0.95f / this.columns;
            ViewGroup.LayoutParams layoutParams = this.dashboard.getLayoutParams();
            layoutParams.width = (int) displayWidth;
            layoutParams.height = (int) displayWidth;
            this.dashboard.setLayoutParams(layoutParams);
            // Runs once per dashboard, in this order: setupView with the card's observer, resume,
            // resetView, then linkSkyListeners.
            this.dashboard.setupView(this.observer, null);
            this.dashboard.resume();
            this.dashboard.resetView();
            this.dashboard.linkSkyListeners();
        }
        return this.dashboard;
    }

    @Override
    public void onResume() {
        // The null checks let this run before createView has built the dashboard.
        if (this.dashboard != null) {
            this.dashboard.pause();
        }
        if (this.dashboard != null) {
            this.dashboard.unregisterListeners();
        }
    }

    @Override
    public EphemerisCard setSelectable(boolean active) {
        SkyView skyView = this.dashboard;
        // true pauses rendering and false resumes it, before the base class's setSelectable runs
        // and its result is returned.
        if (active) {
            skyView.pauseRendering();
        } else {
            skyView.resumeRendering();
        }
        EphemerisCard selectable = super.setSelectable(active);
        return selectable;
    }

    @Override
    public void refresh(DatePosition datePosition) {
        SkyView skyView = this.dashboard;
        // Each new date is passed straight to onObjectChanged; this throws NullPointerException if
        // createView has not run.
        skyView.onObjectChanged(datePosition);
    }

    @Override
    public void applyData(EphemerisData ephemerisData) {
    }
}
