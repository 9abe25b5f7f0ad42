/*
 * Event row for a conjunction of two moons. Both moons go to EventDisplay, and draw fills the date
 * and time from the inherited observer's date-time, shows one icon per moon, and builds the text
 * line from the MoonConjunction string with the two names.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase;

public class MoonConjunctionInfo extends EventDisplay {
	
	public MoonConjunctionInfo(SatelliteBase.SaturnJupiterMoon jupiterMoon, SatelliteBase.SaturnJupiterMoon moon, DatePosition date, boolean horizontalLayout) {
		super(jupiterMoon, moon, date, horizontalLayout);
	}

	@Override
	public void draw(Context context, NiceTextView line1, ImageView image1, ImageView image2, NiceTextView date, NiceTextView time) {
		SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, observer);
		date.setTextHtml(formatter.formatDateTime(observer.getDateTime()));
        time.setTextHtml(formatter.formatShortTime(observer.getDateTime()));
        image1.setImageResource(eventType.getImageRes());
        // The first icon and name come from eventType and the second from altEventType.
        image2.setImageResource(altEventType.getImageRes());
        line1.setTextHtml(context.getString(R.string.MoonConjunction, 
        		context.getString(eventType.getNameRes()), 
        		context.getString(altEventType.getNameRes())));
	}
}
