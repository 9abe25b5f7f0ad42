/*
 * Fills one event row for Jupiter. The primary view shows the observer's full date and time and
 * the secondary view a short time, both formatted with SkyTimeFormatter. The left icon is a fixed
 * drawable, the right icon comes from the inherited riseSet, and the target text is a fixed string
 * resource.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;

public class GreatRedSpotInfo extends EventDisplay {

	public GreatRedSpotInfo(DatePosition observer, boolean isDesktop) {
		// Passes null as the first superclass argument and always uses Jupiter as the body type.
		super(null, SolarSystemBody.BodyType.Jupiter, observer, isDesktop);
	}

	@Override
	public void draw(Context context, NiceTextView targetView, ImageView leftIconView,
			ImageView rightIconView, NiceTextView primaryDateView, NiceTextView secondaryDetailView) {
		SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, observer);
		primaryDateView.setTextHtml(formatter.formatDateTime(observer.getDateTime()));
		secondaryDetailView.setTextHtml(formatter.formatShortTime(observer.getDateTime()));
		leftIconView.setImageResource(R.drawable.icon_great_red_spot);
		rightIconView.setImageResource(riseSet.getIconResource());
		targetView.setTextHtml(context.getString(R.string.GreatRedSpotCentralMeridian));
	}
}
