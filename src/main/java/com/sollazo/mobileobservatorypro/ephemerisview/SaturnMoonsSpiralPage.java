/*
 * Shows Saturn's moons as a spiral over the next days. createView builds a section with a header,
 * a help button and a progress bar, and adds a MoonsSpiralView set up from the date position
 * model. Each update asks the spiral view to load moons for the new position, reporting through
 * the section's progress bar. Help opens a dialog of Saturn's moons from the object database.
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
import com.sollazo.mobileobservatorypro.draw.MoonsSpiralView;
import com.sollazo.mobileobservatorypro.tools.HelpButton;

/**
 * Shows the Saturn moons spiral for the next days.
 */
public class SaturnMoonsSpiralPage extends EphemerisPage {

    private MoonsSpiralView spiralView;

	/**
	 * Taken from the section view in createView and passed to every loadMoons call.
	 */
	private ProgressBar progressBar;

    public SaturnMoonsSpiralPage(Context context, CelestialObject data, DatePositionModel settings, boolean showDate) {
        super(context, data, settings, showDate, 1);
    }

    @Override
    public View createView() {
        settings.getDateTime();

        HelpButton.OnHelpClickListener helpListener = new HelpButton.OnHelpClickListener() {
            @Override
            public void onHelpClick() {
                // The moon list is loaded only when help is clicked.
                ObjectDatabase database = ObjectDatabase.getInstance(context);
                MoonsSection section = new MoonsSection(context, data, settings, false,
                        database.getSaturnMoons(context));
                section.setHeader(R.string.SaturnMoonsSpiralHelp);
                View sectionView = section.createView();
                FrameDialogHelper.showInFrameDialog(context, sectionView);
            }
        };

        EphemerisInformationSectionView sectionView =
                new EphemerisInformationSectionView(context, null)
                .setBlackBackground();
        sectionView.setHeaderWithListener(R.string.NextDays, true, helpListener);

        spiralView = new MoonsSpiralView(context, null);
        // The spiral is set up from the shared model before any update calls loadMoons.
        spiralView.setup(settings);

        progressBar = sectionView.getProgressBar();
        sectionView.addContentView(spiralView);
		return sectionView;
    }

    @Override
    public void update(DatePosition position) {
        // createView must run first, since spiralView and progressBar are null until then.
        spiralView.loadMoons(position, progressBar);
    }

    @Override
    public void bindData(EphemerisData data) {

    }
}
