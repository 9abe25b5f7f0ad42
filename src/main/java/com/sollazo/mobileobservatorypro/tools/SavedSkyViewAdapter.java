/*
 * Binds saved sky views to list rows. For each position it shows the item's title, weekday and
 * date, upper-cased time, location name, country, longitude, latitude and optional thumbnail.
 * Times are formatted with a formatter for that item's own date and position. A row is inflated
 * only when no view is passed for reuse; its child views are then cached in a ViewHolder stored as
 * the row's tag, so recycled rows skip the lookups.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.EventItem;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.draw.LatitudeView;
import com.sollazo.mobileobservatorypro.draw.LongitudeView;

import java.util.ArrayList;

public class SavedSkyViewAdapter extends ArrayAdapter<EventItem> {
	private final Context context;
	private final ArrayList<EventItem> items;
	/**
	 * Title text size; 0 or less keeps the size set by the layout.
	 */
	private final int textSize;

	public SavedSkyViewAdapter(Context context, ArrayList<EventItem> items, int textSize) {
		// The same list goes to the superclass, which reports the count, and is read by position
		// in getView, so both see the same items.
		super(context, R.layout.sky_view_save_list_view, items);
		this.context = context;
		this.items = items;
		this.textSize = textSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row needs inflating and a holder; a recycled row already carries its holder
		// as its tag.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.sky_view_save_list_view, null);
			viewHolder.layoutView = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.textViewTime);
			viewHolder.locationView = (TextView) convertView.findViewById(R.id.textViewNameLocation);
			viewHolder.countryView = (TextView) convertView.findViewById(R.id.textViewCountry);
			viewHolder.timezoneView = (TextView) convertView.findViewById(R.id.textViewTimezone);
			viewHolder.longitudeView = (LongitudeView) convertView.findViewById(R.id.longitudeView);
			viewHolder.latitudeView = (LatitudeView) convertView.findViewById(R.id.latitudeView);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		EventItem item = items.get(position);
		DatePosition datePosition = item.getDatePosition();
		// The formatter is chosen per item from its own DatePosition rather than from one shared
		// observer.
		SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, datePosition);
		String strTime = formatter.formatTime(datePosition.getDateTime());
		// Upper-cased with the app's language locale from LanguageSetting rather than the default
		// locale.
		holder.timeView.setText(strTime.toUpperCase(LanguageSetting.getLocale()));
		String strDate = formatter.formatWeekdayAndDate(datePosition.getDateTime());
		holder.dateView.setText(strDate);
		GeoLocation geoLocation = item.getDatePosition().getGeoLocation();
		holder.titleView.setText(item.getTitle());
		if (textSize > 0)
			DisplayUtils.setTextSize(context, holder.titleView, textSize);
		holder.locationView.setText(geoLocation.getName());
		// The country view is hidden when the current item has none, so a recycled row does not keep
		// the previous item's country.
		if (geoLocation.getCountry().length() > 0) {
			holder.countryView.setText(geoLocation.getCountry());
			holder.countryView.setVisibility(View.VISIBLE);
		} else
			holder.countryView.setVisibility(View.GONE);
		holder.longitudeView.setValueDegrees(geoLocation.getLongitudeForGeocoder());
		// Text appearance is applied on every bind, recycled rows included.
		holder.longitudeView.setTextAppearance(R.style.TextViewSmall);
		holder.latitudeView.setValueDegrees(geoLocation.getLatitudeForGeocoder());
		holder.latitudeView.setTextAppearance(R.style.TextViewSmall);
		// A missing bitmap hides the image, so a recycled row does not show the previous item's
		// picture.
		if (item.getBitmap() != null) {
			holder.imageView.setImageBitmap(item.getBitmap());
			holder.imageView.setVisibility(View.VISIBLE);
		} else
			holder.imageView.setVisibility(ImageView.GONE);
		return convertView;
	}

	/**
	 * Child views looked up once per inflated row and reused through the row's tag.
	 */
	private class ViewHolder {
		RelativeLayout layoutView;
		TextView titleView;
		TextView dateView;
		TextView timeView;
		TextView locationView;
		TextView countryView;
		TextView timezoneView;
		LongitudeView longitudeView;
		LatitudeView latitudeView;
		ImageView imageView;
	}
}
