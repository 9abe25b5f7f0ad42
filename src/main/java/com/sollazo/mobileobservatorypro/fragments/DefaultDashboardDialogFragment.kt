/*
 * Shows a grid of dashboard items the user can add, as an AlertDialog. onCreateDialog inflates the
 * grid layout, fills it from a new MenuAdapter through DefaultGridMenuAdapter, and makes the close
 * text dismiss the dialog. Choosing an item also dismisses the dialog, from inside the adapter.
 * Every dismissal reaches onDismiss, which calls the listener if one is set.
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

class DefaultDashboardDialogFragment : SettingsFragment() {
    private var adapter: DefaultGridMenuAdapter? = null
    private var gridView: GridView? = null
    private lateinit var dataProvider: MenuAdapter

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter drops the grid's hold on it and, through the adapter, on this
        // fragment.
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

        // A fresh MenuAdapter is made each time the dialog is created.
        dataProvider = MenuAdapter(context)
        gridView = rootView.findViewById(R.id.gridView)
        val textViewClose = rootView.findViewById<View>(R.id.textViewClose) as TextView
        textViewClose.setOnClickListener { dismiss() }

        // The adapter gets this fragment so that it can dismiss the dialog once an item is chosen.
        adapter = DefaultGridMenuAdapter(requireContext(), dataProvider, layout, this, settings)

        gridView!!.adapter = adapter

        alertDialogBuilder.setView(rootView)
        val dialog = alertDialogBuilder.create()
        // Tapping outside also dismisses the dialog and so passes through onDismiss.
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs on every dismissal, whether or not an item was chosen.
        if (listener != null) {
            listener!!.onResult()

        }

    }

    companion object DefaultDashboardDialogFragmentCompanion {
        private val TAG = "DefaultDashboardDialogFragmentNew"

        fun newInstance(): DefaultDashboardDialogFragment {
            // No arguments are stored; the Bundle is empty.
            val args = Bundle()
            val fragment = DefaultDashboardDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
