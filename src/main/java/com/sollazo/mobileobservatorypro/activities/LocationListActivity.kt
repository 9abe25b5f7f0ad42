package com.sollazo.mobileobservatorypro.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.sollazo.mobileobservatorypro.GeoLocation
import com.sollazo.mobileobservatorypro.LegacyPrefs
import com.sollazo.mobileobservatorypro.LocationHolder
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase
import com.sollazo.mobileobservatorypro.database.LocationDatabase
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase
import com.sollazo.mobileobservatorypro.fragments.LocationListFragment
import com.sollazo.mobileobservatorypro.newlayout.SlidingTabsBasicFragment
import me.drakeet.support.toast.ToastCompat

/**
 * Location list (history and saved tabs) with detection of the current position. SplashScreen opens
 * it with AutoDetectLocation when no location is stored; settings screens open it to change the
 * observer's location, or the notification location when notificationLocationKey is set. A chosen
 * location is stored and returned with RESULT_OK.
 */
class LocationListActivity : AppCompatActivity(), FrameCallback {

    private var locationListContainer: SlidingTabsBasicFragment? = null
    private var forNotifications = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location_list_activity)
        forNotifications = intent.getBooleanExtra(notificationLocationKey, false)

        if (savedInstanceState == null) {
            locationListContainer = CelestialPageFactory.INSTANCE.buildLocationsList(this)
            supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, locationListContainer!!, "LocationListFragment")
                .commit()
        } else {
            locationListContainer = supportFragmentManager.findFragmentByTag("LocationListFragment") as SlidingTabsBasicFragment?
        }
        locationListContainer?.getFragments()?.forEach { (it as? LocationListFragment)?.setSelectionListener(this) }

        if (savedInstanceState == null && intent.getBooleanExtra("AutoDetectLocation", false)) {
            detectLocation()
        }
    }

    private fun detectLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION)
            return
        }
        requestLastLocation()
    }

    @SuppressLint("MissingPermission")
    private fun requestLastLocation() {
        LocationServices.getFusedLocationProviderClient(this).lastLocation
            .addOnSuccessListener { location: Location? ->
                if (location == null) {
                    ToastCompat.makeText(this, R.string.NoLocation, android.widget.Toast.LENGTH_LONG).show()
                } else {
                    // The time zone and place name come from the nearest entry of the location database.
                    val nearest = LocationDatabase.getInstance(this)
                        .findNearestLocation(this, location.longitude.toFloat(), location.latitude.toFloat(), false)
                    applyLocation(GeoLocation(0, getString(R.string.CurrentLocation), nearest.timezoneId,
                        location.longitude.toFloat(), location.latitude.toFloat()))
                }
            }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLastLocation()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        // Search, map and observatory screens all return the location bundle under the same key.
        val geoLocation = GeoLocation()
        geoLocation.readFromIntent(data, geoLocationBundleKey)
        applyLocation(geoLocation)
    }

    override fun onRefresh() {}

    override fun onSelectionChanged(id: Int, location: GeoLocation, table: FavoriteLocationsDatabase.LocationTable) {
        applyLocation(location)
    }

    /**
     * Stores the location (as the notification location, or as the observer's location and newest
     * history entry), returns it to the caller and closes the list.
     */
    private fun applyLocation(location: GeoLocation) {
        if (forNotifications) {
            PreferencesDatabase.getInstance(this).setPreference(notificationLocationPreferenceKey, Gson().toJson(location))
        } else {
            LegacyPrefs.saveGeoLocation(this, location)
            FavoriteLocationsDatabase.getInstance(this).saveLocation(location.copy(), FavoriteLocationsDatabase.LocationTable.History)
            LocationHolder.getInstance(this, false).setLocation(this, location, true)
        }
        val result = Intent()
        result.putExtra(geoLocationBundleKey, location.toBundle())
        setResult(RESULT_OK, result)
        finish()
    }

    companion object {
        private const val REQUEST_PERMISSION = 1

        /** Extra holding the currently used location as JSON. */
        val extraKey = "CurrentGeoLocation"
        val currentGeoLocationKey = extraKey

        /** Extra holding a chosen location as a GeoLocation bundle. */
        val geoLocationBundleKey = "GeoLocationBundle"
        val locationBundleKey = geoLocationBundleKey
        val locationExtraKey = geoLocationBundleKey

        /** Extra telling that the location is chosen for notifications. */
        val notificationLocationKey = "NotificationLocation"

        /** Stored notification location (JSON) and the setting to follow the current location. */
        val notificationLocationPreferenceKey = "NotificationLocationPreference"
        val followLocationNotificationKey = "FollowLocationNotification"
    }
}
