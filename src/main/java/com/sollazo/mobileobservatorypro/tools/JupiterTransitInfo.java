/*
 * Presents a Jupiter moon transit event: the constructor passes the moon and date to EventDisplay
 * and stores the start/end type, and draw picks the matching header string and fills the passed
 * text and image views with the date, short time and pictures.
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

public class JupiterTransitInfo extends EventDisplay {

	public JupiterTransitInfo(SatelliteBase.SaturnJupiterMoon moon, DatePosition position, Position type,
			boolean shown) {

		super(moon, SolarSystemBody.BodyType.Jupiter, position, shown);

		// Replaces the inherited position with the event type.
		this.position = type;

	}

	@Override
	public void draw(Context context, NiceTextView headerTxt,
			ImageView primaryImage, ImageView secondaryImage,
			NiceTextView smallTxt, NiceTextView largeTxt) {

		// Defaults to the start message; only End switches to the end message, which then receives
		// the moon's name as its format argument.
		int res = R.string.StartTransitMoon;

		switch (position) {

		case End:

			res = R.string.EndTransitMoon;
			break;

		default:
			break;

		}

		// draw the date and time
		SkyTimeFormatter dtf = SkyTimeFormatter.getInstance(context, observer);

		smallTxt.setTextHtml(dtf.formatDateTime(observer.getDateTime()));

		largeTxt.setTextHtml(dtf.formatShortTime(observer.getDateTime()));

		// draw the primary image		
		primaryImage.setImageResource(eventType.getImageRes());

		secondaryImage.setImageResource(R.drawable.small_image_jupiter_transit);

		headerTxt.setTextHtml(context.getString(res, context.getString(eventType.getNameRes())));

	}

}
