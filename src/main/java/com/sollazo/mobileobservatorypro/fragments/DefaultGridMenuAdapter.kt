/*
 * Fills the add-item grid; each cell shows an item's title in upper case and its icon. A tap plays
 * a bounce animation on the icon. Only when the animation ends does onItemChosen add the item to
 * the dashboard database and dismiss the dialog that hosts the grid. The count, items, ids and
 * view types all come from dataProvider by position.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.content.Context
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
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.database.DataBaseDashboardHelper
import com.sollazo.mobileobservatorypro.draw.DashboardData
import com.sollazo.mobileobservatorypro.draw.MenuItemDialogFragment
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost
import com.sollazo.mobileobservatorypro.tools.SettingsFragment
import java.util.Locale

class DefaultGridMenuAdapter(
    private val context: Context,
    private val dataProvider: ListItemSource,
    private val fragmentManager: FragmentHost,
    private val dialogFragment: SettingsFragment,
    private val model: DatePositionModel
) : BaseAdapter(), MenuItemDialogFragment.OnSelectionListener {

    /**
     * Left empty, because choices from this grid arrive through onItemChosen instead.
     */
    override fun onItemSelected(position: Int) {
    }

    /**
     * Adds the item to the database and closes the host dialog, whose onDismiss then notifies its
     * own listener.
     */
    fun onItemChosen(`object`: DashboardData) {
        Log.d("DefaultGridMenuItemsAdapter", "onClick")
        val db = DataBaseDashboardHelper.getInstance(context)
        db.addItem(`object`)

        dialogFragment.dismiss()
    }

    override fun getCount(): Int {
        return dataProvider.count
    }


    override fun getItem(position: Int): Any {

        return dataProvider.getItem(position)
    }

    /**
     * The id is the item's time, as in the dashboard adapter.
     */
    override fun getItemId(position: Int): Long {
        return dataProvider.getItem(position).time
    }

    override fun getItemViewType(position: Int): Int {
        return dataProvider.getItem(position).type
    }


    /**
     * A new cell is inflated on every call and convertView is not reused, so each cell gets fresh
     * listeners and state.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: GridItemViewHolder? = null
        val context = parent!!.context
        val layoutInflater = LayoutInflater.from(context)


        val view = layoutInflater.inflate(R.layout.list_grid_item, null)

        holder = GridItemViewHolder(view)


        val `object` = dataProvider.getItem(position)

        val dashboardItem = `object`.drawable

        // The title is upper-cased using the device's default locale.
        holder.titleView.text = this.context.getString(dashboardItem.titleResId).toUpperCase(Locale.getDefault())
        holder.imageView.setImageResource(dashboardItem.iconResId)

        // Any color filter on the icon is cleared, so the icon shows in its own colors.
        holder.imageView.colorFilter = null

        // Each cell's listener holds its own item and holder, so a tap animates and adds the item
        // in that cell.
        holder.container.setOnClickListener(GridItemClickListener(`object`, holder))
        // Every cell gets the same background, whatever its state.
        holder.container.setBackgroundResource(R.drawable.bg_item_dragging_state)

        return view
    }

    /**
     * Delays the choice until the bounce animation has run.
     */
    private inner class GridItemClickListener internal constructor(private val `object`: ListItemSource.ListItem, private val holder: GridItemViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            val bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce)
            bounceAnimation.setAnimationListener(BounceAnimationListener())
            holder.imageView.startAnimation(bounceAnimation)
        }

        private inner class BounceAnimationListener : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {

            }

            /**
             * The item is added here, at the end of the animation, so the bounce is seen before
             * the dialog closes.
             */
            override fun onAnimationEnd(animation: Animation) {
                onItemChosen(`object` as DashboardData)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        }
    }


    /**
     * Looks up the cell's frame, title and icon once, when the cell is created.
     */
    class GridItemViewHolder(itemView: View) : AbstractDraggableItemViewHolder(itemView) {
        val container: FrameLayout
        val titleView: TextView
        val imageView: ImageView

        init {
            container = itemView.findViewById(R.id.container)
            titleView = itemView.findViewById(R.id.textViewTitleSmall)
            imageView = itemView.findViewById(R.id.imageView)
        }
    }

    companion object DefaultGridMenuAdapterCompanion {

        private val TAG = "MyDraggableItemAdapter"
    }
}
