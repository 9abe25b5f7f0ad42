/*
 * Lets the user search cities with a typed query. It fills in the two hooks that the
 * SearchActivity base leaves open: searchItems runs the query against the location database, and
 * setupSearchViews returns the tapped city through returnResult.
 */
package com.sollazo.mobileobservatorypro.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.tools.GeoLocationAdapter;

/**
 * This class represents Search activity for location
 */
public class CitiesSearchActivity extends SearchActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchEdit.setHint(R.string.search_hint);
	}

	@Override
	protected GeoLocationAdapter searchItems(String query) {
		// The adapter holds the matches, and the click handler below reads them back by their
		// position.
		return LocationDatabase.getInstance(this).searchCities(this, query);
	}

	@Override
	protected void setupSearchViews() {
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cast assumes that every item in the list's adapter is a GeoLocation, such as
				// those returned by searchItems.
				GeoLocation resultLocation = (GeoLocation) resultList
						.getAdapter().getItem(position);
				returnResult(resultLocation);
			}

		});
	}
}
