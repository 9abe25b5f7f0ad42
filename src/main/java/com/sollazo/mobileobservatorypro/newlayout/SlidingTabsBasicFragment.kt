/*
 * Hosts a list of sub-page fragments in a paging view with a sliding tab strip, for one celestial
 * object or one list category. Callers build it with newInstance and fill the list through
 * addFragment; onActivityCreated then wires the pager in setupViewPager. After a saved-state
 * restore, restoreFragments rebuilds the list and reuses child fragments already held by the child
 * fragment manager. Model, context, layout manager, title and date position are pushed down to
 * each listed sub-page, and the page change listener keeps active state, paging and live time
 * following the selected tab.
 */
package com.sollazo.mobileobservatorypro.newlayout

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sollazo.mobileobservatorypro.MenuItemData
import com.sollazo.mobileobservatorypro.NavigationAction
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.SkyViewSection
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory.ObjectCategory
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.draw.MainMenuEntry
import com.sollazo.mobileobservatorypro.draw.MainMenuItem
import com.sollazo.mobileobservatorypro.draw.ViewMode
import com.sollazo.mobileobservatorypro.fragments.AbstractSubPageFragment
import com.sollazo.mobileobservatorypro.tools.SettingsFragment

class SlidingTabsBasicFragment : AbstractSubPageFragment(),
                                 SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {

        private val LOG_TAG: String = "SlidingTabsBasicFragment"

        /**
         * Only the object's identifier goes into the arguments, not the object itself, and a null
         * object stores a null identifier; onCreate and onActivityCreated rebuild the object from
         * that identifier through ObjectFactory.
         */
        fun newInstance(title: String,
                       celestialObject: CelestialObject?,
                       activityType: ObjectCategory): SlidingTabsBasicFragment {
            val args = Bundle()
            val fragment = SlidingTabsBasicFragment()
            args.putString("celestialObject", celestialObject?.getIdentifier())
            args.putString("pageTitle", title)
            args.putSerializable("activityType", activityType)
            fragment.arguments = args

            // The tab id is LOG_TAG followed by the title, so two pages with the same title get
            // the same id; onCreate repeats this call when saved state exists, because an instance
            // recreated by the system never passes through newInstance.
            fragment.initTabInfo(LOG_TAG + title, R.drawable.ic_tab_moon, title, -1)
            return fragment
        }
    }

    private var mViewPager: CustomViewPager? = null
    private var pagerAdapter: SamplePagerAdapter? = null

    /**
     * Page selected when the pager is set up, also passed to CelestialPageFactory on restore; it
     * must be a valid index into fragments, since setupViewPager reads
     * fragments[initialFragmentIndex].
     */
    private var initialFragmentIndex = 0

    private var celestialObject: CelestialObject? = null

    private var slidingTabLayout: SlidingTabLayout? = null
    private var activityType: ObjectCategory? = null
    /**
     * Mirrored into the arguments by setFullSpan so that onCreate can read it back after
     * recreation.
     */
    private var isFullSpan = false

    /**
     * Ordered sub-pages; each entry's pageIndex equals its position here, and the pager adapter
     * serves pages straight from this list.
     */
    private var fragments = ArrayList<AbstractSubPageFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(LOG_TAG, "onCreate " + this.hashCode())

        // The instance is not retained, so after recreation this list starts empty and is refilled
        // by restoreFragments in onActivityCreated.
        retainInstance = false

        titleOverride = requireArguments().getString("pageTitle")
        // The non-null cast throws if the argument is missing, so instances must come from
        // newInstance or from restored arguments.
        activityType = requireArguments().getSerializable("activityType") as ObjectCategory
        // getBoolean yields false when setFullSpan was never called, which leaves tabs not spread
        // evenly.
        setFullSpan(requireArguments().getBoolean("isFullSpan"))

        val celestialObjectID = requireArguments().getString("celestialObject")
        celestialObject = if (celestialObjectID != null)
            ObjectFactory.createFromId(context, celestialObjectID, datePosition) else null

        if (savedInstanceState != null)
            initTabInfo(LOG_TAG + titleOverride!!, R.drawable.ic_tab_moon, titleOverride, -1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Log.d(LOG_TAG, "onCreateView " + this.hashCode())

        // Inflate the layout
        val rootView = inflater
                .inflate(R.layout.fragment_sample, container, false)

        // Retrieve the ViewPager
        mViewPager = rootView.findViewById<View>(R.id.viewpager) as CustomViewPager


        // Retrieve the SlidingTabLayout
        slidingTabLayout = rootView.findViewById<View>(R.id.sliding_tabs) as SlidingTabLayout

        // Inflated without a parent and kept in actionBarView.
        actionBarView = inflater.inflate(R.layout.actionbar_title, null)
        return rootView
    }

    override fun updateView(datePosition: DatePosition, force: Boolean) {
        // The force flag is dropped: the base class always receives false.
        super.updateView(datePosition, false)

        updateHeader(datePosition)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The sub-page receives host, context, model and title, and its pageIndex is the list size
     * before the add, so call order fixes tab order; for example, the third fragment added gets
     * index 2. Duplicates are not checked.
     */
    fun addFragment(fragment: AbstractSubPageFragment) {
        if (fragmentHost != null) {
            fragment.setLayoutManager(fragmentHost)
        }
        fragment.setContext(context)

        if (model != null) {
            fragment.setModel(model)
        }

        fragment.setTitleOverride(titleOverride)
        fragment.setSubFragment(true)

        fragment.setPageIndex(fragments.size)
        fragments.add(fragment)
    }

    /**
     * After clearing, the next addFragment starts page indices again at 0.
     */
    fun clearFragments() {
        fragments.clear()
    }

    fun getFragments(): ArrayList<AbstractSubPageFragment> {
        return fragments
    }

    /**
     * Requires onCreateView to have set mViewPager and a non-empty list with initialFragmentIndex
     * in range; otherwise the !! or the index lookup throws.
     */
    fun setupViewPager() {
        pagerAdapter = SamplePagerAdapter(childFragmentManager)
        mViewPager!!.adapter = pagerAdapter

        // The page change listener is only added below, so sync the initial page state here
        mViewPager!!.currentItem = initialFragmentIndex
        mViewPager!!.setPagingEnabled(fragments[initialFragmentIndex].isPagingEnabled)
        for (fragment: AbstractSubPageFragment in fragments) {

            // Only the fragment whose pageIndex matches the current item is marked active.
            val isCurrentTab = mViewPager!!.currentItem == fragment.pageIndex
            fragment.setActive(isCurrentTab)
        }

        // keep the fragments' active state, paging and live time in sync with the selected page
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            // Every sub-page is told the new position, and only the selected one becomes active.
            // Live time is always stopped and then restarted with 5000L only if the selected tab
            // wants it; moving from a live-time tab to one without leaves it stopped.
            override fun onPageSelected(position: Int) {
                for (fragment: AbstractSubPageFragment in getFragments()) {
                    fragment.isCurrentTab(position)
                    fragment.setActive(position == fragment.pageIndex)
                }

                mViewPager!!.setPagingEnabled(getFragments()[position].isPagingEnabled)

                if (model != null) {
                    model!!.stopLiveTime()
                    val selectedFragment = getFragments()[position]
                    if (selectedFragment.isLiveTimeActivated) {
                        model!!.startLiveTime(context, 5000L)
                    }
                }
            }
        })
        // Even distribution is set before the pager is attached to the tab strip.
        slidingTabLayout!!.setDistributeEvenly(isFullSpan)
        slidingTabLayout!!.setViewPager(mViewPager)

        // The shared action bar is only configured when this page has no action bar of its own.
        if (!hasOwnActionBar) {
            setupActionBar()
        }
    }

    /**
     * A fresh page from CelestialPageFactory supplies the expected tab list. For each expected
     * tab, a child fragment restored by the child manager with the same tabID takes its place,
     * keeping its restored state; otherwise the fresh one is used. If the factory yields A, B, C
     * and only B was restored, the list becomes new A, restored B, new C with indices 0, 1, 2.
     */
    fun restoreFragments() {
        clearFragments()
        val activePage: SlidingTabsBasicFragment? = CelestialPageFactory.INSTANCE.createPage(requireContext(),
                celestialObject, activityType!!, fragmentHost, initialFragmentIndex)
        // Throws if the factory returns no page.
        val fragmentList: List<AbstractSubPageFragment> = activePage!!.fragments
        var recoveredFragmentList: MutableList<Fragment> = childFragmentManager.fragments
        var fragmentReplaced: Boolean

        for (fragment: AbstractSubPageFragment in fragmentList) {
            fragmentReplaced = false
            for (recoveredFragment: Fragment in recoveredFragmentList) {
                if (recoveredFragment !is AbstractSubPageFragment) continue

                val tabId: String = recoveredFragment.tabID
                if (tabId == fragment.tabID) {

                    addFragment(recoveredFragment)
                    fragmentReplaced = true
                    break
                }
            }

            if (!fragmentReplaced)
                addFragment(fragment)
        }
    }

    /**
     * Needs arguments to be set already, so call it only after newInstance.
     */
    fun setFullSpan(fullSpan: Boolean) {
        isFullSpan = fullSpan
        arguments!!.putBoolean("isFullSpan", fullSpan)
    }

    /** Shows the shared action bar header (date and location) above the tabs. */
    fun setShowHeader(showHeader: Boolean) {
        // Showing the header means the page does not have its own action bar, and the reverse.
        setHasOwnActionBar(!showHeader)
    }

    /**
     * Only has effect if set before setupViewPager or restoreFragments runs.
     */
    fun setInitialFragmentIndex(fragmentIndex: Int) {
        initialFragmentIndex = fragmentIndex
    }

    override fun onResume() {
        Log.d(LOG_TAG, "onResume " + "")
        super.onResume()

        // Re-syncs active flags with the pager's current item on every resume; mViewPager must
        // already exist.
        for (fragment: AbstractSubPageFragment in fragments) {
            val isCurrentTab = mViewPager!!.currentItem == fragment.pageIndex
            fragment.setActive(isCurrentTab)
        }

        if (!hasOwnActionBar) {
            // An empty title override falls back to the tab name.
            setSubtitle(if (titleOverride == "") tabName else titleOverride)
        }
    }

    /**
     * Describes the current page as a menu entry that can reopen it. List categories give null.
     * Object categories carry the object id plus the selected tab's index and name, Tonight and
     * Events carry only the tab, and Locations carries no extras. Any exception, such as a null
     * celestialObject hitting !!, is caught and null is returned.
     */
    override fun createAddToMenuEntry(): MenuItemData? {
        try {
            when (activityType) {

                ObjectCategory.ArtificialSatelliteList,
                ObjectCategory.DeepSkyList,
                ObjectCategory.NGCList -> {
                    return null;
                }
                ObjectCategory.Star,
                ObjectCategory.SolarSystem,
                ObjectCategory.Sun,
                ObjectCategory.Comet,
                ObjectCategory.MinorPlanet,
                ObjectCategory.MeteorShower,
                ObjectCategory.Constellation,
                ObjectCategory.DeepSky,
                ObjectCategory.NaturalSatellite,
                ObjectCategory.GalileanSatellites,
                ObjectCategory.SaturnSatellites,
                ObjectCategory.ArtificialSatellite,
                ObjectCategory.Earth

                -> {
                    // With the third tab selected, the extras hold "InitialFragmentId" as "2" and
                    // "SUB_PAGE_TITLE" as that tab's name.
                    return MenuItemData(0, celestialObject!!.getName(context),
                            celestialObject!!.getName(context),
                            MainMenuItem.CelestialObjectInformationView,
                            null,
                            SkyViewSection.CelestialObjectInformationView,
                            NavigationAction.ChangeFragmentCelestialObjectInfo,
                            ViewMode.Object,
                            arrayOf("CelestialObjectId", celestialObject!!.getIdentifier(),
                            "InitialFragmentId", mViewPager!!.currentItem.toString(),
                            "SUB_PAGE_TITLE", fragments[mViewPager!!.currentItem].tabName)
                    )
                }
                ObjectCategory.Tonight -> {
                    val menuItemData: MenuItemData = MenuItemData(requireContext(), MainMenuEntry.TonightsBest)
                    menuItemData.setExtras("InitialFragmentId", mViewPager!!.currentItem.toString(), "SUB_PAGE_TITLE", fragments[mViewPager!!.currentItem].tabName)
                    return menuItemData
                }

                ObjectCategory.Events -> {
                    val menuItemData: MenuItemData = MenuItemData(requireContext(), MainMenuEntry.Events)
                    menuItemData.setExtras("InitialFragmentId", mViewPager!!.currentItem.toString(), "SUB_PAGE_TITLE", fragments[mViewPager!!.currentItem].tabName)
                    return menuItemData
                }

                ObjectCategory.Locations -> {
                    val menuItemData: MenuItemData = MenuItemData(requireContext(), MainMenuEntry.CurrentLocation)
                    return menuItemData
                }
                else -> {}
            }
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * The object is rebuilt again here from the identifier argument. The list is only rebuilt when
     * saved state exists, but the pager is set up on every call.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val celestialObjectID = requireArguments().getString("celestialObject")
        celestialObject = if (celestialObjectID != null)
            ObjectFactory.createFromId(context, celestialObjectID, datePosition) else null

        if (savedInstanceState != null) {
            restoreFragments()
        }

        setupViewPager()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * The date position is only forwarded to the listed sub-pages.
     */
    override fun setDatePosition(datePosition: DatePosition) {
        for (fragment: AbstractSubPageFragment in fragments) {
            fragment.setDatePosition(datePosition)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {

    }

    /**
     * Besides the list, children held by the child manager are updated too, since restored
     * instances may not be in the list yet; a SettingsFragment child gets the model through
     * setSettings. childFragmentManager throws IllegalStateException before the fragment is
     * attached, and that exception is caught here.
     */
    override fun setModel(model: DatePositionModel): AbstractSubPageFragment {
        super.setModel(model)

        for (fragment: AbstractSubPageFragment in fragments) {
            fragment.setModel(model)
        }

        try {
            val recoveredFragmentList: MutableList<Fragment> = childFragmentManager.fragments
            for (fragment: Fragment in recoveredFragmentList) {
                if (fragment != null) {
                    if (fragment is AbstractSubPageFragment) {
                        fragment.setModel(model)
                    } else if (fragment is SettingsFragment) {
                        fragment.setSettings(model)
                    }
                }
            }

        } catch (e: Exception) {

        }
        return this
    }

    /**
     * Same pattern as setModel: listed sub-pages and managed children receive the context, with
     * SettingsFragment using setFallbackContext, and failures from the child manager are caught.
     */
    override fun setContext(context: Context) {
        super.setContext(context)

        for (fragment: AbstractSubPageFragment in fragments) {
            fragment.setContext(context)
        }

        try {
            val recoveredFragmentList: MutableList<Fragment> = childFragmentManager.fragments
            for (fragment: Fragment in recoveredFragmentList) {
                if (fragment != null) {
                    if (fragment is AbstractSubPageFragment) {
                        fragment.setContext(context)
                    } else if (fragment is SettingsFragment) {
                        fragment.setFallbackContext(context)
                    }
                }
            }

        } catch (e: Exception) {

        }
    }

    /**
     * Same pattern again for the host, with SettingsFragment children receiving it through
     * setLayout.
     */
    override fun setLayoutManager(layoutManager: FragmentHost?): AbstractSubPageFragment {
        super.setLayoutManager(layoutManager)

        for (fragment: AbstractSubPageFragment in fragments) {
            fragment.setLayoutManager(layoutManager)
        }

        try {
            val recoveredFragmentList: MutableList<Fragment> = childFragmentManager.fragments
            for (fragment: Fragment in recoveredFragmentList) {
                if (fragment != null) {
                    if (fragment is AbstractSubPageFragment) {
                        fragment.setLayoutManager(layoutManager)
                    } else if (fragment is SettingsFragment) {
                        fragment.setLayout(layoutManager)
                    }
                }
            }

        } catch (e: Exception) {

        }

        return this
    }

    /**
     * The title is stored and passed to every listed sub-page, matching what addFragment gives new
     * ones.
     */
    override fun setTitleOverride(pageTitle: String) {
        titleOverride = pageTitle
        for (fragment: AbstractSubPageFragment in fragments) {
            fragment.setTitleOverride(pageTitle)
        }
    }


    /**
     * Pager adapter serving the sub-page fragments held in [fragments].
     */
    inner class SamplePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * A NullPointerException from the base finishUpdate is caught and printed instead of
         * propagating.
         */
        override fun finishUpdate(container: ViewGroup) {
            Log.d("SamplePagerAdapter", "finishUpdate " + "")

            try {
                super.finishUpdate(container)
            } catch (nullPointerException: NullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
            }
        }

        /**
         * The count comes from the list, so it must be filled before setupViewPager attaches this
         * adapter.
         */
        override fun getCount(): Int {
            return getFragments().size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return getFragments()[position].getTabName()
        }

        /**
         * FragmentPagerAdapter first looks for a fragment the manager already holds for this
         * position and only calls getItem if none exists; writing the result back into the list
         * makes later calls such as setActive and setModel reach the instance actually shown.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            Log.d("SamplePagerAdapter", "instantiateItem " + position)
            val fragment = super.instantiateItem(container, position) as AbstractSubPageFragment
            getFragments()[position] = fragment
            return fragment
        }

        /**
         * Only reached when the manager has no fragment for this position, so the listed instance
         * is the one added.
         */
        override fun getItem(position: Int): Fragment {
            Log.d("SamplePagerAdapter", "getItem " + position)
            return getFragments()[position]
        }
    }
}
