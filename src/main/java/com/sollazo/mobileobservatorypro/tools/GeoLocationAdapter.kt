/*
 * Fills the rows of a list of geographic locations, with one row for each entry of the list passed
 * in. getView inflates the row layout once and keeps its child views in a holder stored as the
 * row's tag, so a recycled row is refilled without looking its views up again. Each row shows the
 * place's name, country, time zone, coordinates and altitude, then the local time, the date and a
 * small map centred on the place, all worked out from the shared clock settings. A single
 * DatePosition is reset from those settings before each row is filled, and a tap on a row's menu
 * icon is passed to the list as an item click.
 */
package com.sollazo.mobileobservatorypro.tools

import android.content.Context
import android.widget.ArrayAdapter
import com.sollazo.mobileobservatorypro.R

/**
 * textStyle is a style resource applied to the name view only when it is greater than zero, so 0
 * keeps the style from the layout.
 */
class GeoLocationAdapter(
    private val mContext: Context,
    private val geoLocations: java.util.ArrayList<com.sollazo.mobileobservatorypro.GeoLocation>,
    private val textStyle: Int
) : ArrayAdapter<com.sollazo.mobileobservatorypro.GeoLocation>(mContext, R.layout.location_list_view, geoLocations) {
    /**
     * Shared by every getView call; setFromState overwrites it for the row being filled, so
     * between calls it holds the values of the last row drawn.
     */
    private val datePosition = com.sollazo.mobileobservatorypro.DatePosition()
    private val state = com.sollazo.mobileobservatorypro.ClockSettings.getInstance(mContext)
    /**
     * Read once when the adapter is built and passed to showZone for every row, so zone labels use
     * this fixed instant even if the clock settings change later.
     */
    private val currentTime = state.dateTime.millis

    /**
     * Keeps a row's child views so a recycled row, found again through its tag, needs no further
     * findViewById calls.
     */
    private class MyViewHolder {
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
        lateinit var mapView: com.sollazo.mobileobservatorypro.draw.EarthMapViewSmall
    }

    override fun getView(position: Int, view: android.view.View?, parent: android.view.ViewGroup): android.view.View {
        val holder: MyViewHolder
        val itemView: android.view.View
        val geoLocation: com.sollazo.mobileobservatorypro.GeoLocation

        // A null view means there is no row to recycle, so a new one is inflated and its holder
        // filled; otherwise the holder was attached as the tag when that row was first inflated.
        if (view == null) {
            val newHolder = MyViewHolder()
            itemView = android.view.LayoutInflater.from(mContext).inflate(R.layout.location_list_view, null)
            newHolder.layout = itemView.findViewById<android.widget.RelativeLayout>(R.id.relativeLayout)
            newHolder.nameView = itemView.findViewById(R.id.textViewName)
            newHolder.timeView = itemView.findViewById(R.id.textViewCurrentTime)
            newHolder.dateView = itemView.findViewById(R.id.textViewCurrentDate)
            newHolder.countryView = itemView.findViewById(R.id.textViewCountry)
            newHolder.timezoneView = itemView.findViewById(R.id.textViewTimezone)
            newHolder.longitudeView = itemView.findViewById(R.id.longitudeView)
            newHolder.latitudeView = itemView.findViewById(R.id.latitudeView)
            newHolder.altitudeView = itemView.findViewById(R.id.textViewAltitude)
            newHolder.menuButton = itemView.findViewById(R.id.imageViewMenu)
            newHolder.mapView = itemView.findViewById(R.id.earthMapView)
            itemView.setTag(newHolder)
            holder = newHolder
        } else {
            itemView = view
            holder = view.getTag() as GeoLocationAdapter.MyViewHolder
        }
        
        geoLocation = geoLocations[position]
        // Points the shared datePosition at this row's location before the time, date and map
        // below read it.
        datePosition.setFromState(com.sollazo.mobileobservatorypro.ClockSettings.getInstance(context), geoLocation)
        holder.nameView.text = geoLocation.name
        if (textStyle > 0) {
            com.sollazo.mobileobservatorypro.tools.DisplayUtils.setTextStyle(mContext, holder.nameView, textStyle)
        }

        TimeZoneAdapter.showZone(mContext, holder.timezoneView, geoLocation.timeZone, currentTime)
        if (geoLocation.hasTimezone()) {
            holder.timezoneView.visibility = android.view.View.VISIBLE
            com.sollazo.mobileobservatorypro.tools.DisplayUtils.setTextStyle(mContext, holder.timezoneView, R.style.TextViewSmall)
        }

        // An empty country hides the field, so a recycled row does not keep showing an earlier
        // row's country.
        if (geoLocation.country.length > 0) {
            holder.countryView.text = geoLocation.country
            holder.countryView.visibility = android.view.View.VISIBLE
        } else {
            holder.countryView.visibility = android.view.View.GONE
        }

        holder.longitudeView.setValueDegrees(geoLocation.longitudeForGeocoder)
        holder.longitudeView.setTextAppearance(R.style.TextViewSmall)
        holder.latitudeView.setValueDegrees(geoLocation.latitudeForGeocoder)
        holder.latitudeView.setTextAppearance(R.style.TextViewSmall)
        holder.altitudeView.text = context.getString(R.string.Altitude_m, geoLocation.altitude.toInt().toString())

        // Resource id 0 removes whatever background the row had.
        holder.layout.setBackgroundResource(0)

        try {
            if (datePosition != null) {
                // The time text is formatted for this row's date position and then uppercased with
                // the app's chosen locale.
                val skyTimeFormatter = com.sollazo.mobileobservatorypro.SkyTimeFormatter.getInstance(context, datePosition)
                val timeMedium = skyTimeFormatter.formatTime(datePosition.getDateTime())
                val locale = com.sollazo.mobileobservatorypro.tools.LanguageSetting.getLocale()
                val timeText = timeMedium.uppercase(locale)
                val formatWeekdayAndDate = skyTimeFormatter.formatWeekdayAndDate(datePosition.getDateTime())
                // The map receives a copy of datePosition that carries a copy of this location,
                // not the shared instance that the next getView call resets.
                val copy = datePosition.copy()
                copy.setGeoLocation(geoLocation.copy())
                holder.mapView.setZoomOnLocation(true)
                holder.mapView.setShowNight(false)
                holder.mapView.refreshDatePosition(copy)
                holder.timeView.text = timeText
                holder.dateView.text = formatWeekdayAndDate
                holder.timeView.visibility = android.view.View.VISIBLE
                holder.dateView.visibility = android.view.View.VISIBLE
                holder.mapView.visibility = android.view.View.VISIBLE
            } else {
                holder.timeView.visibility = android.view.View.GONE
                holder.dateView.visibility = android.view.View.GONE
                holder.mapView.visibility = android.view.View.GONE
            }
        } catch (e: Exception) {
        }

        // A new listener is set on each call, so a recycled row's menu reports the position it
        // shows now, not the one it was first built for.
        holder.menuButton.setOnClickListener(ItemClickListener(parent, position))
        return itemView
    }

    // Forwards a click on the menu icon to the list as an item click.
    class ItemClickListener(
        private val viewGroup: android.view.ViewGroup,
        private val position: Int
    ) : android.view.View.OnClickListener {
        /**
         * Casts the parent to ListView and reports the tapped view, this row's position and an id
         * of 0 as an item click.
         */
        override fun onClick(view: android.view.View) {
            (viewGroup as android.widget.ListView).performItemClick(view, position, 0L)
        }
    }
}
