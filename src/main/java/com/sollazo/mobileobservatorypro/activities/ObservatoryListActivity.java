/*
 * Lists the saved observatories and hands the one the user taps back to the calling activity as a
 * result. onCreate inflates the shared location-list layout, hides its add button and fills the
 * list from the observatory database. A tap goes to returnSelection, which first takes a timezone
 * from the location database and then packs the location into the result intent under the key that
 * LocationListActivity defines.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.database.ObservatoryDatabase;
import com.sollazo.mobileobservatorypro.tools.GeoLocationAdapter;

import net.danlew.android.joda.JodaTimeAndroid;

public class ObservatoryListActivity extends AppCompatActivity {
    private ImageView addImageView;
    private ListView listView;

    private void setupListView() {
        // The click handler reads the tapped item back from this adapter by position and casts it
        // to GeoLocation, so the adapter's items must be GeoLocation objects.
        this.listView.setAdapter(new GeoLocationAdapter(this, ObservatoryDatabase.getInstance2(this).loadAllObservatories(), R.style.TextViewNormal));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int i2, long j2) {
                returnSelection((GeoLocation) ObservatoryListActivity.this.listView.getAdapter().getItem(i2));
            }
        });
    }

    public void onBackClicked(View view) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Joda-Time is initialised before any view or lookup below can need its time-zone data.
        JodaTimeAndroid.init(this);
        setContentView(R.layout.location_list_activity);
        this.listView = (ListView) findViewById(R.id.listView);
        ImageView imageView = (ImageView) findViewById(R.id.imageViewAdd);
        this.addImageView = imageView;
        // The layout's add button stays hidden here, so this screen only offers picking an
        // existing entry.
        imageView.setVisibility(8);
        setupListView();
    }

    /**
     * The selected location's timezone is replaced by that of the nearest entry in the location
     * database, looked up by its geocoder longitude and latitude in that order. The location is
     * then bundled under LocationListActivity's extra key, and the activity finishes with result
     * code -1.
     */
    private void returnSelection(GeoLocation geoLocation) {
        Intent intent = new Intent();
        geoLocation.setTimezoneId(LocationDatabase.getInstance(this).findNearestLocation(this, geoLocation.getLongitudeForGeocoder(), geoLocation.getLatitudeForGeocoder(), true).getTimezoneId());
        intent.putExtra(LocationListActivity.Companion.getLocationExtraKey(), geoLocation.toBundle());
        setResult(-1, intent);
        finish();
    }
}
