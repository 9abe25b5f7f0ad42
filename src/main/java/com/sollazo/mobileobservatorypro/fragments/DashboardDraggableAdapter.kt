/*
 * Binds the dashboard's list of cards into a RecyclerView whose items can be dragged into a new
 * order. Each item's type chooses, in onCreateViewHolder, the EphemerisCard that a holder keeps
 * for its whole life, and onBindViewHolder puts that card's view into the holder's
 * DashboardCardView and refreshes it for the stored dateOffset. Until onObjectChanged has stored a
 * date, binding does nothing. After that, every date change, drag-mode toggle, finished drag or
 * removal rebinds all items with notifyDataSetChanged. Moves and removals change dataProvider
 * first, and the whole list is then written to DataBaseDashboardHelper.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener
import com.sollazo.mobileobservatorypro.database.DataBaseDashboardHelper
import com.sollazo.mobileobservatorypro.draw.DashboardCardView
import com.sollazo.mobileobservatorypro.draw.DashboardData
import com.sollazo.mobileobservatorypro.draw.ItemMenuDialog
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisCard
import com.sollazo.mobileobservatorypro.ephemerisview.GeneralDataLoader
import com.sollazo.mobileobservatorypro.ephemerisview.GeneralDataView
import com.sollazo.mobileobservatorypro.ephemerisview.EarthMapItem
import com.sollazo.mobileobservatorypro.ephemerisview.JupiterMoonsPage
import com.sollazo.mobileobservatorypro.ephemerisview.PlanisphereView
import com.sollazo.mobileobservatorypro.ephemerisview.SaturnMoonsView
import com.sollazo.mobileobservatorypro.ephemerisview.SolarActivityCard
import com.sollazo.mobileobservatorypro.ephemerisview.TwilightPanel
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost

class DashboardDraggableAdapter(
    private val context: Context,
    private val dataProvider: DrawListAdapter,
    private val fragmentManager: FragmentHost,
    private val model: DatePositionModel,
    private val layoutType: Int
) : RecyclerView.Adapter<DashboardDraggableAdapter.DashboardViewHolder>(), DraggableItemAdapter<DashboardDraggableAdapter.DashboardViewHolder>, ItemMenuDialog.OnSelectionListener, SkyObjectListener {

    /**
     * It is private and never reassigned here, so it stays 0 and onMoveItem always calls moveItem
     * rather than swapItems.
     */
    private var sortMode: Int = 0
    /**
     * This is edit mode, set by setDragEnabled. While it is true, every card gets the dragging
     * background and is made selectable, not only the card being dragged.
     */
    private var isDragging: Boolean = false
    /**
     * It stays null until the first onObjectChanged. While it is null, onBindViewHolder returns at
     * once and leaves newly created holders unbound.
     */
    private var dateOffset: DatePosition? = null

    init {
        // Ids come from getItemId, which returns each item's time, so items need distinct times to
        // keep distinct ids.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: DashboardViewHolder, position: Int) {
        val date = dateOffset ?: return

        val `object` = dataProvider.getItem(position)
        val dashboardCardView = holder.cardView

        // Failures here, such as a CelestialObjectId that is not a String, are caught and ignored,
        // so the card below still binds.
        try {
            val objectMap = `object`.params
            if (objectMap.containsKey("CelestialObjectId")) {
                ObjectFactory.createFromId(
                    context,
                    `object`.params["CelestialObjectId"] as String,
                    model.dateTime
                )
            }
        } catch (ignored: Exception) {
        }

        val dragState = holder.dragState

        var ephemerisCard = holder.ephemerisCard
        try {

            // A card with no view is hidden and binding stops here, so that item gets no edit
            // listener and no drag background.
            ephemerisCard!!.createView()
                ?: run { dashboardCardView.visibility = View.GONE; return }

            dashboardCardView.visibility = View.VISIBLE
            dashboardCardView.hideRefresh()
            dashboardCardView.setHeader(ephemerisCard.title, true, ephemerisCard.helpResId, false, false)
            dashboardCardView.clearContent()
            // A View can have only one parent, so the card's view is detached from the cell it was
            // last shown in before it is added here; addView would throw otherwise.
            if (ephemerisCard!!.createView()?.getParent() != null) {
                val parent = ephemerisCard!!.createView()?.getParent() as ViewGroup
                parent.removeView(ephemerisCard!!.createView())
            }
            dashboardCardView.addContentView(ephemerisCard!!.createView()!!)
            ephemerisCard!!.setCardView(dashboardCardView)
            // A card with a loader moves the loader to the date, shows the loader's data, and
            // stores a copy of the date as the loader's current time. A card without a loader
            // refreshes itself for the date.
            if (ephemerisCard!!.loader != null) {
                ephemerisCard!!.loader!!.updateTime(date)
                ephemerisCard!!.applyData(ephemerisCard!!.loader!!.data)
                ephemerisCard!!.loader!!.currentTime = date.copy()
            } else {
                ephemerisCard!!.refresh(date)
            }
        } catch (e: Exception) {
            dashboardCardView.visibility = View.GONE
        }

        // The edit button opens the item menu for this position. This adapter is passed to the
        // dialog as its listener, so a selection there arrives at onSelected.
        dashboardCardView.setOnClickEditListener({ showItemDialog(`object` as DashboardData, position)  })

        // The item under the finger gets the active background. Other items get the dragging
        // background while a drag runs or while edit mode is on, and otherwise the normal one. For
        // example, in edit mode with a drag state that is not updated, the else branch still picks
        // the dragging background.
        var bgResId = R.drawable.bg_item_normal_state
        if (dragState.isUpdated) {
            if (dragState.isActive) {
                bgResId = R.drawable.bg_item_dragging_active_state
                DrawableStates.resetDrawableState(holder.container.foreground)
            } else if (dragState.isDragging || isDragging) {
                bgResId = R.drawable.bg_item_dragging_state
            }
        } else if (isDragging) {
            bgResId = R.drawable.bg_item_dragging_state
        }

        holder.container.setBackgroundResource(bgResId)
        // Cards accept selection only in edit mode.
        ephemerisCard?.setSelectable(isDragging)

        // holder.p(): a call of another build's shortened name that matches no member of the holder
    }

    /**
     * Any item may start a drag from any touch point.
     */
    override fun onCheckCanStartDrag(holder: DashboardViewHolder, i: Int, i2: Int, i3: Int): Boolean {
        return true
    }

    /**
     * View types 1 to 7 each build a different card. Any other type leaves the card null, and
     * binding then hides that item. Type 1 is the only card given a separate loader.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DashboardViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.dashboard_adapter_view, viewGroup, false)
        var ephemerisCard: EphemerisCard? = null
        when (i) {

            1 -> {
                ephemerisCard = GeneralDataView(context, null, model, false, layoutType)
                ephemerisCard.setLoader(GeneralDataLoader(context, null, model))
            }
            2 -> ephemerisCard = EarthMapItem(context, model, false, layoutType)
            3 -> ephemerisCard = PlanisphereView(context, model, false, layoutType)
            4 -> ephemerisCard = JupiterMoonsPage(context, model, false, layoutType)
            5 -> ephemerisCard = SaturnMoonsView(context, model, false, layoutType)
            6 -> ephemerisCard = TwilightPanel(context, model, false, layoutType)
            7 -> ephemerisCard = SolarActivityCard(context, model, false, layoutType)
        }
        // The twilight table (a row header and three days) needs the whole width; the other cards fit a column.
        (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = i == 6

        return DashboardViewHolder(view, ephemerisCard)
    }

    /**
     * Returning null puts no limit on where a dragged item may go.
     */
    override fun onGetItemDraggableRange(holder: DashboardViewHolder, i: Int): ItemDraggableRange? {
        return null
    }

    override fun onViewRecycled(holder: DashboardViewHolder) {
        super.onViewRecycled(holder)
        // The card stays with its holder through recycling and gets onResume here.
        holder.ephemerisCard?.onResume()
    }

    /**
     * The context must be an AppCompatActivity, because its support fragment manager shows the
     * dialog; any other context fails the cast.
     */
    fun showItemDialog(`object`: DashboardData, position: Int) {
        val dialogFragment = ItemMenuDialog.FACTORY.create(this, `object`, position).setSettings(model)
        val fm = (context as AppCompatActivity).supportFragmentManager
        dialogFragment.show(fm, "OnDashboardItemClickedDialogFragment")
    }

    /**
     * Rebinds every item so that backgrounds and selectability follow the new mode.
     */
    fun setDragEnabled(enabled: Boolean) {
        isDragging = enabled
        notifyDataSetChanged()
    }

    fun refresh() {

    }

    /**
     * Removes the chosen item and saves the whole remaining list. It then rebinds, because the
     * positions of all later items have shifted.
     */
    override fun onSelected(position: Int) {
        dataProvider.removeItem(position)
        val db = DataBaseDashboardHelper.getInstance(context)
        db.importFromProvider(dataProvider)
        notifyDataSetChanged()
    }

    /**
     * The new order is saved only once the drag ends, not on each step, and the rebind then resets
     * the drag backgrounds.
     */
    override fun onItemDragFinished(i: Int, i2: Int, z: Boolean) {
        val db = DataBaseDashboardHelper.getInstance(context)
        db.importFromProvider(dataProvider)
        notifyDataSetChanged()
    }

    /**
     * Rebinds all items so that each one picks up its drag background.
     */
    override fun onItemDragStarted(i: Int) {
        notifyDataSetChanged()
    }

    /**
     * Runs on each step of a drag and changes only dataProvider; the database is updated later, in
     * onItemDragFinished.
     */
    override fun onMoveItem(i: Int, i2: Int) {
        if (sortMode == 0) {
            dataProvider.moveItem(i, i2)
        } else {
            dataProvider.swapItems(i, i2)
        }
    }

    /**
     * Any target position is accepted.
     */
    override fun onCheckCanDrop(i: Int, i2: Int): Boolean {
        return true
    }

    override fun getItemCount(): Int {

        return dataProvider.count
    }

    /**
     * Rebinds only when the time moves by more than 1.15e-5 fractional days or the location
     * changes. For example, a shift of 2e-5 days rebinds, while a shift of 1e-5 days at the same
     * place does not. A copy is stored so that the next comparison uses this call's value.
     */
    override fun onObjectChanged(dateTime: DatePosition) {
        if (Math.abs(DatePosition.fractionalDaysBetween(dateOffset, dateTime)) > 1.15e-5
            || !dateTime.isSameLocation(dateOffset)
        ) {
            dateOffset = dateTime.copy()
            notifyDataSetChanged()
        }
    }

    override fun getItemId(position: Int): Long {
        return dataProvider.getItem(position).time
    }

    /**
     * The item's type becomes the view type that onCreateViewHolder maps to a card.
     */
    override fun getItemViewType(position: Int): Int {
        return dataProvider.getItem(position).type
    }

    /**
     * Holds, for its whole life, one card made in onCreateViewHolder. It also holds the card frame
     * and the container whose background shows the drag state.
     */
    open class DashboardViewHolder(itemView: View, ephemerisCard: EphemerisCard?) : AbstractDraggableItemViewHolder(itemView) {
        val ephemerisCard: EphemerisCard?
        val cardView: DashboardCardView
        val container: RelativeLayout

        init {
            val dashboardCardView = itemView.findViewById<DashboardCardView>(R.id.dashboardCardView)
            cardView = dashboardCardView
            container = itemView.findViewById(R.id.relativeLayout)
            this.ephemerisCard = ephemerisCard

        }
    }

    companion object DashboardAdapterCompanion {

        private val TAG = "MyDraggableItemAdapter"
    }

}
