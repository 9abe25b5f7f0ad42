/*
 * Lets the user set up one home-screen widget instance: its observing location, its background
 * transparency and its text color, all kept per widget id. onCreate rebuilds the working location
 * from saved state or from intent extras, trying several fallbacks, and then wires the views. A
 * location can come from the history and saved lists, from search or map activities (returned
 * through onActivityResult), or from the device, where a permission request leads to either GPS
 * updates watched by a poll thread and handler or the fused provider's last fix. Every accepted
 * location passes through applyLocationFromSearch and setCurrentLocation. saveAndFinish writes the
 * location JSON into the widget's own preference file, tells the matching widget class to redraw,
 * and returns the widget id as the result. A follow-location flag per widget, kept in the default
 * preferences, is kept in step with the checkbox, the menu item and the list visibility by
 * onSharedPreferenceChanged.
 */
package com.sollazo.mobileobservatorypro.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.sollazo.mobileobservatorypro.CelestialObjectListWidget
import com.sollazo.mobileobservatorypro.EventsWidget
import com.sollazo.mobileobservatorypro.GeoLocation
import com.sollazo.mobileobservatorypro.LegacyPrefs
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget
import com.sollazo.mobileobservatorypro.RiseSetWidget
import com.sollazo.mobileobservatorypro.RiseSetWidgetSmall
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase
import com.sollazo.mobileobservatorypro.database.LocationDatabase
import com.sollazo.mobileobservatorypro.draw.CurrentLocationDialog
import com.sollazo.mobileobservatorypro.draw.DetectLocationDialogFragment
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView
import com.sollazo.mobileobservatorypro.draw.LocationClickedDialogFragment
import com.sollazo.mobileobservatorypro.draw.MenuItem
import com.sollazo.mobileobservatorypro.fragments.AbstractSubPageFragment
import com.sollazo.mobileobservatorypro.fragments.LocationListFragment
import com.sollazo.mobileobservatorypro.newlayout.SlidingTabsBasicFragment
import com.sollazo.mobileobservatorypro.search.CitiesSearchActivity
import com.sollazo.mobileobservatorypro.search.ObservatoriesSearchActivity
import com.sollazo.mobileobservatorypro.tools.BackupRestoreHelper
import com.sollazo.mobileobservatorypro.tools.GeoLocationView
import com.sollazo.mobileobservatorypro.tools.LanguageSetting
import com.sollazo.mobileobservatorypro.tools.NightLayout
import com.sollazo.mobileobservatorypro.tools.SettingsFragment
import com.sollazo.mobileobservatorypro.ClockSettings
import com.google.gson.Gson
import net.danlew.android.joda.JodaTimeAndroid
import org.joda.time.DateTimeZone

/**
 * Implements the callbacks of the detection-method dialog, the location-clicked dialog, the
 * current-location dialog and the list fragments' selection, and listens to default-preference
 * changes so that the follow-location controls track the stored flag.
 */
class WidgetSettingsActivity : AppCompatActivity(),
        DetectLocationDialogFragment.LocationDetectionListener,
        LocationClickedDialogFragment.LocationClickListener,
        CurrentLocationDialog.SelectionListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        FrameCallback {

    /**
     * When true, onCreate ends by showing the detection-method dialog, and the "No thanks" buttons
     * of the fine-location permission dialogs call applyLocationFromSearch(null). It is cleared
     * once a location that needs no lookup is accepted.
     */
    private var autoDetectLocation = false
    /**
     * The location being configured. setCurrentLocation always stores a copy here, and
     * onSaveInstanceState writes it out as Gson JSON so that it survives recreation.
     */
    private var currentGeoLocation: GeoLocation? = null
    private lateinit var locationMapView: GeoLocationView
    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var ephemerisInformationSectionViewCurrent: EphemerisInformationSectionView
    private lateinit var cbFollowLocation: CheckBox
    private lateinit var searchButtonsLayout: LinearLayout
    private lateinit var firstLocationListFragment: LocationListFragment
    private lateinit var secondLocationListFragment: LocationListFragment
    /**
     * Sliding-tabs container for the two location lists; the code treats tab 0 as the History
     * table and tab 1 as the Saved table.
     */
    private var locationListContainer: SlidingTabsBasicFragment? = null

    private var favoriteLocationsHelper: FavoriteLocationsDatabase? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Exists only while a GPS fix is being awaited; requestCurrentLocation creates it and the
     * handler or stopLocationUpdates dismisses it.
     */
    private var locationProgressDialog: ProgressDialog? = null

    private var locationManager: LocationManager? = null

    /**
     * The widget provider's full class name. It names the SharedPreferences file for every
     * per-widget setting and selects the widget class to update in saveAndFinish.
     */
    private var widgetName: String? = null

    /**
     * Suffix for every per-widget preference key. It stays 0 when the launching intent carries no
     * EXTRA_APPWIDGET_ID.
     */
    private var appWidgetId: Int = 0

    /**
     * Carries the search panel's visibility across recreation; onCreate shows the panel again when
     * this is true.
     */
    private var searchButtonsVisible = false

    private lateinit var toolbar: Toolbar

    private lateinit var optionsMenu: Menu

    /**
     * Created fresh by each startLocationUpdates call. The activity calls setState(0) on it
     * whenever GPS acquisition ends, whether by success, timeout or cancel.
     */
    var locationUpdateThread: LocationPollThread? = null
        private set

    private lateinit var currentLocationWifiItem: MenuItem
    private lateinit var currentLocationGpsItem: MenuItem
    private lateinit var googleMapsItem: MenuItem
    private lateinit var searchCitiesItem: MenuItem
    private lateinit var searchObservatoriesItem: MenuItem
    private lateinit var userDefinedLocationItem: MenuItem

    /**
     * One listener instance, so that removeUpdates in stopLocationUpdates unregisters the same
     * object that requestLocationUpdates registered.
     */
    private val gpsLocationListener = GpsLocationListener()

    /**
     * Gets progress messages from LocationPollThread, which receives this handler in
     * startLocationUpdates. It is built on the thread that creates the activity, so the dialog and
     * location handling run on that thread. For example, elapsedTime 9500 with acquired false does
     * nothing and waiting goes on; 10000 or more with no fix stops the thread and falls back to
     * the fused last location.
     */
    private val locationHandler: Handler = object : Handler() {
        @SuppressLint("MissingPermission")
        override fun handleMessage(msg: Message) {
            val elapsed = msg.data.getInt("elapsedTime")
            val acquired = msg.data.getBoolean("acquired")
            msg.data.getDouble("latitude")
            msg.data.getDouble("longitude")

            if (acquired) {
                locationUpdateThread!!.setState(0)
                locationProgressDialog!!.dismiss()
                // Takes the fix from the GPS provider's last known location rather than from the
                // message contents.
                applyDetectedLocation(locationManager!!.getLastKnownLocation("gps"))
            } else if (elapsed >= 10000) {
                locationUpdateThread!!.setState(0)
                locationProgressDialog!!.dismiss()
                requestLastKnownLocation()
            }
        }
    }

    /**
     * The order matters: preferences and databases are opened first, the location state is
     * restored next, and only then is the layout inflated and wired. The list fragments and dialog
     * listeners come last because they need the fragment manager's restored state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("LocationListActivityb", "onCreate")
        super.onCreate(savedInstanceState)
        JodaTimeAndroid.init(this)
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        // createDatabase reports whether it had to create the database, so the name index is built
        // only on that first creation.
        val newDB = LocationDatabase.createDatabase(this, false)
        val locDataBase = LocationDatabase.getInstance(this)
        if (newDB) {
            locDataBase.createNameIndex()
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        favoriteLocationsHelper = FavoriteLocationsDatabase.getInstance(this)

        val gson = Gson()
        val bundle = intent.extras

        // After recreation the saved bundle wins over the intent extras. A restored location that
        // needs no lookup cancels any pending auto detection.
        if (savedInstanceState != null) {
            currentGeoLocation = gson.fromJson(savedInstanceState.getString("currentGeoLocation"), GeoLocation::class.java)
            autoDetectLocation = savedInstanceState.getBoolean("autoDetectLocation")
            if (currentGeoLocation != null) {
                if (!currentGeoLocation!!.needsLookup()){
                    autoDetectLocation = false
                }
            }
            widgetName = savedInstanceState.getString("widgetName")
            appWidgetId = savedInstanceState.getInt("mAppWidgetId")
            searchButtonsVisible = savedInstanceState.getBoolean("llSearchButtons")
        } else {
            // If there are neither saved state nor extras, every field keeps its default: no
            // location, no widget name, and widget id 0.
            if (bundle != null) {
                autoDetectLocation = bundle.getBoolean("AutoDetectLocation")

                val currentGeoLocationString = bundle.getString(CURRENT_GEO_LOCATION_KEY)

                // The extra is Gson JSON. On a syntax error the legacy key names are rewritten and
                // parsing is tried once more; if that also fails, the location stays null.
                try {
                    currentGeoLocation = gson.fromJson(currentGeoLocationString, GeoLocation::class.java)
                } catch (e: com.google.gson.JsonSyntaxException) {
                    val newJson = LegacyPrefs.renameLegacyKeys(currentGeoLocationString)
                    Log.d("SettingsManager", "newJson $newJson")
                    try {
                        currentGeoLocation = gson.fromJson(newJson, GeoLocation::class.java)
                    } catch (ignored: Exception) {
                        currentGeoLocation = null
                    }
                }

                // A missing location, or one without a timezone, is replaced by the newest History
                // entry. If History is empty, auto detection is requested instead, and a
                // timezone-less parsed location is kept as it is.
                if (currentGeoLocation == null || !currentGeoLocation!!.hasTimezone()) {
                    val latestLocation = favoriteLocationsHelper!!.getLatestLocation(FavoriteLocationsDatabase.LocationTable.History)
                    if (latestLocation != null) {
                        currentGeoLocation = latestLocation.copy()
                        autoDetectLocation = false
                    } else {
                        autoDetectLocation = true
                    }
                }
                if (currentGeoLocation != null) {
                    // A location id of -1 gets the next free History id; for example, a maximum id
                    // of 7 gives 8.
                    if (currentGeoLocation!!.locationId == -1) {
                        currentGeoLocation!!.locationId = favoriteLocationsHelper!!.getMaxId(FavoriteLocationsDatabase.LocationTable.History) + 1
                    }
                }

                // Last fallbacks: the location saved through LegacyPrefs, and then a blank
                // GeoLocation with auto detection switched on.
                if (currentGeoLocation == null){
                    currentGeoLocation = LegacyPrefs.getSavedGeoLocation(this)
                }

                if (currentGeoLocation == null) {
                    autoDetectLocation = true
                    currentGeoLocation = GeoLocation()
                }
                widgetName = bundle.getString("WidgetName")
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
                // Without a WidgetName extra, the name is taken from the provider's class name,
                // which is the same full form that saveAndFinish matches against.
                if (widgetName == null) {
                    val info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId)
                    widgetName = info.provider.className
                }
            }
        }

        // Fullscreen window. On API 21 and later the app draws the system bar backgrounds and
        // paints the navigation bar black.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= 21) {
            val window = this.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = Color.BLACK
        }
        LanguageSetting.setLanguageForActivity(this)
        locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        setContentView(R.layout.widget_settings_activity)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayShowCustomEnabled(true)
        // The custom action-bar view is inflated with no parent, and the default title is hidden
        // in its favour.
        val mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_location_list, null)
        actionBar.setCustomView(mCustomView)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The seek bar value becomes the alpha of a black background: progress 128 stores
        // argb(128,0,0,0). The preview's alpha is then read back from the stored value, not taken
        // from progress.
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                setBkColor(this@WidgetSettingsActivity, appWidgetId, widgetName, Color.argb(progress, 0, 0, 0))
                val imageViewBk = findViewById<ImageView>(R.id.imageViewBackgroundColor)
                imageViewBk.imageAlpha = Color.alpha(getBkColor(this@WidgetSettingsActivity, appWidgetId, widgetName))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // The listener is already attached, so if this changes the value it fires with fromUser
        // false and writes the same stored color back. The default opaque black gives progress
        // 255.
        seekBar.progress = Color.alpha(getBkColor(this, appWidgetId, widgetName))

        val setWidgetTextView = findViewById<TextView>(R.id.TextViewSetWidget)
        // "Set widget" first replaces the current location's row in History, then saves and
        // finishes, or shows the detection dialog if the location still needs a lookup.
        setWidgetTextView.setOnClickListener {
            FavoriteLocationsDatabase.getInstance(this).replaceLocation(currentGeoLocation, FavoriteLocationsDatabase.LocationTable.History)
            saveAndFinish(currentGeoLocation)
        }

        val imageViewBackgroundColor = findViewById<ImageView>(R.id.imageViewBackgroundColor)
        // The previews are tinted with the stored colors, which fall back to opaque black and
        // light gray.
        imageViewBackgroundColor.setColorFilter(getBkColor(this, appWidgetId, widgetName))

        val imageViewTextColor = findViewById<ImageView>(R.id.imageViewTextColor)
        imageViewTextColor.setColorFilter(getTextColor(this, appWidgetId, widgetName))

        val relativeLayoutTextColor = findViewById<View>(R.id.relativeLayoutTextColor)
        // The picker's preference name joins the widget name and id, so each widget instance has
        // its own picker preference. Only the positive button stores a color and re-tints the
        // preview.
        relativeLayoutTextColor.setOnClickListener {
            com.skydoves.colorpickerview.ColorPickerDialog.Builder(this@WidgetSettingsActivity)
                    .setTitle(getString(R.string.TextColor))
                    .setPreferenceName("MyColorPickerDialogTextColor$widgetName$appWidgetId")
                    .setPositiveButton(getString(R.string.Ok), com.skydoves.colorpickerview.listeners.ColorEnvelopeListener { envelope, fromUser ->
                        val textColor = envelope.color
                        setTextColor(this@WidgetSettingsActivity, appWidgetId, widgetName, textColor)
                        imageViewTextColor.setColorFilter(getTextColor(this@WidgetSettingsActivity, appWidgetId, widgetName))
                    })
                    .setNegativeButton(getString(R.string.Cancel)) { dialogInterface, i ->  }
                    .attachAlphaSlideBar(true)
                    .attachBrightnessSlideBar(true)
                    .show()
        }

        ephemerisInformationSectionViewCurrent = findViewById(R.id.ephemerisInformationSectionViewCurrent)
        ephemerisInformationSectionViewCurrent.setHeaderWithListener(R.string.CurrentPosition, true, null)
        // The map view is created in code and fills the "current position" section.
        locationMapView = GeoLocationView(this, null)
        locationMapView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        ephemerisInformationSectionViewCurrent.addContentView(locationMapView)

        val imageViewMenu = findViewById<AppCompatImageView>(R.id.imageViewMenu)
        // Opens the current-location dialog for the working location; this relies on
        // currentGeoLocation having been set in onCreate.
        imageViewMenu.setOnClickListener {
            val selectionListener = this@WidgetSettingsActivity
            val geoLocation = currentGeoLocation!!
            val selectionDialog = CurrentLocationDialog.Companion.newInstance(selectionListener, geoLocation, true)
            selectionDialog.show(supportFragmentManager, "OnCurrentLocationClickedDialogFragment")
        }

        cbFollowLocation = findViewById(R.id.checkBoxFollowLocation)
        // Stores the per-widget follow flag and forces preferenceGPS to false, so any detection it
        // starts uses the fused last location. While following, the manual location list is hidden
        // and permission or detection starts at once.
        cbFollowLocation.setOnClickListener {
            val editor = sharedPrefs.edit()
            editor.putBoolean(WidgetSettingsActivity.getFollowLocationKey(appWidgetId), cbFollowLocation.isChecked)
            editor.putBoolean("preferenceGPS", false)
            editor.apply()
            if (cbFollowLocation.isChecked) {
                findViewById<FrameLayout>(R.id.frameLayout).visibility = View.GONE
                requestLocationPermission()
            } else {
                findViewById<FrameLayout>(R.id.frameLayout).visibility = View.VISIBLE
            }
        }
        // Seeds the follow flag from the checkbox's checked state at creation; onResume later
        // brings the checkbox back in line with the stored flag.
        val editor = sharedPrefs.edit()
        editor.putBoolean(WidgetSettingsActivity.getFollowLocationKey(appWidgetId), cbFollowLocation.isChecked)
        editor.apply()
        if (cbFollowLocation.isChecked) {
            requestLocationPermission()
        }

        searchButtonsLayout = findViewById(R.id.linearLayoutSearchButtons)
        if (searchButtonsVisible) {
            searchButtonsLayout.visibility = View.VISIBLE
        }

        // Six entries of the "new location" panel. Each click hides the panel before acting.
        currentLocationWifiItem = findViewById(R.id.menuItemCurrentLocationWifi)
        currentLocationGpsItem = findViewById(R.id.menuItemCurrentLocationGPS)
        googleMapsItem = findViewById(R.id.menuItemGoogleMaps)
        searchCitiesItem = findViewById(R.id.menuItemSearchCities)
        searchObservatoriesItem = findViewById(R.id.menuItemSearchObservatories)
        userDefinedLocationItem = findViewById(R.id.menuItemUserDefined)

        currentLocationWifiItem.setResourceItem(R.drawable.icon_current_location, R.string.GetCurrentLocationWifi, R.string.GetCurrentLocationDescriptionWifi)
        currentLocationGpsItem.setResourceItem(R.drawable.icon_current_location, R.string.GetCurrentLocationGPS, R.string.GetCurrentLocationDescriptionGPS)
        googleMapsItem.setResourceItem(R.drawable.icon_search_map, R.string.ReadCoordinatesFromGoogleMaps, R.string.ReadCoordinatesFromGoogleMapsDescription)
        searchCitiesItem.setResourceItem(R.drawable.icon_search_cities, R.string.ReadCoordinatesFromDatabase, R.string.ReadCoordinatesFromDatabaseDescription)
        searchObservatoriesItem.setResourceItem(R.drawable.icon_observatory, R.string.Observatories, R.string.ObservatoriesDescription)
        userDefinedLocationItem.setResourceItem(R.drawable.icon_user_defined_location, R.string.UserDefinedLocation, R.string.UserDefinedLocationDescription)

        searchCitiesItem.setOnClickListener {
            searchButtonsLayout.visibility = View.GONE
            startCitiesSearchActivity()
        }

        // A user-defined location starts as "NOTIMEZONE" at coordinates 0, 0 with the next free
        // History id and opens the editor; the result comes back as REQUEST_CODE_HISTORY_SETTINGS.
        userDefinedLocationItem.setOnClickListener {
            searchButtonsLayout.visibility = View.GONE
            val geoLocation = GeoLocation(getString(R.string.NewLocation), "NOTIMEZONE", 0f, 0f)
            geoLocation.locationId = favoriteLocationsHelper!!.getMaxId(FavoriteLocationsDatabase.LocationTable.History) + 1
            startHistoryEdit(geoLocation)
        }

        searchObservatoriesItem.setOnClickListener {
            searchButtonsLayout.visibility = View.GONE
            startObservatoriesSearchActivity()
        }

        // The Wi-Fi and GPS entries differ only in the preferenceGPS value, which
        // requestCurrentLocation reads to choose between GPS updates and the fused last location.
        // commit writes it synchronously.
        currentLocationWifiItem.setOnClickListener {
            searchButtonsLayout.visibility = View.GONE
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            editor.putBoolean("preferenceGPS", false)
            editor.commit()
            requestLocationPermission()
        }

        currentLocationGpsItem.setOnClickListener {
            searchButtonsLayout.visibility = View.GONE
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            editor.putBoolean("preferenceGPS", true)
            editor.commit()
            requestLocationPermission()
        }

        // The map activity gets a copy of the current location as a bundle, and its answer is
        // handled like a search result.
        googleMapsItem.setOnClickListener {
            searchButtonsLayout.visibility = View.GONE
            val intent = Intent(this@WidgetSettingsActivity, GoogleMapsActivity::class.java)
            intent.putExtra("table", FavoriteLocationsDatabase.LocationTable.History)
            intent.putExtra(getGeoLocationExtraKey(), currentGeoLocation!!.copy().toBundle())
            startActivityForResult(intent, REQUEST_CODE_SEARCH)
        }

        // On a fresh start the list container is created and attached under its tag. After
        // recreation the fragment manager's instance is looked up by that tag, and a new,
        // unattached one is built only if none is found.
        if (savedInstanceState == null) {
            locationListContainer = CelestialPageFactory.INSTANCE.buildLocationsList(this)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout, locationListContainer!!, "LocationListFragment")
            transaction.commit()
        } else {
            locationListContainer = supportFragmentManager.findFragmentByTag("LocationListFragment") as SlidingTabsBasicFragment?
            if (locationListContainer == null) {
                locationListContainer = CelestialPageFactory.INSTANCE.buildLocationsList(this)
            }
        }

        // Both lists report clicks to this activity through onSelectionChanged.
        firstLocationListFragment = locationListContainer!!.getFragments()[0] as LocationListFragment
        firstLocationListFragment.setSelectionListener(this)
        secondLocationListFragment = locationListContainer!!.getFragments()[1] as LocationListFragment
        secondLocationListFragment.setSelectionListener(this)

        // Fragments restored by the fragment manager get their context or fallback context from
        // this activity again.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null){
                if (fragment is AbstractSubPageFragment) {
                    fragment.setContext(this)
                } else if (fragment is SettingsFragment) {
                    fragment.setFallbackContext(this)
                }
            }
        }

        // The LegacyPrefs location and the current location both get their History timestamps
        // touched. The legacy one is added to History only when it is a different place, and the
        // History list is then refreshed.
        val geoLocation = LegacyPrefs.getSavedGeoLocation(this)
        favoriteLocationsHelper!!.updateTimestamp(currentGeoLocation, FavoriteLocationsDatabase.LocationTable.History)
        favoriteLocationsHelper!!.updateTimestamp(geoLocation, FavoriteLocationsDatabase.LocationTable.History)
        if (!geoLocation.isSameLocation(currentGeoLocation)) {
            favoriteLocationsHelper!!.saveLocation(geoLocation, FavoriteLocationsDatabase.LocationTable.History)
        }
        firstLocationListFragment.refresh() // Refresh History
        locationMapView.setGeoLocation(currentGeoLocation)
        // Dialogs recreated by the fragment manager have lost their listeners, so they are
        // reattached here. The detection dialog is shown only if one is not already present under
        // its tag, which avoids a second copy after rotation.
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag("OnCurrentLocationClickedDialogFragment")
        if (fragment != null) (fragment as CurrentLocationDialog).setSelectionListener(this)
        fragment = supportFragmentManager.findFragmentByTag("OnLocationClickedDialogFragment")
        if (fragment != null) (fragment as LocationClickedDialogFragment).setSelectionListener(this)
        fragment = supportFragmentManager.findFragmentByTag("LocationDetectionMethodDialogFragment")
        if (fragment != null) (fragment as DetectLocationDialogFragment).setListener(this)
        else {
            if (autoDetectLocation) {
                showDetectionMethodDialog()
            }
        }
    }

    /**
     * Used as a view click handler; passing a null event to onKeyUp makes it behave exactly like
     * the back key.
     */
    fun onBackClicked(view: View) {
        onKeyUp(KeyEvent.KEYCODE_BACK, null)
    }

    /**
     * The user chose device detection in the detection-method dialog; this starts the permission
     * check, which is followed by location retrieval.
     */
    override fun onSourceSelected() {
        requestLocationPermission()
    }

    /**
     * Manual entry opens the panel of search and edit options.
     */
    override fun onManualSelected() {
        searchButtonsLayout.visibility = View.VISIBLE
    }

    override fun onRefresh() {
        searchButtonsLayout.visibility = View.GONE
    }

    /**
     * The follow-location menu checkbox starts from the stored flag, which defaults to true when
     * it was never written.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.location_list_menu, menu)
        optionsMenu = menu
        val toggleFollowLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
        setMenuCheckBox(menu, R.id.ToggleFollowLocation, toggleFollowLocation)
        return true
    }

    /**
     * The item's action view holds a real CheckBox. It mirrors the item's checked state and title,
     * and its clicks are sent on to onOptionsItemSelected as if the item itself had been chosen.
     */
    private fun setMenuCheckBox(menu: Menu, itemId: Int, check: Boolean) {
        val item = menu.findItem(itemId)
        if (item != null){
            item.isChecked = check
            val cbView = item.actionView.findViewById<CheckBox>(R.id.action_item_checkbox)
            if (cbView != null) {
                cbView.isChecked = check
                cbView.text = item.title
                cbView.setOnClickListener { onOptionsItemSelected(item) }
            }
        }
    }

    /**
     * onResume can call this before the options menu exists, so an uninitialized menu simply
     * returns.
     */
    private fun setMenuItemChecked(itemId: Int, check: Boolean) {
        if (!this::optionsMenu.isInitialized) return
        val item = optionsMenu.findItem(itemId)
        if (item != null){
            item.isChecked = check
            val cbView = item.actionView.findViewById<CheckBox>(R.id.action_item_checkbox)
            cbView.isChecked = check
        }
    }

    /**
     * While the search panel is open, any key release only closes it. Otherwise back saves and
     * finishes, and saveAndFinish may show the detection dialog instead of finishing.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (searchButtonsLayout.visibility == View.VISIBLE) {
            searchButtonsLayout.visibility = View.GONE
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndFinish(currentGeoLocation)
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * The editor is created for every item, but only the follow-location branch writes with it.
     */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        val editor = sharedPrefs.edit()
        when (item.itemId) {
            // The flag is inverted only once permission allows it. When following is off and fine
            // location is not granted, the toggle is postponed until the
            // REQUEST_CODE_LOCATION_RETRY result arrives. The preference listener then updates the
            // checkbox, the menu and the list visibility.
            R.id.ToggleFollowLocation -> {
                requestLocationPermissionFromDialog {
                    val toggleFollowLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
                    editor.putBoolean(getFollowLocationKey(appWidgetId), !toggleFollowLocation)
                    editor.putBoolean("preferenceGPS", false)
                    editor.apply()
                    requestLocationPermission()
                }
                return true
            }
            R.id.NewLocation -> {
                if (searchButtonsLayout.visibility == View.GONE) {
                    searchButtonsLayout.visibility = View.VISIBLE
                } else {
                    searchButtonsLayout.visibility = View.GONE
                }
            }
            // Only the favorite-locations database is backed up or restored. A successful restore
            // refreshes both lists.
            R.id.backupRestore -> {
                val callback = object : BackupRestoreHelper.BackupRestoreCallback {
                    override fun onBackupFinished(cancelled: Boolean, context: Context) {
                        BackupRestoreHelper.showBackupResult(this@WidgetSettingsActivity, getString(R.string.Locations), cancelled)
                    }
                    override fun onRestoreFinished(success: Boolean, cancelled: Boolean, context: Context) {
                        if (success) {
                            firstLocationListFragment.refresh() // Refresh History
                            secondLocationListFragment.refresh()
                        }
                        BackupRestoreHelper.showRestoreResult(this@WidgetSettingsActivity, success)
                    }
                }
                BackupRestoreHelper.newInstance(favoriteLocationsHelper!!, callback, getString(R.string.Locations),
                        false, false, true, false, false, false).show(supportFragmentManager, "BackupRestoreDialog")
            }
            // After confirmation, clearing empties only the Saved table; History is left as it is.
            R.id.clearFavorites -> {
                val alert = AlertDialog.Builder(this)
                alert.setMessage(R.string.ReallyClearFavorites).setCancelable(false)
                        .setPositiveButton(getString(R.string.Yes)) { dialogInterface, i ->
                            favoriteLocationsHelper!!.resetTable(FavoriteLocationsDatabase.LocationTable.Saved)
                            secondLocationListFragment.refresh()
                        }
                        .setNegativeButton(getString(R.string.No)) { dialogInterface, i -> }
                val alertDialog = alert.create()
                alertDialog.setCanceledOnTouchOutside(true)
                alertDialog.show()
            }
        }
        // Apart from the follow toggle, handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Permission is needed only for switching following on. With the flag currently true, meaning
     * following will be switched off, action runs at once; with the flag false and permission
     * missing, permission is requested and action is skipped for now.
     */
    private fun requestLocationPermissionFromDialog(action: () -> Unit) {
        val toggleFollowLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission is only asked for while following the location is switched off
        if (!toggleFollowLocation && !hasPermissions(this, *permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_LOCATION_RETRY)
        } else {
            action()
        }
    }

    /**
     * Fine location is checked here. If it is missing, the answer arrives asynchronously in
     * onRequestPermissionsResult under REQUEST_CODE_FINE_LOCATION; if it is granted, or the device
     * is below API 23, retrieval starts at once.
     */
    private fun requestLocationPermission() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!hasPermissions(this, *permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_FINE_LOCATION)
        } else {
            requestCurrentLocation()
        }
    }

    /**
     * The menu icon of a row opens that location's action dialog. Tapping the row body makes it
     * the working location, and a History row is first deleted by its id. The widget's stored
     * location changes only in saveAndFinish.
     */
    override fun onSelectionChanged(clickedId: Int, geoLocation: GeoLocation, table: FavoriteLocationsDatabase.LocationTable) {
        if (clickedId == R.id.imageViewMenu) {
            val locationClickedDialogFragment = LocationClickedDialogFragment.newInstance(this, geoLocation, true, table)
            locationClickedDialogFragment.show(supportFragmentManager, "OnLocationClickedDialogFragment")
        } else if (clickedId == R.id.relativeLayout) {
            if (table == FavoriteLocationsDatabase.LocationTable.History) {
                favoriteLocationsHelper!!.deleteById(geoLocation.locationId, FavoriteLocationsDatabase.LocationTable.History)
            }
            setCurrentLocation(geoLocation)
        }
    }

    /**
     * Confirming in a dialog ends configuration with that location.
     */
    override fun onLocationConfirmed(geoLocation: GeoLocation?) {
        saveAndFinish(geoLocation)
    }

    override fun onEditCurrentLocation(geoLocation: GeoLocation?) {
        startHistoryEdit(geoLocation!!)
    }

    /**
     * Deletes by id and refreshes the list belonging to the table; any other table returns without
     * a refresh.
     */
    override fun onLocationDeleted(geoLocation: GeoLocation?, selectedTable: FavoriteLocationsDatabase.LocationTable) {
        favoriteLocationsHelper!!.deleteById(geoLocation!!.locationId, selectedTable)
        val fragment = when (selectedTable) {
            FavoriteLocationsDatabase.LocationTable.History -> firstLocationListFragment
            FavoriteLocationsDatabase.LocationTable.Saved -> secondLocationListFragment
            else -> return
        }
        fragment.refresh()
    }

    override fun onLocationEditRequested(geoLocation: GeoLocation?, selectedTable: FavoriteLocationsDatabase.LocationTable) {
        startLocationEdit(geoLocation!!, selectedTable)
    }

    /**
     * A copy is inserted, and only the Saved list is refreshed.
     */
    override fun onLocationInserted(geoLocation: GeoLocation?, selectedTable: FavoriteLocationsDatabase.LocationTable) {
        val location = geoLocation!!.copy()
        favoriteLocationsHelper!!.insertLocation(location, selectedTable)
        secondLocationListFragment.refresh()
    }

    override fun onLocationSaved(geoLocation: GeoLocation?) {
        secondLocationListFragment.refresh()
    }

    // The current location dialog's remove entry: drops the matching saved location.
    override fun onLocationRemoved(geoLocation: GeoLocation?) {
        favoriteLocationsHelper!!.deleteEquivalent(geoLocation, FavoriteLocationsDatabase.LocationTable.Saved)
        secondLocationListFragment.refresh()
    }

    /**
     * Results other than RESULT_OK are ignored. Every accepted result must carry the location
     * bundle under GEO_LOCATION_EXTRA_KEY and a "table" extra, because both are read before the
     * request code is checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val location = GeoLocation()
        if (resultCode == RESULT_OK) {
            location.readFromIntent(data!!, GEO_LOCATION_EXTRA_KEY)
            val selectedTable = data.getSerializableExtra("table") as FavoriteLocationsDatabase.LocationTable
            when (requestCode) {
                // An edited list entry replaces its row in the table it came from, and that list
                // is refreshed.
                REQUEST_CODE_LOCATION_LIST -> {
                    favoriteLocationsHelper!!.replaceLocation(location, selectedTable)
                    when (selectedTable) {
                        FavoriteLocationsDatabase.LocationTable.History -> {
                            firstLocationListFragment.refresh()
                        }
                        FavoriteLocationsDatabase.LocationTable.Saved -> {
                            secondLocationListFragment.refresh()
                        }
                    }
                }
                REQUEST_CODE_SET_LOCATION -> setCurrentLocation(location)
                // Search and map results get the next free History id, become current, and then go
                // through applyLocationFromSearch, which records them in History and refreshes the
                // list.
                REQUEST_CODE_SEARCH -> {
                    location.locationId = favoriteLocationsHelper!!.getMaxId(FavoriteLocationsDatabase.LocationTable.History) + 1
                    setCurrentLocation(location)
                    applyLocationFromSearch(location)
                }
                // Edits of the History item made from the user-defined entry become the working
                // location with a fresh History id.
                REQUEST_CODE_HISTORY_SETTINGS -> {
                    location.locationId = favoriteLocationsHelper!!.getMaxId(FavoriteLocationsDatabase.LocationTable.History) + 1
                    setCurrentLocation(location)
                }
                else -> {
                    try {
                        applyLocationFromSearch(location)
                    } catch (ignored: Exception) { }
                }
            }
        }
    }

    /**
     * A null location, or one that still needs a lookup, is ignored. Otherwise the previous
     * working location is stored in History when it is a different place, before being replaced.
     * For example, with Rome current and Paris chosen, Rome goes into History and Paris becomes
     * current.
     */
    private fun applyLocationFromSearch(geoLocation: GeoLocation?){
        if (geoLocation != null) {
            if (!geoLocation.needsLookup()) {
                this.autoDetectLocation = false
                favoriteLocationsHelper!!.updateTimestamp(geoLocation, FavoriteLocationsDatabase.LocationTable.History)
                if (!geoLocation.isSameLocation(currentGeoLocation)) {
                    favoriteLocationsHelper!!.saveLocation(currentGeoLocation, FavoriteLocationsDatabase.LocationTable.History)
                }
                firstLocationListFragment.refresh()
                setCurrentLocation(geoLocation)
            }
        }
    }

    /**
     * A missing location, or one still needing a lookup, keeps the activity open and shows the
     * detection dialog. Otherwise History is updated, the JSON goes into the widget's preference
     * file under "Location" plus the id, the widget is redrawn, and the id is returned with
     * RESULT_OK as an app-widget configuration result.
     */
    private fun saveAndFinish(geoLocation: GeoLocation?) {
        if (geoLocation == null || geoLocation.needsLookup()) {
            showDetectionMethodDialog()
        } else {
            val g = Gson()
            val json = g.toJson(geoLocation)
            // When the chosen location differs from the working one, the working one's History row
            // is replaced before the chosen one is saved.
            if (!currentGeoLocation!!.isSameLocation(geoLocation)) {
                favoriteLocationsHelper!!.replaceLocation(currentGeoLocation!!, FavoriteLocationsDatabase.LocationTable.History)
            }
            favoriteLocationsHelper!!.saveLocation(geoLocation, FavoriteLocationsDatabase.LocationTable.History)
            setSavedLocationKey(this, appWidgetId, widgetName, json)
            val widgetManager = AppWidgetManager.getInstance(this)
            if (widgetName != null) {
                // Matched on the provider's full class name; any other name skips the immediate
                // redraw, but the result is still set.
                when (widgetName) {
                    "com.sollazo.mobileobservatorypro.RiseSetWidget" -> {
                        RiseSetWidget.updater.updateWidget(this, widgetManager, appWidgetId)
                    }
                    "com.sollazo.mobileobservatorypro.EventsWidget" -> {
                        EventsWidget.refresher.updateWidget(this, widgetManager, appWidgetId)
                    }
                    "com.sollazo.mobileobservatorypro.RiseSetWidgetSmall" -> {
                        RiseSetWidgetSmall.updater.updateWidget(this, widgetManager, appWidgetId)
                    }
                    "com.sollazo.mobileobservatorypro.CelestialObjectListWidget" -> {
                        CelestialObjectListWidget.updater.updateWidget(this, widgetManager, appWidgetId)
                    }
                    "com.sollazo.mobileobservatorypro.RiseSetSolarsystemWidget" -> {
                        RiseSetSolarsystemWidget.companion.refreshWidget(this, widgetManager, appWidgetId)
                    }
                }
            }
            val intent = Intent()
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The tag here is the one onCreate looks for to avoid showing this dialog twice.
     */
    private fun showDetectionMethodDialog() {
        val dialog = DetectLocationDialogFragment.newInstance(this)
        dialog.show(supportFragmentManager, "LocationDetectionMethodDialogFragment")
    }

    /**
     * Both search activities are told the History table, and both answer through
     * REQUEST_CODE_SEARCH.
     */
    private fun startCitiesSearchActivity() {
        val intent = Intent(this, CitiesSearchActivity::class.java)
        intent.putExtra("table", FavoriteLocationsDatabase.LocationTable.History)
        startActivityForResult(intent, REQUEST_CODE_SEARCH)
    }

    private fun startObservatoriesSearchActivity() {
        val intent = Intent(this, ObservatoriesSearchActivity::class.java)
        intent.putExtra("table", FavoriteLocationsDatabase.LocationTable.History)
        startActivityForResult(intent, REQUEST_CODE_SEARCH)
    }

    /**
     * Editing a list entry returns through REQUEST_CODE_LOCATION_LIST, which replaces the row in
     * its own table without changing the working location.
     */
    private fun startLocationEdit(location: GeoLocation, selectedTable: FavoriteLocationsDatabase.LocationTable) {
        val settingsActivity = Intent(this, LocationSettingsActivity::class.java)
        settingsActivity.putExtra(GEO_LOCATION_EXTRA_KEY, location.toBundle())
        settingsActivity.putExtra("table", selectedTable)
        startActivityForResult(settingsActivity, REQUEST_CODE_LOCATION_LIST)
    }

    /**
     * Unlike startLocationEdit, the result returns through REQUEST_CODE_HISTORY_SETTINGS and
     * becomes the working location.
     */
    private fun startHistoryEdit(location: GeoLocation) {
        val settingsActivity = Intent(this, LocationSettingsActivity::class.java)
        settingsActivity.putExtra(GEO_LOCATION_EXTRA_KEY, location.toBundle())
        settingsActivity.putExtra("table", FavoriteLocationsDatabase.LocationTable.History)
        startActivityForResult(settingsActivity, REQUEST_CODE_HISTORY_SETTINGS)
    }

    /**
     * An empty grantResults array means the request was interrupted, and nothing happens. A denial
     * with no rationale to show (permanently refused, or below API 23) opens a dialog that offers
     * the app settings and stops there.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_FINE_LOCATION -> {
                if (grantResults.isEmpty()) {
                    return
                }
                // requestChanges marks a denial where a rationale may still be shown; that case
                // gets an explanation dialog whose OK asks again.
                var requestChanges = false
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission)
                                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            val builder = AlertDialog.Builder(this)
                            builder.setMessage(R.string.ExplainPermissionsLocationDoNotShowAgain)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.OpenSettings)) { dialog, which ->
                                        val intent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
                                        startActivity(intent)
                                    }
                                    .setNegativeButton(getString(R.string.NoThanks)) { dialog, which ->
                                        if (autoDetectLocation) {
                                            applyLocationFromSearch(null)
                                        }
                                    }
                            builder.create().show()
                            return
                        } else if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_FINE_LOCATION granted")
                            } else {
                                requestChanges = true
                            }
                        }
                    }
                }
                // With no such denial, the permission is treated as granted and retrieval begins.
                if (!requestChanges) {
                    requestCurrentLocation()
                } else {
                    val alert = AlertDialog.Builder(this)
                    alert.setMessage(R.string.ExplainPermissionsLocation).setCancelable(false)
                            .setPositiveButton(getString(R.string.Ok)) { dialog, _ ->
                                dialog.cancel()
                                requestLocationPermission()
                            }
                            .setNegativeButton(getString(R.string.NoThanks)) { _, _ ->
                                if (autoDetectLocation) {
                                    applyLocationFromSearch(null)
                                }
                            }
                    alert.create().show()
                }
            }
            // A grant flips the follow flag, turns GPS mode off, and continues through
            // requestLocationPermission, which now goes straight to retrieval.
            REQUEST_CODE_LOCATION_RETRY -> {
                if (grantResults.isEmpty()) {
                    return
                }
                var requestChanges = false
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission)
                                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            val builder = AlertDialog.Builder(this)
                            builder.setMessage(R.string.ExplainPermissionsLocationDoNotShowAgain)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.OpenSettings)) { dialog, which ->
                                        val intent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
                                        startActivity(intent)
                                    }
                                    .setNegativeButton(getString(R.string.NoThanks)) { _, _ -> }
                            builder.create().show()
                            return
                        } else if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_FINE_LOCATION granted")
                            } else {
                                requestChanges = true
                            }
                        }
                    }
                }
                if (!requestChanges) {
                    val toggleFollowLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
                    val editor = sharedPrefs.edit()
                    editor.putBoolean(getFollowLocationKey(appWidgetId), !toggleFollowLocation)
                    editor.putBoolean("preferenceGPS", false)
                    editor.apply()
                    requestLocationPermission()
                }
                if (requestChanges) {
                    val alert = AlertDialog.Builder(this)
                    alert.setMessage(R.string.ExplainPermissionsLocation).setCancelable(false)
                            .setPositiveButton(getString(R.string.Ok)) { dialog, _ ->
                                dialog.cancel()
                                // After the explanation, the request goes through
                                // requestLocationPermissionFromDialog again, which asks once more
                                // while following is off and permission is still missing.
                                requestLocationPermissionFromDialog {
                                    val toggleFollowLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
                                    val editor = sharedPrefs.edit()
                                    editor.putBoolean(getFollowLocationKey(appWidgetId), !toggleFollowLocation)
                                    editor.commit()
                                }
                            }
                            .setNegativeButton(getString(R.string.NoThanks)) { _, _ -> }
                    alert.create().show()
                }
            }
        }
    }

    /**
     * GPS updates are used only when preferenceGPS is true and the device reports a GPS feature;
     * all other cases ask the fused provider for its last location. Cancelling the progress dialog
     * stops GPS and falls back to the fused provider.
     */
    @SuppressLint("MissingPermission")
    private fun requestCurrentLocation() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val hasGPS = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        if (sharedPreferences.getBoolean("preferenceGPS", false) && hasGPS) {
            locationProgressDialog = ProgressDialog(this)
            locationProgressDialog!!.setTitle(R.string.RetrievingCurrentLocation)
            locationProgressDialog!!.setOnCancelListener {
                stopLocationUpdates()
                requestLastKnownLocation()
            }
            locationProgressDialog!!.show()
            startLocationUpdates()
        } else {
            requestLastKnownLocation()
        }
    }

    /**
     * Only the success path is handled. A success with a null location leads to the "no location"
     * toast in applyDetectedLocation.
     */
    @SuppressLint("MissingPermission")
    private fun requestLastKnownLocation() {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationClient.lastLocation
                .addOnSuccessListener { location ->
                    applyDetectedLocation(location)
                }
    }

    /**
     * Builds a location named "current location" with id 0 from the fix's longitude, latitude and
     * altitude, starting with the device's default timezone id. After a reverse-geocoded name and
     * a toast, the timezone is replaced by that of the nearest place in the location database.
     * Exceptions are swallowed, and true is then returned.
     */
    @SuppressLint("MissingPermission")
    private fun applyDetectedLocation(location: Location?): Boolean {
        try {
            if (location != null) {
                val clockSettings = ClockSettings.getInstance(this)
                val dateTime = clockSettings.dateTime
                dateTime.setZone(DateTimeZone.getDefault())
                val geoLocation = GeoLocation(
                        0,
                        getString(R.string.CurrentLocation),
                        dateTime.zone.id,
                        location.longitude.toFloat(),
                        location.latitude.toFloat(),
                        -999
                )
                geoLocation.setAltitude((location.altitude).toFloat())
                geoLocation.updateNameFromGeocoder(this)
                me.drakeet.support.toast.ToastCompat.makeText(this, getString(R.string.LocationChangedTo, geoLocation.name), 0).show()
                val locDataBase = LocationDatabase.getInstance(this)
                // The nearest database entry is found from the geocoder coordinates, and only its
                // timezone is copied over.
                val nearestLocation = locDataBase!!.findNearestLocation(this, geoLocation.longitudeForGeocoder, geoLocation.latitudeForGeocoder, false)
                geoLocation.setTimezoneId(nearestLocation.timezoneId)
                applyLocationFromSearch(geoLocation)
            } else {
                me.drakeet.support.toast.ToastCompat.makeText(this, getString(R.string.NoLocation), 0).show()
                return false
            }
        } catch (ignored: Exception) { }
        return true
    }

    /**
     * Asks the GPS provider for updates with a 1000 ms minimum interval and no minimum distance,
     * then starts a poll thread that reports through locationHandler and decides when to stop.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        locationManager!!.requestLocationUpdates("gps", 1000, 0f, gpsLocationListener)
        locationUpdateThread = LocationPollThread(locationHandler, locationManager, gpsLocationListener)
        locationUpdateThread!!.start()
    }

    /**
     * Each step checks for null, so this can run from onPause even when no GPS request was ever
     * started.
     */
    private fun stopLocationUpdates() {
        if (locationProgressDialog != null) {
            locationProgressDialog!!.dismiss()
        }
        if (locationManager != null) {
            locationManager!!.removeUpdates(gpsLocationListener)
        }
        if (locationUpdateThread != null) {
            locationUpdateThread!!.setState(0)
        }
    }

    /**
     * GPS acquisition is always stopped on pause, so a progress dialog never outlives the visible
     * activity.
     */
    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
        findViewById<NightLayout>(R.id.nightLayout).stopListening()
    }

    override fun onResume() {
        super.onResume()
        findViewById<NightLayout>(R.id.nightLayout).startListening()
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
        // Calling the listener by hand brings the controls up to date with any flag change made
        // while the activity was paused.
        onSharedPreferenceChanged(sharedPrefs, null)
    }

    /**
     * The keys written here match the ones onCreate reads when savedInstanceState is not null.
     */
    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        val g = Gson()
        val json = g.toJson(currentGeoLocation, GeoLocation::class.java)
        savedInstanceState.putString("currentGeoLocation", json)
        savedInstanceState.putBoolean("autoDetectLocation", autoDetectLocation)
        savedInstanceState.putString("widgetName", widgetName)
        savedInstanceState.putInt("mAppWidgetId", appWidgetId)
        savedInstanceState.putBoolean("llSearchButtons", searchButtonsLayout.visibility == View.VISIBLE)
    }

    /**
     * Ignores which key changed and always re-reads the follow flag (default true). While
     * following, the manual location list is hidden; the menu item and the checkbox mirror the
     * flag.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val toggleFollowLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
        setMenuItemChecked(R.id.ToggleFollowLocation, toggleFollowLocation)
        findViewById<FrameLayout>(R.id.frameLayout).visibility = if (toggleFollowLocation) View.GONE else View.VISIBLE
        cbFollowLocation.isChecked = toggleFollowLocation
    }

    /**
     * A copy is stored, so later changes to the caller's object do not alter the working location.
     */
    private fun setCurrentLocation(location: GeoLocation) {
        currentGeoLocation = location.copy()
        locationMapView.setGeoLocation(currentGeoLocation)
    }

    companion object {
        /**
         * Codes for startActivityForResult; the permission request codes below form a separate
         * channel, so their shared values do not collide.
         */
        private const val REQUEST_CODE_LOCATION = 1
        private const val REQUEST_CODE_LOCATION_LIST = 2
        private const val REQUEST_CODE_SET_LOCATION = 3
        private const val REQUEST_CODE_HISTORY_SETTINGS = 4
        private const val REQUEST_CODE_SEARCH = 5
        private const val REQUEST_CODE_RESERVED = 3
        private const val REQUEST_CODE_SPARE = 4

        private const val REQUEST_CODE_FINE_LOCATION = 1
        private const val REQUEST_CODE_LOCATION_RETRY = 2

        private const val CURRENT_GEO_LOCATION_KEY = "CurrentGeoLocation"
        private const val GEO_LOCATION_EXTRA_KEY = "GeoLocationBundle"
        private const val CLICKED_ID_ARRAY_ADAPTER_KEY = "ClickedIdArrayAdapter"
        private const val FOLLOW_LOCATION_WIDGET_PREFIX = "FOLLOW_LOCATION_WIDGET"

        fun getCurrentGeoLocationKey() = CURRENT_GEO_LOCATION_KEY

        fun getGeoLocationExtraKey() = GEO_LOCATION_EXTRA_KEY

        private const val WIDGET_LOCATION_PREFERENCE_KEY = "WIDGET_LOCATION_PREFERENCE"
        private const val NOTIFICATION_LOCATION_PREFERENCE_KEY = "NOTIFICATION_LOCATION_PREFERENCE"


        private const val NOTIFICATION_LOCATION_KEY = "NOTIFICATION_LOCATION"

        /**
         * For example, widget id 42 gives "FOLLOW_LOCATION_WIDGET42" in the default shared
         * preferences.
         */
        fun getFollowLocationKey(appWidgetId: Int): String {
            return FOLLOW_LOCATION_WIDGET_PREFIX + appWidgetId
        }

        /**
         * Below API 23, or with a null context, this returns true without checking. Otherwise it
         * fails on the first permission that is not granted.
         */
        private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                for (permission in permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }

        private const val LOCATION_KEY = "Location"

        /**
         * Reads the Gson JSON written by saveAndFinish from the preference file named after the
         * widget; for id 42 the key is "Location42". Returns null when nothing has been saved.
         */
        fun getSavedLocationKey(context: Context, appWidgetId: Int, widgetName: String): String? {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            return sharedPrefs.getString(LOCATION_KEY + appWidgetId, null)
        }

        /**
         * A null widgetName still opens a preference file, so the value is stored even when the
         * widget's name is unknown.
         */
        fun setSavedLocationKey(context: Context, appWidgetId: Int, widgetName: String?, location: String) {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putString(LOCATION_KEY + appWidgetId, location)
            editor.apply()
        }

        /**
         * Drops only this widget id's location entry; the other per-widget values are removed by
         * their own methods.
         */
        fun removeLocationKey(context: Context, appWidgetId: Int, widgetName: String) {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.remove(LOCATION_KEY + appWidgetId)
            editor.apply()
        }

        private const val BK_COLOR_PREFIX_KEY = "PREF_PREFIX_KEY_BK_COLOR"

        /**
         * Opaque black is the default, so a new widget's seek bar starts at 255.
         */
        fun getBkColor(context: Context, appWidgetId: Int, widgetName: String?): Int {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            return sharedPrefs.getInt(BK_COLOR_PREFIX_KEY + appWidgetId, Color.argb(255, 0, 0, 0))
        }

        /**
         * Only the alpha channel varies when called from the seek bar, but any ARGB value is
         * stored as it is.
         */
        fun setBkColor(context: Context, appWidgetId: Int, widgetName: String?, color: Int) {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putInt(BK_COLOR_PREFIX_KEY + appWidgetId, color)
            editor.apply()
        }

        fun removeBkColor(context: Context, appWidgetId: Int, widgetName: String) {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.remove(BK_COLOR_PREFIX_KEY + appWidgetId)
            editor.apply()
        }

        private const val TEXT_COLOR_PREFIX_KEY = "PREF_PREFIX_KEY_TEXT_COLOR"

        /**
         * Light gray is the default when the picker has never been confirmed for this widget id.
         */
        fun getTextColor(context: Context, appWidgetId: Int, widgetName: String?): Int {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            return sharedPrefs.getInt(TEXT_COLOR_PREFIX_KEY + appWidgetId, Color.LTGRAY)
        }

        fun setTextColor(context: Context, appWidgetId: Int, widgetName: String?, color: Int) {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putInt(TEXT_COLOR_PREFIX_KEY + appWidgetId, color)
            editor.apply()
        }


        /**
         * Removes the text color for this widget id, after which getTextColor returns light gray
         * again.
         */
        fun removeTextColor(context: Context, appWidgetId: Int, widgetName: String) {
            val sharedPrefs = context.getSharedPreferences(widgetName, Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.remove(TEXT_COLOR_PREFIX_KEY + appWidgetId)
            editor.apply()
        }
    }
}
