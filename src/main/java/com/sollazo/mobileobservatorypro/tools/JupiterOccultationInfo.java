/*
 * Shows a Jupiter moon occultation event in an event panel: the constructor hands the moon, body
 * type and date to EventDisplay and keeps whether the event starts or ends, and draw fills the
 * supplied header, text and image views from that state.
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

public class JupiterOccultationInfo extends EventDisplay {

	public JupiterOccultationInfo(SatelliteBase.SaturnJupiterMoon moon, DatePosition position, Position type,
			boolean shown) {

		super(moon, SolarSystemBody.BodyType.Jupiter, position, shown);

		// Overwrites the inherited position field with the start/end type, which draw switches on.
		this.position = type;

	}

	@Override
	public void draw(Context context, NiceTextView headerTxt,
			ImageView primaryImage, ImageView secondaryImage,
			NiceTextView smallTxt, NiceTextView largeTxt) {

		// Any type other than End keeps this start text; the chosen string is then formatted with
		// the moon's name as its argument.
		int res = R.string.StartOccultationMoon;

		switch (position) {

		case End:

			res = R.string.EndOccultationMoon;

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

		secondaryImage
				.setImageResource(R.drawable.small_image_jupiter_occultation);

		headerTxt.setTextHtml(context.getString(res,
				context.getString(eventType.getNameRes())));

	}

}
