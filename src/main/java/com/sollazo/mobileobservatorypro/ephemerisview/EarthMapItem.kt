/*
 * Shows an Earth map with a satellite on it as an ephemeris card. createView builds the map view
 * once, sizes it to a share of the display width and hands it a satellite object. Later calls
 * return the same view. refresh passes each new date and position to that map, so it needs
 * createView to have run first.
 */
package com.sollazo.mobileobservatorypro.ephemerisview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.ScreenMetrics
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.draw.EarthMapView

class EarthMapItem(
    context: Context,
    sectionTag: DatePositionModel?,
    checkAlert: Boolean,
    section: Int
) : EphemerisCard(
    context, null, sectionTag, checkAlert, section
) {
    private var earthMapView: EarthMapView? = null

    init {
        helpResId = -1
        this.title = context.getString(R.string.EarthMap)
    }

    override fun createView(): View? {
        if (earthMapView == null) {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.earth_map, null)
            earthMapView = view.findViewById(R.id.earthmap)
            val spaceWidth = .95f
            // The width is the display width times 0.95, split evenly across the card columns. For
            // example, a 1080 px display with 2 columns gives 1080 × 0.95 / 2 = 513 px.
            val imageWidth = (ScreenMetrics.getDisplayWidth(context) * spaceWidth / columns)
            earthMapView!!.setWidth(imageWidth)
            val lp = earthMapView!!.layoutParams
            // Setting the height to half the width keeps the map at a 2:1 ratio. For a 513 px
            // width the height is 256, because toInt truncates 256.5.
            lp.height = (imageWidth / 2).toInt()
            lp.width = imageWidth.toInt()
            earthMapView!!.layoutParams = lp
            // The map is given a fixed artificial satellite, created from this ID through the
            // calculator source; none until the satellite elements are downloaded.
            earthMapView!!.setSatellite(
                ObjectFactory.createFromId(
                    context,
                    "ID90ArtificialSatellite25544",
                    calculatorSource
                ) as ArtificialSatellite2?
            )
        }
        return earthMapView!!
    }

    /**
     * The map draws nothing from ephemeris data, so this is empty. Its only input comes through
     * refresh.
     */
    override fun applyData(mydata: EphemerisData) {
    }

    /**
     * This throws if called before createView, because earthMapView is only assigned there.
     */
    override fun refresh(datePosition: DatePosition) {
        earthMapView!!.refreshDatePosition(datePosition)
    }
}
