package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.JupiterMoons;

/**
 * Shows the Jupiter moons locations.
 */
public final class JupiterMoonsPage extends EphemerisCard {
    private JupiterMoons moonsView;

    /**
     * Constructs a new JupiterMoonsPage.
     *
     * @param context     the context
     * @param observer    the current observation settings
     * @param compact     the compact layout flag
     * @param columnCount the column count
     */
    public JupiterMoonsPage(final Context context, final DatePositionModel observer, final boolean compact, final int columnCount) {
        super(context, null, observer, compact, columnCount);
        this.title = context.getString(R.string.JupiterMoons);
        this.helpResId = -1;
    }

    @Override
    public View createView() {
        // The view is inflated once and reused on later calls.
        if (this.moonsView == null) {
            this.moonsView = (JupiterMoons) LayoutInflater.from(this.context)
                    .inflate(R.layout.jupiter_moons_adapter_layout, null)
                    .findViewById(R.id.jupiterMoons);
            // The view width is a share of the display width per column
            final float width = ScreenMetrics.getDisplayWidth(this.context) * 0.95F / this.columns;
            final ViewGroup.LayoutParams layoutParams = this.moonsView.getLayoutParams();
            // Height is half the width, a 2:1 view.
            layoutParams.height = (int) (width / 2);
            layoutParams.width = (int) width;
            this.moonsView.setLayoutParams(layoutParams);
            this.moonsView.setup(this.observer, true, true);
        }
        return this.moonsView;
    }

    /**
     * Update the page for a new date position.
     *
     * @param datePosition The date position
     */
    @Override
    public void refresh(DatePosition datePosition) {
        // Needs createView to have run, since moonsView is created there.
        this.moonsView.updateForDate(datePosition, false);
    }

    /**
     * Binds data to the card.
     *
     * @param mydata the data object for the card
     */
    @Override
    public void applyData(EphemerisData mydata) {
    }
}
