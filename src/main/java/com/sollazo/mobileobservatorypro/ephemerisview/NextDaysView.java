/*
 * Page with a MoonSpiralView chart under a NextDays header, plus a help action. The help action
 * opens a MoonsSection listing Jupiter's moons in a frame dialog. createView builds the section,
 * chart and listener on every call and keeps the chart and the section's progress bar in fields.
 * update hands each new date and that progress bar to the chart, so it needs createView to have
 * run first. bindData is empty.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.draw.FrameDialogHelper;
import com.sollazo.mobileobservatorypro.draw.MoonSpiralView;
import com.sollazo.mobileobservatorypro.tools.HelpButton;

public class NextDaysView extends EphemerisPage {
    private MoonSpiralView chart;
    private ProgressBar progressBar;

    public NextDaysView(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean editMode) {
        super(context, celestialObject, datePositionModel, editMode, 1);
    }

    @Override
    public View createView() {
        this.settings.getDateTime();
        // The listener reads context, data and settings through NextDaysView.this when clicked, so
        // it uses their values at click time. It loads the moon list from ObjectDatabase only
        // then.
        HelpButton.OnHelpClickListener helpListener = new HelpButton.OnHelpClickListener() {
            @Override
            public void onHelpClick() {
                ObjectDatabase instance = ObjectDatabase.getInstance(NextDaysView.this.context);
                MoonsSection moonsSection = new MoonsSection(NextDaysView.this.context, NextDaysView.this.data, NextDaysView.this.settings, false, instance.getJupiterMoons(NextDaysView.this.context));
                moonsSection.setHeader(R.string.JupiterMoonsSpiralHelp);
                FrameDialogHelper.showInFrameDialog(NextDaysView.this.context, moonsSection.createView());
            }
        };
        EphemerisInformationSectionView ephemerisInformationSectionView = new EphemerisInformationSectionView(this.context, null).setBlackBackground();
        ephemerisInformationSectionView.setHeaderWithListener(R.string.NextDays, true, helpListener);
        this.chart = new MoonSpiralView(this.context, null);
        // The chart is initialised with the page settings before it is added to the section.
        this.chart.initView(this.settings);
        // Kept so that update can pass the section's own progress bar to the chart.
        this.progressBar = ephemerisInformationSectionView.getProgressBar();
        ephemerisInformationSectionView.addContentView(this.chart);
        return ephemerisInformationSectionView;
    }

    @Override
    public void update(DatePosition datePosition) {
        // Runs on every date change, and uses the chart and progress bar from the latest
        // createView call.
        this.chart.updateProgress(datePosition, this.progressBar);
    }

    @Override
    public void bindData(EphemerisData ephemerisData) {
    }
}
