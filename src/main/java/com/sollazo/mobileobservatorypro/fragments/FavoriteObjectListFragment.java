/*
 * Shows a list of celestial objects held by FavoriteList, with a floating add button that opens a
 * search screen in add-to-favorites mode and an action-bar filter button. Factory.create puts the
 * list type in the arguments and runs initObjectList at once, so the container and filter exist
 * before the fragment is attached. onCreateView inflates the layout and binds the list view.
 * onActivityCreated builds the adapter and configures the list when no adapter exists yet, and
 * otherwise rebinds the existing adapter to the newly created view. onListChanged keeps the
 * adapter in step with additions and removals.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectListBuilder;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.draw.ColumnsSetDialogFragment;
import com.sollazo.mobileobservatorypro.mylistview.CelestialObjectAdapter;
import com.sollazo.mobileobservatorypro.mylistview.MyListView;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.search.CelestialObjectSearchFragment;
import com.sollazo.mobileobservatorypro.tools.FavoriteList;
import com.sollazo.mobileobservatorypro.tools.PreferenceObjectFilter;

import java.util.HashMap;

public final class FavoriteObjectListFragment extends AbstractObjectListFragment {
    /**
     * Shared instance; the Factory constructor is private, so this is the only Factory.
     */
    public static final Factory FACTORY = new Factory();
    public static final class Factory {


        private Factory() {
            super();
        }


        /**
         * The list type is stored under "objectListType", and initObjectList uses the given
         * context right away rather than waiting for attachment.
         */
        public final FavoriteObjectListFragment create(Context context, ObjectListBuilder.ObjectListType objectListType) {
            Bundle bundle = new Bundle();
            FavoriteObjectListFragment fragment = new FavoriteObjectListFragment();
            bundle.putSerializable("objectListType", objectListType);
            fragment.setArguments(bundle);
            fragment.initObjectList(context, objectListType);
            return fragment;
        }

    }
    /**
     * Raw map that clearCache empties; it may be null, which clearCache tolerates.
     */
    private HashMap viewCache;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With the action-bar menu hidden, nothing is inflated and the filter button gets no
        // listeners.
        if(!this.getShowActionBarMenu()) {
            return;
        }

        this.setMenu(menu);
        inflater.inflate(R.menu.object_list_modifyable, menu);
        // Runs after inflation, so the menu handed to the base class already contains the
        // object_list_modifyable items.
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.DefaultSorting);
        this.setMenuItemDefaultSorting(item);
        MyListView view = this.getMyListView();
        view.setListFragment(this);
        this.setActionMenuItem(menu.findItem(R.id.FilterActive));
        MenuItem actionItem = this.getActionMenuItem();
        // The FilterActive item's action view becomes the filter_button layout; the item is
        // fetched again and its customActionItem button is looked up inside that view.
        actionItem.setActionView(R.layout.filter_button);
        actionItem = this.getActionMenuItem();
        View actionView = actionItem.getActionView();
        ImageButton filterButton = (ImageButton)actionView.findViewById(R.id.customActionItem);
        // A long press opens the filter settings; returning true consumes the event.
        filterButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                FavoriteObjectListFragment.this.showFilterSettings();
                return true;
            }
        });
        // A short press is routed through onOptionsItemSelected with the FilterActive item, so it
        // acts the same as selecting that menu item.
        filterButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AbstractObjectListFragment fragment = FavoriteObjectListFragment.this;
                MenuItem menuItem = fragment.getActionMenuItem();
                fragment.onOptionsItemSelected(menuItem);
            }
        }));
        // The button's initial state comes from whether the current filter is active for this
        // context.
        this.updateFilterButton(this.getNewObjectListFilter().isFilterActive(this.getContext()));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup ignored, Bundle savedInstanceState) {
        // The base class's returned view is discarded; this fragment's own layout replaces it.
        super.onCreateView(inflater, ignored, savedInstanceState);
        Log.d("FavoriteObjectListFragment", "onCreateView");
        View mView = inflater.inflate(R.layout.new_object_list_fragment, null);
        this.setMyListView((MyListView)mView.findViewById(R.id.myListView));
        this.setFilterTypeView((TextView)mView.findViewById(R.id.textViewFilterType));
        View buttonAdd = mView.findViewById(R.id.floating_action_button);
        buttonAdd.setVisibility(View.VISIBLE);
        // Opens the object search fragment through fragmentHost with the AddToFavorites click
        // action.
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AbstractSubPageFragment fragment = FavoriteObjectListFragment.this;
                fragment.fragmentHost.showFragment(CelestialObjectSearchFragment.newInstance(fragment.getContext(), CelestialObjectSearchFragment.ClickAction.AddToFavorites), 0);
            }
        });
        // A columns dialog shown by showParameterSelection under this same tag can outlive the
        // fragment, for example across recreation, so it is pointed at this new instance.
        Fragment sf = this.getParentFragmentManager().findFragmentByTag("ColumnsSelectionDialogFragment");
        if(sf != null) {
            ((ColumnsSetDialogFragment)sf).setHostFragment(this);
        }

        return mView;
    }



    @Override
    public void clearCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clearCache runs after the base class has torn down the view.
        this.clearCache();
    }

    @Override
    public void initObjectList(Context context, ObjectListBuilder.ObjectListType objectListType) {

        // The tab id joins the class name with the type name, e.g. FAVORITES gives
        // "FavoriteObjectListFragmentFAVORITES"; the title comes from the list type.
        super.initFromResources(context, "FavoriteObjectListFragment" + objectListType.toString(), R.drawable.ic_tab_moon, objectListType.getTitleResId(), -1);
        this.setObjectListType(objectListType);
        Log.d("FavoriteObjectListFragment", objectListType.toString());
        // Tagging with tabID gives each list type its own tag.
        this.setTag(this.tabID);
        this.setLoadRequested(true);
        // The objects come from the FavoriteList instance for this context and the datePosition
        // current at this point.
        this.setCelestialObjectsContainer(FavoriteList.getInstance(context, false, datePosition));


        // The filter is keyed by the filter prefix, which is also used as the list view's filter
        // prefix and the adapter's search text.
        this.setNewObjectListFilter(new PreferenceObjectFilter(this.getFilterPrefix()));
    }

    @Override
    public void showParameterSelection() {
        ColumnsSetDialogFragment.newInstance(this).show(this.getParentFragmentManager(), "ColumnsSelectionDialogFragment");
    }

    @Override
    public void onListChanged(CelestialObject celestialObject, boolean addItem, int index) {
        // Adding appends to the end of the adapter and removing drops the matching object; the
        // index argument is not used here.
        if(addItem) {
            ArrayAdapter adapter = this.getObjectListAdapter();
            adapter.add(celestialObject);
        } else {
            this.getObjectListAdapter().remove(celestialObject);
        }

        this.getObjectListAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("NewObjectListFragment", "onActivityCreated");
        // A null adapter means the list has not been built yet; the else branch reuses an adapter
        // that survived a view recreation.
        if(this.getObjectListAdapter() == null) {
            this.model.setLive(false, false);
            // The column set is read from the "ColumnsSetIndex" preference, 0 when unset.
            this.setColumnListIndex(preferences.getInt("ColumnsSetIndex", 0));
            MyListView listView = this.getMyListView();
            if(listView != null) {
                listView.setColumnsSet(this.getColumnListIndex(), false);
            }

            listView = this.getMyListView();
            if(listView != null) {
                // setModel returns a list view, which is null-checked again before the filter
                // prefix is set.
                listView = listView.setModel(this.model, false);
                if(listView != null) {
                    listView.setFilterPrefix(this.getFilterPrefix());
                }
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setHeader(this.getObjectListType().getDescriptionResId());
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setShowColumnHeaders(this.getShowColumnHeaders());
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setSorting(this.getSortField(), this.getSortDirection());
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setHasImages(this.getHasImageBitmaps());
            }

            // The filter prefix becomes the adapter's search text.
            this.setObjectListAdapter((new CelestialObjectAdapter(this.getContext(), this.model, this.fragmentHost)).setSearchText(this.getFilterPrefix()));
            CelestialObjectAdapter adapter = this.getObjectListAdapter();
            // Prefetching follows the colour-background setting.
            adapter.setPrefetchEnabled(this.getColorBackground());
            adapter = this.getObjectListAdapter();
            adapter.setReportEnabled(false);
            adapter = this.getObjectListAdapter();
            adapter.setFilterHelper(this.getNewObjectListFilter());
            // The options menu is only requested here, on the first build.
            this.setHasOptionsMenu(true);
            ObjectListBuilder.getListCategory(this.getObjectListType()).applyTo(this.getMyListView());
            // For SEENIT, FAVORITES and PREVIOUS_OBJECTS the block exits without loading;
            // DEFAULT_OBJECTS, TONIGHTS_BEST and COMETS refresh coordinates and then load; any
            // other type, or a null type, reaches the load at the end. For example, FAVORITES
            // starts no LoadObjectsTask.
            startLoading: {
                ObjectListBuilder.ObjectListType listType = this.getObjectListType();
                if(listType != null) {
                    switch(listType) {
                        // Seen, favorite and previous object lists start no load task here
                        case SEENIT:
                        case FAVORITES:
                        case PREVIOUS_OBJECTS:
                            break startLoading;
                        case DEFAULT_OBJECTS:
                        case TONIGHTS_BEST:
                        case COMETS:
                            // Coordinates are refreshed for the current datePosition before the
                            // load task starts, so the task sees them.
                            ObjectCoordinatesManager.getInstance(this.getContext(), this.datePosition).refreshIfChanged(this.getContext(), this.datePosition);
                            new LoadObjectsTask(savedInstanceState).execute();
                            break startLoading;
                        default:
                            break;
                    }
                }

                new LoadObjectsTask(savedInstanceState).execute();

            }
            this.needsRefresh = false;
        } else {

            // Reapplies the stored column set, model, header, column headers, images and sorting
            // to the new view, ends the loading state, and attaches the existing adapter and
            // gesture detector.
            MyListView listView = this.getMyListView();
            if(listView != null) {
                listView.setColumnsSet(this.getColumnListIndex(), false);
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView = listView.setModel(this.model, false);
                if(listView != null) {
                    listView.setFilterPrefix(this.getFilterPrefix());
                }
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setHeader(this.getObjectListType().getDescriptionResId());
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setShowColumnHeaders(this.getShowColumnHeaders());
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setHasImages(this.getHasImageBitmaps());
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setSorting(this.getSortField(), this.getSortDirection());
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setLoading(false);
            }

            ObjectListBuilder.getListCategory(this.getObjectListType()).applyTo(this.getMyListView());
            listView = this.getMyListView();
            if(listView != null) {
                listView.setAdapter(this.getObjectListAdapter(), true);
            }

            listView = this.getMyListView();
            if(listView != null) {
                listView.setGestureScanner(this.getGestureDetector());
            }

            DatePosition position = this.datePosition;
            // Refreshes the rebuilt view for the current datePosition.
            this.updateView(position, false);
        }

    }
}
