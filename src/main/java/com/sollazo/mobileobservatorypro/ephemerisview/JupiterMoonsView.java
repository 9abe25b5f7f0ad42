/*
 * Page that shows the current positions of Jupiter's moons inside a black-background section
 * headed by the CurrentPosition string. createView builds a new JupiterMoons drawing on every call
 * and keeps it in moonsView. updatePosition forwards a date and a flag to that drawing, so
 * createView must run before the first updatePosition. update and bindData are empty, so the
 * drawing changes only through updatePosition.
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
import com.sollazo.mobileobservatorypro.draw.JupiterMoons;
import com.sollazo.mobileobservatorypro.tools.HelpButton;

public class JupiterMoonsView extends EphemerisPage {
    private JupiterMoons moonsView;

    public JupiterMoonsView(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean editMode) {
        super(context, celestialObject, datePositionModel, editMode, 1);
    }

    @Override
    public View createView() {
        // Replaced on each createView call, so updatePosition always draws into the most recently
        // created view.
        this.moonsView = new JupiterMoons(this.context, null);
        this.moonsView.setup(this.settings, false, false);
        EphemerisInformationSectionView ephemerisInformationSectionView = new EphemerisInformationSectionView(this.context, null).setBlackBackground();
        // The header is given true and a null listener.
        ephemerisInformationSectionView.setHeaderWithListener(R.string.CurrentPosition, true, null);
        ephemerisInformationSectionView.addContentView(this.moonsView);
        // This help listener is created but never attached to the header.
        new HelpButton.OnHelpClickListener() {
            @Override
            public void onHelpClick() {
                ObjectDatabase instance = ObjectDatabase.getInstance(JupiterMoonsView.this.context);
                MoonsSection moonsSection = new MoonsSection(JupiterMoonsView.this.context, JupiterMoonsView.this.data, JupiterMoonsView.this.settings, false, instance.getJupiterMoons(JupiterMoonsView.this.context));
                moonsSection.setHeader(R.string.JupiterMoonsHelp);
                FrameDialogHelper.showInFrameDialog(JupiterMoonsView.this.context, moonsSection.createView());
            }
        };
        return ephemerisInformationSectionView;
    }

    @Override
    public void update(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData ephemerisData) {
    }

    /**
     * The flag is passed unchanged to JupiterMoons.updateForDate; a NullPointerException follows
     * if createView has not run.
     */
    public void updatePosition(DatePosition datePosition, boolean flag) {
        this.moonsView.updateForDate(datePosition, flag);
    }
}
