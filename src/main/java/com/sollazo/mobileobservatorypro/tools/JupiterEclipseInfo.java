/*
 * Event row that the constructor builds from a moon, Jupiter's body type and a date, keeping which
 * position of the eclipse it marks. draw fills the row's date and time from the inherited
 * observer's date-time, sets two icons, and builds one HTML text line from the event type's name
 * and the localized riseSet name.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;

public class JupiterEclipseInfo extends EventDisplay {

	public JupiterEclipseInfo(SatelliteBase.SaturnJupiterMoon planetMoon, DatePosition date, Position position, boolean horizontalLayout) {
		super(planetMoon, SolarSystemBody.BodyType.Jupiter, date, horizontalLayout);
		this.position = position;
	}

	@Override
	public void draw(Context context, NiceTextView line1, ImageView image1, ImageView image2, NiceTextView date, NiceTextView time) {
		// Defaults to the start-of-eclipse text; only Position.End switches it, so every other
		// position is labelled as a start.
		int textId = R.string.StartOfEclipse;
		
		switch(position) {
		case End: textId = R.string.EndOfEclipse; break;
		default: break;
		}
	
		SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, observer);
		date.setTextHtml(formatter.formatDateTime(observer.getDateTime()));
        time.setTextHtml(formatter.formatShortTime(observer.getDateTime()));
        image1.setImageResource(eventType.getImageRes());
        image2.setImageResource(R.drawable.small_image_jupiter_eclipse);
        line1.setTextHtml(context.getString(textId, 
        		context.getString(eventType.getNameRes()), 
        		this.riseSet.getLocalizedName(context)));
	}

}
