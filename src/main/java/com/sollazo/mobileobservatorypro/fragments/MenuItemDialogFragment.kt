/*
 * Shows a grid of observatory items as an AlertDialog, built the same way as
 * DefaultDashboardDialogFragment but filled from ObservatoryListAdapter through GridMenuAdapter.
 * The close text dismisses it, and so does a tap outside. Each dismissal calls the listener if one
 * is set.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.tools.SettingsFragment

class MenuItemDialogFragment : SettingsFragment() {
    private var adapter: GridMenuAdapter? = null
    private var gridView: GridView? = null
    private lateinit var dataProvider: ObservatoryListAdapter

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the grid's adapter drops the grid's reference to it once the view is gone.
        if (gridView != null) {
            gridView!!.adapter = null
            gridView = null
        }
        adapter = null
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)

        // Throws if the fragment is not attached to an activity.
        val activity = this.activity!!
        val inflater = activity.layoutInflater
        val rootView = inflater.inflate(R.layout.menu_add_item_view_grid, null)

        setStyle(DialogFragment.STYLE_NO_FRAME, theme)

        // A new provider is made each time the dialog is created.
        dataProvider = ObservatoryListAdapter(context)
        gridView = rootView.findViewById(R.id.gridView)
        val textViewClose = rootView.findViewById<View>(R.id.textViewClose) as TextView
        textViewClose.setOnClickListener { dismiss() }

        adapter = GridMenuAdapter(requireContext(), dataProvider, layout, this, settings)

        gridView!!.adapter = adapter

        alertDialogBuilder.setView(rootView)
        val dialog = alertDialogBuilder.create()
        // A tap outside dismisses the dialog and so also reaches onDismiss.
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after every dismissal, however the dialog was closed.
        if (listener != null) {
            listener!!.onResult()

        }

    }

    companion object MenuItemDialogFragmentCompanion {
        private val TAG = "MenuItemDialogFragment"

        fun newInstance(): MenuItemDialogFragment {
            // No arguments are stored; the Bundle is empty.
            val args = Bundle()
            val fragment = MenuItemDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
