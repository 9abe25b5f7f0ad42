/*
 * Drives the location list screen and the screens it starts, and checks that a picked location
 * ends up both as the activity's RESULT_OK and as the location LegacyPrefs reads back. Each test
 * begins from the state set up by the @Before hook. The helpers do the shared steps: listOf finds
 * the list fragment for one table, rowMenu taps a row's menu, choose follows a "+" choice through
 * the activity it starts and feeds that activity's result back, and search picks the first search
 * hit. The last test goes through the main screen instead and checks that the chosen location is
 * still there after the process state is reset.
 */
package com.sollazo.mobileobservatorypro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollazo.mobileobservatorypro.AppStartTest;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.LegacyPrefs;
import com.sollazo.mobileobservatorypro.LocationHolder;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.draw.CurrentLocationDialog;
import com.sollazo.mobileobservatorypro.fragments.LocationListFragment;
import com.sollazo.mobileobservatorypro.fragments.MenuFragment;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatorypro.search.CitiesSearchActivity;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The location list shows the stored locations; picking one stores it and returns it. */
@RunWith(RobolectricTestRunner.class)
public class LocationListActivityTest {

    /** A new process, with the shipped place database copied as the splash screen does. */
    @Before
    public void newProcess() {
        // Runs before the database is created, so the place database is set up the way a fresh
        // process start would set it up.
        AppStartTest.forgetEarlierProcess();
        LocationDatabase.createDatabase(RuntimeEnvironment.getApplication(), false);
    }

    /** Paris's row shows its longitude 2.35° E as 2°21′00″ (no 60″). */
    @Test
    public void listsHistoryAndReturnsThePickedLocation() {
        // Puts one row into the History table before the activity starts, so the History list
        // holds exactly one entry when it first loads.
        FavoriteLocationsDatabase.getInstance(RuntimeEnvironment.getApplication()).saveLocation(
                new GeoLocation(7, "Paris", "Europe/Paris", 2.35f, 48.86f), FavoriteLocationsDatabase.LocationTable.History);

        // setup() takes the activity through create, start and resume. The idle call then runs the
        // work posted to the main thread during start-up, so it is done before the lists are read.
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = listOf(activity, FavoriteLocationsDatabase.LocationTable.History);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Paris", ((GeoLocation) list.getAdapter().getItem(0)).getName());
        // Builds the first row through the adapter. The same view is then passed to
        // performItemClick as the clicked view.
        View row = list.getAdapter().getView(0, null, list);
        // texts separates the pieces with "|", which is removed here so the parts compare as one
        // string. 0.35° × 60 = 21′ exactly, so the seconds must read 00 and not 60.
        assertEquals("2°21′00″E", MainScreenTestHost.texts(row.findViewById(R.id.longitudeView)).replace("|", ""));

        // One click on the row must finish the activity with RESULT_OK and also store the
        // location, which LegacyPrefs returns below.
        list.performItemClick(row, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Paris", LegacyPrefs.getSavedGeoLocation(activity).getName());
    }

    /** "+" offers the ways to a new location: the city search, the observatory search and the edit screen each return one. */
    @Test
    public void plusChoicesEachReturnALocation() {
        // Each choose call builds a new list activity. A city from the search comes with its time
        // zone, so needsLookup is false.
        GeoLocation sydney = choose(R.id.menuItemSearchCities, screen -> search(screen, "Sydney"));
        assertEquals("Sydney", sydney.getName());
        assertEquals("Australia/Sydney", sydney.getTimezoneId());
        assertFalse(sydney.needsLookup());

        // The observatory search matches "Palomar" to the row named "Mount Palomar Obs.", and its
        // latitude is checked to 0.01°.
        GeoLocation palomar = choose(R.id.menuItemSearchObservatories, screen -> search(screen, "Palomar"));
        assertEquals("Mount Palomar Obs.", palomar.getName());
        assertEquals("America/Los_Angeles", palomar.getTimezoneId());
        assertEquals(33.356f, palomar.getLatitude(), 0.01f);

        // No time zone is typed on the edit screen, yet the result must carry Australia/Sydney, so
        // the zone has to come from the entered coordinates 151.21, -33.87.
        GeoLocation garden = choose(R.id.menuItemUserDefined, screen -> {
            ((EditText) screen.findViewById(R.id.editTextName)).setText("My garden");
            ((EditText) screen.findViewById(R.id.editTextLongitude)).setText("151.21");
            ((EditText) screen.findViewById(R.id.editTextLatitude)).setText("-33.87");
            screen.findViewById(R.id.buttonOk).performClick();
        });
        assertEquals("My garden", garden.getName());
        assertEquals("Australia/Sydney", garden.getTimezoneId());
    }

    /** The city search screen survives a recreation (a rotation) and still searches. */
    @Test
    public void citySearchSurvivesRecreation() {
        // recreate() destroys and rebuilds the activity the way a rotation does. The search then
        // runs on the new instance and must still set RESULT_OK.
        Activity screen = Robolectric.buildActivity(CitiesSearchActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        search(screen, "Sydney");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The map choice opens the map screen with its map; "Set" returns the shown place with its time zone. */
    @Test
    public void mapChoiceOpensTheMapScreen() {
        // The map screen shows the saved location, so Berlin is stored first. "Set" must return it
        // with the same longitude and its zone.
        LegacyPrefs.saveGeoLocation(RuntimeEnvironment.getApplication(), new GeoLocation(1, "Berlin", "Europe/Berlin", 13.40f, 52.52f));
        GeoLocation berlin = choose(R.id.menuItemGoogleMaps, screen -> {
            // The map fragment is looked up through the platform FragmentManager, not the support
            // one.
            assertNotNull(screen.getFragmentManager().findFragmentById(R.id.map));
            screen.findViewById(R.id.TextViewSetLocation).performClick();
        });
        assertEquals("Europe/Berlin", berlin.getTimezoneId());
        assertEquals(13.40f, berlin.getLongitude(), 0.001f);
    }

    /** A row's menu copies a history entry to the saved locations; the saved row's menu deletes it again. */
    @Test
    public void aLocationIsSavedAndRemoved() {
        FavoriteLocationsDatabase.getInstance(RuntimeEnvironment.getApplication()).saveLocation(
                new GeoLocation(7, "Paris", "Europe/Paris", 2.35f, 48.86f), FavoriteLocationsDatabase.LocationTable.History);
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        // The Saved list is fetched while still empty, and its adapter is checked again after the
        // row menu acts. That only works if this same adapter updates in place.
        ListView saved = listOf(activity, FavoriteLocationsDatabase.LocationTable.Saved);

        // Item 3 of a History row's menu copies the entry into the Saved table.
        rowMenu(listOf(activity, FavoriteLocationsDatabase.LocationTable.History), 3);
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("Paris", ((GeoLocation) saved.getAdapter().getItem(0)).getName());

        // Item 2 of a Saved row's menu opens a confirmation dialog. Its positive button deletes
        // the entry, and the idle call lets the list refresh.
        rowMenu(saved, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, saved.getAdapter().getCount());
        // Removing an entry is not a pick, so the activity must stay open.
        assertFalse(activity.isFinishing());
    }

    /** A location's "Add to menu" tile, tapped on the menu page, moves the observer there, and the next start keeps it. */
    @Test
    public void aLocationTileChoiceIsKeptForTheNextStart() {
        // Turns on the old menu tiles before the main screen opens. commit() writes synchronously,
        // so the preference is already set when the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preferenceShowOldMenuTiles", true).commit();
        MobileObservatoryNew main = MainScreenTestHost.open(m -> CurrentLocationDialog.Companion
                .newInstance(null, new GeoLocation(7, "Paris", "Europe/Paris", 2.35f, 48.86f), true)
                .show(m.getSupportFragmentManager(), "OnCurrentLocationClickedDialogFragment"));
        // Item 2 of the location dialog's list is the choice that adds the location as a menu
        // tile.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // resetToDefault plus executePendingTransactions bring the menu fragment into
        // content_frame. The wait also needs its view, because the tile list is read from that
        // view.
        main.resetToDefault();
        main.getSupportFragmentManager().executePendingTransactions();
        MainScreenTestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MenuFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        RecyclerView tiles = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.recycler_view);
        // Scrolls to the last tile, where the added location's tile is expected. The RecyclerView
        // only has children for the positions shown, so the loop below searches the children after
        // the scroll.
        tiles.scrollToPosition(tiles.getAdapter().getItemCount() - 1);
        // A one-element array, so the lambda can store the view it finds.
        View[] tile = {null};
        MainScreenTestHost.waitFor(() -> {
            for (int i = 0; i < tiles.getChildCount(); i++)
                if ("Paris".equalsIgnoreCase(((TextView) tiles.getChildAt(i).findViewById(R.id.textViewTitleSmall)).getText().toString()))
                    tile[0] = tiles.getChildAt(i).findViewById(R.id.container);
            return tile[0] != null;
        });
        tile[0].performClick();
        // The move happens asynchronously, so LocationHolder is polled until it reports Paris.
        MainScreenTestHost.waitFor(() -> "Paris".equals(LocationHolder.getInstance(main, false).getLocation().getName()));
        assertEquals("Paris", LocationHolder.getInstance(main, false).getLocation().getName());
        // After the process state is reset, a LocationHolder obtained with true must still read
        // Paris. This shows the choice was stored and not only held in memory.
        AppStartTest.forgetEarlierProcess();
        assertEquals("Paris", LocationHolder.getInstance(RuntimeEnvironment.getApplication(), true).getLocation().getName());
    }

    /**
     * Idles first, so fragments added at start have attached. The list fragments are children of
     * the activity's top-level fragments, so one level of child managers is flattened and the
     * fragment for the table is taken; an AssertionError means none was found.
     */
    private static ListView listOf(LocationListActivity activity, FavoriteLocationsDatabase.LocationTable table) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof LocationListFragment && ((LocationListFragment) f).getTable() == table)
                .map(f -> ((LocationListFragment) f).getListView())
                .findFirst().orElseThrow(AssertionError::new);
    }

    /** Taps the first row's menu button and the dialog's item. */
    private static void rowMenu(ListView list, int item) {
        // Inflates a fresh first row and taps its menu button. The idle call before clickOnItem
        // lets the dialog show, and the one after lets the chosen action finish.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a "+" choice, lets the user pick on the screen it opens and returns the location the list stored. */
    @SuppressWarnings("unchecked")
    private static GeoLocation choose(int choice, Consumer<Activity> pick) {
        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        // "+" must show the row of search buttons before a choice can be tapped.
        list.findViewById(R.id.imageViewAdd).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutSearchButtons).getVisibility());
        list.findViewById(choice).performClick();
        // The requested activity is not started by itself. Its intent is read back from the
        // shadow, and the activity is built by class name with that same intent, so it sees the
        // intent's extras.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity screen;
        try {
            screen = Robolectric.buildActivity((Class<Activity>) Class.forName(request.getComponent().getClassName()), request).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that does not load fails the test.
            throw new AssertionError(e);
        }
        pick.accept(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the screen's result intent back to the list as an activity result. The list must
        // store the location and finish.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(list.isFinishing());
        // Returns what the list stored, not what the screen returned, so both the result path and
        // the storing are checked.
        return LegacyPrefs.getSavedGeoLocation(list);
    }

    /** Types the name into the search screen, waits for its results and picks the first. */
    private static void search(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.editTextSearch)).setText(name);
        // Results arrive asynchronously. The adapter is polled until it is set, and then the first
        // row is clicked.
        ListView results = screen.findViewById(R.id.listView);
        MainScreenTestHost.waitFor(() -> results.getAdapter() != null);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
    }
}
