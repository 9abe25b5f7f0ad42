/*
 * Robolectric tests that open the main screen, switch to the 2D sky page and fix the shared date
 * model to a given UTC time before checking the model and the screen. openAt does this for every
 * test. It waits until the sky view has a non-zero size, changes only the model's time while
 * keeping its location, then draws frames by hand because the test runner does not. The tests then
 * check the Sun's projection, the horizon and south menu items, the dialog and toast of the
 * constant-sun-altitude path, and a restore while the save dialog is open.
 */
package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemList;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;
import com.sollazo.skyview.SkyView;
import com.sollazo.skyview.SkyViewBase;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The 2D sky view opens from the main screen and draws the sky of the stored location (Berlin). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyViewFragmentTest {

    /** Opens a sky page, sets the model to the given UTC time and lets the view draw a few frames. */
    static <T extends Fragment> T openAt(int pageId, Class<T> type, int year, int month, int day, int hour, int minute) {
        // The page switch runs inside the host's setup callback, so the requested page is the
        // first one the content frame receives.
        MobileObservatoryNew main = MainScreenTestHost.open(m -> m.changeFragment(pageId, 0));
        // The width check is part of the wait because drawFrames sizes its bitmap from the view,
        // and Bitmap.createBitmap rejects a zero width or height.
        MainScreenTestHost.waitFor(() -> type.isInstance(page(main)) && page(main).getView() != null
                && page(main).getView().findViewById(R.id.skyView).getWidth() > 0);
        T page = type.cast(page(main));
        // This cast requires every page passed in to extend AbstractSubPageFragment; any other
        // type fails here with ClassCastException.
        DatePositionModel model = ((AbstractSubPageFragment) page).model;
        // Joda months are 1-based, so month 6 means June. The location is read back from the
        // model, so only the time changes.
        model.setDateFromTime(main, new MutableDateTime(year, month, day, hour, minute, 0, 0, DateTimeZone.UTC),
                model.getDateTime().getGeoLocation(), false);
        drawFrames(page.getView().findViewById(R.id.skyView));
        return page;
    }

    /** The system draws the view once a frame; Robolectric does not, so a frame is drawn here. */
    static void drawFrames(View sky) {
        // One ARGB_8888 bitmap the size of the view is reused for every frame; the drawn pixels
        // are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(sky.getWidth(), sky.getHeight(), Bitmap.Config.ARGB_8888));
        // Three rounds each draw once and then let queued work run, so anything posted during one
        // draw is done before the next.
        for (int i = 0; i < 3; i++) {
            sky.draw(canvas);
            // The counter sits in a one-element array because a lambda may only capture
            // effectively final locals. The check passes[0]++ > 0 gives 0 > 0, false, on its first
            // call and true on its second.
            int[] passes = {0};
            MainScreenTestHost.waitFor(() -> passes[0]++ > 0); // one pass of the looper
        }
    }

    /**
     * Returns whatever fragment occupies the content frame, or null before any page is added;
     * callers check its type themselves.
     */
    static Fragment page(MobileObservatoryNew main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void skyViewProjectsTheNoonSunForBerlin() {
        // 2024-06-21 11:08 UTC: the Sun culminates over Berlin (13.40 E), altitude 90 - 52.52 + 23.44 = 60.92 deg.
        SkyViewFragment page = openAt(R.id.SkyView, SkyViewFragment.class, 2024, 6, 21, 11, 8);
        SkyView sky = page.getSkyView();
        assertTrue(sky.isShown());
        assertEquals(52.52, page.model.getDateTime().getGeoLatitude(), 0.01);

        // Index 0 of the solar system list is the body whose altitude and azimuth are checked
        // against the Sun's expected values below. Both are returned in radians.
        SolarSystemList bodies = ObjectCoordinatesManager.getInstance(page.getContext(), page.model.getDateTime()).solarSystemArray;
        assertEquals(60.92, Math.toDegrees(bodies.getAltitude(0)), 0.3);
        // At culmination the Sun stands due south, which is 180 deg in this azimuth convention;
        // the southern-horizon test uses Math.PI for the same direction.
        assertEquals(180.0, Math.toDegrees(bodies.getAzimuth(0)), 1.0);

        // On screen the Sun stands inside the view and above the horizon below it.
        SkyViewBase projection = ReflectionHelpers.getField(sky, "projection");
        float[] sun = new float[2];
        float[] horizon = new float[2];
        // unprojectPoint fills the array with screen x and y for an azimuth and altitude in
        // radians. The second call uses the same azimuth at altitude 0.
        projection.unprojectPoint(bodies.getAzimuth(0), bodies.getAltitude(0), sun);
        projection.unprojectPoint(bodies.getAzimuth(0), 0f, horizon);
        assertTrue(sun[0] > 0 && sun[0] < sky.getWidth() && sun[1] > 0 && sun[1] < sky.getHeight());
        // Screen y grows downward, so a smaller y than the horizon point at the same azimuth means
        // the Sun is drawn above the horizon.
        assertTrue(sun[1] < horizon[1]);
    }

    @Test
    public void menuTurnsTheViewToTheSouthernHorizon() {
        SkyViewFragment page = openAt(R.id.SkyView, SkyViewFragment.class, 2024, 6, 21, 11, 8);
        org.robolectric.shadows.ShadowActivity activity = org.robolectric.Shadows.shadowOf(page.getActivity());
        activity.clickMenuItem(R.id.Horizon);
        // Each wait polls until the model holds the new values, so a change applied after the
        // click, rather than during it, still passes.
        MainScreenTestHost.waitFor(() -> Math.abs(page.model.getProjectionAlt()) < 1e-3);
        activity.clickMenuItem(R.id.DirectionS);
        MainScreenTestHost.waitFor(() -> Math.abs(page.model.getProjectionAz() - Math.PI) < 1e-3
                && Math.abs(page.model.getProjectionAlt()) < 1e-3);
        assertEquals(Math.PI, page.model.getProjectionAz(), 1e-3);
        assertEquals(0.0, page.model.getProjectionAlt(), 1e-3);
    }

    @Test
    public void constantSunAltitudePathOffersLabelledChoices() {
        // 2026-12-15 01:48 UTC, night in Berlin; sunset that day 15:52 CET (14:52 UTC).
        SkyViewFragment page = openAt(R.id.SkyView, SkyViewFragment.class, 2026, 12, 15, 1, 48);
        // Mars is selected before the path type is set; the toast checked at the end names this
        // object.
        page.model.selectObject(new com.sollazo.mobileobservatorypro.astronomy.MarsPlanet(), page.model.getDateTime());
        page.model.setObjectPathType(com.sollazo.skyview.SkyViewProjection.ConstantSunAltitude, true);
        MainScreenTestHost.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView title = dialog.findViewById(R.id.textViewTitle);
        android.widget.TextView hourAfterSunset = dialog.findViewById(R.id.textView1HourSunset);
        assertEquals("1 hour after sunset", hourAfterSunset.getText().toString());
        MainScreenTestHost.waitFor(() -> title.getLayout() != null);
        // The whole title is shown: its text fits the width the dialog gives it.
        assertTrue(title.getLayout().getLineEnd(title.getLayout().getLineCount() - 1) == title.getText().length()
                && title.getLayout().getHeight() <= title.getHeight() - title.getTotalPaddingTop() - title.getTotalPaddingBottom());

        hourAfterSunset.performClick();
        // Sunset is 14:52 UTC, so one hour later is 15:52 UTC, minute 15 * 60 + 52 = 952 of the
        // UTC day, with 3 minutes of tolerance.
        assertEquals(15 * 60 + 52, page.model.getDateTime().getDateTime().toDateTime(DateTimeZone.UTC).getMinuteOfDay(), 3);
        // a day later the path is rebuilt, and its toast names the object and the chosen time
        com.sollazo.mobileobservatorypro.DatePosition nextDay = page.model.getDateTime().copy();
        // Only a copy of the date is advanced; updateDate then hands the next day to the model,
        // which rebuilds the path.
        nextDay.addField(org.joda.time.DurationFieldType.days(), 1);
        page.model.updateDate(page.getContext(), nextDay, false, false);
        MainScreenTestHost.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // The pattern accepts either "59m" or "1h" as the offset after sunset.
        assertTrue(toast, toast.matches("Path of Mars with the Sun at a constant altitude \\(After sunset: (59m|1h).*\\)"));
    }

    @Test
    public void saveDialogOpenWhenTheProcessEndsClosesOnRestore() {
        // The system ends the app while "Save date and location" is shown, then rebuilds the screen from its saved state.
        SkyViewFragment page = openAt(R.id.SkyView, SkyViewFragment.class, 2026, 12, 15, 1, 48);
        MobileObservatoryNew main = (MobileObservatoryNew) page.getActivity();
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.SaveDateLocation);
        MainScreenTestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SaveSkyViewSituationDialogFragment") != null);
        android.os.Bundle state = new android.os.Bundle();
        // The bundle gets what the activity saves while the save dialog is still showing.
        main.onSaveInstanceState(state);

        // A new activity is built from the same intent and taken through its full lifecycle with
        // the saved bundle, as the system does after the process ends.
        MobileObservatoryNew restored = org.robolectric.Robolectric.buildActivity(MobileObservatoryNew.class, main.getIntent())
                .create(state).start().postCreate(state).resume().postResume().get();
        // Runs work still queued after resume, so fragment restores have finished before the
        // checks.
        MainScreenTestHost.runLooper();
        assertTrue(page(restored) instanceof SkyViewFragment);
        assertEquals(null, restored.getSupportFragmentManager().findFragmentByTag("SaveSkyViewSituationDialogFragment"));
    }
}
