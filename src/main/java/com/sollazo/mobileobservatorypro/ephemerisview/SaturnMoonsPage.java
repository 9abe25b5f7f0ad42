/*
 * Shows where Saturn's moons are at the current time. createView builds a SaturnMoons view inside
 * a section with a black background, and update moves the moons to each new date position. The
 * section's help button opens a dialog listing Saturn's moons from the object database.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.draw.FrameDialogHelper;
import com.sollazo.mobileobservatorypro.draw.SaturnMoons;
import com.sollazo.mobileobservatorypro.tools.HelpButton;

/**
 * Shows the Saturn moons locations.
 */
public class SaturnMoonsPage extends EphemerisPage {

    private SaturnMoons moonView;

    public SaturnMoonsPage(Context context, CelestialObject data, DatePositionModel settings, boolean showDate) {
        super(context, data, settings, showDate, 1);
    }

    @Override
    public View createView() {
        // A new view is made on every call, and update always works on the one made last, so
        // createView must run first.
        moonView = new SaturnMoons(context, null);
        moonView.initialize(false);

        HelpButton.OnHelpClickListener helpListener = new HelpButton.OnHelpClickListener() {
            @Override
            public void onHelpClick() {
                // The database and the moon list are fetched only when help is clicked, not when
                // the page is built.
                ObjectDatabase database = ObjectDatabase.getInstance(context);
                MoonsSection section = new MoonsSection(context, data, settings, false,
                        database.getSaturnMoons(context));
                section.setHeader(R.string.SaturnMoonsHelp);
                View sectionView = section.createView();
                FrameDialogHelper.showInFrameDialog(context, sectionView);
            }
        };

        return new EphemerisInformationSectionView(context, null, R.string.CurrentPosition, moonView,
                true, helpListener, showDate)
                .setBlackBackground();
    }

    @Override
    public void update(DatePosition position) {
        moonView.updateLocation(position);
    }

    /**
     * bindData does nothing; positions come only through update.
     */
    @Override
    public void bindData(EphemerisData data) {

    }

}
