/*
 * Event entry for a Jupiter moon configuration, where position tells the side. draw fills the
 * passed views with a localized title, icons and the event time.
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

public class JupiterMoonsEvent extends EventDisplay
{
	public JupiterMoonsEvent(SatelliteBase.SaturnJupiterMoon riseSet, DatePosition time, Position eventType, boolean valid)
	{
		super(riseSet, SolarSystemBody.BodyType.Jupiter, time, valid);
		this.position = eventType;
	}

	@Override
	public void draw(Context context, NiceTextView title, ImageView icon, ImageView bodyIcon, NiceTextView eventTime, NiceTextView eventText)
	{
		// The west-side text is the default and only AllEast switches it, so any other position
		// value also gets the west title.
		int id = R.string.AllMoonsOnWestSide;
		switch (position)
		{
			case AllEast:
				id = R.string.AllMoonsOnEastSide;
				break;
		}
		SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, observer);
		// The same observer time is shown twice: as a full date and time, and as a short time.
		eventTime.setTextHtml(formatter.formatDateTime(observer.getDateTime()));
		eventText.setTextHtml(formatter.formatShortTime(observer.getDateTime()));
		icon.setImageResource(R.drawable.four_moons);
		bodyIcon.setImageResource(riseSet.getIconResource());
		title.setTextHtml(context.getString(id, riseSet.getLocalizedName(context)));
	}
}
