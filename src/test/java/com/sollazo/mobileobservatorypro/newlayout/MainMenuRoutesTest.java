/*
 * Robolectric tests that open the main screen and reach its pages and dialogs by three routes: a
 * tap on a navigation drawer entry, changeFragment with a SkyViewSection view id, and an action of
 * a MenuItemList grid item. The tests then read the texts of the content frame or of a dialog
 * window and match them against expected names, times and list views. setDate fixes the shared
 * model to noon in Berlin before a page opens, so dated lists start from a known day.
 */
package com.sollazo.mobileobservatorypro.newlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.EventItem;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyViewSection;
import com.sollazo.mobileobservatorypro.activities.SkyViewSaveListView;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.SkyViewSaveDatabase;
import com.sollazo.mobileobservatorypro.draw.MenuItemList;
import com.sollazo.mobileobservatorypro.fragments.EventsFragment;
import com.sollazo.mobileobservatorypro.fragments.SkySaveListFragment;
import com.sollazo.mobileobservatorypro.fragments.SkySavePredefinedListFragment;
import com.sollazo.mobileobservatorypro.fragments.TwilightFragment;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Sections of the main menu that open pages and dialogs, and what they show. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuRoutesTest {

    private static Fragment page(MobileObservatoryNew main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The texts of the content frame as one string; day() and the eclipse patterns rely on '|'
     * between its pieces.
     */
    private static String shown(MobileObservatoryNew main) {
        return MainScreenTestHost.texts(main.findViewById(R.id.content_frame));
    }

    private static void setDate(MobileObservatoryNew main, int year, int month, int day) {
        // The model is the activity's private "controller" field, read by reflection.
        DatePositionModel model = ReflectionHelpers.getField(main, "controller");
        // The time is local noon in the Europe/Berlin zone. GeoLocation takes longitude before
        // latitude, here 13.40 and then 52.52.
        model.setDateFromTime(main, new MutableDateTime(year, month, day, 12, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")),
                new GeoLocation(1, "Berlin", "Europe/Berlin", 13.40f, 52.52f), false);
    }

    /** Taps the drawer entry that opens the given navigation id. */
    static void tapDrawerEntry(MobileObservatoryNew main, int id) {
        ExpandableListView navList = main.findViewById(R.id.navList);
        NavExpandableAdapter adapter = (NavExpandableAdapter) navList.getExpandableListAdapter();
        // Searches every group and child and stops at the first child with the id.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((NavItem) adapter.getChild(g, c)).getId() != id) continue;
                // The group is expanded first so the child has a row in the flattened list that
                // performItemClick works on.
                navList.expandGroup(g);
                int flat = navList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                // The click carries no view, only the flat position and the adapter's id for that
                // child.
                navList.performItemClick(null, flat, adapter.getChildId(g, c));
                return;
            }
        }
        // Reached only when no child in any group has the id.
        throw new AssertionError("no drawer entry for " + id);
    }

    @Test
    public void drawerSolarEclipsesListsTheComingEclipses() {
        MobileObservatoryNew main = MainScreenTestHost.open(m -> {
            // The date is set before the drawer tap, so the eclipse list starts from that day.
            setDate(m, 2024, 1, 1);
            tapDrawerEntry(m, SkyViewSection.SolarEclipses.getViewId());
        });
        assertTrue(page(main) instanceof EventsFragment);
        MainScreenTestHost.waitFor(() -> shown(main).contains("solar eclipse"));
        // Published maxima: total 2024-04-08 18:17 UT (20:17 CEST), annular 2024-10-02 18:45 UT (20:45 CEST),
        // partial 2025-03-29 10:47 UT (11:47 CET).
        String text = shown(main);
        // \h matches the horizontal space before PM, and each pattern accepts either of two
        // minutes around the published maximum.
        assertTrue(text, day(text, "04/08/2024").matches("(?s).*\\|8:1[78]\\hPM\\s*Total solar eclipse.*"));
        assertTrue(text, day(text, "10/02/2024").matches("(?s).*\\|8:4[56]\\hPM\\s*Annular solar eclipse.*"));
        assertTrue(text, day(text, "03/29/2025").matches("(?s).*\\|11:4[78]\\hAM\\s*Partial solar eclipse.*"));
    }

    /** The rows shown under the day title of the given date, up to the next day title. */
    private static String day(String shown, String date) {
        int start = shown.indexOf(date);
        assertTrue(shown, start >= 0);
        // Drops everything up to the end of the date, then cuts at the next day title shaped like
        // "|Abc, 12/34/5678|". Element 0 is the rows in between, or the rest of the text when no
        // later title follows.
        return shown.substring(start + date.length()).split("\\|\\w{3}, \\d\\d/\\d\\d/\\d{4}\\|")[0];
    }

    @Test
    public void skySavesPageListsTheSavedSkyView() {
        MobileObservatoryNew main = MainScreenTestHost.open(m -> {
            setDate(m, 2024, 1, 1);
            DatePositionModel model = ReflectionHelpers.getField(m, "controller");
            DatePosition date = model.getDateTime().copy();
            // The save is stored before the page opens, so the first load of the list already
            // contains it.
            SkyViewSaveDatabase.getInstance(m).addSave(new EventItem(0, "Orion rising", "", date, 90, 20, 1f,
                    "ID10SolarSystem1", null, null, EventItem.EventType.None));
            m.changeFragment(SkyViewSection.SkySaves.getViewId(), 0);
        });
        assertTrue(page(main) instanceof SkySaveListFragment);
        // The activity reports the SkySaveFragment id for this page, not the section's view id.
        assertEquals(R.id.SkySaveFragment, main.getCurrentFragmentId());
        MainScreenTestHost.waitFor(() -> shown(main).contains("Orion rising"));
        String text = shown(main);
        assertTrue(text, text.contains("Orion rising"));
        assertTrue(text, text.contains("Berlin"));
        // "Berlin" and "2024" come from the copied date's location and day.
        assertTrue(text, text.contains("2024"));

        main.changeFragment(SkyViewSection.ExcitingMoments.getViewId(), 0);
        MainScreenTestHost.waitFor(() -> page(main) instanceof SkySavePredefinedListFragment);
        assertTrue(page(main) instanceof SkySavePredefinedListFragment);
        assertTrue(page(main).getView().findViewById(R.id.myListView) instanceof SkyViewSaveListView);
    }

    @Test
    public void downloadsAndNotificationsOpenTheirDialogs() {
        // The Downloads and Notifications ids open dialogs instead of pages, so dialogTexts looks
        // each one up by its fragment tag.
        MobileObservatoryNew main = MainScreenTestHost.open(m -> m.changeFragment(SkyViewSection.Downloads.getViewId(), 0));
        String downloads = dialogTexts(main, "DownloadCataloguesDialogFragment");
        assertTrue(downloads, downloads.contains(main.getString(R.string.MinorPlanetsComets)));
        assertTrue(downloads, downloads.contains(main.getString(R.string.ArtificialSatellites)));
        main.changeFragment(SkyViewSection.Notifications.getViewId(), 0);
        String notifications = dialogTexts(main, "NotificationsSettingsDialogFragment");
        assertTrue(notifications, notifications.contains(main.getString(R.string.Notifications)));
    }

    @Test
    public void menuGridItemOpensItsPage() {
        MobileObservatoryNew main = MainScreenTestHost.open(m -> {
            // The grid is built on the open activity. One item that targets the Twilight id is
            // added at index 0, and that index is then run against the activity's model.
            MenuItemList items = new MenuItemList(m, null);
            items.addItem(R.drawable.ic_tab_menu, R.string.Twilight, -1, 0, R.id.Twilight, null);
            items.handleItemAction(ReflectionHelpers.getField(m, "controller"), 0);
        });
        MainScreenTestHost.waitFor(() -> page(main) instanceof TwilightFragment);
        assertTrue(page(main) instanceof TwilightFragment);
    }

    /** The texts of the dialog shown under the tag, once it is showing. */
    private static String dialogTexts(MobileObservatoryNew main, String tag) {
        // Waits until a fragment with the tag has been added, then checks that its dialog exists
        // and is showing. The texts are taken from the window's decor view, so the dialog's whole
        // content is read.
        MainScreenTestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing());
        return MainScreenTestHost.texts(dialog.getDialog().getWindow().getDecorView());
    }
}
