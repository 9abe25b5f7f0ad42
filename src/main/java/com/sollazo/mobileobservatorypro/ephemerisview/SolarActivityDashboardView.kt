/*
 * Shows a solar activity dashboard made of a sun data panel and a horizontal gallery of nine solar
 * images. initialize must be called first: it inflates the layout, fills one MenuItemList with a
 * loading placeholder per image type, attaches that list to the gallery and starts loading. Each
 * image is handled by a task run on the UI thread. The task binds its gallery slot, starts an
 * asynchronous cached fetch and, when a file path arrives, replaces the slot's drawable with the
 * decoded bitmap. Tapping a slot opens ImageViewActivity for that slot's image source.
 */
package com.sollazo.mobileobservatorypro.ephemerisview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader
import com.sollazo.mobileobservatorypro.draw.HorizontalImageGallery
import com.sollazo.mobileobservatorypro.draw.ImageViewActivity
import com.sollazo.mobileobservatorypro.draw.MenuItemList
import com.sollazo.mobileobservatorypro.draw.SunDataView

@SuppressLint("NewApi")
class SolarActivityDashboardView(context: Context?, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    private lateinit var sunDataView: SunDataView
    private lateinit var horizontalImageGallery: HorizontalImageGallery
    private lateinit var menuItemGridLarge: MenuItemList

    private var datePosition: DatePosition? = null
    /**
     * This holds the loaders started by the latest refresh and is emptied when a new refresh
     * begins.
     */
    private val galleryViews = ArrayList<CachedImageLoader>()

    /**
     * This stores the position. Gallery images are reloaded only by refresh(true), which
     * initialize calls.
     */
    fun setDatePosition(datePosition: DatePosition?) {
        this.datePosition = datePosition
        refresh(false)
    }

    /**
     * The context must be an Activity, because the cast throws for any other Context.
     */
    private fun postImageLoad(
        galleryView: HorizontalImageGallery,
        menuItemList: MenuItemList,
        item: Int,
        source: SolarImageType,
        isVisible: Boolean,
        lowPriority: Boolean
    ) {
        val loadTask = imageLoadTask(galleryView, item, menuItemList, source, isVisible)
        (context as Activity).runOnUiThread(loadTask)
    }

    /**
     * Each instance serves one slot: itemIndex selects both the gallery item and the matching
     * entry in menuItems.
     */
    private inner class imageLoadTask(
        private val gallery: HorizontalImageGallery,
        private val itemIndex: Int,
        private val menuItems: MenuItemList,
        private val source: SolarImageType,
        private val isRefresh: Boolean
    ) : Runnable {

        override fun run() {
            try {
                gallery.bindItem(itemIndex, menuItems)
                // resetItem is called with true before the fetch starts and with false once
                // onImageReady fires, bracketing the load.
                gallery.resetItem(itemIndex, true)

                val imageLoader = CachedImageLoader(context)
                imageLoader.setImageSource(source)
                // The callback may fire after run has returned, and it writes into the same shared
                // menuItems slot.
                imageLoader.retrieveImageAsync(isRefresh, imageLoadCallback())
                galleryViews.add(imageLoader)

                val clickListener = imageClickListener()
                gallery.setItemClickListener(itemIndex, clickListener)
            } catch (ignored: Exception) {
            }
        }

        private inner class imageLoadCallback : CachedImageLoader.OnImageReadyListener {
            /**
             * A null path leaves the slot with whatever drawable it already had, which is the
             * loading placeholder on first load.
             */
            override fun onImageReady(path: String?) {
                gallery.resetItem(itemIndex, false)
                if (path != null) {
                    val res: Resources = context.resources
                    val bitmap = BitmapFactory.decodeFile(path)
                    menuItems.setDrawable(itemIndex, BitmapDrawable(res, bitmap))
                    gallery.bindItem(itemIndex, menuItems)
                }
            }
        }

        private inner class imageClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, ImageViewActivity::class.java)
                // ImageViewActivity receives this slot's source under the "SunSource" key.
                intent.putExtra("SunSource", source)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Only a true flag does any work. It drops the previous loaders and posts one load per slot,
     * indexes 0 to 8, in the same order as the items added in initialize. It then posts
     * sunDataView.start to the calling thread's looper.
     */
    private fun refresh(isRefresh: Boolean) {
        if (isRefresh) {
            val handler = Handler()
            val runnable = object : Runnable {
                override fun run() {
                    sunDataView.start()
                }
            }
            handler.removeCallbacks(runnable)

            galleryViews.clear()

            var lowPrio = false
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 0,
                SolarImageType.SDOVisible, isRefresh, lowPrio
            )
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 1,
                SolarImageType.SDOMagnetogram, isRefresh, lowPrio
            )
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 2,
                SolarImageType.SDOXRay, isRefresh, lowPrio
            )
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 3,
                SolarImageType.StereoA, isRefresh, lowPrio
            )
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 4,
                SolarImageType.LASCOC2, isRefresh, lowPrio
            )
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 5,
                SolarImageType.LASCOC3, isRefresh, lowPrio
            )
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 6,
                SolarImageType.SunspotDiagram, isRefresh, lowPrio
            )
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 7,
                SolarImageType.XRayDiagram, isRefresh, lowPrio
            )

            // Low-Prio Image
            lowPrio = true
            postImageLoad(
                horizontalImageGallery, menuItemGridLarge, 8,
                SolarImageType.AuroralOval, isRefresh, lowPrio
            )

            // When refresh runs on the UI thread, runOnUiThread executes each image task
            // immediately. sunDataView.start, queued here, therefore runs after all nine slots
            // have been set up.
            if (isRefresh) {
                handler.post(runnable)
            }
        }
    }

    /**
     * This must be called once, before setDatePosition, because the lateinit views and the menu
     * list are assigned only here. It returns this so the call can be chained after construction.
     */
    fun initialize(): SolarActivityDashboardView {
        setWillNotDraw(false)
        LayoutInflater.from(context).inflate(
            R.layout.solar_activity_dashboard_item, this
        )
        horizontalImageGallery = findViewById(R.id.horizontalImageGallery)
        sunDataView = findViewById(R.id.sunDataView)

        // The order of addItem calls fixes each type's index, from SDOVisible at 0 to AuroralOval
        // at 8. The postImageLoad calls in refresh rely on the same indexes, so both lists must
        // change together.
        menuItemGridLarge = MenuItemList(context, null)
        val drawable = R.drawable.image_sun_loading
        var type = SolarImageType.SDOVisible
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        type = SolarImageType.SDOMagnetogram
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        type = SolarImageType.SDOXRay
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        type = SolarImageType.StereoA
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        type = SolarImageType.LASCOC2
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        type = SolarImageType.LASCOC3
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        type = SolarImageType.SunspotDiagram
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        type = SolarImageType.XRayDiagram
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        type = SolarImageType.AuroralOval
        menuItemGridLarge.addItem(
            drawable, type.titleRes, type.subtitleRes, 4, "Sun", null
        )
        horizontalImageGallery.setAdapter(menuItemGridLarge)
        // The adapter must be attached before loading, because each load task binds its slot from
        // menuItemGridLarge.
        refresh(true)
        return this
    }
}
