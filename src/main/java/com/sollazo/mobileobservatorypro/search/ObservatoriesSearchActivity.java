/*
 * Lets the user search observatories with a typed query. It queries the observatory database and
 * returns the tapped entry. Before returning it, the code gives the entry a timezone id taken from
 * the nearest place in the location database. The two overridden hooks supply the search and the
 * click handling to the SearchActivity base.
 */
package com.sollazo.mobileobservatorypro.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.database.ObservatoryDatabase;
import com.sollazo.mobileobservatorypro.tools.GeoLocationAdapter;

/**
 * This class represents Search activity for observatory
 */
public class ObservatoriesSearchActivity extends SearchActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchEdit.setHint(R.string.search_hint_observatory);
	}

	@Override
	protected GeoLocationAdapter searchItems(String query) {
		return ObservatoryDatabase.getInstance2(this).searchCities(this, query);
	}

	@Override
	protected void setupSearchViews() {
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped GeoLocation is changed in place before it is returned, so the caller
				// gets the timezone id copied onto it.
				GeoLocation resultLocation = (GeoLocation) resultList
						.getAdapter().getItem(position);
				// Take the timezone from the nearest known location
				resultLocation.setTimezoneId(LocationDatabase.getInstance(
						ObservatoriesSearchActivity.this).findNearestLocation(
						ObservatoriesSearchActivity.this,
						resultLocation.getLongitudeForGeocoder(),
						resultLocation.getLatitudeForGeocoder(), true)
						.getTimezoneId());
				// The result keeps the observatory's own coordinates and name; only its timezone
				// id comes from the nearest location.
				returnResult(resultLocation);
			}

		});
	}
}
