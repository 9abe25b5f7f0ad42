/*
 * Shows the dashboard tiles in a staggered-grid RecyclerView whose items can be reordered by drag
 * and drop in edit mode, and keeps the shared date moving while time runs. onViewCreated builds
 * the data provider and the adapter and wraps the adapter with the drag-drop manager.
 * onCreateOptionsMenu caches the menu items that edit mode shows or hides. onResume and onPause
 * pair up: they attach and detach the adapter as sky observer, start and stop a handler loop that
 * advances datePosition, and register and unregister the preference listener that keeps menu
 * checkboxes and the bottom bar in sync.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.database.DataBaseDashboardHelper
import com.sollazo.mobileobservatorypro.draw.ConfirmDialog
import com.sollazo.mobileobservatorypro.tools.BackupRestoreHelper
import com.sollazo.mobileobservatorypro.tools.DebugLog
import com.sollazo.mobileobservatorypro.tools.SettingsFragment
import org.joda.time.DurationFieldType
import kotlin.math.abs

/**
 * Receives add-tile results through onResult, bottom-bar clicks through onNavigationItemSelected
 * and preference changes through onSharedPreferenceChanged.
 */
class DashboardFragment : AbstractSubPageFragment(), SettingsFragment.ResultListener,
    BottomNavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * True while tiles can be dragged. onCreateOptionsMenu reapplies it to freshly inflated items,
     * and isOverlayEnabled reads it.
     */
    private var isEditMode = false
    private var recyclerView: RecyclerView? = null
    private var layoutManager2: StaggeredGridLayoutManager? = null
    private var dashboardAdapter: DashboardDraggableAdapter? = null
    private var wrappedAdapter: RecyclerView.Adapter<*>? = null
    private var dragDropManager: RecyclerViewDragDropManager? = null
    private lateinit var mDataProvider: DrawListAdapter
    /**
     * Wall-clock time of the last tick. updateElapsedTime adds the gap since then to datePosition.
     */
    private var lastUpdateTime2 : Long = System.currentTimeMillis()
    /**
     * Millis of the date last pushed to the model. The model is refreshed only once datePosition
     * moves more than 1000 ms away from it.
     */
    private var lastDatePosition : Long = 0
    private var bottomNavigation : BottomNavigationView? = null
    private var updateRunnable: Runnable? = null
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so the
     * tick loop runs on that thread.
     */
    private val handler = Handler()
    private var menu: Menu? = null
    private var setCurrentTimeItem: MenuItem? = null
    private var addItem: MenuItem? = null

    /**
     * Tapping the checkbox in the item's action view is routed to onOptionsItemSelected, so it
     * acts like selecting the item. The checkbox also takes the item's title as its text. An id
     * that is not in the menu is ignored.
     */
    private fun setMenuItemChecked(menu: Menu, resourceId: Int, checked: Boolean) {
        val menuItem = menu.findItem(resourceId)
        if (menuItem != null) {
            menuItem.isChecked = checked
            val checkBox = menuItem.actionView.findViewById<CheckBox>(R.id.action_item_checkbox)
            if (checkBox != null) {
                checkBox.isChecked = checked
                checkBox.text = menuItem.title
                checkBox.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onOptionsItemSelected(menuItem)
                    }
                })
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu, so an early preference callback
     * is harmless. Unlike setMenuItemChecked, it only syncs the checked state.
     */
    private fun updateMenuItemChecked(resourceId: Int, checked: Boolean) {
        val menuActual = menu ?: return
        val menuItem = menuActual.findItem(resourceId)
        if (menuItem != null) {
            menuItem.isChecked = checked
            val checkBox = menuItem.actionView.findViewById<CheckBox>(R.id.action_item_checkbox)
            if (checkBox != null) {
                checkBox.isChecked = checked
            }
        }
    }

    /**
     * Each run removes pending posts of itself, ticks once, then reposts itself with no delay. It
     * therefore runs on every pass of the handler's queue until stopTimeUpdates removes it.
     */
    private fun initUpdateRunnable() {
        updateRunnable = object : Runnable {
            override fun run() {
                val startTime = System.nanoTime()

                // Supprimer tous les callbacks en attente
                updateRunnable?.let { handler.removeCallbacks(it) }

                updateElapsedTime()

                // Replanifier l'exécution
                updateRunnable?.let { handler.post(it) }
            }
        }
    }
    /**
     * Needs dragDropManager, dashboardAdapter and both cached menu items, so it only works after
     * onViewCreated and onCreateOptionsMenu. Edit mode pauses the time loop, allows drag on long
     * press, shows Add and hides SetCurrentTime. Leaving edit mode reverses all of these.
     */
    private fun setEditMode(isInEditMode: Boolean) {
        if ( isInEditMode) {
            stopTimeUpdates()
        } else {
            startTimeUpdates()
        }
        isEditMode = isInEditMode
        dragDropManager!!.setInitiateOnLongPress( isInEditMode)
        dashboardAdapter!!.setDragEnabled( isInEditMode)

        if ( isInEditMode) {
            setCurrentTimeItem!!.setVisible(false)
            addItem!!.setVisible(true)
        } else {
            setCurrentTimeItem!!.setVisible(true)
            addItem!!.setVisible(false)
        }
    }

    /**
     * Read in onViewCreated, which adds the drawn item shadow only below this API level.
     */
    private val isLollipopOrNewer: Boolean
        private get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    public override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dashboardfragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
        // Cached so that updateMenuItemChecked can reach the items later from the preference
        // listener.
        this.menu = menu
        setCurrentTimeItem = menu.findItem(R.id.SetCurrentTime)
        addItem = menu.findItem(R.id.AddMenuItem)
        // Reapplies the current edit mode to the newly inflated items, which would otherwise show
        // the XML defaults.
        setEditMode(isEditMode)
        // The HomeScreen checkbox shows the inverse of preferenceShowOldMenuTiles. With the
        // default false it is checked.
        setMenuItemChecked(menu, R.id.HomeScreen, !preferences.getBoolean("preferenceShowOldMenuTiles", false))
        setMenuItemChecked(
            menu,
            R.id.ShowQuickMenu,
            preferences.getBoolean(
                "preferenceShowQuickMenuDashboard",
                true
            )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dashboard_view, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Releases the drag manager, detaches adapter and animator from the RecyclerView, and releases
     * the wrapper chain. The fields are nulled so nothing keeps the destroyed views alive.
     */
    override fun onDestroyView() {
        // Nettoyer le drag drop manager
        dragDropManager?.apply {
            release()
            dragDropManager = null
        }

        // Nettoyer RecyclerView et ses dépendances
        recyclerView?.apply {
            itemAnimator = null
            adapter = null
        }
        recyclerView = null

        // Nettoyer l'adapter
        wrappedAdapter?.let {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(it)
            wrappedAdapter = null
        }
        dashboardAdapter = null

        super.onDestroyView()
    }

    /**
     * Called from newInstance before the fragment is attached. It registers the tab's tag, icon,
     * title and help resource, hides the tab and resets the tick baseline.
     */
    fun initTab(context: Context) {
        DebugLog.logEmpty()
        super.initFromResources(
            context,
            TAG,
            R.drawable.ic_tab_menu,
            R.string.Menu,
            R.raw.help_menu
        )
        tabVisible = false

        lastUpdateTime2 = System.currentTimeMillis()
    }

    /**
     * The preference toggles are committed here, and their checkboxes update through the listener
     * registered in onResume. Every handled item except backupRestore returns true; backupRestore
     * falls through to super after showing its dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val editor = preferences.edit()
        when (item.itemId) {
            R.id.AddMenuItem -> {
                val fragment = DefaultDashboardDialogFragment.newInstance()
                        .setLayout(fragmentHost)
                fragment.setSettings(model)
                // The dialog reports back through onResult, which reloads the tiles.
                fragment.setListener(this)
                fragment.show(getFragmentManager()!!, "DefaultDashboardDialogFragmentNew")
                return true
            }
            R.id.EditMenu -> {
                setEditMode(!isEditMode)
                return true
            }
            R.id.HomeScreen -> {
                // Toggles the home screen setting (the menu tiles' one, which the main screen reads
                // for its start page; the dashboard is home while it is off, so its checkbox shows
                // the opposite). The checkbox is then updated through the preference listener.
                editor.putBoolean(
                    "preferenceShowOldMenuTiles",
                    !preferences.getBoolean("preferenceShowOldMenuTiles", false)
                )
                editor.commit()
                return true
            }
            R.id.SetCurrentTime -> {
                model.resetToNow(this.getContext(), true)
                return true
            }
            R.id.ShowQuickMenu -> {
                editor.putBoolean(
                    "preferenceShowQuickMenuDashboard",
                    !preferences.getBoolean(
                        "preferenceShowQuickMenuDashboard",
                        true
                    )
                )
                editor.commit()
                return true
            }
            // After confirmation, the database defaults are restored, the provider reloads and the
            // whole list is redrawn.
            R.id.Reset -> {
                val dialog: DialogFragment = ConfirmDialog.newInstance(
                    R.string.ResetTiles,
                    R.string.AreYouSure,
                    "",
                    true,
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            val databaseHelper =
                                DataBaseDashboardHelper.getInstance(requireContext())
                            databaseHelper.resetDefaults(requireContext())
                            mDataProvider.loadItems()
                            // Notifies the adapter set on the RecyclerView, which is the drag
                            // wrapper, so the wrapper sees the change too.
                            recyclerView!!.adapter!!.notifyDataSetChanged()
                        }
                    })
                dialog.show(getFragmentManager()!!, "YesNoDontShowAgainView")
                return true
            }
            R.id.backupRestore -> {
                val fragment: DialogFragment = BackupRestoreHelper.newInstance(
                    DataBaseDashboardHelper.getInstance(requireContext()),
                    object : BackupRestoreHelper.BackupRestoreCallback {
                        override fun onBackupFinished(success: Boolean, context: Context) {
                            BackupRestoreHelper.showBackupResult(context, getString(R.string.Menu), success)
                        }

                        override fun onRestoreFinished(
                            restoreFromCloud: Boolean,
                            createTable: Boolean,
                            context: Context
                        ) {
                            // Only a cloud restore reloads the tiles and shows a result. Other
                            // restores do nothing in this callback.
                            if (restoreFromCloud) {
                                mDataProvider.loadItems()
                                recyclerView!!.adapter!!.notifyDataSetChanged()
                                BackupRestoreHelper.showRestoreResult(context, restoreFromCloud)
                            }
                        }
                    }, getString(R.string.Menu), false, false, false, false, false, true
                )

                fragment.show(getFragmentManager()!!, "BackupRestoreDialog")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Mirrors onResume. It cancels any drag in progress, stops sky updates to the adapter, shows
     * the time buttons that onResume hid, stops the loop and stops listening to preferences.
     */
    override fun onPause() {
        super.onPause()
        dragDropManager!!.cancelDrag()
        model.removeSkyObserver(dashboardAdapter)
        if (timeChangeButtons != null) timeChangeButtons!!.visibility = View.VISIBLE
        stopTimeUpdates()
        dashboardAdapter?.refresh()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    // This is a method to start the periodic call
    protected fun startTimeUpdates() {
        // Stopping first means that repeated starts, for example from onResume and then
        // setEditMode(false), never leave two loops queued.
        stopTimeUpdates() // S'assure que l'ancien est bien supprimé

        initUpdateRunnable() // Crée un NOUVEAU runnable propre

        // Post immédiat pour démarrer
        updateRunnable?.let { handler.post(it) }
    }


    // This is a method to stop the periodic call
    protected fun stopTimeUpdates() {
        // Only removes pending posts. The next startTimeUpdates creates a new runnable anyway.
        updateRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    // This method is called periodically to update the time
    fun updateElapsedTime() {
        val currentTime = System.currentTimeMillis()
        val elapsedMillis = currentTime - lastUpdateTime2

        // Update the time for the next increment
        lastUpdateTime2 = System.currentTimeMillis()

        if(model.isTimeRunning()) {
            datePosition.addField(DurationFieldType.millis(), elapsedMillis.toInt())
        }
        if( abs(datePosition.getMillis() - lastDatePosition) > 1000) {
            lastDatePosition = datePosition.getMillis()
            model.setDateAndRefresh(datePosition)
        }
    }

    override fun onResume() {
        super.onResume()

        // The adapter receives the model's sky updates only between onResume and onPause.
        model.addSkyObserver(dashboardAdapter)
        if (timeChangeButtons != null) timeChangeButtons!!.visibility = View.GONE
        setSubtitle("")
        startTimeUpdates()
        if (recyclerView != null&&!mDataProvider.hasItemsChanged()) {
            recyclerView!!.adapter!!.notifyDataSetChanged()
        }
        preferences.registerOnSharedPreferenceChangeListener(this)
        // Calls the listener once with a null key, which it ignores, so the checkboxes and the
        // bottom bar match the current values.
        onSharedPreferenceChanged(preferences, null)
    }

    //used to restore the state of the layout (scroll y position)
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the grid's scroll state under the key that onViewCreated restores.
        outState.putParcelable("KeyForLayoutManagerState", layoutManager2!!.onSaveInstanceState())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomNavigation = view.findViewById<View>(R.id.bottom_navigation) as BottomNavigationView
        bottomNavigation!!.setOnNavigationItemSelectedListener(this)
        // A new data provider is created for every view, so onDestroyView can drop the old adapter
        // safely.
        mDataProvider = DrawListAdapter(requireContext())
        val result = this.view
        recyclerView = result!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The layout manager comes from the layout, and its span count is handed to the adapter.
        layoutManager2 = recyclerView!!.layoutManager as StaggeredGridLayoutManager?
        if (savedInstanceState != null) {
            val lmState = savedInstanceState.getParcelable<Parcelable>(
                "KeyForLayoutManagerState"
            )
            // Restored before the adapter is attached.
            layoutManager2!!.onRestoreInstanceState(lmState!!)
        }
        dragDropManager = RecyclerViewDragDropManager()
        dragDropManager?.apply {
            setDraggingItemShadowDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z3) as NinePatchDrawable?)
            // Both ways of starting a drag are off, so dragging starts only once setEditMode(true)
            // enables long press.
            setInitiateOnLongPress(false)
            setInitiateOnMove(false)
            setDragStartItemAnimationDuration(100)
            setDraggingItemAlpha(0.5f)
            setDraggingItemScale(1.1f)
            setDraggingItemRotation(0.0f)
        }
        dashboardAdapter = DashboardDraggableAdapter(requireContext(), mDataProvider, fragmentHost, model, layoutManager2!!.spanCount)
        // wrap for dragging
        wrappedAdapter = dragDropManager!!.createWrappedAdapter(dashboardAdapter!!)
        val animator = DraggableItemAnimator()
        with(recyclerView!!) {
            adapter = wrappedAdapter
            itemAnimator = animator
            if (!isLollipopOrNewer) addItemDecoration(ItemShadowDecorator(
                (ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z1) as NinePatchDrawable?)!!
            ))
        }

        dragDropManager!!.attachRecyclerView(recyclerView!!)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    // Redéfinition du callback déclenché lorsque l'on clique sur une icone de menu.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action1 -> {
                fragmentHost.changeFragment(R.id.SkyView, 0)
                return false
            }
            R.id.action2 -> {
                fragmentHost.changeFragment(R.id.Events, 0)
                return false
            }
            R.id.action3 -> {
                fragmentHost.changeFragment(R.id.ObjectsFavorites, 0)
                return false
            }
            R.id.action4 -> {
                fragmentHost.changeFragment(R.id.Search, 0)
                return false
            }
            R.id.action5 -> {
                fragmentHost.changeFragment(R.id.Preferences, 0)
                return false
            }
        }
        return false
    }
    /**
     * When in edit mode, it leaves edit mode and returns true. Otherwise it returns false.
     */
    override fun isOverlayEnabled(): Boolean {
        if(isEditMode) {
            setEditMode(false)
            return true
        }
        return false
    }
    /**
     * Called by the add-tile dialog. It reloads only when the view still exists.
     */
    override fun onResult() {
        if (recyclerView != null) {
            mDataProvider.loadItems()
            recyclerView!!.adapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Ignores the key and rereads both preferences. The quick-menu value also decides whether the
     * bottom bar is visible, so bottomNavigation must already be bound by onViewCreated.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, s: String?) {
        updateMenuItemChecked(
            R.id.HomeScreen,
            !sharedPreferences!!.getBoolean("preferenceShowOldMenuTiles", false)
        )
        updateMenuItemChecked(
            R.id.ShowQuickMenu,
            sharedPreferences.getBoolean("preferenceShowQuickMenuDashboard", true)
        )


        if (sharedPreferences.getBoolean("preferenceShowQuickMenuDashboard", true)) {
            bottomNavigation!!.visibility = View.VISIBLE
        } else bottomNavigation!!.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    companion object {

        /**
         * Passed to initFromResources as this tab's identifier.
         */
        val TAG = "DashboardFragment"
        /**
         * Creates a new instance of this fragment and initializes its tab
         * for the given context.
         *
         * @return A new instance of DashboardFragment.
         */
        fun newInstance(context: Context):DashboardFragment {
            val fragment = DashboardFragment()
            val args: Bundle = Bundle()
            fragment.arguments = args
            fragment.initTab(context)
            return fragment
        }
    }
}
