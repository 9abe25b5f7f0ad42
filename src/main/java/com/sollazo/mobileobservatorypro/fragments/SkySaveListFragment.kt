/*
 * Tab page that lists saved sky view situations from SkyViewSaveDatabase and offers a menu action
 * to save the current sky view. create calls setupTab, which initializes the tab and keeps the
 * SkyViewFragment whose sky view would be saved. onCreateView binds the list to the database, and
 * onActivityCreated then gives the list the model and fragment host and turns on the options menu.
 * The Add item opens SkyViewSaveDialog, or an alert when no sky view is open. The fragment is a
 * preference listener only between onResume and onPause, and its change handler is empty.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.activities.SkyViewSaveListView
import com.sollazo.mobileobservatorypro.database.SkyViewSaveDatabase
import com.sollazo.mobileobservatorypro.draw.SkyViewSaveDialog
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog

open class SkySaveListFragment : AbstractSubPageFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var listView: SkyViewSaveListView

    /**
     * Holds the icon value given to setupTab so onActivityCreated can pass it again on recreation.
     */
    private var tabIndex = 0
    private var skyViewFragment: SkyViewFragment? = null
    private var tabId = "SkySaveListFragment"

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.sky_situations_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        super.onCreateView(inflater, group, bundle)
        val view = inflater.inflate(R.layout.sky_save_list_fragment, null)

        listView = view.findViewById(R.id.myListView)

        val dataBaseSkyViewSaveHelper = SkyViewSaveDatabase.getInstance(context)

        listView.setDataSource(dataBaseSkyViewSaveHelper)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun setupTab(parent: Context?, skyViewFragment: SkyViewFragment?, icon: Int) {
        super.initFromResources(
            parent,
            "SkySaveListFragment",
            R.drawable.ic_tab_moon, icon, -1
        )

        // Copies the tab id that the base class holds after initFromResources.
        tabId = tabID
        tabIndex = icon
        this.skyViewFragment = skyViewFragment
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.AddSituation -> {
                // Both checks are needed: the fragment may be missing, or present with no sky view
                // yet.
                if (skyViewFragment != null && skyViewFragment!!.skyView != null) {
                    val dataBaseSkyViewSaveHelper = SkyViewSaveDatabase.getInstance(context)
                    // The dialog receives the sky view, the model, the list's adapter and the
                    // database together.
                    SkyViewSaveDialog.newInstance(
                        skyViewFragment!!.skyView!!, model, listView.arrayAdapter,
                        dataBaseSkyViewSaveHelper
                    )
                        .show((context as AppCompatActivity).supportFragmentManager, "SaveSkyViewSituationDialogFragment")
                } else {
                    // The context is used as an activity here, as in the dialog branch.
                    val alert = AlertDialog.Builder(context)
                    // With cancelable off, only the Ok button closes the alert.
                    alert.setMessage(R.string.PleaseOpenSkyViewFirst)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

                    alert.create()
                        .show()
                }
                // Returning true marks the item as handled, so it is not passed on further.
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        // Unregistering before super.onPause means no preference callbacks arrive while paused.
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        preferences.registerOnSharedPreferenceChangeListener(this)
        // Calls the handler once with a null key, as if any preference could have changed while
        // paused.
        onSharedPreferenceChanged(preferences, null)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs on each view restore; showIfNeeded decides from the "SKY_VIEW_MOMENTS" key whether
        // the tip actually appears.
        TipOfTheDayDialog.newInstance(
            R.string.SkyViewSaves,
            R.string.SkyViewSavesQuickHelp,
            "SKY_VIEW_MOMENTS"
        )
            .showIfNeeded(
                (context as AppCompatActivity).supportFragmentManager,
                "SKY_VIEW_MOMENTS", context, "SKY_VIEW_MOMENTS"
            )
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the system recreates the fragment from saved state, setupTab is run again with the
        // values this instance holds.
        if (savedInstanceState != null) {
            setupTab(context, skyViewFragment, tabIndex)
        }

        // listView is already set here because onCreateView runs before onActivityCreated.
        listView.setMapModel(model)
            .setNewLayoutListener(fragmentHost)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    private var cache: HashMap<*, *>? = null

    @Suppress("unused")
    fun clearCache() {
        if (cache != null) cache!!.clear()
    }

    companion object {
        fun create(context: Context, skyViewFragment: SkyViewFragment?, index: Int): SkySaveListFragment {
            val args = Bundle()
            val fragment = SkySaveListFragment()
            // The arguments bundle is empty; the tab settings live only in fields set by setupTab.
            fragment.arguments = args
            fragment.setupTab(context, skyViewFragment, index)
            return fragment
        }
    }
}
