/*
 * Abstract base activity for a location search screen. Each text change in the search field, or a
 * tap on the search icon, starts an AsyncTask that calls the subclass's searchItems off the main
 * thread and shows the returned adapter in the list. Only one task is held in currentTask:
 * starting a new search cancels the previous one, and onPostExecute skips cancelled tasks.
 * Subclasses supply searchItems and setupSearchViews, and call returnResult when an item is
 * picked; that sends the location and the table extra back to the caller and finishes the
 * activity. The intent extras "table" and "SUGGESTION" give the target table and a pre-filled
 * query.
 */
package com.sollazo.mobileobservatorypro.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.LocationListActivity;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;
import com.sollazo.mobileobservatorypro.tools.GeoLocationAdapter;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.ArrayList;

public abstract class SearchActivity extends AppCompatActivity {

    /**
     * Task for the most recent search; startSearch cancels and replaces it each time.
     */
    private SearchTask currentTask;
    EditText searchEdit;
    ListView resultList;
    private GeoLocationAdapter resultAdapter;
    /**
     * Read from the "table" intent extra in onCreate and echoed back in returnResult; stays null
     * when the activity is started without extras.
     */
    private FavoriteLocationsDatabase.LocationTable table;

    /**
     * Runs one search on a snapshot of the query text taken at construction. fromUser records
     * whether an explicit tap started it, which later decides whether the keyboard is hidden.
     */
    private class SearchTask extends AsyncTask<Void, Void, GeoLocationAdapter> {

        final String query;
        final boolean fromUser;

        private SearchTask(String query, boolean fromUser) {
            super();
            this.query = query;
            this.fromUser = fromUser;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GeoLocationAdapter doInBackground(Void... params) {
            // Runs on a background thread, so searchItems must not touch views.
            return searchItems(query);
        }

        @Override
        protected void onPostExecute(GeoLocationAdapter adapter) {
            // Results of a task that startSearch has since cancelled are dropped, so a stale query
            // cannot overwrite newer results.
            if (!isCancelled()) {
                showResults(adapter, fromUser);
            }
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the found locations
     *
     * @param adapter The result list adapter
     */
    private void showResults(GeoLocationAdapter adapter, boolean fromUser) {
        // A null adapter hides the list entirely rather than showing it empty; an accepted adapter
        // is also kept in resultAdapter.
        if (adapter != null) {
            resultAdapter = adapter;
            resultList.setVisibility(View.VISIBLE);
            resultList.setAdapter(adapter);
            // Only explicit searches close the keyboard, so results arriving while the user types
            // don't interrupt typing.
            if (fromUser) {
                hideKeyboard(searchEdit);
            }
        } else {
            resultList.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the locations search
     */
    private void startSearch(boolean fromUser) {
        // Cancelling first means only the newest query reaches showResults. For example, typing
        // "mar" fires three tasks, and only the one for "mar" shows its results.
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        currentTask = new SearchTask(searchEdit.getText().toString(), fromUser);
        currentTask.execute();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // initialize Joda date/time library
        JodaTimeAndroid.init(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //black navigation bar on Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        // Runs before setContentView, so the language setting is applied before the layout is
        // inflated.
        LanguageSetting.setLanguageForActivity(this);

        setContentView(R.layout.search_activity);

        searchEdit = findViewById(R.id.editTextSearch);
        resultList = findViewById(R.id.listView);

        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke starts a non-user search, which leaves the keyboard open.
                startSearch(false);
            }
        });

        ImageView imageViewSearch = findViewById(R.id.imageViewSearch);
        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSearch(true);
            }
        });

        imageViewSearch = findViewById(R.id.imageViewClearText);
        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which starts a search with the empty
                // query.
                searchEdit.getText().clear();
            }
        });

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any drag or fling of the result list hides the keyboard so it doesn't cover the
                // results.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    hideKeyboard(searchEdit);
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // Subclass hook; it runs after the base views are wired and before the intent extras are
        // applied.
        setupSearchViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            table = (FavoriteLocationsDatabase.LocationTable)extras.getSerializable("table");
            String suggestion = extras.getString("SUGGESTION");
            if (suggestion != null) {
                // setText already fires the TextWatcher's search; the explicit startSearch below
                // cancels that task and starts an equivalent one.
                searchEdit.setText(suggestion);
                searchEdit.append("");
                startSearch(false);
            }
        }

        // re-create previous search state if it exists
        if (icicle != null && icicle.getParcelableArrayList("SearchActivityAdapter") != null) {
            // Restored results are shown as a non-user search, so the keyboard state is left
            // alone.
            GeoLocationAdapter adapter = new GeoLocationAdapter(this,
                    icicle.getParcelableArrayList("SearchActivityAdapter"), R.style.TextViewNormal);
            showResults(adapter, false);
        }
    }

    // gets called when a location is selected from the list
    void returnResult(GeoLocation glv) {

        // send the result back to our parent list activity
        Intent intent = new Intent();
        // The location travels as a Bundle under LocationListActivity's key, alongside the table
        // it was searched for; RESULT_OK marks a completed pick.
        intent.putExtra(LocationListActivity.Companion.getLocationBundleKey(), glv.toBundle());
        intent.putExtra("table", table);
        setResult(RESULT_OK, intent);
        finish();
    }

    // subclass performs search and returns list of results
    protected abstract GeoLocationAdapter searchItems(String where);

    // allows subclass to customize layout adding elements to main
    protected abstract void setupSearchViews();

}
