/*
 * Builds a description section around the object's formatted name rendered as HTML. Each
 * createView call makes a new TextView and section view, and update and bindData do nothing.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;

/**
 * Provides the description text page.
 */
public class NotesPage extends EphemerisPage {

    public NotesPage(Context context, CelestialObject data, DatePositionModel settings, boolean showDate) {
        super(context, data, settings, showDate, 1);
    }

    @Override
    public View createView() {
        TextView gridView = new TextView(context);
        gridView.setTextAppearance(R.style.TextViewNormal);
        // 4 dp in pixels, the same padding DescriptionTextPage uses.
        int padding = DisplayUtils.dpToPixels(4.0f);
        gridView.setPadding(padding, padding, padding, padding);
        String description = data.getFormattedName(context);
        // A null or empty name leaves no content view, and the section is built with null in its
        // place.
        if (description != null && description.length() != 0) {
            gridView.setText(Html.fromHtml(description));
        }
        else {
            gridView = null;
        }
        // The section takes the Description title and the help_description help resource, as
        // DescriptionTextPage uses them.
        return new EphemerisInformationSectionView(context, null, R.string.Description, gridView, true,
                R.raw.help_description, showDate, true);
    }

    @Override
    public void update(DatePosition position) {

    }

    @Override
    public void bindData(EphemerisData data) {

    }

}
