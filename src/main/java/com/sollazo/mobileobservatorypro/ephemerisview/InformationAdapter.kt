/*
 * Feeds a RecyclerView with ephemeris pages. Each row is an EphemerisInformationSectionView, and
 * the page's own view is moved into it. The page is then brought to the shared datePosition,
 * either through its owning calculator or by updating itself. datePosition must be set before the
 * first row is bound.
 */
package com.sollazo.mobileobservatorypro.ephemerisview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView

class InformationAdapter(
    private val mContext: Context,
    private val informationBehaviors: ArrayList<EphemerisPage>
) :
    RecyclerView.Adapter<InformationAdapter.InformationViewHolder>() {

    /**
     * This is read on every bind, so assigning it after the adapter is attached but before the
     * first bind is required; reading it earlier throws. refreshViews is how a new value reaches
     * the rows already shown.
     */
    lateinit var datePosition: DatePosition

    class InformationViewHolder : RecyclerView.ViewHolder {
        val sectionView: EphemerisInformationSectionView

        constructor(itemView: View) : super(itemView) {
            sectionView = itemView.findViewById<View>(R.id.ephemerisInformationSectionView) as EphemerisInformationSectionView
        }
    }

    override fun onBindViewHolder(viewHolder: InformationViewHolder, position: Int) {
        val informationBehavior = informationBehaviors[position]
        val sectionView = viewHolder.sectionView
        try {
            // A page with no view hides its row instead of being removed from the list, so adapter
            // positions keep matching informationBehaviors.
            if (informationBehavior.createView() == null) {
                sectionView.visibility = View.GONE
                return
            }

            sectionView.visibility = View.VISIBLE
            sectionView.hideRefresh()
            sectionView.setHeader(
                informationBehavior.getTitle(),
                true,
                informationBehavior.helpRawId,
                false,
                false
            )
            sectionView.clearContent()
            // A View can have only one parent, and createView may return the same cached view on
            // every call, as EarthMapItem does. When a recycled row or an earlier bind still holds
            // it, it is detached first; otherwise adding it here throws.
            if (informationBehavior.createView()!!.parent != null) {
                (informationBehavior.createView()!!.parent as ViewGroup).removeView(
                    informationBehavior.createView()
                )
            }
            sectionView.addContentView(informationBehavior.createView())
            informationBehavior.setSectionView(sectionView)
            // For a page with an owner, the calculator is moved to the date and the page is bound
            // with its data. The calculator then keeps its own copy of the date it last computed,
            // so later changes to datePosition do not alter it.
            val calculator = informationBehavior.owner
            if (calculator != null) {
                calculator.updateTime(datePosition)
                informationBehavior.bindData(calculator.data)
                calculator.currentTime = datePosition.copy()
            } else {
                informationBehavior.update(datePosition)
            }
        } catch (e: Exception) {
            sectionView?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InformationViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.ephemeris_adapter_view, parent, false)

        return InformationViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return informationBehaviors.size
    }

    /**
     * Rebinds every section, so each page is brought to the current datePosition.
     */
    fun refreshViews() {
        notifyDataSetChanged()
    }
}
