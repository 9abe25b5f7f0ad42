/*
 * Lists the celestial objects of one ObjectListType in a MyListView, with an options menu, a
 * filter action button and a column-set dialog. Companion.newInstance stores the type in the
 * arguments and calls initObjectList, which sets the tab id, the tag and the preference filter;
 * for SEENIT and PREVIOUS_OBJECTS it also sets a backing item handler. onActivityCreated then
 * either builds a new CelestialObjectAdapter and starts loading, or, when an adapter already
 * exists, reconfigures the list view and reattaches that adapter. onCreateOptionsMenu routes the
 * filter button into the same handling as the FilterActive menu item.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.ObjectListBuilder;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.draw.ColumnsSetDialogFragment;
import com.sollazo.mobileobservatorypro.mylistview.CelestialObjectAdapter;
import com.sollazo.mobileobservatorypro.mylistview.MyListView;
import com.sollazo.mobileobservatorypro.tools.AbstractItemHandler;
import com.sollazo.mobileobservatorypro.tools.PreferenceObjectFilter;
import com.sollazo.mobileobservatorypro.tools.PreviousObjectsList;
import com.sollazo.mobileobservatorypro.tools.SeenItListManager;

import java.util.HashMap;

public final class ObjectListFragment extends AbstractObjectListFragment {
    public static final Companion companion = new Companion();
    /**
     * Cleared by clearCache whenever the view is destroyed; a null map is tolerated there.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the action bar menu is hidden nothing is inflated, so the default-sorting item, the
        // action item and the filter button are not set by this call.
        if (!getShowActionBarMenu()) {
            return;
        }
        setMenu(menu);
        // SEENIT lists get the modifiable menu; every other type gets the plain object list menu.
        inflater.inflate(getObjectListType() == ObjectListBuilder.ObjectListType.SEENIT ? R.menu.object_list_modifyable : R.menu.object_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.findItem(R.id.DefaultSorting);
        setMenuItemDefaultSorting(menuItem);
        MyListView listView = getMyListView();
        listView.setFragment(this);
        setActionMenuItem(menu.findItem(R.id.FilterActive));
        MenuItem actionItem = getActionMenuItem();
        actionItem.setActionView(R.layout.filter_button);
        actionItem = getActionMenuItem();
        // The FilterActive item uses a custom action view, so its button needs its own listeners.
        // A long press opens the filter settings, and a short press goes through
        // onOptionsItemSelected as if the menu item itself had been chosen.
        ImageButton filterButton = (ImageButton) actionItem.getActionView().findViewById(R.id.customActionItem);
        filterButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showFilterSettings();
                return true;
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbstractObjectListFragment fragment = ObjectListFragment.this;
                MenuItem item = fragment.getActionMenuItem();
                fragment.onOptionsItemSelected(item);
            }
        });
        // The button's look reflects whether the current preference filter applies in this
        // context.
        updateFilterButton(getNewObjectListFilter().isFilterApplicable(getContext()));
    }

    @Override
    public void clearCache() {
        HashMap<Integer, View> hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views are dropped after super.onDestroyView, so none from the destroyed view
        // hierarchy stay in the map.
        clearCache();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void initObjectList(Context context, ObjectListBuilder.ObjectListType objectListType) {
        // The tab id, which is also used as the fragment tag, is "NewObjectListFragment" plus the
        // type name; for example, SEENIT gives NewObjectListFragmentSEENIT. The filter is then
        // built from getFilterPrefix().
        super.initFromResources(context, "NewObjectListFragment" + objectListType.toString(), R.drawable.ic_tab_moon, objectListType.getTitleResId(), -1);
        setObjectListType(objectListType);
        setNewObjectListFilter(new PreferenceObjectFilter(getFilterPrefix()));
        String str = this.tabID;
        setTag(str);
        AbstractItemHandler itemHandler;
        // Only SEENIT and PREVIOUS_OBJECTS get a load request and an item handler from getInstance
        // as the objects container; every other type returns before setCelestialObjectsContainer.
        switch (objectListType) {
            case SEENIT:
                setLoadRequested(true);
                itemHandler = SeenItListManager.getInstance(context, false, this.datePosition);
                break;
            case PREVIOUS_OBJECTS:
                setLoadRequested(true);
                itemHandler = PreviousObjectsList.getInstance(context, false, this.datePosition);
                break;
            default:
                return;
        }
        setCelestialObjectsContainer(itemHandler);
    }

    @Override
    public void showParameterSelection() {
        ColumnsSetDialogFragment.newInstance(this).show(getParentFragmentManager(), "ColumnsSelectionDialogFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("NewObjectListFragment", "onActivityCreated");
        MyListView listView;
        // No adapter means first setup. The model is made not live, and the column set comes from
        // the ColumnsSetIndex preference (0 when absent). Every list view call re-fetches
        // getMyListView and is skipped when it returns null.
        if (getObjectListAdapter() == null) {
            this.model.setLive(false, false);
            setColumnListIndex(preferences.getInt("ColumnsSetIndex", 0));
            listView = getMyListView();
            if (listView != null) {
                listView.setColumnSetIndex(getColumnListIndex(), false);
            }
            listView = getMyListView();
            if (listView != null) {
                MyListView configured = listView.setModel(this.model, false);
                if (configured != null) {
                    configured.setFilterPrefix(getFilterPrefix());
                }
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setHeader(getObjectListType().getDescriptionResId());
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setColumnHeadersVisible(getShowColumnHeaders());
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setShowImages(getHasImageBitmaps());
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setSorting(getSortField(), getSortDirection());
            }
            // The adapter's search text is the filter prefix, and prefetching follows the
            // color-background setting.
            setObjectListAdapter(new CelestialObjectAdapter(getContext(), this.model, fragmentHost).setSearchText(getFilterPrefix()));
            getObjectListAdapter().setPrefetchEnabled(getColorBackground());
            getObjectListAdapter().setReportEnabled(false);
            getObjectListAdapter().setFilterHelper(getNewObjectListFilter());
            setHasOptionsMenu(true);
            ObjectListBuilder.getListCategory(getObjectListType()).applyTo(getMyListView());
            ObjectListBuilder.ObjectListType listType = getObjectListType();
            if (listType != null) {
                // For DEFAULT_OBJECTS, TONIGHTS_BEST and COMETS, object coordinates are refreshed
                // for the model's date before loading. SEENIT, FAVORITES and PREVIOUS_OBJECTS
                // start no load task here, while any other type, or a null type, loads directly.
                switch (listType) {
                    case SEENIT:
                    case FAVORITES:
                    case PREVIOUS_OBJECTS:
                        // no load task is started for these list types
                        break;
                    case DEFAULT_OBJECTS:
                    case TONIGHTS_BEST:
                    case COMETS:
                        ObjectCoordinatesManager.getInstance(getContext(), this.model.getDateTime()).refreshIfChanged(getContext(), this.model.getDateTime());
                        new LoadObjectsTask(savedInstanceState).execute(new Void[0]);
                        break;
                    default:
                        new LoadObjectsTask(savedInstanceState).execute(new Void[0]);
                        break;
                }
            } else {
                new LoadObjectsTask(savedInstanceState).execute(new Void[0]);
            }
            // Set only on the first-setup path; the reattach path leaves it untouched.
            needsRefresh = false;
        } else {
            // An existing adapter is reused: the list view is marked as loading, given the same
            // settings, and handed that adapter and the gesture detector instead of starting a new
            // load.
            listView = getMyListView();
            if (listView != null) {
                listView.setLoading(true);
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setColumnSetIndex(getColumnListIndex(), false);
            }
            listView = getMyListView();
            if (listView != null) {
                MyListView configured = listView.setModel(this.model, false);
                if (configured != null) {
                    configured.setFilterPrefix(getFilterPrefix());
                }
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setHeader(getObjectListType().getDescriptionResId());
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setColumnHeadersVisible(getShowColumnHeaders());
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setShowImages(getHasImageBitmaps());
            }
            ObjectListBuilder.getListCategory(getObjectListType()).applyTo(getMyListView());
            listView = getMyListView();
            if (listView != null) {
                listView.setSorting(getSortField(), getSortDirection());
            }
            listView = getMyListView();
            if (listView != null) {
                listView.attachAdapter(getObjectListAdapter(), true);
            }
            listView = getMyListView();
            if (listView != null) {
                listView.setGestureScanner(getGestureDetector());
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The type is stored both in the arguments bundle and, through initObjectList, in the
         * fragment's fields. initObjectList runs immediately, so context must already be usable
         * here.
         */
        public final ObjectListFragment newInstance(Context context, ObjectListBuilder.ObjectListType objectListType) {
            Bundle bundle = new Bundle();
            ObjectListFragment objectListFragment = new ObjectListFragment();
            bundle.putSerializable("objectListType", objectListType);
            objectListFragment.setArguments(bundle);
            objectListFragment.initObjectList(context, objectListType);
            return objectListFragment;
        }
    }
}
