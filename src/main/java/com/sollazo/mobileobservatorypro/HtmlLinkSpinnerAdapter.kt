/*
 * Feeds a Spinner with HtmlItem entries and labels each entry with its linkNameResId string
 * resource. The closed spinner and the open drop-down inflate different layouts. Both look up
 * textViewTitle once for each newly inflated row and keep it in a ViewHolder stored as the row's
 * tag. When Android passes back a recycled row, that holder is reused without another lookup.
 */
package com.sollazo.mobileobservatorypro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * values is the same list handed to ArrayAdapter, so the positions the spinner passes in index it
 * directly.
 */
internal class HtmlLinkSpinnerAdapter(
    context: Context,
    private val values: ArrayList<HtmlItem>
) : ArrayAdapter<HtmlItem>(context, android.R.layout.simple_spinner_item, values) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView = convertView

        val holder: ViewHolder
        // A null convertView means there is no recycled row to reuse. Otherwise the tag cast
        // relies on the row having been inflated by this same method.
        if (rowView == null) {
            // Inflate drop-down view
            holder = ViewHolder()
            rowView = LayoutInflater.from(context).inflate(
                R.layout.html_link_spinner_item,
                parent, false
            )
            holder.textView = rowView.findViewById<TextView>(R.id.textViewTitle)!!
            rowView.tag = holder
        } else {
            holder = rowView.tag as ViewHolder
        }

        val item = values[position]
        holder.textView.setText(item.linkNameResId)

        return rowView
    }

    /**
     * Builds the view shown in the collapsed spinner, using the title layout instead of the
     * drop-down row layout.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView = convertView

        val holder: ViewHolder
        if (rowView == null) {
            // Inflate header view
            holder = ViewHolder()
            rowView = LayoutInflater.from(context).inflate(
                R.layout.html_link_spinner_title_item,
                parent, false
            )
            holder.textView = rowView.findViewById<TextView>(R.id.textViewTitle)!!
            rowView.tag = holder
        } else {
            holder = rowView.tag as ViewHolder
        }

        val item = values[position]
        holder.textView.setText(item.linkNameResId)

        return rowView
    }


    /**
     * Holds the label view so recycled rows skip findViewById.
     */
    private class ViewHolder {
        lateinit var textView: TextView
    }
}
