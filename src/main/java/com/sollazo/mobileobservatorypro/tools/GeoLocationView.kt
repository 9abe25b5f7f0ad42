/*
 * Shows one geographic location using the same layout as a list row: name, country, time zone,
 * coordinates, altitude, local time, date and a small map. The layout is inflated into this view
 * and the clock time is read once, both at construction. setGeoLocation looks up the child views,
 * builds a new DatePosition from the clock settings for the given place and fills every field, so
 * getMapView returns null until it has run. A null location blanks the text fields and returns
 * early, before the map is given a date position.
 */
package com.sollazo.mobileobservatorypro.tools

import com.sollazo.mobileobservatorypro.R

/**
 * The two-argument constructor lets this view be declared in XML layouts.
 */
class GeoLocationView(context: android.content.Context, attributeSet: android.util.AttributeSet?) : android.widget.RelativeLayout(context, attributeSet) {

    /**
     * Set only by a call to setGeoLocation with a non-null value; a null call leaves the previous
     * location in place.
     */
    private var geoLocation: com.sollazo.mobileobservatorypro.GeoLocation? = null
    private var datePosition: com.sollazo.mobileobservatorypro.DatePosition? = null
    /**
     * Its fields are filled on each setGeoLocation call, not in init.
     */
    private val viewHolder = LocationViewHolder()
    /**
     * Taken in init; every setGeoLocation call passes this same instant to showZone.
     */
    private val timeMillis: Long

    private class LocationViewHolder {
        lateinit var layout: android.widget.RelativeLayout
        lateinit var nameView: android.widget.TextView
        lateinit var countryView: android.widget.TextView
        lateinit var timezoneView: android.widget.TextView
        lateinit var longitudeView: com.sollazo.mobileobservatorypro.draw.LongitudeView
        lateinit var latitudeView: com.sollazo.mobileobservatorypro.draw.LatitudeView
        lateinit var timeView: android.widget.TextView
        lateinit var dateView: android.widget.TextView
        lateinit var altitudeView: android.widget.TextView
        lateinit var menuButton: androidx.appcompat.widget.AppCompatImageView
        /**
         * Nullable, unlike the other fields, so getMapView can return null instead of throwing
         * before setGeoLocation has looked the map up.
         */
        var mapView: com.sollazo.mobileobservatorypro.draw.EarthMapViewSmall? = null
    }

    init {
        // Inflating with this view as root adds the row layout as its children, which is why the
        // later findViewById calls on this view find them.
        android.view.LayoutInflater.from(context).inflate(R.layout.location_list_view, this)
        val state = com.sollazo.mobileobservatorypro.ClockSettings.getInstance(context)
        timeMillis = state.dateTime.millis
    }

    fun getMapView(): com.sollazo.mobileobservatorypro.draw.EarthMapViewSmall? {
        return viewHolder.mapView
    }

    fun setGeoLocation(geoLocation: com.sollazo.mobileobservatorypro.GeoLocation?) {
        // A fresh DatePosition on each call, set from the current clock settings; a null location
        // is passed on to setFromState unchanged.
        val dp = com.sollazo.mobileobservatorypro.DatePosition()
        this.datePosition = dp
        dp.setFromState(com.sollazo.mobileobservatorypro.ClockSettings.getInstance(context), geoLocation)
        viewHolder.layout = findViewById(R.id.relativeLayout)
        viewHolder.nameView = findViewById(R.id.textViewName)
        viewHolder.countryView = findViewById(R.id.textViewCountry)
        viewHolder.timezoneView = findViewById(R.id.textViewTimezone)
        viewHolder.longitudeView = findViewById(R.id.longitudeView)
        viewHolder.latitudeView = findViewById(R.id.latitudeView)
        viewHolder.timeView = findViewById(R.id.textViewCurrentTime)
        viewHolder.dateView = findViewById(R.id.textViewCurrentDate)
        viewHolder.altitudeView = findViewById(R.id.textViewAltitude)
        viewHolder.menuButton = findViewById(R.id.imageViewMenu)
        viewHolder.mapView = findViewById<com.sollazo.mobileobservatorypro.draw.EarthMapViewSmall>(R.id.earthMapView)!!

        // With no location, the text fields are emptied and both coordinates are shown as 0.0,
        // while visibility and the map stay as they were.
        if (geoLocation == null) {
            viewHolder.nameView.setText(R.string.EmptyString)
            viewHolder.countryView.setText(R.string.EmptyString)
            viewHolder.timezoneView.setText(R.string.EmptyString)
            viewHolder.longitudeView.setValueDegrees(0.0f)
            viewHolder.latitudeView.setValueDegrees(0.0f)
            viewHolder.timeView.setText(R.string.EmptyString)
            viewHolder.dateView.setText(R.string.EmptyString)
            viewHolder.altitudeView.setText(R.string.EmptyString)
            return
        }

        this.geoLocation = geoLocation
        viewHolder.nameView.text = geoLocation.name

        TimeZoneAdapter.showZone(context, viewHolder.timezoneView, geoLocation.timeZone, timeMillis)
        if (geoLocation.hasTimezone()) {
            viewHolder.timezoneView.visibility = android.view.View.VISIBLE
            com.sollazo.mobileobservatorypro.tools.DisplayUtils.setTextStyle(context, viewHolder.timezoneView, R.style.TextViewSmall)
        }

        // An empty country hides the field rather than showing a blank line.
        if (geoLocation.country.length > 0) {
            viewHolder.countryView.text = geoLocation.country
            viewHolder.countryView.visibility = android.view.View.VISIBLE
        } else {
            viewHolder.countryView.visibility = android.view.View.GONE
        }

        viewHolder.longitudeView.setValueDegrees(geoLocation.longitudeForGeocoder)
        viewHolder.longitudeView.setTextAppearance(R.style.TextViewSmall)
        viewHolder.latitudeView.setValueDegrees(geoLocation.latitudeForGeocoder)
        viewHolder.latitudeView.setTextAppearance(R.style.TextViewSmall)
        viewHolder.altitudeView.text = context.getString(R.string.Altitude_m, geoLocation.altitude.toInt().toString())

        try {
            if (this.datePosition != null) {
                // The map gets a copy of the date position carrying a copy of the location, not
                // the instance this view keeps.
                val copy = datePosition!!.copy()
                copy.setGeoLocation(geoLocation.copy())
                viewHolder.mapView!!.setZoomOnLocation(true)
                viewHolder.mapView!!.setShowNight(false)
                viewHolder.mapView!!.refreshDatePosition(copy)

                // The time is formatted for this place's date position and uppercased with the
                // app's chosen locale; the weekday and date come from the same formatter.
                val skyTimeFormatter = com.sollazo.mobileobservatorypro.SkyTimeFormatter.getInstance(context, datePosition)
                val timeMedium = skyTimeFormatter.formatTime(datePosition!!.getDateTime())
                val locale = com.sollazo.mobileobservatorypro.tools.LanguageSetting.getLocale()
                val timeText = timeMedium.uppercase(locale)
                val formatWeekdayAndDate = skyTimeFormatter.formatWeekdayAndDate(datePosition!!.getDateTime())

                viewHolder.timeView.text = timeText
                viewHolder.dateView.text = formatWeekdayAndDate
                viewHolder.timeView.visibility = android.view.View.VISIBLE
                viewHolder.dateView.visibility = android.view.View.VISIBLE
                viewHolder.mapView!!.visibility = android.view.View.VISIBLE
            } else {
                viewHolder.timeView.visibility = android.view.View.GONE
                viewHolder.dateView.visibility = android.view.View.GONE
                viewHolder.mapView!!.visibility = android.view.View.GONE
            }
        } catch (e: Exception) {
            // Any error in the map or formatting is only printed; views set before the failure
            // keep their new values and the rest keep their old ones.
            e.printStackTrace()
        }
    }
}
