/*
 * Runs the celestial object search screen. A text change, a search-icon tap or uncheckAll calls
 * startSearches. It empties the shared searchAdapter and starts one SearchTask per ObjectCategory,
 * cancelling that category's previous task. Each task calls buildCategory off the UI thread, where
 * the category's toggle decides whether its database is queried; onPostExecute then merges the
 * result into searchAdapter, expands that category's group and records lastQuery.
 * handleObjectClick either opens an info dialog or returns the object as an ADD_TO_FAVORITES
 * result, depending on itemClickAction. The static handleIntent turns such a result intent into a
 * select, map or favorites action on a SkyController.
 */
package com.sollazo.mobileobservatorypro.search;

import app.shared.core.adapters.BaseSearchAdapter;
import app.shared.core.adapters.FavoritesManager;
import app.shared.core.adapters.SearchAdapter;
import app.shared.core.database.CometDatabase;
import app.shared.core.database.DeepSkyDatabase;
import app.shared.core.database.MeteorShowerDatabase;
import app.shared.core.database.MinorPlanetDatabase;
import app.shared.core.database.StarDatabase;
import app.shared.core.dialogs.CenterButtonListener;
import app.shared.core.dialogs.CloseButtonListener;
import app.shared.core.dialogs.FindButtonListener;
import app.shared.core.dialogs.MoreInfoButtonListener;
import app.shared.core.dialogs.ObjectInfoDialog;
import app.shared.core.dialogs.ShowInMapDialog;
import app.shared.core.listeners.ObjectDialogListener;
import app.shared.core.listeners.SearchResultClickListener;
import app.shared.core.listeners.SolarSystemIconListener;
import app.shared.core.objects.CelestialObject;
import app.shared.core.objects.ObjectCategory;
import app.shared.core.sky.SkyController;
import app.shared.core.sky.SkyController$ViewListener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import c.a.k.j;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.draw.FavoriteToggler;
import com.sollazo.mobileobservatorypro.draw.SearchToggleButton;
import com.sollazo.mobileobservatorypro.tools.NightLayout;

import g.a.a.a.a_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CelestialObjectSearchActivity extends j {
    /**
     * Extra key for the chosen object's id in the result intent. handleIntent reads it back to
     * resolve the object.
     */
    private static final String RETURN_OBJECT_ID = "RETURN_OBJECT_ID";
    /**
     * Extra key naming the action handleIntent should take. Its value is one of the three task
     * strings below.
     */
    public static final String TASK = "TASK";
    private static final String ADD_TO_FAVORITES = "ADD_TO_FAVORITES";
    private static final String CENTER_OBJECT = "CENTER_OBJECT";
    private static final String FIND_OBJECT = "FIND_OBJECT";
    /**
     * Bundle key under which the expandable list's saved state is stored and restored.
     */
    private static final String LISTVIEW_KEY = "myListView";
    /**
     * Compared with the controller's viewName. In that view the info dialog hides its Center
     * button.
     */
    private static final String TOPDOWN_SOLAR_SYSTEM = "TopDownSolarSystem";

    /**
     * Set from the ON_ITEM_CLICK intent extra. ObjectDialog, the default, shows the info dialog.
     * AddToFavorites returns the object to the caller and finishes.
     */
    public enum ItemClickAction {
        ObjectDialog,
        AddToFavorites
    }

    /**
     * Initialized in onCreate before the adapter, because the adapter takes its time. It is also
     * the controller handed to info dialogs and selected into.
     */
    public SkyController loader;
    public EditText searchField;
    public ExpandableListView listView;
    public BaseSearchAdapter searchAdapter;
    /**
     * Solar-system icons keyed by object id string. Each icon gets a SolarSystemIconListener bound
     * to its own key.
     */
    public final HashMap<String, ImageView> iconViews = new HashMap<>();
    /**
     * One filter button per category. buildCategory reads their checked state, and SearchTask
     * turns their searching indicator on and off.
     */
    public final HashMap<ObjectCategory, SearchToggleButton> toggleButtons = new HashMap<>();
    /**
     * Holds the latest task for each category, so a new search can cancel the task it replaces.
     */
    public final HashMap<ObjectCategory, SearchTask> searchTasks = new HashMap<>();
    /**
     * The query of the most recent task that finished without being cancelled. It stays null until
     * then.
     */
    public String lastQuery;

    /**
     * True until the first uncheckAll call. Only that first call turns off every toggle except the
     * one pressed.
     */
    public boolean resetPending = true;
    public ItemClickAction itemClickAction = ItemClickAction.ObjectDialog;

    public static void handleObjectClick(CelestialObjectSearchActivity activity, CelestialObject object) {
        switch (activity.itemClickAction) {
            case ObjectDialog: {
                ObjectInfoDialog objectDialog = new ObjectInfoDialog(activity, activity.loader);
                objectDialog.callback = new ObjectDialogListener(activity, object);
                // A null object, or one whose type is 10, gets no dialog, although the callback
                // above is still attached.
                if (object != null && object.getType() != 10) {
                    objectDialog.object = object;
                    // Copies the controller's time into the dialog. The icon chosen below depends
                    // on this time.
                    objectDialog.time = objectDialog.controller.time;
                    objectDialog.rootView = LayoutInflater.from(objectDialog.context).inflate(objectDialog.layoutId, null);
                    objectDialog.visibilityReport = (TextView) objectDialog.rootView.findViewById(R.id.textViewVisibilityReport);
                    objectDialog.visibilityBar = (LinearLayout) objectDialog.rootView.findViewById(R.id.linearLayoutVisibilityBar);
                    objectDialog.contentLayout = (LinearLayout) objectDialog.rootView.findViewById(R.id.linearLayoutContent);
                    objectDialog.descriptionLayout = (LinearLayout) objectDialog.rootView.findViewById(R.id.linearLayoutDescription);
                    TextView titleView = (TextView) objectDialog.rootView.findViewById(R.id.textViewTitle);
                    ImageView iconView = (ImageView) objectDialog.rootView.findViewById(R.id.imageView);
                    titleView.setText(Html.fromHtml(object.getTitleHtml(objectDialog.context)));
                    iconView.setImageResource(object.getIconResource(objectDialog.time, objectDialog.context));
                    FavoriteToggler favoriteToggler = (FavoriteToggler) objectDialog.rootView.findViewById(R.id.favoriteToggler);
                    favoriteToggler.setObject(object);
                    favoriteToggler.setFavoriteTogglerObserver(null);
                    ((Button) objectDialog.rootView.findViewById(R.id.buttonClose)).setOnClickListener(new CloseButtonListener(objectDialog));
                    objectDialog.buttonMoreInfo = (Button) objectDialog.rootView.findViewById(R.id.buttonMoreInfo);
                    objectDialog.buttonMoreInfo.setOnClickListener(new MoreInfoButtonListener(objectDialog, object, null));
                    objectDialog.dialog = new Dialog(objectDialog.context);
                    // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before
                    // setContentView, or the platform throws.
                    objectDialog.dialog.requestWindowFeature(1);
                    objectDialog.populate();
                    objectDialog.dialog.setContentView(objectDialog.rootView);
                    new NightLayout(objectDialog.context, null).applyTo(objectDialog.dialog);
                    objectDialog.dialog.setCanceledOnTouchOutside(true);
                    // -2 is LayoutParams.WRAP_CONTENT, so the window is sized to its content in
                    // both width and height.
                    objectDialog.dialog.getWindow().setLayout(-2, -2);
                    // The object is selected on the sky controller before the dialog appears.
                    objectDialog.controller.selectObject(object);
                    objectDialog.dialog.show();
                    // The Center and Find buttons are wired after show(). Both are hidden when the
                    // controller's map is not visible, and Center is also hidden in the top-down
                    // solar system view.
                    Button buttonCenter = (Button) objectDialog.rootView.findViewById(R.id.buttonCenter);
                    buttonCenter.setOnClickListener(new CenterButtonListener(objectDialog, object, null));
                    Button buttonFindMe = (Button) objectDialog.rootView.findViewById(R.id.buttonFindMe);
                    buttonFindMe.setOnClickListener(new FindButtonListener(objectDialog, object, null));
                    if (!objectDialog.controller.mapVisible) {
                        buttonCenter.setVisibility(View.GONE);
                        buttonFindMe.setVisibility(View.GONE);
                    }
                    if (Objects.equals(objectDialog.controller.viewName, TOPDOWN_SOLAR_SYSTEM)) {
                        buttonCenter.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case AddToFavorites: {
                // The result carries the object's id and the ADD_TO_FAVORITES task, which
                // handleIntent turns into adding a favorite. finish() delivers the result to the
                // caller.
                Intent result = new Intent();
                result.putExtra(RETURN_OBJECT_ID, object.getId());
                result.putExtra(TASK, ADD_TO_FAVORITES);
                activity.setResult(RESULT_OK, result);
                activity.finish();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2.a(this);
        // The controller is built and initialized from the saved state before the adapter is
        // created, because the adapter takes loader.time.
        this.loader = new SkyController();
        this.loader.init(savedInstanceState, this, true);
        // The layout must be set before any findViewById below, or the lookups would return null.
        setContentView(R.layout.celestial_search_activity);
        this.searchField = (EditText) findViewById(R.id.editTextSearch);
        this.listView = (ExpandableListView) findViewById(R.id.expandableListView);
        // The keys run from ID10SolarSystem0 for the Sun to ID10SolarSystem9 for Pluto, each
        // paired with the image view of that body.
        this.iconViews.put("ID10SolarSystem0", (ImageView) findViewById(R.id.imageViewSun));
        this.iconViews.put("ID10SolarSystem1", (ImageView) findViewById(R.id.imageViewMoon));
        this.iconViews.put("ID10SolarSystem2", (ImageView) findViewById(R.id.imageViewMercury));
        this.iconViews.put("ID10SolarSystem3", (ImageView) findViewById(R.id.imageViewVenus));
        this.iconViews.put("ID10SolarSystem4", (ImageView) findViewById(R.id.imageViewMars));
        this.iconViews.put("ID10SolarSystem5", (ImageView) findViewById(R.id.imageViewJupiter));
        this.iconViews.put("ID10SolarSystem6", (ImageView) findViewById(R.id.imageViewSaturn));
        this.iconViews.put("ID10SolarSystem7", (ImageView) findViewById(R.id.imageViewUranus));
        this.iconViews.put("ID10SolarSystem8", (ImageView) findViewById(R.id.imageViewNeptune));
        this.iconViews.put("ID10SolarSystem9", (ImageView) findViewById(R.id.imageViewPluto));
        this.toggleButtons.put(ObjectCategory.Star, (SearchToggleButton) findViewById(R.id.toggleButtonStars));
        this.toggleButtons.put(ObjectCategory.DeepSky, (SearchToggleButton) findViewById(R.id.toggleButtonDeepSky));
        this.toggleButtons.put(ObjectCategory.Comet, (SearchToggleButton) findViewById(R.id.toggleButtonComets));
        this.toggleButtons.put(ObjectCategory.MinorPlanet, (SearchToggleButton) findViewById(R.id.toggleButtonMinorPlanets));
        this.toggleButtons.put(ObjectCategory.Constellation, (SearchToggleButton) findViewById(R.id.toggleButtonConstellations));
        this.toggleButtons.put(ObjectCategory.MeteorShower, (SearchToggleButton) findViewById(R.id.toggleButtonMeteorShowers));
        this.toggleButtons.put(ObjectCategory.SolarSystem, (SearchToggleButton) findViewById(R.id.toggleButtonSolarSystem));
        for (Map.Entry<String, ImageView> entry : this.iconViews.entrySet()) {
            final String id = entry.getKey();
            entry.getValue().setOnClickListener(new SolarSystemIconListener(this, id));
        }
        this.searchField.requestFocus();
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts all category searches, including changes made by
                // setText and by clear().
                CelestialObjectSearchActivity.restartSearch(CelestialObjectSearchActivity.this, false);
            }
        });
        ((ImageView) findViewById(R.id.imageViewSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the field text equals lastQuery, its results are already shown. The tap then
                // collapses every group and hides the keyboard instead of searching again. For
                // example, once a "Vega" search has finished, tapping with "Vega" still typed only
                // collapses. Otherwise, including when no search has finished yet, the tap starts
                // a search.
                if (CelestialObjectSearchActivity.this.lastQuery != null && CelestialObjectSearchActivity.this.lastQuery.equals(CelestialObjectSearchActivity.this.searchField.getText().toString())) {
                    for (int gpos = 0; gpos < CelestialObjectSearchActivity.this.searchAdapter.getGroupCount(); gpos++) {
                        CelestialObjectSearchActivity.this.listView.collapseGroup(gpos);
                    }
                    ((InputMethodManager) CelestialObjectSearchActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(CelestialObjectSearchActivity.this.searchField.getWindowToken(), 0);
                    return;
                }
                CelestialObjectSearchActivity.this.startSearches();
            }
        });
        ((ImageView) findViewById(R.id.imageViewClearText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, so a search with an empty query
                // starts.
                CelestialObjectSearchActivity.this.searchField.getText().clear();
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is SCROLL_STATE_IDLE, so any touch scroll or fling hides the keyboard.
                if (scrollState != 0) {
                    ((InputMethodManager) CelestialObjectSearchActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(CelestialObjectSearchActivity.this.searchField.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Child rows are clicked through to SearchResultClickListener, which is given this
        // activity.
        this.listView.setOnChildClickListener(new SearchResultClickListener(this));
        // The adapter is created before the extras are read, so a SUGGESTION search has an adapter
        // to clear and fill.
        this.searchAdapter = new SearchAdapter(this, this.loader.time);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String suggestion = extras.getString("SUGGESTION");
            if (suggestion != null) {
                // setText already fires the text watcher. The explicit startSearches that follows
                // cancels that round and starts it again for the same text.
                this.searchField.setText(suggestion);
                this.searchField.append("");
                startSearches();
            }
            // If the extra is absent or null, the ObjectDialog default stays.
            ItemClickAction action = (ItemClickAction) extras.getSerializable("ON_ITEM_CLICK");
            if (action != null) {
                this.itemClickAction = action;
            }
        }
        this.listView.setVisibility(View.VISIBLE);
        // The adapter is attached last, after any suggestion search has started.
        this.listView.setAdapter(this.searchAdapter);
    }

    /**
     * Runs on the UI thread. The adapter is emptied and notified first, so stale results disappear
     * at once. Then, for every category, any earlier task is cancelled with interruption and
     * replaced by a new one bound to the current text. execute() uses AsyncTask's default serial
     * executor, so the categories are searched one after another in ObjectCategory.values() order.
     */
    public final void startSearches() {
        BaseSearchAdapter adapter = this.searchAdapter;
        adapter.entries.clear();
        adapter.groups.clear();
        adapter.notifyDataSetChanged();
        for (ObjectCategory category : ObjectCategory.values()) {
            if (this.searchTasks.get(category) != null) {
                this.searchTasks.get(category).cancel(true);
            }
            SearchTask searchTask = new SearchTask(category, this.searchField.getText().toString());
            this.searchTasks.put(category, searchTask);
            searchTask.execute(new Void[0]);
        }
    }

    /**
     * Runs on a SearchTask's background thread. Results go into a new SearchAdapter rather than
     * the shown one, so the displayed adapter is only changed in onPostExecute. A category whose
     * toggle is unchecked, or that has no case in the switch, returns an empty adapter.
     * SolarSystem instead always calls r.a and passes the toggle state to it. The star database is
     * fetched for every category because both Constellation and Star use it.
     */
    public final BaseSearchAdapter buildCategory(ObjectCategory category, String query) {
        SearchAdapter searchItems = new SearchAdapter(this, this.loader.time);
        StarDatabase starSearch = StarDatabase.factory.getInstance(this);
        switch (category) {
            case Comet:
                if (this.toggleButtons.get(ObjectCategory.Comet).getToggleButton().isChecked()) {
                    CometDatabase.getInstance(this).search(query, searchItems, this);
                    break;
                }
                break;
            case Constellation:
                if (this.toggleButtons.get(ObjectCategory.Constellation).getToggleButton().isChecked()) {
                    starSearch.searchConstellations(query, searchItems);
                    break;
                }
                break;
            case MeteorShower:
                if (this.toggleButtons.get(ObjectCategory.MeteorShower).getToggleButton().isChecked()) {
                    MeteorShowerDatabase.getInstance(this).search(query, searchItems);
                    break;
                }
                break;
            case SolarSystem:
                a.e.a.a.d.n.r.a(this, query, searchItems, this.toggleButtons.get(ObjectCategory.SolarSystem).getToggleButton().isChecked());
                break;
            case DeepSky:
                if (this.toggleButtons.get(ObjectCategory.DeepSky).getToggleButton().isChecked()) {
                    DeepSkyDatabase.getInstance(this).search(query, searchItems);
                    break;
                }
                break;
            case Star:
                if (this.toggleButtons.get(ObjectCategory.Star).getToggleButton().isChecked()) {
                    starSearch.searchStars(query, searchItems);
                    break;
                }
                break;
            case MinorPlanet:
                if (this.toggleButtons.get(ObjectCategory.MinorPlanet).getToggleButton().isChecked()) {
                    MinorPlanetDatabase.getInstance(this).search(query, searchItems, this);
                    break;
                }
                break;
        }
        return searchItems;
    }

    /**
     * Acts on a result intent from this activity, and does nothing for a null intent. The id extra
     * is resolved to an object, and the TASK string picks the action. CENTER_OBJECT selects the
     * object and opens a ShowInMapDialog. FIND_OBJECT selects it, opens view 1 and selects it
     * again on that view's controller. ADD_TO_FAVORITES adds it to the favorites. Any other string
     * does nothing.
     */
    public static void handleIntent(Context context, Intent i, SkyController loader) {
        if (i != null) {
            int zindex;
            CelestialObject object = a.e.a.a.d.n.r.b(context, i.getStringExtra(RETURN_OBJECT_ID));
            String task = i.getStringExtra(TASK);
            // Dispatches on the string's hash first and then confirms with equals. If the hash
            // matches but equals fails, control falls into the next case's check and finally into
            // default, which gives -1. For example, "FIND_OBJECT" sets zindex to 1.
            switch (task.hashCode()) {
                case 27814001:
                    if (task.equals(ADD_TO_FAVORITES)) {
                        zindex = 2;
                        break;
                    }
                case 1344763013:
                    if (task.equals(FIND_OBJECT)) {
                        zindex = 1;
                        break;
                    }
                case 1837742697:
                    if (task.equals(CENTER_OBJECT)) {
                        zindex = 0;
                        break;
                    }
                default:
                    zindex = -1;
                    break;
            }
            FavoritesManager favorites;
            switch (zindex) {
                case 0:
                    loader.selectObject(object);
                    new ShowInMapDialog(context, loader.time, loader.time, loader.time, object, null, object.getName(context), context.getString(R.string.showObjectInMap), 1, -1, loader, null);
                    return;
                case 1:
                    loader.selectObject(object);
                    loader.openView(context, 1);
                    ((SkyController$ViewListener) loader.viewListener).controller.selectObject(object);
                    return;
                case 2:
                    favorites = FavoritesManager.getInstance(context, false);
                    favorites.add(context, object);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Static entry point that SearchTask uses to call buildCategory on the activity.
     */
    public static BaseSearchAdapter loadCategory(CelestialObjectSearchActivity celestialSearch, ObjectCategory category, String query) {
        return celestialSearch.buildCategory(category, query);
    }

    /**
     * Called from the text watcher on every change. It reruns every category search through
     * startSearches.
     */
    public static void restartSearch(CelestialObjectSearchActivity celestialSearch, boolean resetChecks) {
        celestialSearch.startSearches();
    }

    /**
     * Takes the pressed view, which must be a ToggleButton. On the first call only, every category
     * toggle is turned off and the pressed one is turned back on, leaving that category alone
     * selected; for example, pressing Comets first leaves only Comets checked. Later calls keep
     * whatever the user has set. In every case all searches then rerun.
     */
    public void uncheckAll(View view) {
        if (this.resetPending) {
            for (SearchToggleButton toggleButton : this.toggleButtons.values()) {
                toggleButton.getToggleButton().setChecked(false);
            }
            ((ToggleButton) view).setChecked(true);
        }
        this.resetPending = false;
        startSearches();
    }

    /**
     * One background search for a single category, using the query text captured when the task was
     * created. As an inner class it reaches the activity's toggles, adapter and list.
     */
    public class SearchTask extends AsyncTask<Void, Void, BaseSearchAdapter> {
        public final String query;
        public final ObjectCategory category;

        private SearchTask(ObjectCategory category, String query) {
            this.query = query;
            this.category = category;
        }

        @Override
        public BaseSearchAdapter doInBackground(Void... arg0) {
            return CelestialObjectSearchActivity.loadCategory(CelestialObjectSearchActivity.this, this.category, this.query);
        }

        @Override
        public void onPreExecute() {
            if (CelestialObjectSearchActivity.this.toggleButtons.containsKey(this.category)) {
                CelestialObjectSearchActivity.this.toggleButtons.get(this.category).setSearching(true);
            }
        }

        @Override
        public void onPostExecute(BaseSearchAdapter result) {
            if (CelestialObjectSearchActivity.this.toggleButtons.containsKey(this.category)) {
                CelestialObjectSearchActivity.this.toggleButtons.get(this.category).setSearching(false);
            }
            if (!isCancelled()) {
                CelestialObjectSearchActivity.this.searchAdapter.addResults(result);
                int groupIndex = CelestialObjectSearchActivity.this.searchAdapter.getCategories().indexOf(this.category);
                if (groupIndex >= 0) {
                    CelestialObjectSearchActivity.this.listView.expandGroup(groupIndex);
                }
                CelestialObjectSearchActivity.this.lastQuery = this.query;
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the list state saved under LISTVIEW_KEY, then re-selects the first visible row
        // so it stays at the top.
        this.listView.onRestoreInstanceState(savedInstanceState.getParcelable(LISTVIEW_KEY));
        int listViewTopItem = this.listView.getFirstVisiblePosition();
        this.listView.setSelection(listViewTopItem);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the list's state so onRestoreInstanceState can bring it back.
        savedInstanceState.putParcelable(LISTVIEW_KEY, this.listView.onSaveInstanceState());
    }
}
