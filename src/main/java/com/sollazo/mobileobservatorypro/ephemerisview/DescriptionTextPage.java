/*
 * Shows the object's formatted name as HTML text in a padded TextView built lazily by createView;
 * update and bindData do nothing.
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
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;

/**
 * Provide the description text.
 */
public class DescriptionTextPage extends EphemerisPage {

	TextView textView;

	public DescriptionTextPage(Context context, CelestialObject data, DatePositionModel settings, boolean showDate) {
		super(context, data, settings, showDate, 1);
		title = context.getString(R.string.Description);
		helpRawId = R.raw.help_description;
	}

    @Override
    public View createView() {
        // The view is built once and reused. When the text is null or empty, textView stays null,
        // so createView returns null and tries again on the next call.
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextAppearance(R.style.TextViewNormal);
            // 4 dp converted to pixels for the current display, applied on all four sides.
            int padding = DisplayUtils.dpToPixels(4.0f);
            textView.setPadding(padding, padding, padding, padding);
            String description = data.getFormattedName(context);
            if (description != null && description.length() != 0) {
                // Html.fromHtml renders the markup in the name instead of showing the tags.
                textView.setText(Html.fromHtml(description));
            }
            else {
                textView = null;
            }
        }
        return textView;
    }

    @Override
    public void update(DatePosition position) {

    }

    @Override
    public void bindData(EphemerisData data) {

    }
}
