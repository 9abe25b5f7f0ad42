/*
 * Shows the favorite locations of one table in a list and reports list activity to a
 * FrameCallback. The factory stores the table in the arguments and calls setupTable, which loads
 * that table's locations into an adapter before any view exists. onCreateView later reads the
 * table back from the arguments and attaches that adapter to the list. Any touch on the list asks
 * the listener to refresh, and a row click passes the row's view id, the clicked location and the
 * table to onSelectionChanged. refresh reloads the adapter from the database and needs setupTable
 * to have run first.
 */
package com.sollazo.mobileobservatorypro.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.sollazo.mobileobservatorypro.GeoLocation
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.activities.FrameCallback
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase
import com.sollazo.mobileobservatorypro.tools.GeoLocationAdapter

class LocationListFragment : AbstractSubPageFragment() {

    /**
     * Optional; every callback checks it for null, so the list works without a listener.
     */
    private var selectionListener: FrameCallback? = null
    private var dataBaseFavoriteLocationsHelper: FavoriteLocationsDatabase? = null
    private var listView: ListView? = null
    private var adapter: GeoLocationAdapter? = null
    /**
     * Set both by setupTable and from the arguments in onCreateView, so it is known before and
     * after view creation.
     */
    private var table: FavoriteLocationsDatabase.LocationTable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // Reads the table that create stored under "table"; !! throws if the fragment has no
        // arguments.
        table = arguments!!.getSerializable("table") as FavoriteLocationsDatabase.LocationTable?
        val view = inflater.inflate(R.layout.location_list_fragment, null)

        listView = view.findViewById(R.id.listView)
        // The adapter was built in setupTable, which create calls before the view lifecycle
        // begins.
        listView!!.adapter = adapter
        listView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (selectionListener != null) {
                    selectionListener!!.onRefresh()
                }
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // reach the ListView.
                return false
            }
        })
        listView!!.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, row: View, position: Int, id: Long) {
                    // This is the id of the clicked row view, not its position.
                    val viewId = row.id
                    val currentListView = listView!!
                    val arrayAdapter = currentListView.adapter
                    // The item is looked up by position in the list's own adapter and must be a
                    // GeoLocation, or the cast throws.
                    val item = arrayAdapter.getItem(position)
                    val clickedLocation = item as GeoLocation
                    if (selectionListener != null) {
                        selectionListener
                            ?.onSelectionChanged(
                                viewId,
                                clickedLocation,
                                table!!
                            )
                    }
                }
            }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun getListView(): ListView? {
        return listView
    }

    fun getSelectionListener(): FrameCallback? {
        return selectionListener
    }

    fun getTable(): FavoriteLocationsDatabase.LocationTable? {
        return table
    }

    internal fun setupTable(context: Context, table: FavoriteLocationsDatabase.LocationTable) {
        // Passes the table's title string and title resource id to the base setup; the last
        // argument is -1.
        super.initFromResources(
            context,
            context.getString(table.titleResId),
            R.drawable.ic_tab_calendar,
            table.titleResId, -1
        )
        dataBaseFavoriteLocationsHelper =
            FavoriteLocationsDatabase.getInstance(context)
        // Loads the table's locations once; later updates come only through refresh.
        val locations = dataBaseFavoriteLocationsHelper!!.getLocations(table)
        adapter =
            GeoLocationAdapter(context, locations, 0)
        this.table = table
    }

    fun refresh() {
        // Clearing before addAll replaces the rows instead of appending duplicates of the same
        // locations.
        adapter!!.clear()
        adapter!!.addAll(dataBaseFavoriteLocationsHelper!!.getLocations(table))
        adapter!!.notifyDataSetChanged()
    }

    fun setSelectionListener(listener: FrameCallback?) {
        selectionListener = listener
    }

    override fun onPause() {
        super.onPause()
    }

    private var cache: HashMap<*, *>? = null

    /**
     * Called from onDestroyView; does nothing while cache is null.
     */
    fun clearCache() {
        if (cache != null) cache!!.clear()
    }

    companion object FACTORY {
        fun create(context: Context, table: FavoriteLocationsDatabase.LocationTable): LocationListFragment {
            val args = Bundle()
            val fragment = LocationListFragment()
            // The key "table" must match the one read in onCreateView.
            args.putSerializable("table", table)
            fragment.arguments = args
            // Runs before the fragment is attached, so it uses the caller's context rather than
            // the fragment's.
            fragment.setupTable(context, table)
            return fragment
        }
    }
}
