/*
 * Lets the user pick a place on a Google map and returns it to the calling activity. onCreate
 * reads a GeoLocation and a "table" value from the intent, clears the location's name and country,
 * and requests the map asynchronously. onMapReady places a marker at the location and makes map
 * taps move it, and the search field geocodes a typed name and moves the marker to the first
 * match. Set Location copies any picked point into the location, fills a missing name from the
 * geocoder and the time zone from the nearest database entry, and returns it with the table as
 * RESULT_OK. Cancel finishes with no result.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import net.danlew.android.joda.JodaTimeAndroid;

import me.drakeet.support.toast.ToastCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleMapsActivity extends AppCompatActivity implements
        OnMapReadyCallback {

    /**
     * Location being edited. It is filled from the intent when extras are present and is what the
     * result carries back.
     */
    private GeoLocation geoLocation = new GeoLocation();
    private GoogleMap map;
    /**
     * Created only by showLocation once the map is ready; search and map taps move this one
     * marker.
     */
    private Marker marker;
    /**
     * Point chosen by search or tap. While it is null, the intent's coordinates are returned
     * unchanged.
     */
    private LatLng selectedLatLng;
    private EditText searchEditText;

    private  Bitmap	blackIcon;
    private  Bitmap	redIcon;
    private int		iconHalfWidth;
    private int		iconHalfHeight;
    /**
     * Read from the intent extras and put back unchanged into the result intent.
     */
    private FavoriteLocationsDatabase.LocationTable table;

    /**
     * The typed text becomes the location's name before geocoding, so it is kept even when nothing
     * matches. Up to five matches are requested and only the first is used. Its locality, or the
     * typed text when there is none, becomes the marker title. An IOException from the geocoder is
     * printed, and nothing moves.
     */
    private void searchLocation() {
        Geocoder coder= new Geocoder(this, Locale.getDefault());
        List<Address> addresses;

        try {
            geoLocation.setName(searchEditText.getText().toString());
            addresses = coder.getFromLocationName(searchEditText.getText().toString(), 5);

            // getFromLocationName may return null or an empty list; then nothing moves.
            if(addresses != null && addresses.size()>0) {
                String name = (addresses.get(0).getLocality()!=null) ? addresses.get(0).getLocality() : searchEditText.getText().toString();
                selectedLatLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                // showLocation() creates the marker only once the map is ready; until then only
                // selectedLatLng is kept.
                if (marker != null) {
                    marker.setPosition(selectedLatLng);
                    marker.setTitle(name);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 15));
                    map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initMap() {
        if (map == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    /**
     * Does nothing before the map exists. The call in onCreate therefore has no effect when the
     * map is not ready yet, and the one in onMapReady places the marker. The camera jumps to zoom
     * 15 on the point, then animates out to zoom 12 over 2000 ms.
     */
    private void showLocation( GeoLocation location)
    {
        if (map == null) {
            return;
        }
        double lat = location.getLatitudeForGeocoder();
        double lng = location.getLongitudeForGeocoder();

        LatLng ll = new LatLng(lat, lng);
        MarkerOptions mm = new MarkerOptions().position(ll).title(location.getName());

        marker = map.addMarker(mm);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
        map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap ) {

        // A null map shows a toast and finishes the activity.
        map = googleMap;
        if (map == null) {
            ToastCompat.makeText(this, R.string.GoogleMapsNotAvailable,
                    Toast.LENGTH_SHORT).show();
            finish();
        }

        showLocation(geoLocation);

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The marker exists at this point because showLocation ran before the listener was
                // set.
                selectedLatLng = new LatLng(point.latitude, point.longitude);
                marker.setPosition(selectedLatLng);
            }
        });

        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }


        @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate(savedInstanceState);
        JodaTimeAndroid.init(this);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The bar-background flag and setNavigationBarColor exist from API 21; the flag lets the
        // black navigation bar color be drawn.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        // Called before setContentView, so any resource change it makes is in place when the
        // layout is inflated.
        LanguageSetting.setLanguageForActivity(this);
        setContentView(R.layout.google_maps);

        initMap();

        TextView cancelView =(TextView)findViewById(R.id.TextViewCancel);
        TextView setLocationView=(TextView)findViewById(R.id.TextViewSetLocation);
        TextView searchView=(TextView)findViewById(R.id.TextViewSearch);
        searchEditText=(EditText) findViewById(R.id.editTextSearch);

        blackIcon=BitmapUtils.decodeResource(this.getResources(), R.drawable.current_location_black);
        redIcon=BitmapUtils.decodeResource(this.getResources(), R.drawable.current_location_red);
        iconHalfWidth=blackIcon.getWidth() / 2;
        iconHalfHeight=blackIcon.getHeight()/2;

        // Read the location passed in the intent
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            geoLocation.readFromIntent(this.getIntent(), LocationListActivity.Companion.getGeoLocationBundleKey());
            // This value is only carried through to the result intent.
            table = (FavoriteLocationsDatabase.LocationTable) extras.getSerializable("table");
        }

        if(geoLocation==null)
            geoLocation=new GeoLocation();

        // Clearing the name makes Set Location fetch one from the geocoder, unless a search has
        // set it first.
        geoLocation.setName(null);
        geoLocation.setCountry("");
        showLocation(geoLocation);

        cancelView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        finish();
                    }
                }
        );

        setLocationView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        Intent returnIntent = new Intent();
                        // Without a picked point, the coordinates from the intent are kept. The
                        // time zone is always recomputed from the final coordinates.
                        if(selectedLatLng!=null) {
                            geoLocation.setLongitude((float) selectedLatLng.longitude);
                            geoLocation.setLatitude((float) selectedLatLng.latitude);
                        }
                        if (geoLocation.getName() == null)
                            geoLocation.updateNameFromGeocoder(GoogleMapsActivity.this);
                        geoLocation.setTimezoneId(LocationDatabase.getInstance(GoogleMapsActivity.this).
                                findNearestLocation(GoogleMapsActivity.this,
                                        geoLocation.getLongitude(),
                                        geoLocation.getLatitude(), false).getTimezoneId());

                        returnIntent.putExtra(LocationListActivity.Companion.getGeoLocationBundleKey(), geoLocation.toBundle());
                        returnIntent.putExtra("table", table);
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }
                }
        );

        searchView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        searchLocation();
                    }
                }
        );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
