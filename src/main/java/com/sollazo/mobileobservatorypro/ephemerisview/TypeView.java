/*
 * A Type page that shows the data descriptor's description as plain text in one TextView, built on
 * the first createView call and then reused. update and bindData leave it unchanged.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;

public class TypeView extends EphemerisPage {
    TextView textView;

    public TypeView(final Context context, final CelestialObject site, final DatePositionModel navModel,
                    final boolean usePosList) {
        super(context, site, navModel, usePosList, 1);

        title = context.getString(R.string.Type);
        helpRawId = -1;
    }

    @Override
    public View createView() {
        // Once built, the view is returned as is, so later descriptor changes never reach it.
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextAppearance(R.style.TextViewNormal);
            // The 4 dp padding is converted to pixels so it scales with screen density, unlike
            // DesignationsView, which passes 4 raw pixels.
            final int padding = DisplayUtils.dpToPixels(4.0F);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(data.getDescriptor().getDescription(context));
        }
        return textView;
    }

    @Override
    public void update(final DatePosition navinst) {
        // do nothing
    }

    @Override
    public void bindData(final EphemerisData data) {
        // do nothing
    }

}
