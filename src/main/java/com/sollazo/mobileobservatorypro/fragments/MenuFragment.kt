/*
 * Shows the menu as a staggered grid of tiles that can be reordered by dragging in edit mode, and
 * keeps the shared model's date moving forward while the page is visible. onViewCreated builds the
 * tile data, wraps DraggableItemAdapter in the drag-drop manager and attaches it to the
 * RecyclerView, and onDestroyView releases them again. onResume registers the tile adapter as a
 * date listener, starts a Handler loop that calls updateTimeSpent about every 16 ms, and listens
 * for preference changes; onPause undoes each of these. Two boolean preferences drive options-menu
 * checkboxes and the bottom navigation bar; onOptionsItemSelected toggles them and
 * onSharedPreferenceChanged reapplies them.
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
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.database.MenuItemsHelper
import com.sollazo.mobileobservatorypro.draw.ConfirmDialog
import com.sollazo.mobileobservatorypro.tools.BackupRestoreHelper
import com.sollazo.mobileobservatorypro.tools.SettingsFragment
import kotlin.math.abs
import org.joda.time.DurationFieldType

class MenuFragment :
        AbstractSubPageFragment(),
        SettingsFragment.ResultListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * When true, a long press starts a tile drag and the menu shows the add item in place of the
   * set-time item; isOverlayEnabled turns it off again.
   */
  private var editMode: Boolean = false

  private var recyclerView: RecyclerView? = null
  private var layoutManager3: StaggeredGridLayoutManager? = null
  private var tileAdapter: DraggableItemAdapter? = null
  private var wrapperAdapter: RecyclerView.Adapter<*>? = null
  private var shadowDecorator: RecyclerViewDragDropManager? = null
  /**
   * Assigned in onViewCreated, so anything that reads it must run after the view exists, which is
   * why onResume and onResult check recyclerView first.
   */
  private lateinit var mDataProvider: ObjectListAdapter
  /**
   * Wall-clock milliseconds of the last updateTimeSpent call, starting at setup; the gap to now is
   * the time added to datePosition.
   */
  private var lastUpdateTime3: Long = 0

  /**
   * datePosition millis last pushed to the model, so that model refreshes happen only when the
   * date has moved by more than a second.
   */
  private var lastDatePosition: Long = 0
  private var refreshRunnable: Runnable? = null
  private var bottomNavigationView: BottomNavigationView? = null

  private var optionsMenu5: Menu? = null
  private var setTimeItem: MenuItem? = null
  private var addItem: MenuItem? = null

  private val handler = Handler()

  /**
   * Besides the checked state, copies the title to the checkbox label and sends checkbox clicks to
   * onOptionsItemSelected, so tapping the box toggles the preference; a missing item is skipped,
   * but a found item must have an action view.
   */
  private fun setMenuItemChecked(menu: Menu, menuId: Int, value: Boolean) {
    menu.findItem(menuId)?.let { menuItem ->
      menuItem.isChecked = value
      menuItem.actionView!!.findViewById<CheckBox>(R.id.action_item_checkbox)?.let { checkBox ->
        checkBox.isChecked = value
        checkBox.text = menuItem.title
        checkBox.setOnClickListener({onOptionsItemSelected(menuItem)})
      }
    }
  }

  /**
   * Only syncs the checked state, as the label and listener were set in onCreateOptionsMenu;
   * before that method stores optionsMenu5 it does nothing.
   */
  private fun setOptionsItemChecked(optionId: Int, value: Boolean) {
    optionsMenu5?.let { menu ->
      menu.findItem(optionId)?.let { menuItem ->
        menuItem.isChecked = value
        menuItem.actionView!!.findViewById<CheckBox>(R.id.action_item_checkbox)?.let { checkBox ->
              checkBox.isChecked = value
              }
        }
      }
  }


  private fun isLollipopOrLater() : Boolean{
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
  }

  /**
   * The runnable reposts itself with handler.postDelayed (16 ms), so it runs about once per frame
   * until stopRefresh removes it; removeCallbacks first keeps at most one copy queued.
   */
  private fun createRefreshRunnable() {
    refreshRunnable =
      object : Runnable {
        override fun run() {
          System.nanoTime()
          if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable!!)
          }
          updateTimeSpent()
          if (refreshRunnable != null) {
            handler.postDelayed(refreshRunnable!!, 16)
          }
        }
      }
  }

  /**
   * Needs both onViewCreated and onCreateOptionsMenu to have run, since the drag manager, adapter
   * and both menu items are all dereferenced with !!.
   */
  private fun setEditMode(value: Boolean) {
    editMode = value
    shadowDecorator!!.setInitiateOnLongPress(editMode)
    tileAdapter!!.setDragging(editMode)

    if (editMode) {
      setTimeItem!!.isVisible = false
      addItem!!.isVisible = true
    } else {
      setTimeItem!!.isVisible = true
      addItem!!.isVisible = false
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.menufragment_menu, menu)
    super.onCreateOptionsMenu(menu, inflater)
    optionsMenu5 = menu;
    setTimeItem = menu.findItem(R.id.SetCurrentTime)
    addItem = menu.findItem(R.id.AddMenuItem)
    // Reapplies the current mode to a freshly inflated menu so the item visibility matches it
    // after the menu is recreated.
    setEditMode(editMode)
    setMenuItemChecked(menu, R.id.HomeScreen, preferences.getBoolean("preferenceShowOldMenuTiles", false) )
    setMenuItemChecked(menu, R.id.ShowQuickMenu, preferences.getBoolean("preferenceShowQuickMenus", true) )
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
    return inflater.inflate(R.layout.fragment_recycler_list_view, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  /**
   * Releases the drag manager first, then detaches the adapter and animator, then frees the
   * wrapped adapter chain; the nulled fields let later callbacks see that no view exists.
   */
  override fun onDestroyView() {
    if (shadowDecorator != null) {
      shadowDecorator!!.release()
      shadowDecorator = null
    }
    if (recyclerView != null) {
      recyclerView!!.itemAnimator = null
      recyclerView!!.adapter = null
      recyclerView = null
    }
    if (wrapperAdapter != null) {
      WrapperAdapterUtils.releaseAll(wrapperAdapter)
      wrapperAdapter = null
    }
    tileAdapter = null
    super.onDestroyView()
  }

  /**
   * Called by newInstance before the fragment is attached: registers the tab icon, title and help
   * resource, hides the tab and starts the elapsed-time clock.
   */
  fun setup(context: Context) {
    initFromResources(context, TAG, R.drawable.ic_tab_menu, R.string.Menu, R.raw.help_menu)
    tabVisible =
      false
    lastUpdateTime3 = System.currentTimeMillis()
  }

  /**
   * When in edit mode the call is consumed by leaving it and returning true; otherwise it returns
   * false.
   */
  override fun isOverlayEnabled(): Boolean {
    if (editMode) {
      setEditMode(false)
      return true
    }
    return false
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Shared by the two preference toggles below; commit writes synchronously, and while
    // registered this fragment then receives onSharedPreferenceChanged, which updates the
    // checkboxes and bottom bar.
    val editor: SharedPreferences.Editor = preferences.edit()
    when (item.itemId) {
      R.id.AddMenuItem -> {
        val fragment: SettingsFragment =
          MenuItemDialogFragment.newInstance().setLayout(fragmentHost)
        fragment.setSettings(model)
        fragment.setListener(this)

        fragment.show(childFragmentManager, "DefaultGridMenuDialogFragment")
        return true
      }
      R.id.EditMenu -> {
        setEditMode(!editMode)
        return true
      }
      R.id.Reset -> {
        val confirm: ConfirmDialog =
          ConfirmDialog.newInstance(
            R.string.ResetTiles,
            R.string.AreYouSure,
            "",
            true,
            object :
              ConfirmDialog.ConfirmListener {
              // Runs only after the user confirms: the database is reset to the default items,
              // then the provider reloads and every tile is redrawn.
              override fun onConfirm() {
                val helper: MenuItemsHelper =
                  MenuItemsHelper.getHelper(requireContext())
                helper.resetDefaultMenuItems(requireContext())
                mDataProvider.loadItems()
                recyclerView!!.adapter!!.notifyDataSetChanged()
              }
            }
          )
        confirm.show(childFragmentManager, "YesNoDontShowAgainView")
        return true
      }
      R.id.SetCurrentTime -> {
        model.resetToNow(context, true)
        return true
      }
      R.id.backupRestore -> {
        val callback = object : BackupRestoreHelper.BackupRestoreCallback {
                override fun onBackupFinished(result: Boolean, context: Context) {
                  BackupRestoreHelper.showBackupResult(context, getString(R.string.Menu), result)
                }
                // On a failed restore nothing is reloaded and no result is shown.
                override fun onRestoreFinished(result: Boolean, deleteExisting: Boolean, context: Context) {
                  if (result) {
                    mDataProvider.loadItems()
                    recyclerView!!.adapter!!.notifyDataSetChanged()
                    BackupRestoreHelper.showRestoreResult(context, result)
                  }
                }
              }
        val helper: MenuItemsHelper = MenuItemsHelper.getHelper(requireContext())
        BackupRestoreHelper.newInstance(
                helper,
                callback,
                getString(R.string.Menu),
                false, false, false, false, false, true)
          .show(childFragmentManager, "BackupRestoreDialog")
      }
      R.id.HomeScreen -> {
        // Uses the same default as onCreateOptionsMenu, so the first tap on an unset preference
        // stores true.
        editor.putBoolean("preferenceShowOldMenuTiles", !preferences.getBoolean("preferenceShowOldMenuTiles", false));
        editor.commit()
        return true
      }
      R.id.ShowQuickMenu -> {
        editor.putBoolean("preferenceShowQuickMenus", !preferences.getBoolean("preferenceShowQuickMenus", true));
        editor.commit()
        return true
      }
      else -> {}
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onPause() {
    super.onPause()

    // Any drag still in progress is cancelled before the page goes away.
    shadowDecorator!!.cancelDrag()
    model.removeDateListener(tileAdapter)

    // The time buttons hidden in onResume are shown again for other pages.
    timeChangeButtons?.visibility = View.VISIBLE
    stopRefresh()

    preferences.unregisterOnSharedPreferenceChangeListener(this)
  }

  /**
   * Stopping first removes any runnable still queued; the new one is posted to run at once and
   * then keeps itself scheduled.
   */
  protected fun startRefresh() {
    stopRefresh()
    createRefreshRunnable()
    if (refreshRunnable != null) {
      handler.post(refreshRunnable!!)
    }
  }

  protected fun stopRefresh() {
    if (refreshRunnable != null) {
      handler.removeCallbacks(refreshRunnable!!)
    }
  }

  /**
   * Example: with time running and calls 16 ms apart, datePosition gains 16 ms per call and the
   * model is refreshed roughly every 63 calls, once the drift from lastDatePosition passes 1000
   * ms. lastUpdateTime3 moves on even when time is stopped, so restarting time adds no backlog. A
   * jump of more than a second made elsewhere is also pushed on the next call.
   */
  fun updateTimeSpent() {
    val elapsed: Long = System.currentTimeMillis() - lastUpdateTime3
    lastUpdateTime3 = System.currentTimeMillis()

    if (model.isTimeRunning) {
      datePosition.addField(DurationFieldType.millis(), elapsed.toInt())
    }
    if (abs (datePosition.millis - lastDatePosition) > 1000) {
      lastDatePosition = datePosition.millis
      model.setDateAndRefresh(datePosition)
    }
  }

  override fun onResume() {
    super.onResume()

    // This page hides the model's time buttons while it is shown.
    model.setShowTimeButtons(false)
    model.addDateListener(tileAdapter)

    timeChangeButtons?.visibility = View.GONE
    setSubtitle("")
    startRefresh()

    // hasItemsChanged is true while the saved items match the shown ones; when they differ it
    // takes over the saved items, and the tiles are redrawn.
    if ((recyclerView != null) &&  (!mDataProvider.hasItemsChanged())) {
          recyclerView!!.adapter!!.notifyDataSetChanged()
    }

    preferences.registerOnSharedPreferenceChangeListener(this)
    // A null key applies every preference-driven setting once on resume, whichever preference
    // changed while the page was paused.
    onSharedPreferenceChanged(preferences, null)
  }

  /**
   * Saves the grid's scroll state; any exception, for example when layoutManager3 is still null,
   * is swallowed and nothing is stored.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    try {
      outState.putParcelable(
        "KeyForLayoutManagerState",
        layoutManager3!!.onSaveInstanceState()
      )
    } catch (ex: Exception) {
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bottomNavigationView = view.findViewById(R.id.bottom_navigation)
    bottomNavigationView!!.setOnNavigationItemSelectedListener(this)
    val context: Context = requireContext()
    mDataProvider = ObjectListAdapter(context)

    recyclerView =  requireView().findViewById(R.id.recycler_view)
    // The layout manager comes from the inflated layout, and this cast expects a
    // StaggeredGridLayoutManager.
    layoutManager3 = recyclerView!!.layoutManager as StaggeredGridLayoutManager?

    if (savedInstanceState != null) {
      // Restores the scroll state saved in onSaveInstanceState; a missing key or a failed restore
      // is ignored.
      try {
        val savedState = savedInstanceState.getParcelable<Parcelable>("KeyForLayoutManagerState")
        layoutManager3!!.onRestoreInstanceState(savedState!!)
      } catch (ex: Exception) {
      }
    }

    shadowDecorator = RecyclerViewDragDropManager()
    shadowDecorator!!.setDraggingItemShadowDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z3) as NinePatchDrawable?)

    // Dragging starts off; setEditMode turns long-press dragging on.
    shadowDecorator!!.setInitiateOnLongPress(false)
    shadowDecorator!!.setInitiateOnMove(false)
    shadowDecorator!!.setDragStartItemAnimationDuration(100)
    shadowDecorator!!.setDraggingItemAlpha(0.5f)
    shadowDecorator!!.setDraggingItemScale(1.1f)
    shadowDecorator!!.setDraggingItemRotation(0f)
    tileAdapter = DraggableItemAdapter(requireContext(), mDataProvider, fragmentHost, model)
    wrapperAdapter = shadowDecorator!!.createWrappedAdapter(tileAdapter!!)
    val animator: DraggableItemAnimator = DraggableItemAnimator()

    recyclerView!!.adapter = wrapperAdapter
    recyclerView!!.itemAnimator = animator

    // The nine-patch shadow decoration is added only before Lollipop.
    if (!isLollipopOrLater()) {
      val shadowDrawable: NinePatchDrawable? = ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z1) as NinePatchDrawable?
      recyclerView!!.addItemDecoration(ItemShadowDecorator(shadowDrawable!!))
    }

    // The manager is attached last, after the wrapped adapter and animator are set on the
    // RecyclerView.
    shadowDecorator!!.attachRecyclerView(recyclerView!!)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
  }

  /**
   * Maps the five bottom bar actions to pages through fragmentHost; it returns false for every
   * item, handled or not.
   */
  override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
    when (menuItem.itemId) {
      R.id.action1 -> {
        fragmentHost.changeFragment(R.id.SkyView, 0)
      }
      R.id.action2 -> {
        fragmentHost.changeFragment(R.id.Events, 0)
      }
      R.id.action3 -> {
        fragmentHost.changeFragment(R.id.ObjectsFavorites, 0)
      }
      R.id.action4 -> {
        fragmentHost.changeFragment(R.id.Search, 0)
      }
      R.id.action5 -> {
        fragmentHost.changeFragment(R.id.Preferences, 0)
      }
      else -> {
        return false
      }
    }
    return false
  }

  /**
   * Called back by the dialog opened from the add item; it reloads only when the view still
   * exists.
   */
  override fun onResult() {
    if (recyclerView != null) {
      mDataProvider.loadItems()
      recyclerView!!.adapter!!.notifyDataSetChanged()
    }
  }

  /**
   * prefs must be non-null; the bottom bar is shown when quick menus are enabled, which is the
   * default.
   */
  override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
    prefs!!.let { sharedPreferences ->
      setOptionsItemChecked(R.id.HomeScreen, sharedPreferences.getBoolean("preferenceShowOldMenuTiles", false))
      setOptionsItemChecked(R.id.ShowQuickMenu, sharedPreferences.getBoolean("preferenceShowQuickMenus", true))

      if ( sharedPreferences.getBoolean("preferenceShowQuickMenus", true) ) {
        bottomNavigationView!!.visibility = View.VISIBLE
      } else {
        bottomNavigationView!!.visibility = View.GONE
      }


    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
  }

  companion object {
    /**
     * The arguments bundle is empty; the context is needed only for setup's resource lookups.
     */
    fun newInstance(context: Context): MenuFragment {
      val args: Bundle = Bundle()

      val fragment = MenuFragment()
      fragment.arguments = args
      fragment.setup(context)
      return fragment
    }

    private const val TAG = "MenuFragmentNew"

    /**
     * Exposes the same TAG that setup passes to initFromResources.
     */
    fun getTag() : String{
      return TAG
    }
  }
}
