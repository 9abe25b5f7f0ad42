package com.sollazo.mobileobservatorypro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.LegacyPrefs;
import com.sollazo.mobileobservatorypro.database.FavoriteLocationsDatabase;
import com.sollazo.mobileobservatorypro.fragments.LocationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location list shows the stored locations; picking one stores it and returns it. */
@RunWith(RobolectricTestRunner.class)
public class LocationListActivityTest {

    @Test
    public void listsHistoryAndReturnsThePickedLocation() {
        FavoriteLocationsDatabase.getInstance(RuntimeEnvironment.getApplication()).saveLocation(
                new GeoLocation(7, "Paris", "Europe/Paris", 2.35f, 48.86f), FavoriteLocationsDatabase.LocationTable.History);

        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LocationListFragment history = (LocationListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof LocationListFragment
                        && ((LocationListFragment) f).getTable() == FavoriteLocationsDatabase.LocationTable.History)
                .findFirst().orElseThrow(AssertionError::new);
        ListView list = history.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Paris", ((GeoLocation) list.getAdapter().getItem(0)).getName());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Paris", LegacyPrefs.getSavedGeoLocation(activity).getName());
    }
}
