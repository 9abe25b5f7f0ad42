/*
 * Lets the user choose the location a home-screen widget should use, then stores that choice for
 * the widget and refreshes the widget. onCreate takes its starting location from saved instance
 * state first, otherwise from intent extras with fallbacks, and builds three things: a
 * current-location panel, a list of stored locations from LocationStore, and a hidden panel of
 * ways to get a new location. Some of those ways start child screens whose results return through
 * onActivityResult. Others go through the permission check to startLocationUpdates, which reaches
 * applyLocation via the GPS listener or the last known fix. saveAndFinish writes the current
 * location as JSON under "Location" plus the widget id, updates the widget and closes with
 * RESULT_OK.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sollazo.mobileobservatorypro.CelestialObjectListWidget;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.MobileObservatory;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.RiseSetWidget;
import com.sollazo.mobileobservatorypro.RiseSetWidgetSmall;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.draw.MenuItem;
import com.sollazo.mobileobservatorypro.search.CitiesSearchActivity;
import com.sollazo.mobileobservatorypro.search.ObservatoriesSearchActivity;
import com.sollazo.mobileobservatorypro.settings.LocationStore;
import com.sollazo.mobileobservatorypro.settings.NightMode;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.ui.ActivitySetup;
import com.sollazo.mobileobservatorypro.ui.BackupRestoreDialogFragment;
import com.sollazo.mobileobservatorypro.ui.GeoLocationAdapter;
import com.sollazo.mobileobservatorypro.ui.GeoLocationView;

import h.a.a.g_2;
import h.a.a.n;

import java.util.Objects;

public class WidgetLocationListActivity extends AppCompatActivity {
    /**
     * Class name of the widget provider. It names the SharedPreferences file the location is
     * written to, and it picks which widget's updateAppWidget saveAndFinish calls.
     */
    public String widgetName;
    /**
     * Id of the widget being configured. It forms part of the preference key and is returned in
     * the result intent. It is INVALID_APPWIDGET_ID when neither the extras nor the saved state
     * carry one.
     */
    public int appWidgetId;
    /**
     * Location shown in the top panel and written when the user goes back. setCurrentGeoLocation
     * sets it to what copy() returns for the chosen location.
     */
    public GeoLocation currentLocation;
    public LocationStore locationStore;
    public LocationManager locationManager;
    public GeoLocationAdapter locationAdapter;
    public ListView locationListView;
    public LinearLayout searchButtonsLayout;
    public GeoLocationView currentLocationView;
    public ImageView addImageView;
    public MenuItem wifiMenuItem;
    public MenuItem gpsMenuItem;
    public MenuItem googleMapsMenuItem;
    public MenuItem searchCitiesMenuItem;
    public MenuItem observatoriesMenuItem;
    public MenuItem userDefinedMenuItem;
    /**
     * One listener instance, so the same object handed to requestLocationUpdates can later be
     * handed to removeUpdates.
     */
    public final LocationListener locationListener = new LocationUpdateListener();
    /**
     * Set when the caller asks for detection or no usable starting location is found. It makes
     * onCreate open the detect dialog, and it makes the "No thanks" permission choices fall back
     * to applyLocation(null).
     */
    public boolean autoDetectLocation = false;
    /**
     * Only created when waiting for a GPS fix. The listener dismisses it on the first non-null
     * fix, and cancelling it removes the location updates.
     */
    public ProgressDialog progressDialog;

    /**
     * Adds the location to the store, rebuilds the list from the store and makes the location
     * current. A null argument is replaced by a placeholder named NewLocation with "NOTIMEZONE"
     * and zero coordinates. That placeholder is then opened in the settings screen with request
     * code 2, so the user's edits update the stored entry. Auto-detection is switched off because
     * a location now exists.
     */
    public final void applyLocation(GeoLocation geoLocation) {
        autoDetectLocation = false;

        boolean edit = false;
        if (geoLocation == null) {
            edit = true;
            geoLocation = new GeoLocation(getString(R.string.NewLocation),
                    "NOTIMEZONE", 0, 0);
        }
        locationStore.add(geoLocation);

        // The adapter is refilled from the whole store rather than appended to, so the rows mirror
        // whatever add() did with the entry.
        locationAdapter.clear();
        locationAdapter.addAll(locationStore.getAll());
        locationAdapter.notifyDataSetChanged();
        setCurrentGeoLocation(geoLocation);

        if (edit)
            openLocationSettings(geoLocation);
    }

    /**
     * Commits the chosen location for the widget and closes. A null or undefined location does not
     * finish; the detect-location dialog opens again instead, so going back cannot close the
     * screen with nothing set.
     */
    public final void saveAndFinish(GeoLocation geoLocation) {
        if (geoLocation == null || geoLocation.isUndefined()) {
            showDetectLocationDialog();
            return;
        }

        Gson gson = new Gson();
        String newJson = gson.toJson(geoLocation);

        // When the chosen location differs from the current one, the current one is also written
        // back to the store before the chosen one is.
        if (!Objects.equals(currentLocation, geoLocation))
            locationStore.update(currentLocation);

        locationStore.update(geoLocation);

        // File named after the widget class, key "Location" plus the id: widget id 17 gives key
        // "Location17". loadSavedLocation and removeSavedLocation use the same scheme.
        SharedPreferences preferences = getSharedPreferences(widgetName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor widgetPrefs = preferences.edit();
        widgetPrefs.putString("Location" + appWidgetId, newJson);
        widgetPrefs.apply();
        // Needed by the update calls below. Only the three listed provider class names get an
        // immediate refresh; any other widgetName only has its preference written.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // Update widget
        switch (widgetName) {
            case "com.sollazo.mobileobservatorypro.RiseSetWidget":
                RiseSetWidget.Companion.updateAppWidget(this, appWidgetManager,
                        appWidgetId);
                break;
            case "com.sollazo.mobileobservatorypro.RiseSetWidgetSmall":
                RiseSetWidgetSmall.Companion.updateAppWidget(this, appWidgetManager,
                        appWidgetId);
                break;
            case "com.sollazo.mobileobservatorypro.CelestialObjectListWidget":
                CelestialObjectListWidget.Companion.updateAppWidget(this,
                        appWidgetManager, appWidgetId);
                break;
        }

        Toast.makeText(this,
                getString(R.string.LocationChangedTo,
                        geoLocation.name), Toast.LENGTH_LONG).show();

        // Set result
        Intent result = new Intent();
        // A widget configuration result carries the widget id with RESULT_OK so the host knows
        // which widget was configured.
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Handles results from the child screens; only RESULT_OK changes anything, and the location is
     * read from the "GeoLocationBundle" extra. Request 2 (openLocationSettings) updates the stored
     * entry and refreshes the list. Request 3 only makes the result current. Request 4 (searches,
     * Google Maps, editLocation) gives it a new id and stores it as current. Any other code stores
     * it through applyLocation, with exceptions swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        GeoLocation geoLocation = new GeoLocation();
        if (resultCode == RESULT_OK) {
            geoLocation.readFromIntent(data, "GeoLocationBundle");
            switch (requestCode) {
                case 2:
                    // edit location
                    locationStore.update(geoLocation);

                    locationAdapter.clear();
                    locationAdapter.addAll(locationStore.getAll());
                    locationAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    setCurrentGeoLocation(geoLocation);
                    break;
                case 4:
                    // The new id is one above the largest id the adapter reports; for example, a
                    // largest id of 7 gives the returned location id 8.
                    geoLocation.id = locationAdapter.getMaxId() + 1;
                    setCurrentGeoLocation(geoLocation);
                    applyLocation(geoLocation);
                    break;
                default:
                    try {
                        applyLocation(geoLocation);
                    }
                    catch (Exception ignored) {}
                    break;
            }
        }
    }

    /**
     * Asks only for fine location, and only if it is not yet granted. Below API 23 no runtime
     * check is made and updates start straight away. Request code 1 is the one
     * onRequestPermissionsResult handles.
     */
    public final void requestLocationPermission() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION};
        boolean permissionDenied = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                    break;
                }
            }
        }
        if (permissionDenied) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Receives the GPS updates started by startLocationUpdates. On the first non-null fix it
     * closes the progress dialog and stops further updates. It then reads the position through
     * useLastKnownLocation rather than using the delivered Location object.
     */
    public class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                me.drakeet.support.toast.ToastCompat.makeText(
                        WidgetLocationListActivity.this,
                        getString(R.string.LocationDeterminedWithGPS),
                        Toast.LENGTH_SHORT).show();

                // Updates are removed before the location is applied, so later fixes do not add
                // more entries.
                locationManager.removeUpdates(locationListener);
                useLastKnownLocation(WidgetLocationListActivity.this);
            }
        }

        /**
         * Provider changes are ignored. If GPS is off, no fix arrives and the progress dialog
         * stays up until the user cancels it.
         */
        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Builds a current-location entry from a cached fix. It tries GPS first, then the network
     * provider, with a toast when the network one is used. With neither, it shows a NoLocation
     * toast and returns false without touching the list. Otherwise it builds a GeoLocation with id
     * 0 and the CurrentLocation name, initializes it, passes it to applyLocation and returns true.
     */
    public final boolean useLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null)
                me.drakeet.support.toast.ToastCompat.makeText(context, context
                                .getString(R.string.LocationFromNetworkProvider),
                        Toast.LENGTH_SHORT).show();
        }

        if (location == null) {
            me.drakeet.support.toast.ToastCompat.makeText(context,
                    context.getString(R.string.NoLocation),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        MobileObservatory mobileObservatory = MobileObservatory.getInstance(context);
        n IRiseSetCalculator = mobileObservatory.riseSetCalculator;
        IRiseSetCalculator.a(g_2.c());

        // Longitude is passed before latitude, both narrowed from double to float; the last
        // argument is -999.
        GeoLocation geoLocation = new GeoLocation(0, getString(R.string.CurrentLocation),
                IRiseSetCalculator.c().b, (float) location.getLongitude(),
                (float) location.getLatitude(), -999);

        geoLocation.initialize(this);
        applyLocation(geoLocation);
        return true;
    }

    /**
     * Deletes this widget's stored location, using the same file name and key scheme that
     * saveAndFinish writes; apply() stores the change asynchronously.
     */
    public static void removeSavedLocation(Context context,
                                           int appWidgetId, String className) {
        SharedPreferences prefs = context.getSharedPreferences(className,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsedit = prefs.edit();
        prefsedit.remove("Location" + appWidgetId);
        prefsedit.apply();
    }

    /**
     * Returns the JSON that saveAndFinish stored for this widget id, or null when nothing was
     * saved under that key.
     */
    public static String loadSavedLocation(Context context,
                                           int appWidgetId, String className) {
        SharedPreferences widgetSettings = context.getSharedPreferences(
                className, Context.MODE_PRIVATE);
        return widgetSettings.getString("Location" + appWidgetId, null);
    }

    /**
     * City and observatory searches share request code 4, so onActivityResult gives their results
     * a fresh id and stores them as new entries.
     */
    public final void startCitiesSearch() {
        Intent intent = new Intent(this, CitiesSearchActivity.class);
        startActivityForResult(intent, 4);
    }

    public final void startObservatoriesSearch() {
        Intent intent = new Intent(this, ObservatoriesSearchActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * Opens the settings screen with request code 2, so the returned location goes through
     * locationStore.update and the list is rebuilt.
     */
    public final void openLocationSettings(GeoLocation geoLocation) {
        Intent intent = new Intent(this,
                LocationSettingsActivity.class);
        intent.putExtra("GeoLocationBundle", geoLocation.toBundle());
        startActivityForResult(intent, 2);
    }

    /**
     * Same screen as openLocationSettings but with request code 4. The result is therefore treated
     * like a search result: it gets a new id in onActivityResult and is added through
     * applyLocation.
     */
    public final void editLocation(GeoLocation geoLocation) {
        Intent gotoLocationSettingsActivity = new Intent(
                this, LocationSettingsActivity.class);
        gotoLocationSettingsActivity.putExtra("GeoLocationBundle",
                geoLocation.toBundle());
        startActivityForResult(gotoLocationSettingsActivity, 4);
    }

    /**
     * currentLocation and the top panel are given the same object, so what the panel shows is what
     * saveAndFinish later writes.
     */
    public final void setCurrentGeoLocation(GeoLocation geoLocation) {
        currentLocation = geoLocation.copy();
        currentLocationView.setGeoLocation(currentLocation);
    }

    /**
     * Routes the on-screen back button through onKeyUp with KEYCODE_BACK (4) and no event. If the
     * search panel is open it is closed; otherwise the location is saved and the screen finishes.
     */
    public void onBackClicked(View view) {
        onKeyUp(4, null);
    }

    /**
     * Restores or decodes the starting state, then builds the two panels, the search menu items
     * and their handlers. When auto-detection is needed, it finishes by opening the detect dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("LocationListActivityb", "onCreate");
        super.onCreate(savedInstanceState);

        g.a.a.a.a_2.a(this);
        boolean night = NightMode.isEnabled(this, false);
        NightMode nightMode = NightMode.getInstance(this);
        if (night) {
            nightMode.apply();
        }
        Gson gson = new Gson();
        Intent intent = getIntent();
        Bundle params = intent.getExtras();
        // After recreation, a restored defined location turns auto-detection off, so the detect
        // dialog is not shown again.
        if (savedInstanceState != null) {
            currentLocation = gson.fromJson(
                    savedInstanceState.getString("currentGeoLocation"),
                    GeoLocation.class);
            autoDetectLocation = savedInstanceState.getBoolean(
                    "autoDetectLocation");
            widgetName = savedInstanceState.getString("widgetName");
            appWidgetId = savedInstanceState.getInt("appWidgetId",
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (currentLocation != null && !currentLocation.isUndefined())
                autoDetectLocation = false;
        } else if (params != null) {
            // The caller can ask for detection here; it is also switched on further down when no
            // location can be obtained.
            autoDetectLocation = params.getBoolean("AutoDetectLocation");
            String json = params.getString("CurrentGeoLocation");
            // The extra is expected to be GeoLocation JSON. If it fails to parse, a second parse
            // is tried on the string returned for it, and any exception there leaves the location
            // null.
            try {
                currentLocation = gson.fromJson(json, GeoLocation.class);
            } catch (JsonSyntaxException exception) {
                String newJson = a.e.a.a.d.n.r.a(json);
                Log.d("SettingsManager", "newJson " + newJson);
                try {
                    currentLocation = gson.fromJson(newJson, GeoLocation.class);
                } catch (Exception e) {
                    currentLocation = null;
                }
            }
            // Next fallback is the location returned for this context. Only if that is null as
            // well does auto-detection start, with an empty GeoLocation as the current location.
            if (currentLocation == null)
                currentLocation = a.e.a.a.d.n.r.m(this);

            if (currentLocation == null) {
                autoDetectLocation = true;
                currentLocation = new GeoLocation();
            }

            widgetName = params.getString("WidgetName");
            appWidgetId = params.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // Without a WidgetName extra, the class name comes from the provider of the widget
            // with this id. That name decides the preferences file and the update branch in
            // saveAndFinish.
            if (widgetName == null)
                widgetName = AppWidgetManager.getInstance(this)
                        .getAppWidgetInfo(appWidgetId).provider.getClassName();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        // The store must exist before setupAdapter, which reads all entries from it.
        locationStore = LocationStore.getInstance(this);
        ActivitySetup.apply(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The layout has to be set before the findViewById calls below can find their views.
        setContentView(R.layout.widget_location_list_activity);

        EphemerisInformationSectionView ephemerisInformationSectionViewCurrent = findViewById(R.id.ephemerisInformationSectionViewCurrent);
        ephemerisInformationSectionViewCurrent.setHeader(R.string.CurrentPosition, true, null);

        currentLocationView = new GeoLocationView(this, null);
        currentLocationView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        currentLocationView.setGeoLocation(currentLocation);
        ephemerisInformationSectionViewCurrent.setContent(currentLocationView);

        // Tapping the current location offers two choices: item 0 saves and finishes, item 1 opens
        // the location for editing as a new entry, and other indexes do nothing. The tap is
        // ignored while there is no named location.
        currentLocationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (currentLocation == null || currentLocation.name == null)
                    return;

                AlertDialog.Builder alert = new AlertDialog.Builder(
                        WidgetLocationListActivity.this);

                alert.setTitle(currentLocation.name);
                alert.setItems(R.array.CurrentWidgetLocationClickDialog,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case 0:
                                        // apply
                                        saveAndFinish(currentLocation);
                                        break;
                                    case 1:
                                        // edit
                                        editLocation(currentLocation);
                                        break;
                                    default:
                                }
                            }
                        });
                AlertDialog dialog = alert.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                new NightLayout(WidgetLocationListActivity.this, null).applyTo(dialog);
            }
        });

        EphemerisInformationSectionView ephemerisInformationSectionViewList = findViewById(R.id.ephemerisInformationSectionViewList);
        ephemerisInformationSectionViewList.setHeader(R.string.LastPositions, true, null);

        locationListView = new ListView(this);
        locationListView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ephemerisInformationSectionViewList.setContent(locationListView);

        searchButtonsLayout = findViewById(R.id.linearLayoutSearchButtons);

        // Any touch on the list hides the search panel; returning false lets the list still handle
        // the touch, so item clicks keep working.
        locationListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchButtonsLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // The ListView must exist before setupAdapter attaches the adapter and item click listener
        // to it.
        setupAdapter();

        addImageView = findViewById(R.id.imageViewAdd);
        // The add icon opens the search panel when it is hidden and hides it when it is shown.
        addImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // toggle search buttons
                searchButtonsLayout
                        .setVisibility(searchButtonsLayout.getVisibility() == View.GONE ? View.VISIBLE
                                : View.GONE);
            }
        });

        wifiMenuItem = findViewById(R.id.menuItemCurrentLocationWifi);
        gpsMenuItem = findViewById(R.id.menuItemCurrentLocationGPS);
        googleMapsMenuItem = findViewById(R.id.menuItemGoogleMaps);
        searchCitiesMenuItem = findViewById(R.id.menuItemSearchCities);
        observatoriesMenuItem = findViewById(R.id.menuItemSearchObservatories);
        userDefinedMenuItem = findViewById(R.id.menuItemUserDefined);

        wifiMenuItem.setContent(R.drawable.icon_current_location,
                R.string.GetCurrentLocationWifi,
                R.string.GetCurrentLocationDescriptionWifi);
        gpsMenuItem.setContent(R.drawable.icon_current_location,
                R.string.GetCurrentLocationGPS,
                R.string.GetCurrentLocationDescriptionGPS);
        googleMapsMenuItem.setContent(R.drawable.icon_search_map,
                R.string.ReadCoordinatesFromGoogleMaps,
                R.string.ReadCoordinatesFromGoogleMapsDescription);
        searchCitiesMenuItem.setContent(R.drawable.icon_search_cities,
                R.string.ReadCoordinatesFromDatabase,
                R.string.ReadCoordinatesFromDatabaseDescription);
        observatoriesMenuItem.setContent(R.drawable.icon_observatory,
                R.string.Observatories,
                R.string.ObservatoriesDescription);
        userDefinedMenuItem.setContent(
                R.drawable.icon_user_defined_location,
                R.string.UserDefinedLocation,
                R.string.UserDefinedLocationDescription);

        searchCitiesMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchButtonsLayout.setVisibility(View.GONE);

                startCitiesSearch();
            }
        });

        // A user-defined location starts as a placeholder with the next id and opens in the
        // settings screen under request code 4. onActivityResult then stores the returned entry as
        // new.
        userDefinedMenuItem.setOnClickListener(new View.OnClickListener() {
            // USER DEFINED LOCATION
            public void onClick(View v) {
                searchButtonsLayout.setVisibility(View.GONE);

                GeoLocation geoLocation = new GeoLocation(
                        getString(R.string.NewLocation), "NOTIMEZONE",
                        0, 0);
                geoLocation.id = locationAdapter.getMaxId() + 1;
                editLocation(geoLocation);
            }
        });

        observatoriesMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchButtonsLayout.setVisibility(View.GONE);

                startObservatoriesSearch();
            }
        });

        // The Wi-Fi and GPS items differ only in the preferenceGPS flag: false makes
        // startLocationUpdates use the last known position, true makes it wait for a GPS fix.
        // commit() writes synchronously, so the flag is stored before the permission path reads
        // it.
        wifiMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchButtonsLayout.setVisibility(View.GONE);

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(
                                WidgetLocationListActivity.this);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("preferenceGPS", false);
                prefsEdit.commit();

                requestLocationPermission();
            }
        });

        gpsMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchButtonsLayout.setVisibility(View.GONE);

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(
                                WidgetLocationListActivity.this);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("preferenceGPS", true);
                prefsEdit.commit();

                requestLocationPermission();
            }
        });

        // Google Maps is given a copy of the current location as its starting point. Its result
        // comes back under request code 4 and is stored as a new entry.
        googleMapsMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchButtonsLayout.setVisibility(View.GONE);
                Intent intent = new Intent(
                        WidgetLocationListActivity.this,
                        GoogleMapsActivity.class);
                intent.putExtra("GeoLocationBundle", currentLocation.copy().toBundle());
                startActivityForResult(intent, 4);
            }
        });

        // The dialog is opened only after the whole UI is built, because its Manually button shows
        // searchButtonsLayout.
        if (autoDetectLocation)
            showDetectLocationDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_list_menu, menu);
        return true;
    }

    /**
     * While the search panel is open, releasing any key only closes the panel. Otherwise the back
     * key saves the current location and finishes, and other keys go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (searchButtonsLayout.getVisibility() == View.VISIBLE) {
            searchButtonsLayout.setVisibility(View.GONE);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndFinish(currentLocation);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Backup and restore run a dialog fragment over the location store, and the list is rebuilt
     * after a successful run. Clearing favorites asks first, then empties the store and rebuilds
     * the list. Both cases still pass the item on to super.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case R.id.backupRestore:

                BackupRestoreDialogFragment.BackupRestoreListener startListener =
                        new BackupRestoreDialogFragment.BackupRestoreListener() {
                            @Override
                            public void onStarted(boolean error) {
                                BackupRestoreDialogFragment.Companion.showStartMessage(WidgetLocationListActivity.this,
                                        getString(R.string.Locations), error);
                            }

                            @Override
                            public void onFinished(boolean success, boolean restore) {
                                if (success)
                                    reloadAdapter(WidgetLocationListActivity.this);
                                BackupRestoreDialogFragment.Companion.showFinishMessage(
                                        WidgetLocationListActivity.this,
                                        success);
                            }
                        };

                BackupRestoreDialogFragment dialogFragment = BackupRestoreDialogFragment.Companion.newInstance(this, locationStore,
                        startListener, getString(R.string.Locations), false,
                        false, true, false, false);

                dialogFragment.show(getSupportFragmentManager(), "BackupRestoreDialog");

                break;
            // The dialog cannot be dismissed with back, but touching outside it closes it without
            // clearing anything.
            case R.id.clearFavorites:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ReallyClearFavorites)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        locationStore.clear();
                                        reloadAdapter(WidgetLocationListActivity.this);
                                    }
                                })
                        .setNegativeButton(getString(R.string.No),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * NightLayout is paused here and resumed in onResume, so the two calls stay paired with the
     * activity being in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((NightLayout) findViewById(R.id.nightLayout)).pause();
    }

    /**
     * Handles the request made with code 1; an empty result array, as when the request is
     * interrupted, does nothing. A denial where no rationale may be shown (API 23+) offers the app
     * settings screen and returns at once. Other denials of fine location show an explanation
     * whose OK asks again. When auto-detection is pending, "No thanks" falls back to
     * applyLocation(null).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                boolean allPermissions = true;
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= 23
                                && !shouldShowRequestPermissionRationale(permission)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    this);
                            builder.setMessage(
                                    R.string.ExplainPermissionsLocationDoNotShowAgain)
                                    .setCancelable(false)
                                    .setPositiveButton(
                                            getString(R.string.OpenSettings),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    Intent intent = new Intent(
                                                            Settings.ACTION_APPLICATION_SETTINGS);
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton(
                                            getString(R.string.NoThanks),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    if (autoDetectLocation)
                                                        applyLocation(null);
                                                }
                                            });
                            builder.create().show();
                            return;
                        }
                        // A plain denial of fine location clears allPermissions, which leads to
                        // the explanation dialog below instead of location updates.
                        if (permissions[i]
                                .equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_FINE_LOCATION granted");
                            } else {
                                allPermissions = false;
                            }
                        }
                    }
                }

                // With nothing denied, the location search starts without any further dialog.
                if (allPermissions) {
                    startLocationUpdates();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.ExplainPermissionsLocation)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            checkLocationPermission(WidgetLocationListActivity.this);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.NoThanks),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            if (autoDetectLocation)
                                                applyLocation(null);
                                        }
                                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * invalidateViews redraws the list rows, so changes made while another screen was in front are
     * shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((NightLayout) findViewById(R.id.nightLayout)).resume();
        locationListView.invalidateViews();
    }

    /**
     * Saves exactly the four values onCreate reads first, with the location as JSON. A recreated
     * activity therefore keeps the same widget and location without reading the intent extras
     * again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        String currentlocationJson = gson.toJson(currentLocation,
                GeoLocation.class);
        outState.putString("currentGeoLocation",
                currentlocationJson);
        outState.putBoolean("autoDetectLocation", autoDetectLocation);
        outState.putString("widgetName", widgetName);
        outState.putInt("appWidgetId", appWidgetId);
    }

    /**
     * Reads preferenceGPS, which is false when unset. With GPS, it shows a cancelable progress
     * dialog and requests GPS updates with zero minimum time and distance, so the listener is
     * called as soon as a fix arrives; cancelling removes the updates. Without GPS, it uses the
     * last known fix at once.
     */
    public final void startLocationUpdates() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        if (prefs.getBoolean("preferenceGPS", false)) {
            progressDialog = new ProgressDialog(this);
            progressDialog
                    .setTitle(R.string.RetrievingCurrentLocation);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    locationManager.removeUpdates(locationListener);
                }
            });

            progressDialog.show();

            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        } else {
            useLastKnownLocation(this);
        }
    }

    /**
     * Creates a new adapter over all stored locations and registers a new item click listener.
     * reloadAdapter calls this after the store is replaced or cleared as a whole.
     */
    public final void setupAdapter() {
        locationAdapter = new GeoLocationAdapter(this, locationStore.getAll(),
                0);
        locationListView.setAdapter(locationAdapter);
        locationListView
                .setOnItemClickListener(new LocationItemClickListener(this));
    }

    /**
     * Offers GPS, Wi-Fi or manual entry, and each button dismisses the dialog first. GPS and Wi-Fi
     * store the preferenceGPS choice and go through the permission check to startLocationUpdates.
     * Manually only shows the search panel. Touching outside closes the dialog without a choice.
     */
    public final void showDetectLocationDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.detect_location_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogFragmentStyle);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(R.string.DetectLocationTitle);

        final AlertDialog dialog = dialogBuilder.create();

        view.findViewById(R.id.buttonGPS).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(WidgetLocationListActivity.this);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("preferenceGPS", true);
                prefsEdit.commit();
                checkLocationPermission(WidgetLocationListActivity.this);
            }
        });

        view.findViewById(R.id.buttonWifi).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(
                                WidgetLocationListActivity.this);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("preferenceGPS", false);
                prefsEdit.commit();
                checkLocationPermission(WidgetLocationListActivity.this);
            }
        });

        view.findViewById(R.id.buttonManually).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                searchButtonsLayout.setVisibility(View.VISIBLE);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Static entry point to openLocationSettings for code that holds a reference to the activity.
     */
    public static void openSettingsFor(WidgetLocationListActivity locationListActivity,
                                       GeoLocation geoLocation) {
        locationListActivity.openLocationSettings(geoLocation);
    }

    /**
     * Rebuilds the adapter from the store; the backup/restore listener and the clear-favorites
     * confirmation call it after changing the store.
     */
    public static void reloadAdapter(WidgetLocationListActivity locationListActivity) {
        locationListActivity.setupAdapter();
    }

    /**
     * Same as requestLocationPermission; the dialogs in this class call it to start or repeat the
     * permission request.
     */
    public static void checkLocationPermission(WidgetLocationListActivity locationListActivity) {
        locationListActivity.requestLocationPermission();
    }

    /**
     * Static entry point to saveAndFinish, with the same rule that an undefined location reopens
     * the detect dialog instead of finishing.
     */
    public static void saveAndFinishFor(WidgetLocationListActivity locationListActivity,
                                        GeoLocation geoLocation) {
        locationListActivity.saveAndFinish(geoLocation);
    }
}
