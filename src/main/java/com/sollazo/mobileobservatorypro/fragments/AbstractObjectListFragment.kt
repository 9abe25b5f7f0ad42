/*
 * Shows a list of celestial objects computed for the current date and observer position, with
 * column sets, sorting, horizontal swipe gestures and filters stored in shared preferences.
 * LoadObjectsTask fills objectListAdapter on a background thread through ObjectListBuilder, then
 * attaches it to MyListView and calls updateView on the main thread. Menu actions mostly write
 * filter keys suffixed with filterPrefix and commit them, and the preference listener registered
 * in onResume then refreshes the filter button and label. Subclasses must set newObjectListFilter,
 * objectListAdapter and the list type before onResume and loading run, because those paths read
 * them without null checks. Listeners added in onResume are removed in onPause, so the two must
 * stay paired.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager
import com.sollazo.mobileobservatorypro.ObjectListBuilder
import com.sollazo.mobileobservatorypro.ObjectListBuilder.ObjectListType
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.MenuItemData
import com.sollazo.mobileobservatorypro.SkyViewSection
import com.sollazo.mobileobservatorypro.NavigationAction
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject
import com.sollazo.mobileobservatorypro.astronomy.ObjectField
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.draw.ColumnsSetDialogFragment
import com.sollazo.mobileobservatorypro.draw.FrameDialogHelper
import com.sollazo.mobileobservatorypro.draw.MainMenuItem
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog
import com.sollazo.mobileobservatorypro.draw.ViewMode
import com.sollazo.mobileobservatorypro.mylistview.CelestialObjectAdapter
import com.sollazo.mobileobservatorypro.mylistview.MyListView
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost
import com.sollazo.mobileobservatorypro.search.CelestialObjectSearchFragment
import com.sollazo.mobileobservatorypro.tools.AbstractItemHandler
import com.sollazo.mobileobservatorypro.tools.BackupRestoreHelper
import com.sollazo.mobileobservatorypro.tools.ListChangeListener
import com.sollazo.mobileobservatorypro.tools.ObjectListFilter
import com.sollazo.mobileobservatorypro.tools.TonightsBestText
import com.sollazo.skyview.BooleanSetting
import com.sollazo.skyview.SliderSetting
import com.sollazo.skyview.SpinnerPreference

/**
 * Serves as its own gesture listener, shared-preference listener, stored-list change listener and
 * sort-result listener, so all of these callbacks land in this class.
 */
abstract class AbstractObjectListFragment : AbstractSubPageFragment(), GestureDetector.OnGestureListener,
    SharedPreferences.OnSharedPreferenceChangeListener, ListChangeListener, OnResultListener {
    /**
     * Shows the active filter's description; updateFilterButton hides it when no filter applies or
     * the description is empty.
     */
    protected var filterTypeView: TextView? = null
    var myListView: MyListView? = null
    var objectListAdapter: CelestialObjectAdapter? = null
    /**
     * Created in onCreate with this fragment as its listener and handed to MyListView in
     * onPostExecute, which is how flings reach onFling.
     */
    protected var gestureDetector: GestureDetector? = null
    /**
     * Stays null until a subclass sets it or onCreate restores it; many methods unwrap it with !!,
     * so it must be set before loading or updating.
     */
    protected var objectListType: ObjectListType? = null
    /**
     * Re-read from preferences on every updateView, so a restored value only lasts until the next
     * update.
     */
    var columnListIndex = 0
    protected var hasImageBitmaps = false
    protected var sortField: ObjectField? = null
    /**
     * Switches updateView to the separate "TonightsBestColumnsSetIndex" key and to the
     * CompleteReport default sort.
     */
    protected var isTonightsBest = false
    private var constellationAbbrev: String? = null
    protected var menu: Menu? = null
    /**
     * Scroll state captured in onPause; onPostExecute uses it only when no saved-instance state
     * exists.
     */
    var listViewState: Parcelable? = null
    protected var celestialObjectsContainer: AbstractItemHandler? = null
    protected var loadRequested = false
    /**
     * Scroll state from the saved bundle; it takes precedence over listViewState when the list is
     * restored.
     */
    protected var savedListViewState: Parcelable? = null
    /**
     * Captured in onPause and applied again in onResume; it is also written to the bundle so it
     * survives recreation.
     */
    private var firstVisibleIndex = 0
    protected lateinit var newObjectListFilter: ObjectListFilter
    /**
     * Read from fragment arguments on each onResume; the value 0 makes updateView fall back to the
     * default sort for tonight's-best lists.
     */
    protected var sortDirection = 0
    protected var sortFieldName: String? = null
    /**
     * Must be assigned before onResult runs, otherwise that call throws.
     */
    lateinit var menuItemDefaultSorting: MenuItem
    protected var actionMenuItem: MenuItem? = null
    var logTag = "AbstractObjectListFragment"
    /**
     * Appended to every filter preference key, so lists with different prefixes keep separate
     * filter settings.
     */
    var filterPrefix = ""
    /**
     * Swipe thresholds in MotionEvent pixel units: a fling counts as a swipe only with more than
     * 120 horizontal, at most 250 vertical and more than 200 per second horizontal speed.
     */
    private val minSwipeX = 120
    private val maxSwipeY = 250
    private val minSwipeVelocity = 200
    protected var showActionBarMenu = true
    protected var showColumnHeaders = true
    protected var colorBackground = true

    /**
     * Restores state only when objectListType is still null, so a caller that already configured
     * the fragment keeps its own values. The tip dialog is requested on every creation, and
     * showIfNeeded decides whether it actually appears.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gestureDetector = GestureDetector(context, this)
        if (savedInstanceState != null && objectListType == null) {
            // recreate view saved state
            savedListViewState = savedInstanceState.getParcelable("listview")
            // initObjectList runs right after the type is read and before the remaining fields are
            // restored, so during that call it still sees their defaults.
            objectListType = savedInstanceState.getSerializable("objectListType") as ObjectListType?
            initObjectList(context, objectListType)
            columnListIndex = savedInstanceState.getInt("columnListIndex")
            isTonightsBest = savedInstanceState.getBoolean("isTonightsBest")
            showActionBarMenu = savedInstanceState.getBoolean("showActionBarMenu")
            showColumnHeaders = savedInstanceState.getBoolean("showColumnHeaders")
            hasImageBitmaps = savedInstanceState.getBoolean("hasImageBitmaps")
            colorBackground = savedInstanceState.getBoolean("colorBackground")
            firstVisibleIndex = savedInstanceState.getInt("firstVisibleIndex")
            sortField =
                savedInstanceState.getSerializable("sortPhysicalDataTableField") as ObjectField?
            constellationAbbrev = savedInstanceState.getString("constellationAbbrev")
        }
        val helpDialog = TipOfTheDayDialog.newInstance(
            R.string.ObjectListTipsTitle, R.string.ObjectListTips, "OBJECT_LIST_FILTER"
        )
        // The host context must be an AppCompatActivity, or this cast throws.
        helpDialog.showIfNeeded(
            (context as AppCompatActivity).supportFragmentManager,
            "TimeChangeBarHelp2",
            context,
            "OBJECT_LIST_FILTER"
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        super.onCreateView(inflater, container, state)
        Log.d("AbstractObjectListFragment", "onCreateView")
        val v = inflater.inflate(R.layout.new_object_list_fragment, null)
        myListView = v.findViewById(R.id.myListView)
        filterTypeView = v.findViewById(R.id.textViewFilterType)
        // Only the seen-it list gets the add button, which opens the search page in AddToSeenIt
        // mode.
        if (objectListType == ObjectListType.SEENIT) {
            val addNewButton = v.findViewById<View>(R.id.floating_action_button)
            addNewButton.visibility = View.VISIBLE
            addNewButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragmentHost.showFragment(
                        CelestialObjectSearchFragment.newInstance(
                            context,
                            CelestialObjectSearchFragment.ClickAction.AddToSeenIt
                        ), 0
                    )
                }
            })
        }
        // A column-selection dialog still held by the fragment manager after recreation is pointed
        // at this new instance, so its results reach the live fragment.
        val setIndexDialogFragment =
            getParentFragmentManager().findFragmentByTag("ColumnsSelectionDialogFragment") as ColumnsSetDialogFragment?
        if (setIndexDialogFragment != null) setIndexDialogFragment.setHostFragment(this)
        return v
    }

    /**
     * Does nothing until an adapter is attached, which first happens in
     * LoadObjectsTask.onPostExecute. Example: with isTonightsBest true and sortDirection 0, the
     * columns come from the tonight's-best key and the sort resets to CompleteReport; a non-zero
     * direction on a TONIGHTS_BEST list instead rebuilds the header summary for this position.
     */
    override fun updateView(position: DatePosition, timeChanged: Boolean) {
        super.updateView(position, timeChanged)
        if (myListView?.adapter != null) {
            Log.d("AbstractObjectListFragment", "updateView " + objectListType!!.toString())
            if (isTonightsBest) {
                columnListIndex = preferences.getInt(
                    "TonightsBestColumnsSetIndex", 0
                )
                myListView?.setColumnsSetIndex(columnListIndex, false)
                if (sortDirection == 0) {
                    sortField = ObjectField.CompleteReport
                    sortField!!.reset()
                    objectListAdapter!!.setSortMode(sortField)
                    myListView?.setDefaultSorting(false, isTonightsBest)
                } else if (objectListType == ObjectListType.TONIGHTS_BEST) {
                    val copy: TonightsBestText = TonightsBestText(context)
                    copy.forObserver(position)
                    myListView?.setHeader(copy.buildFullSummary())
                }
            } else {
                columnListIndex = preferences.getInt("ColumnsSetIndex", 0)
                myListView?.setColumnsSetIndex(columnListIndex, false)
            }
            // The observer position goes to the adapter on every update, whichever branch ran
            // above.
            objectListAdapter!!.setObserverSettings(position)
            // Reapplies an ascending sort when the user chose a field, but only for lists that are
            // not tonight's best.
            if (!isTonightsBest && sortDirection != 0 && sortField != null) myListView?.setSortingAsc(
                1
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every preset below commits synchronously. The listener registered in onResume then fires
        // onSharedPreferenceChanged, which redraws the filter button without further calls here.
        val editor = preferences.edit()
        when (item.itemId) {
            R.id.ClearList -> {
                return true
            }

            R.id.DefaultSorting -> {
                myListView?.setDefaultSorting(true, isTonightsBest)
                return true
            }

            R.id.Help -> {
                val content = LayoutInflater.from(context).inflate(
                    R.layout.object_list_help, null
                )
                FrameDialogHelper.showInFrameDialog(context, content)
                return true
            }

            R.id.SelectParameters -> {
                showParameterSelection()
                return true
            }

            // Shows the outcome through BackupRestoreHelper, and reloads the list only when
            // onRestoreFinished reports isExport true.
            R.id.backupRestore -> {
                val callback: BackupRestoreHelper.BackupRestoreCallback =
                    object : BackupRestoreHelper.BackupRestoreCallback {
                        override fun onBackupFinished(isRestore: Boolean, context: Context) {
                            BackupRestoreHelper.showBackupResult(
                                context,
                                getString(celestialObjectsContainer!!.nameResId), isRestore
                            )
                        }

                        override fun onRestoreFinished(
                            isExport: Boolean,
                            neededExtractingFiles: Boolean,
                            context: Context
                        ) {
                            if (isExport) reloadObjects()
                            BackupRestoreHelper.showRestoreResult(context, isExport)
                        }
                    }
                val dialogFragment = BackupRestoreHelper.newInstance(
                    celestialObjectsContainer!!, callback,
                    getString(celestialObjectsContainer!!.nameResId), false, true, false, false, false, false
                )
                dialogFragment.show(getParentFragmentManager(), "BackupRestoreDialog")
            }

            // The dialog ignores the back key but closes on an outside touch. Only Yes clears the
            // container and rebuilds the list.
            R.id.clearFavorites -> {
                val clearDialog =
                    AlertDialog.Builder(context)
                clearDialog.setMessage(R.string.ReallyClearFavorites).setCancelable(false)
                    .setPositiveButton(getString(R.string.Yes),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, id: Int) {
                                celestialObjectsContainer!!.clear()
                                reloadObjects()
                            }
                        })
                    .setNegativeButton(getString(R.string.No),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                val alert = clearDialog.create()
                alert.setCanceledOnTouchOutside(true)
                alert.show()
            }

            // When no criterion is set (filter type 0, and neither magnitude nor altitude in use),
            // it shows a toast instead of toggling. Otherwise it stores the inverse of the current
            // state: for example, an applicable filter becomes use-filter false.
            R.id.FilterActive -> {
                if (preferences.getInt(
                        ObjectListFilter.getFilterTypeKey() + filterPrefix,
                        0
                    ) == 0 && !preferences.getBoolean(
                        ObjectListFilter.getUseMagnitudeKey() + filterPrefix, false
                    ) && !preferences.getBoolean(
                        ObjectListFilter.getUseAltitudeKey() + filterPrefix,
                        false
                    )
                ) {
                    me.drakeet.support.toast.ToastCompat.makeText(
                        context, R.string.PleaseSelectFilterFirst,
                        1
                    ).show()
                } else {
                    // Puts the list into its loading state before the commit, so it appears while
                    // MyListView reacts to the changed preference.
                    myListView?.setLoading(true)
                    val prevFilter: Boolean =
                        newObjectListFilter.isFilterApplicable(context)
                    editor.putBoolean(
                        ObjectListFilter.getUseFilterKey() + filterPrefix, !prevFilter
                    )
                    editor.commit()
                }
                return true
            }

            R.id.FilterSettings -> {
                showFilterSettings()
                return true
            }

            // Each preset writes the use flag, the type and both criterion flags together, so
            // magnitude or altitude limits left from earlier settings do not combine with it.
            R.id.ShowObjectsAboveHorizon -> {
                editor.putBoolean(ObjectListFilter.getUseFilterKey() + filterPrefix, true)
                editor.putInt(ObjectListFilter.getFilterTypeKey() + filterPrefix, 1)
                editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + filterPrefix, false)
                editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + filterPrefix, false)

                //select objects above horizon
                editor.commit()
                return true
            }

            R.id.ShowObjectsNowVisible -> {
                editor.putBoolean(ObjectListFilter.getUseFilterKey() + filterPrefix, true)
                editor.putInt(ObjectListFilter.getFilterTypeKey() + filterPrefix, 4)
                editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + filterPrefix, false)
                editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + filterPrefix, false)
                editor.commit()
                return true
            }

            R.id.ShowObjectsVisibleAbove10Short -> {
                editor.putBoolean(ObjectListFilter.getUseFilterKey() + filterPrefix, true)
                editor.putInt(ObjectListFilter.getFilterTypeKey() + filterPrefix, 0)
                editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + filterPrefix, false)
                editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + filterPrefix, true)
                editor.putFloat(ObjectListFilter.getAltitudeKey() + filterPrefix, 10.0f)
                editor.commit()
                return true
            }

            R.id.ShowObjectsVisibleAtNight -> {
                editor.putBoolean(ObjectListFilter.getUseFilterKey() + filterPrefix, true)
                editor.putInt(ObjectListFilter.getFilterTypeKey() + filterPrefix, 2)
                editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + filterPrefix, false)
                editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + filterPrefix, false)
                editor.commit()
                return true
            }

            R.id.ShowObjectsVisibleLatitude -> {
                editor.putBoolean(ObjectListFilter.getUseFilterKey() + filterPrefix, true)
                editor.putInt(ObjectListFilter.getFilterTypeKey() + filterPrefix, 3)
                editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + filterPrefix, false)
                editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + filterPrefix, false)
                editor.commit()
                return true
            }

            // Same filter type as ShowObjectsNowVisible, plus a magnitude window from -30 to 6.
            R.id.ShowObjectsVisibleUnaidedNowShort -> {
                editor.putBoolean(ObjectListFilter.getUseFilterKey() + filterPrefix, true)
                editor.putInt(ObjectListFilter.getFilterTypeKey() + filterPrefix, 4)
                editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + filterPrefix, true)
                editor.putFloat(ObjectListFilter.getMaxMagnitudeKey() + filterPrefix, 6.0f)
                editor.putFloat(ObjectListFilter.getMinMagnitudeKey() + filterPrefix, -30.0f)
                editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + filterPrefix, false)
                editor.commit()
                return true
            }

            R.id.ShowObjectsVisibleUnaidedShort -> {
                editor.putBoolean(ObjectListFilter.getUseFilterKey() + filterPrefix, true)
                editor.putInt(ObjectListFilter.getFilterTypeKey() + filterPrefix, 2)
                editor.putBoolean(ObjectListFilter.getUseMagnitudeKey() + filterPrefix, true)
                editor.putFloat(ObjectListFilter.getMaxMagnitudeKey() + filterPrefix, 6.0f)
                editor.putFloat(ObjectListFilter.getMinMagnitudeKey() + filterPrefix, -30.0f)
                editor.putBoolean(ObjectListFilter.getUseAltitudeKey() + filterPrefix, false)
                editor.commit()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // Reached by the backup/restore and clear-favorites branches after they open their
        // dialogs.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the first visible row before pausing the list view. The preference and container
     * listeners are removed so no updates arrive while paused, and pending adapter loads are
     * cancelled.
     */
    override fun onPause() {
        firstVisibleIndex = myListView?.listView!!.firstVisiblePosition
        celestialObjectsContainer?.removeListener(this)
        listViewState = myListView?.listView?.onSaveInstanceState()
        myListView?.pause()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        objectListAdapter?.cancelPendingLoads()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Sort settings live in the arguments that onResult writes, so they survive pauses and
        // recreation; requireArguments throws if the fragment has none.
        sortFieldName = requireArguments().getString("sortField")
        sortDirection = requireArguments().getInt("sortDirection")
        celestialObjectsContainer?.addListener(this)
        preferences.registerOnSharedPreferenceChangeListener(this)
        // Called with a null key to bring the filter button and label in line with the stored
        // preferences right away.
        onSharedPreferenceChanged(preferences, null)
        myListView?.resume()
        myListView?.setSorting(sortFieldName, sortDirection)
        // Seen-it, favorites and previous-objects lists are rebuilt on every resume; the other
        // types only have MyListView re-read the preferences.
        if (objectListType == ObjectListType.SEENIT || objectListType == ObjectListType.FAVORITES || objectListType == ObjectListType.PREVIOUS_OBJECTS) LoadObjectsTask(
            null
        ).execute()
        else myListView?.onSharedPreferenceChanged(preferences, null)
        myListView?.listView!!.setSelection(firstVisibleIndex)
    }

    /**
     * Keys must match those read in onCreate. The sort field is stored under
     * "sortPhysicalDataTableField", while sort direction and name are kept in the arguments
     * instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Log.d("AbstractObjectListFragment", "onSaveInstanceState")
        super.onSaveInstanceState(outState)
        val listView = myListView
        if (listView != null) {
            val state = listView.listView?.onSaveInstanceState()
            outState.putParcelable("listview", state)
            outState.putInt("firstVisibleIndex", listView.listView!!.firstVisiblePosition)
        }
        outState.putSerializable("sortPhysicalDataTableField", sortField)
        outState.putSerializable("objectListType", objectListType)
        outState.putInt("columnListIndex", columnListIndex)
        outState.putBoolean("showActionBarMenu", showActionBarMenu)
        outState.putBoolean("showColumnHeaders", showColumnHeaders)
        outState.putBoolean("colorBackground", colorBackground)
        outState.putBoolean("hasImageBitmaps", hasImageBitmaps)
        outState.putBoolean("isTonightsBest", isTonightsBest)
        outState.putCharSequence("constellationAbbrev", constellationAbbrev)
    }

    /**
     * Only top-level fragments offer an entry. The extras pair "CELESTIAL_OBJECT_LIST_TYPE" with
     * the enum name so the list can be rebuilt from the menu, and the description falls back to
     * the title when its resource id is not positive. Any exception, such as a null type or a
     * missing context, gives null.
     */
    override fun createAddToMenuEntry(): MenuItemData? {
        if (!this.isSubFragment)
            try {
                val name: String = requireContext().getString(objectListType!!.titleResId)
                val description: String
                description =
                    if (objectListType!!.descriptionResId > 0) requireContext().getString(objectListType!!.descriptionResId) else name
                return MenuItemData(
                    0, name, description, MainMenuItem.Database,
                    null, SkyViewSection.CelestialObjectList,
                    NavigationAction.ChangeFragmentObjectList, ViewMode.ObjectList, arrayOf(
                        "CELESTIAL_OBJECT_LIST_TYPE",
                        objectListType!!.name
                    )
                )
            } catch (ex: Exception) {
            }
        return null
    }

    /**
     * Any open filter dialog with the same tag is dismissed first so only one exists. The dialog
     * edits the same preferences, so its changes reach this list through the preference listener.
     */
    protected open fun showFilterSettings() {
        val existingDialog =
            getParentFragmentManager().findFragmentByTag("FilterSettingsDialogFragment") as DialogFragment?
        existingDialog?.dismiss()
        SliderDialogFragment.newInstance(context)
            .setDatePosition(model.dateTime)
            .setItems(
                SliderSetting.ObjectListFilterSettings,
                BooleanSetting.UseFilterObjectList,
                SpinnerPreference.ObjectListFilterType,
                BooleanSetting.UseFilterObjectListMagnitude,
                SliderSetting.ObjectListFilterMinMagnitude,
                SliderSetting.ObjectListFilterMaxMagnitude,
                BooleanSetting.UseFilterObjectListAltitude,
                SliderSetting.ObjectListFilterAltitude
            )
            .show(getParentFragmentManager(), "FilterSettingsDialogFragment")
    }

    /**
     * Ignores unforced changes and stores a copy of the position, so later changes to the caller's
     * object do not affect it. For position-dependent list types whose coordinates the manager
     * refreshed, the list is rebuilt, and onPostExecute calls updateView itself; every other case
     * updates in place.
     */
    override fun onItemChanged(datePosition: DatePosition, forceUpdate: Boolean) {
        if (!forceUpdate) return

        this.datePosition = datePosition.copy()
        if (objectListType != null) {
            when (objectListType) {
                ObjectListType.DEFAULT_OBJECTS, ObjectListType.TONIGHTS_BEST, ObjectListType.TONIGHTS_BEST_SOLARSYSTEM, ObjectListType.COMETS -> if (ObjectCoordinatesManager.getInstance(
                        context,
                        datePosition
                    ).refreshIfChanged(
                        context, datePosition
                    )
                ) {
                    LoadObjectsTask(null).execute()
                    return
                }

                else -> {}
            }
        }
        updateView(datePosition, false)
    }

    /**
     * Tints the action button red while a filter applies and clears the tint otherwise; the label
     * is shown only when a filter applies and its description is non-empty.
     */
    protected fun updateFilterButton(filterApplicable: Boolean) {
        val actionView = actionMenuItem?.actionView
        val item = actionView?.findViewById<ImageButton>(R.id.customActionItem)
        if (item != null) {
            if (filterApplicable) {
                item.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
            } else item.setColorFilter(null)
        }
        filterTypeView?.setText(newObjectListFilter.describe(context))
        val text = filterTypeView?.text
        if (filterApplicable && !(text == null || text.length == 0)) {
            filterTypeView?.visibility = View.VISIBLE
        } else {
            filterTypeView?.visibility = View.GONE
        }
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Example: a fling from x=500 to x=300 with 40 vertical drift at 800 horizontal speed gives
     * deltaX 200, which exceeds 120, so swipe(true) is called. Any fling within the vertical limit
     * returns true, even when it is too short or slow to swipe.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null || e2 == null) return false
        val deltaX = Math.abs(e1.x - e2.x)
        val deltaY = Math.abs(e1.y - e2.y)
        if (deltaY > maxSwipeY) {
            return false
        }
        val vx = Math.abs(velocityX)
        val vy = Math.abs(velocityY)
        if (vx > minSwipeVelocity && deltaX > minSwipeX) {
            if (e1.x > e2.x) {
                myListView?.swipe(true)
            } else {
                myListView?.swipe(false)
            }
        }
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    /**
     * The key is ignored, so any preference change re-evaluates the filter; onResume also calls
     * this with a null key.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val prevFilter = newObjectListFilter.isFilterApplicable(context)
        updateFilterButton(prevFilter)
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Writes the chosen sort into the fragment arguments, which onResume reads back; when the
     * fragment has no arguments, nothing is stored. The default-sorting menu item is visible only
     * while sortMode is true.
     */
    override fun onResult(sortMode: Boolean, sortField: String?, direction: Int) {
        menuItemDefaultSorting.isVisible = sortMode
        sortDirection = direction
        sortFieldName = sortField
        val bundle = arguments
        bundle?.putString("sortField", sortField)
        bundle?.putInt("sortDirection", direction)
        arguments = bundle
    }

    /**
     * Only favorites and seen-it lists change in place: an object is added when isSeenCallback is
     * true and removed otherwise. Other list types ignore the event.
     */
    override fun onListChanged(celestialObject: CelestialObject, isSeenCallback: Boolean, where: Int) {
        Log.d("onObjectListChanged", where.toString() + "")
        if (objectListType == ObjectListType.FAVORITES || objectListType == ObjectListType.SEENIT) {
            if (isSeenCallback) {
                objectListAdapter!!.add(celestialObject)
            } else {
                objectListAdapter!!.remove(celestialObject)
            }
            objectListAdapter!!.notifyDataSetChanged()
        }
    }

    override fun setModel(model: DatePositionModel?): AbstractSubPageFragment {
        val result = super.setModel(model)
        return result
    }

    /**
     * Also forwards the host to the adapter when one already exists, so row actions can open pages
     * through it.
     */
    override fun setLayoutManager(layoutManager: FragmentHost?): AbstractSubPageFragment {
        Log.d("AbstractObjectListFragment", "setMyFragmentManager $tabName")
        this.fragmentHost = layoutManager
        if (objectListAdapter != null) objectListAdapter!!.setLayoutHost(fragmentHost)
        return this
    }

    /**
     * AsyncTask.execute runs onPreExecute synchronously, so this notify shows the emptied list
     * until onPostExecute attaches the new results.
     */
    private fun reloadObjects() {
        LoadObjectsTask(null).execute()
        objectListAdapter!!.notifyDataSetChanged()
    }

    /** Drops views that subclasses cache for their rows; the base class caches none. */
    open fun clearCache() {
    }

    /** Keeps the tag the subclasses give this list (their tab id). */
    var listTag: String? = null

    fun setTag(tag: String?) {
        listTag = tag
    }

    /**
     * Returns this so the call can be chained while configuring a new fragment; the value is
     * passed to ObjectListBuilder on each load.
     */
    fun setConstellationAbbrev(constellationAbbrev: String): AbstractObjectListFragment {
        this.constellationAbbrev = constellationAbbrev
        return this
    }

    /**
     * Captures the first visible row when constructed on the main thread, which requires
     * myListView and its list view to exist. refreshRequested, true by default, is passed on to
     * setObjectAdapter.
     */
    inner class LoadObjectsTask @JvmOverloads constructor(private var savedState: Bundle?, private var refreshRequested: Boolean = true) :
        AsyncTask<Void, Void, Void>() {
        private val firstVisibleIndex: Int

        init {
            this.firstVisibleIndex = myListView?.listView!!.firstVisiblePosition
        }

        /**
         * Runs off the main thread and fills objectListAdapter directly, using the model's current
         * date and the optional constellation abbreviation.
         */
        protected override fun doInBackground(vararg params: Void): Void? {
            // calculate object list
            ObjectListBuilder.addObjectsToList(
                context, objectListAdapter, objectListType!!,
                model.dateTime, constellationAbbrev
            )
            return null
        }

        /**
         * Saved-instance scroll state wins over the state from onPause. The row index captured at
         * construction is then selected, and updateView applies the columns, sort and observer
         * settings to the new contents.
         */
        override fun onPostExecute(Result: Void?) {
            Log.d("LoadObjectsTask", "onPostExecute" + objectListType!!.toString())
            myListView?.setLoading(true)
            if (isTonightsBest) {
                myListView?.setTonightsBest(true)
            }
            myListView?.setObjectAdapter(objectListAdapter, refreshRequested)
            myListView?.setGestureScanner(gestureDetector)
            if (savedListViewState != null) myListView?.listView?.onRestoreInstanceState(
                savedListViewState
            ) else if (listViewState != null) myListView?.listView?.onRestoreInstanceState(
                listViewState
            )
            myListView?.listView!!.setSelection(firstVisibleIndex)
            updateView(datePosition, false)
        }

        /**
         * Empties both adapters on the main thread before the background fill, so the builder
         * always starts from an empty list.
         */
        override fun onPreExecute() {
            myListView?.setLoading(true)
            objectListAdapter!!.clear()
            if (myListView?.adapter != null) myListView?.adapter!!.clear()
        }
    }

    /**
     * Called from onCreate when state is restored, with the saved type, which may be null.
     */
    abstract fun initObjectList(context: Context?, objectListType: ObjectListType?)

    /**
     * Invoked from the SelectParameters menu item.
     */
    abstract fun showParameterSelection()
}
