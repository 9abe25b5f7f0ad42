/*
 * Shows the start or end of a Jupiter moon's shadow transit: the superclass receives the moon,
 * body type and date, the constructor records the start/end type in position, and draw writes the
 * date, time, images and header into the views it is given.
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

public class JupiterShadowInfo extends EventDisplay {

	public JupiterShadowInfo(SatelliteBase.SaturnJupiterMoon moon, DatePosition position, Position type,
			boolean shown) {

		super(moon, SolarSystemBody.BodyType.Jupiter, position, shown);

		this.position = type;

	}

	@Override
	public void draw(Context context, NiceTextView headerTxt,
			ImageView primaryImage, ImageView secondaryImage,
			NiceTextView smallTxt, NiceTextView largeTxt) {

		// Start text unless position is End; the header embeds the name taken from eventType, and
		// the secondary image is always the shadow picture.
		int res = R.string.StartOfShadowTransit;

		switch (position) {

		case End:

			res = R.string.EndOfShadowTransit;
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

		secondaryImage.setImageResource(R.drawable.small_image_jupiter_shadow);

		headerTxt.setTextHtml(context.getString(res, context.getString(eventType.getNameRes())));

	}

}
