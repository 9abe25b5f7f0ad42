/*
 * Feeds a grid of menu pages from a PageSource into a RecyclerView and lets the user reorder them
 * by dragging through the advrecyclerview draggable adapter contract. Each page's index picks the
 * layout and holder. Binding draws a drawable, an Earth map or a stored sky bitmap, and for
 * celestial-object pages it adds rise, set, altitude and compass direction taken from the shared
 * DatePositionModel. Outside drag mode a tap plays a bounce and then dispatches the page's
 * NavigationAction, and a long press opens the item dialog; in drag mode, set by setDragging, a
 * tap opens that dialog. Moves and removals go to the provider and are written back through
 * MenuItemsHelper, and a model change of more than about a minute, or of location, rebinds every
 * item.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter as LibraryDraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.EventItem
import com.sollazo.mobileobservatorypro.GeoLocation
import com.sollazo.mobileobservatorypro.MenuItemData
import com.sollazo.mobileobservatorypro.NavigationAction
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager
import com.sollazo.mobileobservatorypro.ObjectListBuilder.ObjectListType
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.SkyFormatter
import com.sollazo.mobileobservatorypro.SkyViewSection
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject
import com.sollazo.mobileobservatorypro.astronomy.Coordinates
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener
import com.sollazo.mobileobservatorypro.callbacks.ResultListener
import com.sollazo.mobileobservatorypro.database.MenuItemsHelper
import com.sollazo.mobileobservatorypro.draw.EarthMapViewSmall
import com.sollazo.mobileobservatorypro.draw.MenuItemDialogFragment
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost
import com.sollazo.mobileobservatorypro.tools.FontFitTextView
import com.sollazo.mobileobservatorypro.tools.NightLayout
import com.sollazo.skyview.SkyViewProjection
import java.nio.IntBuffer
import java.util.Locale
import kotlin.math.abs
import org.joda.time.MutableDateTime

/**
 * The context is cast to AppCompatActivity when a dialog is shown, and mProvider is cast to
 * ObjectListAdapter when the order is saved, so both must really be those types. The model is read
 * on every bind and written by the menu actions.
 */
class DraggableItemAdapter
    (private val context: Context, private val mProvider: PageSource,
     private val myFragmentManager: FragmentHost, private val model: DatePositionModel) :
    RecyclerView.Adapter<DraggableItemAdapter.BaseViewHolder>(), LibraryDraggableItemAdapter<DraggableItemAdapter.BaseViewHolder>, MenuItemDialogFragment.OnSelectionListener, ItemChangeListener {

    // Read only by onMoveItem. Nothing in this class assigns it, so it stays at its initial 0.
    private var moveMode = 0 //0 = move, otherwise swap

    private var mapBitmap: Bitmap? = null
    private var pixelBuffer: IntBuffer? = null

    // Editing mode as set by setDragging. It decides whether a tap opens the item dialog or runs
    // the action, and it shows the dragging background on every item.
    private var mDragging = false
    // The date and position of the last full refresh, compared in onItemChanged. It starts as
    // null.
    private var lastDatePosition: DatePosition? = null

    init {
        // Ids come from getItemId (each page's timestamp), so two pages with the same timestamp
        // would be treated as one item.
        setHasStableIds(true)
    }

    // The page's index doubles as the view type, so it must match the values that
    // onCreateViewHolder and onBindViewHolder test for.
    override fun getItemViewType(position: Int): Int {
        val entry = mProvider.getPage(position)
        return entry.index
    }

    override fun onItemChanged(
        datePosition: DatePosition?,
        objectChaged: Boolean
    ) {
        // 0.0007 day is 0.0007 × 86400 ≈ 60.5 seconds. A time step of 30 s at the same place
        // causes no rebind, while a 2 min step or a move to a new location rebinds everything.
        val dayDiff = DatePosition.fractionalDaysBetween(lastDatePosition, datePosition)

        // When the day difference already exceeds the threshold, the location test is skipped, but
        // the next line still dereferences datePosition. A null datePosition therefore throws in
        // either case.
        if ((abs(dayDiff) > 0.0007) || !datePosition!!.isSameLocation(lastDatePosition)) {
            lastDatePosition = datePosition!!.copy()
            notifyDataSetChanged()
        }
    }

    fun showLocationDialog(item: MenuItemData, position: Int) {
        val dialog = MenuItemDialogFragment.factory.newInstance(this, item, position)
            .setSettings(model)
        // The dialog reports back through onItemSelected, because this adapter is passed as its
        // listener.
        dialog.show((context as AppCompatActivity).supportFragmentManager, "OnLocationClickedDialogFragment")
    }

    // imageView is nullable because not every item layout contains R.id.imageView. The bind code
    // unwraps it only for the view types whose layout includes it.
    open class BaseViewHolder(v: View) : AbstractDraggableItemViewHolder(v) {
        val container: FrameLayout = v.findViewById<View>(R.id.container) as FrameLayout
        private val dragHandle: View? = v.findViewById<View>(R.id.drag_handle)

        val titleView: TextView = v.findViewById<View>(R.id.textViewTitleSmall) as TextView
        val imageView: ImageView? = v.findViewById<View>(R.id.imageView) as ImageView?
        val subtitleView: FontFitTextView = v.findViewById<View>(R.id.TextViewSubTitle) as FontFitTextView

    }

    // Created only for CelestialObjectInformationView pages. onBindViewHolder casts to it for that
    // type.
    class CelestialObjectViewHolder(v: View) : BaseViewHolder(v) {
        val riseView: TextView
        val setView: TextView
        val altValueView: TextView

        init {
            riseView = v.findViewById<View>(R.id.TextViewRise) as TextView
            setView = v.findViewById<View>(R.id.TextViewSet) as TextView
            altValueView = v.findViewById<View>(R.id.TextViewAltValue) as TextView
        }
    }


    // Shared by the EarthDayNight and ChangeLocation layouts. Both layouts must contain
    // R.id.earthMapView.
    class EarthMapViewHolder(v: View) : BaseViewHolder(v) {
        val earthMapView: EarthMapViewSmall

        init {
            earthMapView = v.findViewById<View>(R.id.earthMapView) as EarthMapViewSmall
        }
    }

    // A moveMode of 0 calls movePage. Any other value would call swapPages with the same two
    // positions.
    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        if (moveMode==0) {
            mProvider.movePage(fromPosition, toPosition)
        } else {
            mProvider.swapPages(fromPosition, toPosition)
        }
    }

    // Returning true for every touch point lets a drag start anywhere on the item, not only on a
    // handle.
    override fun onCheckCanStartDrag(holder: BaseViewHolder, x: Int, y: Int, w: Int): Boolean {
        return true
    }

    override fun onCheckCanDrop(from: Int, to: Int): Boolean {
        return true
    }

    // Sets the title (taken from the mode's string resource when a mode exists), resolves the
    // optional celestial object and fills the type-specific views. It then installs the click
    // handlers, picks the background from drag state, and for info pages writes the rise, set and
    // position text.
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val entry = mProvider.getPage(position)

        holder.titleView.text = (if (entry.mode == null) entry.title else context.getString(entry.mode!!.titleResId)).uppercase(Locale.getDefault())

        // Any failure while creating the object gives null. Callers then pass null into
        // createDrawable and skip the information fields.
        val body: CelestialObject? = try {
            if (entry.extras.containsKey("CelestialObjectId")) ObjectFactory.createFromId(context, entry.extras["CelestialObjectId"], model.dateTime) else null
        } catch (e: Exception) {
            null
        }
        val dragState = holder.dragState

        val viewType = holder.itemViewType

        // Types 0 and 5 and the info view all use layouts with an image. Their drawable comes from
        // the page's source, using the current model time and the possibly null body.
        if (viewType == 0 || viewType == 5 || viewType == SkyViewSection.CelestialObjectInformationView.category) {

            holder.imageView!!.setImageDrawable(entry.source!!.createDrawable(context, body, model.dateTime, mapBitmap, pixelBuffer))
            holder.imageView!!.colorFilter = null

            // Handlers are set again on each bind, so the closure's position and entry always
            // belong to the current binding. In drag mode a tap edits the item instead of running
            // it.
            holder.container.setOnClickListener { view ->
                if (mDragging) {
                    showLocationDialog(entry as MenuItemData, position)
                } else {
                    animateItemClick(holder.imageView!!, entry as MenuItemData)
                }
            }

        } else if (viewType == SkyViewSection.EarthDayNight.category) {

            val localHolder = holder as EarthMapViewHolder
            // The cast relies on onCreateViewHolder having built an EarthMapViewHolder for this
            // view type.
            localHolder.earthMapView.setWidth(200f * 2f)

            localHolder.earthMapView.refreshDatePosition(model.dateTime)

            localHolder.container.setOnClickListener { view ->
                if (mDragging) {
                    showLocationDialog(entry as MenuItemData, position)
                } else {
                    animateItemClick(localHolder.earthMapView, entry as MenuItemData)
                }
            }
        } else if (viewType == SkyViewSection.ChangeLocation.category) {

            val localHolder = holder as EarthMapViewHolder

            localHolder.earthMapView.setWidth(200f * 2f)

            // A copy is edited so that the saved location replaces only this map's position, never
            // the shared model's.
            val datePosition = model.dateTime.copy()
            val position1 = Gson().fromJson(entry.extras["Location"], GeoLocation::class.java)

            datePosition.geoLocation = position1
            localHolder.earthMapView.zoomOnLocation = true
            localHolder.earthMapView.showNight = false
            localHolder.earthMapView.refreshDatePosition(datePosition)

            localHolder.container.setOnClickListener { view ->
                if (mDragging) {
                    showLocationDialog(entry as MenuItemData, position)
                } else {
                    animateItemClick(localHolder.earthMapView, entry as MenuItemData)
                }
            }
        } else if (viewType == SkyViewSection.SetSkySave.category) {

            // Shows the bitmap stored on the page itself, not a freshly drawn one.
            val bitmap = entry.bitmap
            holder.imageView!!.setImageBitmap(bitmap)
            holder.imageView!!.colorFilter = null

            holder.container.setOnClickListener { view ->
                if (mDragging) {
                    showLocationDialog(entry as MenuItemData, position)
                } else {
                    animateItemClick(holder.imageView!!, entry as MenuItemData)
                }
            }
        }

        // Outside drag mode a long press opens the item dialog and consumes the event. In drag
        // mode it returns false, so the event is left unconsumed.
        holder.container.setOnLongClickListener { view ->

            if (!mDragging) {
                showLocationDialog(entry as MenuItemData, position)
                return@setOnLongClickListener true
            }

            false
        }

        // When the library has updated drag state, the active item gets its own background.
        // Otherwise any item being dragged, or any item in editing mode, gets the dragging
        // background, and the rest get the normal one.
        val dragging = dragState.isUpdated

        var bgResId: Int
        if (dragging) {
            if (dragState.isActive) {
                bgResId = R.drawable.bg_item_dragging_active_state

               // Clears the pressed state of the foreground so the active item does not keep a
               // stale touch highlight.
               DrawableStates.resetDrawableState(holder.container.foreground)
            } else if (dragState.isDragging || mDragging) {
                bgResId = R.drawable.bg_item_dragging_state
            } else {
                bgResId = R.drawable.bg_item_normal_state
            }
        } else if (mDragging) {
            bgResId = R.drawable.bg_item_dragging_state
        } else {
            bgResId = R.drawable.bg_item_normal_state
        }

        holder.container.setBackgroundResource(bgResId)

        // Visibility is set in both branches so a recycled holder never keeps a subtitle from
        // another page.
        if (entry.extras.containsKey("SUB_PAGE_TITLE")) {
            holder.subtitleView.visibility = View.VISIBLE
            holder.subtitleView.text = entry.extras["SUB_PAGE_TITLE"]
        } else {
            holder.subtitleView.visibility = View.GONE
        }

        if (viewType == SkyViewSection.CelestialObjectInformationView.category) {
            if (body != null) {
                // This is a safe cast only because onCreateViewHolder builds
                // CelestialObjectViewHolder for this view type.
                val objectViewHolder = holder as CelestialObjectViewHolder

                val eq = body.getPosition(model.dateTime)
                val rise = body.computeRiseEvent(model.dateTime)
                val set = body.computeSetEvent(model.dateTime)

                val coords = Coordinates()

                // Converts the object's equatorial position at the model time into horizontal
                // coordinates, which are written into coords.
                CelestialMath.computePositionOfBody(model.dateTime, eq.rightAscension, eq.declination, coords, ObjectCoordinatesManager.fallbackRenderer)

                val isDST = model.dateTime.isDaylightSaving

                // The formatter returns HTML. It is rendered and flattened to plain text here.
                objectViewHolder.riseView.text = Html.fromHtml(SkyFormatter.formatTime(rise.degrees, isDST)).toString()
                objectViewHolder.setView.text = Html.fromHtml(SkyFormatter.formatTime(set.degrees, isDST)).toString()

                val azimuth = coords.azimuth
                val altitude = coords.altitude
                // Multiplying by 57.295776 (180/π) turns the radian values into degrees, and toInt
                // truncates toward zero.
                val altDeg = (57.295776f * altitude).toInt()
                val azimuthDeg = (57.295776f * azimuth).toInt()

                // index into the eight 45° compass sectors
                val direction = (azimuthDeg + 22.5).toInt() / 45 % 8

                // For example, azimuth 350° becomes 372.5, which truncates to 372; 372 / 45 = 8
                // and 8 % 8 = 0, giving the first entry. Azimuth 100° gives 122 / 45 = 2.
                // DirectionArray needs at least eight entries.
                val text = altDeg.toString() + "° " + context.resources.getStringArray(R.array.DirectionArray)[direction]
                objectViewHolder.altValueView.text = text
            }
        }
    }

    // Called only after a tap's bounce animation ends. It maps the page's action to a model change
    // or a FragmentHost call, and actions not listed do nothing.
    fun handleMenuItemAction(item: MenuItemData) {
        when (item.action) {
            NavigationAction.ChangeFragmentLiveView -> {
                // Sets the zoom and starts live mode before switching, so the target fragment
                // opens on the updated model.
                model.setZoom(1.2f, false, false, true)
                model.startLive(context, false)
                myFragmentManager.changeFragment(item.icon!!.viewId, 0)
            }
            NavigationAction.ChangeFragment -> {
                var id = 0
                if (item.extras.containsKey("InitialFragmentId")) {
                    // toInt throws NumberFormatException if the stored value is not an integer.
                    // When the key is absent, the fragment id stays 0.
                    id = item.extras["InitialFragmentId"]!!.toInt()
                }
                myFragmentManager.changeFragment(item.icon!!.viewId, id)
            }
            NavigationAction.ChangeFragmentCelestialObjectInfo -> {
                val body = ObjectFactory.createFromId(context, item.extras["CelestialObjectId"], model.dateTime)
                // The object is built for the current model time and handed over with an optional
                // initial tab, which defaults to 0.
                myFragmentManager.showObservation(body, if (item.extras.containsKey("InitialFragmentId")) Integer.parseInt(item.extras["InitialFragmentId"]!!) else 0)
            }
            NavigationAction.ChangeLocation -> {
                // The page stores its location as JSON. Gson yields null when the extra is
                // missing.
                val location = Gson().fromJson(item.extras["Location"], GeoLocation::class.java)
                myFragmentManager.handleEvent(location)
            }
            NavigationAction.ChangeFragmentObjectList -> {
                if (item.extras.containsKey("CELESTIAL_OBJECT_LIST_TYPE")) {
                    // valueOf throws IllegalArgumentException if the stored name is not an
                    // ObjectListType constant. Without the key, nothing happens.
                    val objectListType = ObjectListType.valueOf(item.extras["CELESTIAL_OBJECT_LIST_TYPE"]!!)
                    myFragmentManager.setSettingsListener(objectListType)
                }
            }
            NavigationAction.ChangeFragmentSkySave -> {
                if (item.extras.containsKey("SKYVIEW_SAVE")) {

                    // A DatePosition instance is registered as the type adapter for
                    // MutableDateTime fields inside the saved event.
                    val gson = GsonBuilder().registerTypeAdapter(MutableDateTime::class.java, DatePosition()).create()

                    // The !! throws if the JSON decodes to null.
                    val eventItem = gson.fromJson(item.extras["SKYVIEW_SAVE"], EventItem::class.java)!!

                    showSkyViewSaveDialog(eventItem)
                }
            }
            else -> {
            }
        }
    }

    override fun getItemCount(): Int {
        return mProvider.count
    }

    // The timestamp serves as the stable id enabled in init.
    override fun getItemId(position: Int): Long {
        val entry = mProvider.getPage(position)
        return entry.timestamp
    }

    // Each view type gets its own layout. Types 0 and 5 share the photo layout, and any
    // unrecognised type falls back to list_grid_item with a plain BaseViewHolder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val vh: BaseViewHolder
        if (viewType == 0) {
            val v = inflater.inflate(R.layout.list_grid_item_photo, parent, false)
            vh = BaseViewHolder(v)
        } else if (viewType == SkyViewSection.CelestialObjectInformationView.category) {
            val v = inflater.inflate(R.layout.list_grid_item_celestial_object, parent, false)
            vh = CelestialObjectViewHolder(v)
        } else if (viewType == SkyViewSection.EarthDayNight.category) {
            val v = inflater.inflate(R.layout.list_grid_item_earth_map, parent, false)
            vh = EarthMapViewHolder(v)
        } else if (viewType == SkyViewSection.ChangeLocation.category) {
            val v = inflater.inflate(R.layout.list_grid_item_location, parent, false)
            vh = EarthMapViewHolder(v)
        } else if (viewType == SkyViewSection.SetSkySave.category) {
            val v = inflater.inflate(R.layout.list_grid_item_sky_save, parent, false)
            vh = BaseViewHolder(v)
        } else if (viewType == 5) {
            val v = inflater.inflate(R.layout.list_grid_item_photo, parent, false)
            vh = BaseViewHolder(v)
        } else {
            val v = inflater.inflate(R.layout.list_grid_item, parent, false)
            vh = BaseViewHolder(v)
        }
        return vh
    }

    // No range is returned, so this adapter imposes no limit on where an item may move.
    override fun onGetItemDraggableRange(holder: BaseViewHolder, position: Int): ItemDraggableRange? {
        return null
    }

    // Rebinds every item so that the backgrounds and tap behaviour switch together.
    fun setDragging(isDragging: Boolean) {
        mDragging = isDragging
        notifyDataSetChanged()
    }

    // After a drag the new order is written back through MenuItemsHelper; the provider is the
    // menu items' ObjectListAdapter that MenuFragment hands in.
    override fun onItemDragFinished(position: Int, removeOld: Int, doDraw: Boolean) {

        MenuItemsHelper.getHelper(context).importFromProvider(mProvider as ObjectListAdapter)

        notifyDataSetChanged()
    }

    // Rebinds everything so that the other items show the dragging background while one is held.
    override fun onItemDragStarted(position: Int) {
        notifyDataSetChanged()
    }

    // Called by MenuItemDialogFragment with the position it was opened for. The page is removed
    // and the new list is saved right away.
    override fun onItemSelected(entry: Int) {
        mProvider.removePage(entry)
        MenuItemsHelper.getHelper(context).importFromProvider(mProvider as ObjectListAdapter)

        notifyDataSetChanged()
    }

    // The action runs in onAnimationEnd, so navigation waits until the bounce has finished. A view
    // removed before then never triggers it.
    fun animateItemClick(view: View, item: MenuItemData) {

        val bounce = AnimationUtils.loadAnimation(context, R.anim.bounce)
        bounce.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {

            }

            override fun onAnimationRepeat(arg0: Animation) {

            }

            override fun onAnimationEnd(arg0: Animation) {
                handleMenuItemAction(item)
            }
        })
        view.startAnimation(bounce)
    }


    // Lets the user restore a saved sky view either as it was saved or with the current location
    // kept.
    fun showSkyViewSaveDialog(skyViewSave: EventItem) {

        val dialog = AlertDialog.Builder(context)
        dialog.setTitle(skyViewSave.title)

        // Item 0 applies the saved date and position, and item 1 applies only its time. Any other
        // index does nothing.
        dialog.setItems(R.array.SkyViewSaveClickDialogMenuFragment) { dialog, which ->

            when (which) {
                0 -> applySkyView(skyViewSave)
                1 -> {
                    applySkyViewWithRefresh(skyViewSave)
                }
                else -> {
                }
            }
        }

        val alert = dialog.create()
        alert.setCanceledOnTouchOutside(true)

        alert.show()
        // Attached after show, so the dialog's window already exists.
        NightLayout(context, null).attachToDialog(alert)
    }

    // This differs from applySkyView only in keeping the model's current location. The date and
    // position sent to updateDate are a copy with just the saved time taken over.
    private fun applySkyViewWithRefresh(eventItem: EventItem) {
        // keep the current date position and only take over the saved time
        val dp = model.dateTime.copy()
        dp.setDateTimeFrom(eventItem.datePosition!!.dateTime)
        model.updateDate(context, dp, false, false)
        // The date is updated before the center and zoom are set. The object is then created for
        // the saved date and position, not for the merged one.
        model.setProjectionCenter(eventItem.longitude, eventItem.latitude, 0.0, true)
        model.setZoom(eventItem.magnitude, true, false, true)

        val body = ObjectFactory.createFromId(context, eventItem.iconName, eventItem.datePosition)
        model.selectObject(body, null)

        if (eventItem.detailText != null) {
            // detailText must be the exact name of a SkyViewProjection constant, or valueOf
            // throws.
            model.setObjectPathState(true, SkyViewProjection.valueOf(eventItem.detailText), true)
        }

        // Zoom, center and selection are applied again once the notice reports back, so they hold
        // even if the model changed them in the meantime.
        myFragmentManager.showNotice(object : ResultListener {
            override fun onResult(model: DatePositionModel) {
                model.setZoom(eventItem.magnitude, true, false, true)
                model.setProjectionCenter(eventItem.longitude, eventItem.latitude, 0.0, true)
                model.refreshSelectedObject(context, false, false)
            }
        })
    }

    private fun applySkyView(eventItem: EventItem) {
        // Passes a copy, so the model never shares the saved event's DatePosition object.
        model.updateDate(context, eventItem.datePosition!!.copy(), false, false)
        model.setProjectionCenter(eventItem.longitude, eventItem.latitude, 0.0, true)
        model.setZoom(eventItem.magnitude, true, false, true)

        val body = ObjectFactory.createFromId(context, eventItem.iconName, eventItem.datePosition)
        model.selectObject(body, null)

        if (eventItem.detailText != null) {
            model.setObjectPathState(true, SkyViewProjection.valueOf(eventItem.detailText), true)
        }

        myFragmentManager.showNotice(object : ResultListener {
            override fun onResult(model: DatePositionModel) {
                model.setZoom(eventItem.magnitude, true, false, true)
                model.setProjectionCenter(eventItem.longitude, eventItem.latitude, 0.0, true)
                model.refreshSelectedObject(context, false, false)
            }
        })

    }

    companion object {
        private const val TAG = "MyDraggableItemAdapter"
    }


}
