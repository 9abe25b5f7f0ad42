/*
 * Tab page with the same layout and setup path as SkySaveListFragment, but backed by
 * SkyViewPredefinedDatabase. It lists predefined sky situations instead of user saves. Its menu
 * hides the Upload and Add items, leaving Download, which fetches the predefined set through
 * DownloadManager2. When the download reports status 1, the list is rebound to the database so new
 * entries appear. create and setupTab keep the SkyViewFragment and tab index, onCreateView binds
 * the list, and onActivityCreated wires the model and fragment host and enables the menu. It
 * registers no preference listener and shows no tip.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.content.Context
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
import com.sollazo.mobileobservatorypro.database.FileDownloader
import com.sollazo.mobileobservatorypro.database.SkyViewPredefinedDatabase
import com.sollazo.mobileobservatorypro.draw.DownloadManager2
import com.sollazo.mobileobservatorypro.draw.SkyViewSaveDialog

class SkySavePredefinedListFragment : AbstractSubPageFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in onCreateView; the download callback also writes it when reloading.
     */
    protected lateinit var listView: SkyViewSaveListView

    private var tabIndex = 0
    private var skyViewFragment: SkyViewFragment? = null
    private var tabId = "SkySavePredefinedListFragment"


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.sky_situations_predefined_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)

        // The safe calls skip items that the inflated menu does not contain.
        var menuItem = menu.findItem(R.id.UploadSituations)
        menuItem?.isVisible = false

        menuItem = menu.findItem(R.id.AddSituation)
        menuItem?.isVisible = false
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        super.onCreateView(inflater, group, bundle)
        val view = inflater.inflate(R.layout.sky_save_list_fragment, null)

        listView = view.findViewById(R.id.myListView)

        val dataBaseSkyViewSaveHelper = SkyViewPredefinedDatabase.getInstance(context)

        listView.setDataSource(dataBaseSkyViewSaveHelper)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun setupTab(parent: Context?, skyViewFragment: SkyViewFragment?, icon: Int) {
        // Uses its own tab name but the same drawable and -1 argument as the user save list.
        super.initFromResources(
            parent,
            "SkySavePredefinedListFragment",
            R.drawable.ic_tab_moon, icon, -1
        )

        tabId = tabID
        tabIndex = icon

        this.skyViewFragment = skyViewFragment
    }

    private fun uploadSituations() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        preferences.edit()

        when (item.itemId) {
            // The Add item is hidden in onCreateOptionsMenu, so this branch runs only if that item
            // is made visible again.
            R.id.AddSituation -> {
                val dataBaseSkyViewSaveHelper = SkyViewPredefinedDatabase.getInstance(context)
                // The !! operators throw if there is no SkyViewFragment or it has no sky view.
                SkyViewSaveDialog.newInstance(
                    skyViewFragment!!.skyView!!, model, listView.arrayAdapter,
                    dataBaseSkyViewSaveHelper
                )
                    .show((context as AppCompatActivity).supportFragmentManager, "SaveSkyViewSituationDialogFragment")
                return true
            }

            R.id.UploadSituations -> {
                uploadSituations()
                return true
            }

            R.id.DownloadSituations -> {
                // getInstance returns a nullable manager; !! throws if none is available. It is
                // given the model's current date and time.
                val manager2 = DownloadManager2.getInstance(
                    requireContext(),
                    model.dateTime, (context as AppCompatActivity).supportFragmentManager
                )!!
                // The completion listener is attached before startPredefinedSkySavesDownload is
                // called.
                manager2.predefinedSkySaves
                    .setCompletionListener(object : FileDownloader.StatusListener {
                        override fun onStatus(state: Int) {
                            // Only status 1 reloads the list; every other status is ignored.
                            if (state == 1) {
                                val dataBaseSkyViewSaveHelper = SkyViewPredefinedDatabase.getInstance(context)
                                // Setting the data source again makes the list read the database
                                // contents after the download.
                                listView.setDataSource(dataBaseSkyViewSaveHelper)
                            }
                        }
                    })

                manager2.startPredefinedSkySavesDownload(context)

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * Required by the interface; this fragment never registers itself, so it is not called through
     * preferences.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the system recreates the fragment from saved state, setupTab is run again with the
        // values this instance holds.
        if (savedInstanceState != null) {
            setupTab(context, skyViewFragment, tabIndex)
        }

        listView.setMapModel(model)
            .setNewLayoutListener(fragmentHost)
        // Needed for the menu callbacks above to be invoked.
        setHasOptionsMenu(true)
    }

    private var cache: HashMap<*, *>? = null

    @Suppress("unused")
    fun clearCache() {
        if (cache != null) cache!!.clear()
    }

    companion object FACTORY {
        /**
         * Mirrors SkySaveListFragment.create: the arguments bundle is empty and setupTab sets the
         * fields directly.
         */
        fun create(context: Context, skyViewFragment: SkyViewFragment?, index: Int):SkySavePredefinedListFragment {
            val args = Bundle()
            val fragment =
                SkySavePredefinedListFragment()
            fragment.arguments = args
            fragment.setupTab(context, skyViewFragment, index)
            return fragment
        }
    }
}
