/*
 * Shows a saved location's name, longitude and latitude in three text fields and returns the
 * edited location to the caller. onCreate reads the location from the launching intent and fills
 * the fields. The OK button runs save, which parses and range-checks the coordinates, fills a
 * missing time zone, stores the name and finishes with RESULT_OK. Cancel finishes without setting
 * a result.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;

import java.util.Locale;

/**
 * Edits the name and coordinates of a saved location. The location comes in and goes back as a
 * bundle under "GeoLocationBundle"; the "table" extra is handed back unchanged.
 */
public class LocationSettingsActivity extends AppCompatActivity {
    private static final String LOCATION_KEY = "GeoLocationBundle";

    /**
     * The location is built empty and then filled from the intent. The same object is edited and
     * sent back, so values the form never shows, such as the time zone, go back unchanged.
     */
    private final GeoLocation location = new GeoLocation();
    private EditText nameField;
    private EditText longitudeField;
    private EditText latitudeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_settings_activity);
        location.readFromIntent(getIntent(), LOCATION_KEY);
        nameField = findViewById(R.id.editTextName);
        longitudeField = findViewById(R.id.editTextLongitude);
        latitudeField = findViewById(R.id.editTextLatitude);
        nameField.setText(location.getName());
        // Locale.US makes the decimal separator a point, which Float.parseFloat accepts in save.
        // Four decimals also round the value: 12.3456789 shows as "12.3457", and pressing OK
        // unchanged saves the rounded figure.
        longitudeField.setText(String.format(Locale.US, "%.4f", location.getLongitude()));
        latitudeField.setText(String.format(Locale.US, "%.4f", location.getLatitude()));
        findViewById(R.id.buttonOk).setOnClickListener(v -> save());
        findViewById(R.id.buttonCancel).setOnClickListener(v -> finish());
    }

    /** Keeps the entered values when they are valid coordinates and returns the location. */
    private void save() {
        try {
            float longitude = Float.parseFloat(longitudeField.getText().toString().trim());
            float latitude = Float.parseFloat(latitudeField.getText().toString().trim());
            // The bounds themselves pass: 180 and -90 are accepted, while -180.5 or 90.01 are
            // rejected.
            if (Math.abs(longitude) > 180f || Math.abs(latitude) > 90f) {
                // The error goes on the latitude field even when only the longitude is out of
                // range. Returning here leaves the activity open and the location unmodified.
                latitudeField.setError(getString(R.string.InvalidCoordinates));
                return;
            }
            // Both values are set only after both have parsed and passed the check, so a bad
            // latitude never leaves a new longitude behind.
            location.setLongitude(longitude);
            location.setLatitude(latitude);
            // A new location has no time zone yet: it takes the zone of the nearest place in the location database.
            if (!location.hasTimezone()) location.setTimezoneId(LocationDatabase.getInstance(this).findNearestLocation(this, longitude, latitude, true).getTimezoneId());
        } catch (NumberFormatException e) {
            latitudeField.setError(getString(R.string.InvalidCoordinates));
            return;
        }
        // The name is taken only once the coordinates are valid; an empty name is accepted.
        location.setName(nameField.getText().toString().trim());
        Intent result = new Intent();
        result.putExtra(LOCATION_KEY, location.toBundle());
        // The extra is returned as it was received, null if the caller sent none.
        result.putExtra("table", getIntent().getSerializableExtra("table"));
        setResult(RESULT_OK, result);
        finish();
    }
}
