/*
 * Backs a grid of menu entries with pages from a PageSource, answering every count, item, id and
 * view-type query by looking up the page at that position. getView inflates a row, shows the page
 * title in upper case and draws the page image, passing the model's date-time and, when the page
 * names one, a celestial object. A click bounces the image, and only when that animation ends is
 * the page stored as a menu item and the settings dialog dismissed.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.MenuItemData
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.database.MenuItemsHelper
import com.sollazo.mobileobservatorypro.draw.MenuItemDialogFragment
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost
import com.sollazo.mobileobservatorypro.tools.SettingsFragment
import java.nio.IntBuffer
import java.util.Locale

class GridMenuAdapter(
    private val context: Context,
    private val provider: PageSource,
    private val fragmentManager: FragmentHost,
    private val dialogFragment: SettingsFragment,
    private val model: DatePositionModel
) : BaseAdapter(), MenuItemDialogFragment.OnSelectionListener {
    companion object {
        private const val TAG = "MyDraggableItemAdapter"
    }

    /**
     * Stores the picked item through the MenuItemsHelper for this context, then dismisses
     * dialogFragment, so one pick closes the dialog.
     */
    fun onMenuItemSelected(item: MenuItemData) {
        Log.d("DefaultGridMenuItemsAdapter", "onClick")
        MenuItemsHelper.getHelper(context).addMenuItem(item)
        dialogFragment.dismiss();
    }

    override fun onItemSelected(index: Int) {

    }

    override fun getCount(): Int {
        return provider.count
    }

    override fun getItem(position: Int): Any {
        return provider.getPage(position)
    }

    /**
     * The id is the page timestamp, so two pages with the same timestamp get the same id.
     */
    override fun getItemId(position: Int): Long {
        return provider.getPage(position).timestamp
    }

    /**
     * The page's own index serves as its view type.
     */
    override fun getItemViewType(position: Int): Int {
        return provider.getPage(position).index
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_grid_item, null)

        val holder = ViewHolder(rootView)

        val snapshot = provider.getPage(position)
        holder.titleView.text = snapshot.title
            .uppercase(Locale.getDefault())

        var celestialObject: CelestialObject? = null
        try {
            // The object is looked up only when the extras hold a "CelestialObjectId" string; any
            // exception from the cast or the factory leaves celestialObject null.
            celestialObject = if (snapshot.extras.containsKey("CelestialObjectId"))
                ObjectFactory.createFromId(
                    context,
                    snapshot.extras["CelestialObjectId"] as String,
                    model.dateTime
                )
            else
                null
        } catch (e: Exception) {
            // the item is drawn without an object if it cannot be created
        }

        // The page's source must be non-null or the !! throws; the shared bitmap and pixelBuffer
        // fields go to every draw call along with the optional object.
        holder.imageView.setImageDrawable(snapshot.source!!.createDrawable(context, celestialObject, model.dateTime, bitmap, pixelBuffer))
        holder.imageView.colorFilter = null

        // Each listener keeps its own page and holder, so a click acts on the row it was attached
        // to.
        holder.container.setOnClickListener(ItemClickListener(snapshot, holder))

        holder.container.setBackgroundResource(R.drawable.bg_item_dragging_state)

        return rootView
    }

    private inner class ItemClickListener(private val snapshot: PageSource.PageSnapshot, private val holder: ViewHolder) : View.OnClickListener {

        override fun onClick(v : View?) {
            // Selection waits for the bounce to finish, so the user sees the animation before the
            // dialog closes.
            val bounce = AnimationUtils.loadAnimation(context, R.anim.bounce)
            bounce.setAnimationListener(ItemAnimationListener())
            holder.imageView.startAnimation(bounce)
        }

        private inner class ItemAnimationListener : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // The page must also be a MenuItemData, or this cast throws a ClassCastException.
                onMenuItemSelected(snapshot as MenuItemData)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        }
    }

    class ViewHolder : AbstractDraggableItemViewHolder {
        val container: FrameLayout
        val titleView: TextView
        val imageView: ImageView

        /**
         * Looks the three views up once per inflated row so getView can fill them directly.
         */
        constructor (view: View) : super(view) {
            container = view.findViewById<View>(R.id.container) as FrameLayout
            titleView = view.findViewById(R.id.textViewTitleSmall) as TextView
            imageView = view.findViewById(R.id.imageView) as ImageView

        }}

    /**
     * Handed unchanged to each createDrawable call, so all rows share these two values.
     */
    private var pixelBuffer: IntBuffer? = null
    private var bitmap: Bitmap? = null
}
