/*
 * Robolectric tests in native graphics mode on a fixed xxhdpi 411×891 dp screen, so SkyView.draw
 * renders real pixels that the tests sample in bitmaps. Each test opens the sky view through
 * SkyViewFragmentTest for Berlin on 2024-12-15, most of them turned to the eastern horizon, and
 * reads object positions from the shared ObjectCoordinatesManager arrays. The view's private
 * projection, read by reflection, maps azimuth and altitude to screen points with unprojectPoint
 * and screen points back to angles with projectPoint. This lets assertions compare drawn positions
 * and drag angles. Touches are synthetic MotionEvents, and colour checks use thresholds on channel
 * values or brightness.
 */
package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyImageList;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemList;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;
import com.sollazo.skyview.SkyView;
import com.sollazo.skyview.SkyViewBase;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The sky view draws Berlin's evening sky of 2024-12-15 21:00 CET, pans by a drag and selects a tapped body. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SkyViewDrawingTest {

    /** Opens the sky view at 20:00 UTC and turns it to the eastern horizon through its menu. */
    private static SkyViewFragment openFacingEast() {
        // 20:00 UTC is the 21:00 CET of the class's evening sky.
        SkyViewFragment page = SkyViewFragmentTest.openAt(R.id.SkyView, SkyViewFragment.class, 2024, 12, 15, 20, 0);
        // Horizon is chosen first and awaited until the view's altitude is within 0.001 rad of
        // zero. Then East is chosen and awaited until the azimuth is π/2 with the altitude still
        // level.
        Shadows.shadowOf(page.getActivity()).clickMenuItem(R.id.Horizon);
        MainScreenTestHost.waitFor(() -> Math.abs(page.model.getProjectionAlt()) < 1e-3);
        Shadows.shadowOf(page.getActivity()).clickMenuItem(R.id.DirectionE);
        MainScreenTestHost.waitFor(() -> Math.abs(page.model.getProjectionAz() - Math.PI / 2) < 1e-3
                && Math.abs(page.model.getProjectionAlt()) < 1e-3);
        // Frames are drawn before returning, as the tests then read screen positions and pixels.
        SkyViewFragmentTest.drawFrames(page.getSkyView());
        return page;
    }

    /**
     * Each event has the same down and event time and no meta state; recycle returns it to
     * MotionEvent's pool once dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Takes the largest of the three channels, so pure blue 0x0000C8 counts as 200, just like grey
     * 0xC8C8C8.
     */
    private static int brightness(int color) {
        return Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color)));
    }

    /** Mean colour of the drawn sky in a 30 px box at the given UTC time, azimuth from the Sun's and altitude (deg). */
    private static int skyColour(SkyViewFragment page, int hour, int minute, double fromSun, double altitude) {
        // Moves the view's date to the given UTC time on 2024-12-15, keeping its place, and
        // redraws before sampling.
        page.model.setDateFromTime(page.getActivity(), new MutableDateTime(2024, 12, 15, hour, minute, 0, 0, DateTimeZone.UTC),
                page.model.getDateTime().getGeoLocation(), false);
        SkyView sky = page.getSkyView();
        SkyViewFragmentTest.drawFrames(sky);
        Bitmap bitmap = Bitmap.createBitmap(sky.getWidth(), sky.getHeight(), Bitmap.Config.ARGB_8888);
        sky.draw(new Canvas(bitmap));
        // Index 0 of the solar system array is taken as the Sun, and the offset is added to its
        // azimuth.
        SolarSystemList bodies = ObjectCoordinatesManager.getInstance(page.getContext(), page.model.getDateTime()).solarSystemArray;
        float[] at = new float[2];
        ((SkyViewBase) ReflectionHelpers.getField(sky, "projection")).unprojectPoint(
                bodies.getAzimuth(0) + (float) Math.toRadians(fromSun), (float) Math.toRadians(altitude), at);
        // The box runs from -15 to 14 on each axis, 30 × 30 = 900 pixels, so each sum is divided
        // by 900. The box must lie inside the bitmap, or getPixel throws.
        int[] sum = new int[3];
        for (int y = -15; y < 15; y++) {
            for (int x = -15; x < 15; x++) {
                int color = bitmap.getPixel((int) at[0] + x, (int) at[1] + y);
                sum[0] += Color.red(color);
                sum[1] += Color.green(color);
                sum[2] += Color.blue(color);
            }
        }
        // Integer division truncates each channel's mean.
        return Color.rgb(sum[0] / 900, sum[1] / 900, sum[2] / 900);
    }

    @Test
    public void skyIsBlueByDayReddensAtTheHorizonAtSunsetAndIsDarkAtNight() {
        // Berlin, 2024-12-15: the Sun 14 deg high at 11:30 UTC, 3 deg at 14:20, 45 deg below the horizon at 20:00.
        SkyViewFragment page = SkyViewFragmentTest.openAt(R.id.SkyView, SkyViewFragment.class, 2024, 12, 15, 11, 30);
        // By day the box sits 90 deg from the Sun's azimuth, on the minus side, at 30 deg
        // altitude; its blue must exceed 150 and be more than 40 over its red.
        int day = skyColour(page, 11, 30, -90, 30);
        assertTrue("day sky blue: " + Integer.toHexString(day), Color.blue(day) > 150 && Color.blue(day) > Color.red(day) + 40);
        // At 14:20, with the Sun 3 deg high, a point 150 deg from its azimuth at 3 deg altitude
        // must have red more than 80 over blue.
        int sunset = skyColour(page, 14, 20, 150, 3);
        assertTrue("horizon red at sunset: " + Integer.toHexString(sunset), Color.red(sunset) > Color.blue(sunset) + 80);
        int night = skyColour(page, 20, 0, -90, 30);
        // At 20:00 no channel of the mean may reach 20.
        assertTrue("night sky dark: " + Integer.toHexString(night), brightness(night) < 20);
    }

    @Test
    public void theLandscapeIsLitAtTheViewsExposure() {
        // Berlin, 2024-12-15 14:20 UTC: the Sun 3 deg high lights the landscape through its colour filter.
        SkyView sky = SkyViewFragmentTest.openAt(R.id.SkyView, SkyViewFragment.class, 2024, 12, 15, 14, 20).getSkyView();
        // The landscape drawing object sits in the view's "animationHandler" field. Its paint's
        // colour filter must multiply by AtmosphereParams.colorOf for its "body" at the
        // projection's exposure.
        Object landscape = ReflectionHelpers.getField(sky, "animationHandler");
        SkyViewBase projection = ReflectionHelpers.getField(sky, "projection");
        LightingColorFilter filter = (LightingColorFilter) ((Paint) ReflectionHelpers.getField(landscape, "paint")).getColorFilter();
        // Both colours are compared as hex strings, so a mismatch shows readable values.
        assertEquals(Integer.toHexString(AtmosphereParams.colorOf(ReflectionHelpers.getField(landscape, "body"), projection.getExposure())),
                Integer.toHexString(filter.getColorMultiply()));
    }

    @Test
    public void drawsTheEveningSkyAndPansByTheDraggedAngle() throws InterruptedException {
        SkyViewFragment page = openFacingEast();
        SkyView sky = page.getSkyView();
        // Index 1 is the Moon and index 5 Jupiter; azimuth and altitude are checked to within a
        // degree of their known positions.
        SolarSystemList bodies = ObjectCoordinatesManager.getInstance(page.getContext(), page.model.getDateTime()).solarSystemArray;
        // Moon near az 101 deg / alt 44 deg, Jupiter near az 125 deg / alt 49 deg; each drawn where the view's projection puts it.
        assertEquals(101.3, Math.toDegrees(bodies.getAzimuth(1)), 1.0);
        assertEquals(44.3, Math.toDegrees(bodies.getAltitude(1)), 1.0);
        assertEquals(124.5, Math.toDegrees(bodies.getAzimuth(5)), 1.0);
        assertEquals(49.1, Math.toDegrees(bodies.getAltitude(5)), 1.0);
        SkyViewBase projection = ReflectionHelpers.getField(sky, "projection");
        float[] expected = new float[2];
        // For each body, the screen point the projection gives for its angles must match the
        // array's x and y to 2 px, and the body must be marked visible.
        for (int body : new int[]{1, 5}) {
            projection.unprojectPoint(bodies.getAzimuth(body), bodies.getAltitude(body), expected);
            assertEquals(expected[0], bodies.getX(body), 2f);
            assertEquals(expected[1], bodies.getY(body), 2f);
            assertTrue(bodies.isVisible(body));
        }

        Bitmap bitmap = Bitmap.createBitmap(sky.getWidth(), sky.getHeight(), Bitmap.Config.ARGB_8888);
        sky.draw(new Canvas(bitmap));
        // The pixel at the Moon's centre must be brighter than 20.
        int moon = brightness(bitmap.getPixel((int) bodies.getX(1), (int) bodies.getY(1)));
        assertTrue("Moon drawn: " + moon, moon > 20);
        int starPixels = 0;
        // Every second pixel of the upper half is sampled. Bright pixels more than 60 px from the
        // Moon count as stars, so the Moon's disc does not add to them.
        for (int y = 0; y < sky.getHeight() / 2; y += 2) {
            for (int x = 0; x < sky.getWidth(); x += 2) {
                if (brightness(bitmap.getPixel(x, y)) > 25 && Math.hypot(x - bodies.getX(1), y - bodies.getY(1)) > 60) starPixels++;
            }
        }
        assertTrue("stars drawn: " + starPixels, starPixels > 20);
        // Capella's name is written right of the star, at the star labels' size.
        StarCatalog stars = ObjectCoordinatesManager.getInstance(page.getContext(), page.model.getDateTime()).starArray;
        // indexOf gives -1 if no star is named Capella, which would make the position reads below
        // fail.
        int capella = Arrays.asList(stars.getNames()).indexOf("Capella");
        int namePixels = 0;
        // Scans from 25 px above the star down to its line, and from 10 to 120 px right of it,
        // counting the label's pixels brighter than 60.
        for (int y = (int) stars.getY(capella) - 25; y < stars.getY(capella); y++) {
            for (int x = (int) stars.getX(capella) + 10; x < stars.getX(capella) + 120; x++) {
                if (brightness(bitmap.getPixel(x, y)) > 60) namePixels++;
            }
        }
        assertTrue("Capella named: " + namePixels, namePixels > 250);

        // Dragging 300 px down from the centre raises the view by the angle between the two screen points.
        float cx = sky.getWidth() / 2f;
        float cy = sky.getHeight() / 2f;
        float[] start = new float[2];
        float[] end = new float[2];
        // projectPoint turns the centre and the point 300 px below it into angles; the difference
        // in altitude between them is the expected rise.
        projection.projectPoint(cx, cy, start);
        projection.projectPoint(cx, cy + 300, end);
        // The drag is made of a down, a 200 ms pause, ten moves of 30 px each and an up at 300 px.
        touch(sky, MotionEvent.ACTION_DOWN, cx, cy);
        Thread.sleep(200);
        for (int i = 1; i <= 10; i++) touch(sky, MotionEvent.ACTION_MOVE, cx, cy + 30 * i);
        touch(sky, MotionEvent.ACTION_UP, cx, cy + 300);
        // The view started level, so its new altitude should equal start altitude minus end
        // altitude within 0.03 rad; e.g. if the lower point sits at -0.4 rad, the view ends near
        // +0.4 rad.
        assertEquals(start[1] - end[1], page.model.getProjectionAlt(), 0.03);
        // A straight vertical drag must leave the azimuth at east.
        assertEquals(Math.PI / 2, page.model.getProjectionAz(), 1e-3);
    }

    /** Taps the sky at x, y and selects the object of the given designation, from the picker where several lie under the finger. */
    private static CelestialObjectPopupWindow tapAndSelect(SkyViewFragment page, float x, float y, String designation) throws InterruptedException {
        // The tap is a down and an up at the same point, after a 1.1 s pause.
        Thread.sleep(1100);
        touch(page.getSkyView(), MotionEvent.ACTION_DOWN, x, y);
        touch(page.getSkyView(), MotionEvent.ACTION_UP, x, y);
        // Either the tap selects one object at once, or a picker dialog shows when several lie
        // under the point.
        MainScreenTestHost.waitFor(() -> page.model.getSelectedObject() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // With no selection the picker is searched: each row's tag holds its CelestialObject, and
        // the row whose identifier equals the designation is clicked.
        if (page.model.getSelectedObject() == null) {
            LinearLayout choices = ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutContent);
            for (int i = 0; i < choices.getChildCount(); i++) {
                if (designation.equals(((CelestialObject) choices.getChildAt(i).getTag()).getIdentifier())) choices.getChildAt(i).performClick();
            }
        }
        MainScreenTestHost.waitFor(() -> page.model.getSelectedObject() != null);
        // The popup is read from the page's private field and awaited until its window shows.
        CelestialObjectPopupWindow popup = ReflectionHelpers.getField(page, "celestialObjectPopup");
        MainScreenTestHost.waitFor(() -> ((PopupWindow) ReflectionHelpers.getField(popup, "popupWindow")).isShowing());
        return popup;
    }

    @Test
    public void tapOnTheMoonSelectsItAndOpensItsPopup() throws InterruptedException {
        SkyViewFragment page = openFacingEast();
        SolarSystemList bodies = ObjectCoordinatesManager.getInstance(page.getContext(), page.model.getDateTime()).solarSystemArray;
        // Tapping the Moon's drawn position must select the object that getMoon() returns.
        CelestialObjectPopupWindow popup = tapAndSelect(page, bodies.getX(1), bodies.getY(1), bodies.getMoon().getIdentifier());
        assertEquals(bodies.getMoon(), page.model.getSelectedObject());
        assertTrue(((PopupWindow) ReflectionHelpers.getField(popup, "popupWindow")).isShowing());
        assertEquals(bodies.getMoon(), popup.getObject());
        // A content height over 100 px shows the popup is laid out, not empty.
        assertTrue(((PopupWindow) ReflectionHelpers.getField(popup, "popupWindow")).getContentView().getHeight() > 100);
        // Its lines read the Moon's name and place (RA 6h03m, Dec +27 deg 55').
        TextView[] lines = ReflectionHelpers.getField(popup, "infoLines");
        assertEquals("Moon", lines[0].getText().toString());
        assertTrue(lines[2].getText().toString(), lines[2].getText().toString().startsWith("\u03b1=6h 03m \u03b4=27\u00b0 55'"));
        // Its tool buttons are told apart by their descriptions: "Open the object's page" opens the Moon's page.
        ArrayList<View> info = new ArrayList<>();
        ((PopupWindow) ReflectionHelpers.getField(popup, "popupWindow")).getContentView()
                .findViewsWithText(info, "Open the object's page", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches views by their content description, and
        // exactly one view must match.
        assertEquals(1, info.size());
        // "Show fewer or more details" hides the tool buttons, stays shown itself and brings them back.
        ArrayList<View> collapse = new ArrayList<>();
        ((PopupWindow) ReflectionHelpers.getField(popup, "popupWindow")).getContentView()
                .findViewsWithText(collapse, "Show fewer or more details", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // isShown is false once the view or any ancestor is hidden, so the first click must hide
        // the info button but not the toggle itself.
        collapse.get(0).performClick();
        assertTrue(collapse.get(0).isShown() && !info.get(0).isShown());
        collapse.get(0).performClick();
        assertTrue(info.get(0).isShown());
        info.get(0).performClick();
        // Clicking the info button opens the object's page, recognised by its sliding tabs.
        MainScreenTestHost.waitFor(() -> page.getActivity().findViewById(R.id.sliding_tabs) != null);
        assertTrue(page.getActivity().findViewById(R.id.sliding_tabs) != null);
    }

    /** Pixels of the drawn sky in a box that are green over red, as the deep-sky symbols and names are (stars are white). */
    private static int greenPixels(SkyView sky, float left, float top, int width, int height) {
        // Draws a fresh bitmap on each call; a pixel counts when its green is more than 20 above
        // its red.
        Bitmap bitmap = Bitmap.createBitmap(sky.getWidth(), sky.getHeight(), Bitmap.Config.ARGB_8888);
        sky.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = (int) top; y < top + height; y++) {
            for (int x = (int) left; x < left + width; x++) {
                if (Color.green(bitmap.getPixel(x, y)) > Color.red(bitmap.getPixel(x, y)) + 20) count++;
            }
        }
        return count;
    }

    @Test
    public void deepSkyObjectsAreDrawnAndNamedOnceZoomedIn() throws InterruptedException {
        SkyViewFragment page = openFacingEast();
        SkyView sky = page.getSkyView();
        DeepSkyImageList deepSky = ObjectCoordinatesManager.getInstance(page.getContext(), page.model.getDateTime()).deepSkyArray;
        int m42 = Arrays.asList(deepSky.getObjectIds()).indexOf("ID50DeepSky0,42");
        // The Orion Nebula (M42, drawn as magnitude 4) low in the east: its symbol is drawn, but no name (label limit 4).
        assertTrue(greenPixels(sky, deepSky.getX(m42) - 20, deepSky.getY(m42) - 20, 40, 40) > 20);
        assertEquals(0, greenPixels(sky, deepSky.getX(m42) + 30, deepSky.getY(m42) - 25, 60, 30));
        // Centred and zoomed in 4 times, as a pinch does: the label limit is 7, so "M42" is drawn right of its symbol.
        float[] at = new float[2];
        ((SkyViewBase) ReflectionHelpers.getField(sky, "projection")).projectPoint(deepSky.getX(m42), deepSky.getY(m42), at);
        page.model.setProjectionAndNotify(at[0], at[1], false);
        page.model.setZoom(4f, true, false, true);
        // After redrawing, M42's x and y are its new screen position, and its name must show in a
        // box 50 to 110 px right of it.
        SkyViewFragmentTest.drawFrames(sky);
        assertTrue(greenPixels(sky, deepSky.getX(m42) + 50, deepSky.getY(m42) - 25, 60, 30) > 5);
        // Tapped beside it, M43 is chosen in the picker, and its popup gives its place of date (RA 5h36m, Dec -5 deg 15').
        int m43 = Arrays.asList(deepSky.getObjectIds()).indexOf("ID50DeepSky0,43");
        // M43 is tapped at its own drawn position and picked by its designation.
        CelestialObjectPopupWindow popup = tapAndSelect(page, deepSky.getX(m43), deepSky.getY(m43), "ID50DeepSky0,43");
        TextView[] lines = ReflectionHelpers.getField(popup, "infoLines");
        // The info lines fill in after the popup shows, so the name line is awaited before the
        // third line is read.
        MainScreenTestHost.waitFor(() -> lines[0].getText().length() > 0);
        assertTrue(lines[2].getText().toString(), lines[2].getText().toString().startsWith("\u03b1=5h 36m \u03b4=-5\u00b0 15'"));
    }

    /** Pixels of the drawn sky that are blue over red and green, as the constellation lines are. */
    private static int bluePixels(SkyView sky) {
        // Counts, over the whole bitmap, the pixels whose blue beats red by 30 and green by 15.
        Bitmap bitmap = Bitmap.createBitmap(sky.getWidth(), sky.getHeight(), Bitmap.Config.ARGB_8888);
        sky.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                if (Color.blue(color) > Color.red(color) + 30 && Color.blue(color) > Color.green(color) + 15) count++;
            }
        }
        return count;
    }

    @Test
    public void constellationLinesGoWhenTurnedOff() {
        SkyViewFragment page = openFacingEast();
        SkyView sky = page.getSkyView();
        int shown = bluePixels(sky);
        // commit writes the preference at once, before the next frames are drawn.
        PreferenceManager.getDefaultSharedPreferences(page.getContext()).edit()
                .putBoolean("preferenceShowConstellationLines", false).commit();
        SkyViewFragmentTest.drawFrames(sky);
        int hidden = bluePixels(sky);
        // With lines on there must be over 1000 blue pixels, and with lines off under a quarter of
        // that, e.g. under 1000 when 4000 were shown.
        assertTrue(shown + " blue pixels with lines, " + hidden + " without", shown > 1000 && hidden < shown / 4);
    }

    @Test
    public void theEclipticOnByDefaultIsProjectedThroughJupiter() {
        SkyViewFragment page = openFacingEast();
        ObjectCoordinatesManager sky = ObjectCoordinatesManager.getInstance(page.getContext(), page.model.getDateTime());
        // Jupiter, 1 deg off the ecliptic in Taurus: a projected ecliptic point lies within 30 px of it.
        float[] xyr = sky.eclipticArray.getXyr();
        // Starts at MAX_VALUE, so an empty array leaves it there and the check fails.
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < sky.eclipticArray.getCount(); i++) {
            nearest = Math.min(nearest, Math.hypot(xyr[i * 4] - sky.solarSystemArray.getX(5), xyr[i * 4 + 1] - sky.solarSystemArray.getY(5)));
        }
        assertTrue("nearest ecliptic point " + nearest + " px", nearest < 30);
    }

    @Test
    public void searchInTheSkyViewCentresTheFoundObject() {
        SkyViewFragment page = openFacingEast();
        MobileObservatoryNew main = (MobileObservatoryNew) page.getActivity();
        // The page's search button stands in the action bar.
        View search = Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.Search).getActionView().findViewById(R.id.customActionItem);
        assertTrue(search.isShown());
        search.performClick();
        MainScreenTestHost.waitFor(() -> main.findViewById(R.id.editTextSearch) != null);
        ((EditText) main.findViewById(R.id.editTextSearch)).setText("Jupiter");
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        // The list text must hold "|Jupiter|" as a whole entry.
        MainScreenTestHost.waitFor(() -> MainScreenTestHost.texts(list).contains("|Jupiter|"));
        // The first child of group 0 is turned into a flat position; subtracting the first visible
        // position gives the index of its child view.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        // Selecting the result brings back the sky view page, which is awaited until its view is
        // created, before drawing.
        MainScreenTestHost.waitFor(() -> SkyViewFragmentTest.page(main) instanceof SkyViewFragment
                && SkyViewFragmentTest.page(main).getView() != null);
        SkyViewFragmentTest.drawFrames(((SkyViewFragment) SkyViewFragmentTest.page(main)).getSkyView());
        // Waits until the view's altitude is within 0.02 rad of Jupiter's 49.1 deg, i.e. the view
        // has been centred on it.
        MainScreenTestHost.waitFor(() -> Math.abs(page.model.getProjectionAlt() - Math.toRadians(49.1)) < 0.02);
        // Jupiter near az 125 deg / alt 49 deg at Berlin, 2024-12-15 21:00 CET.
        assertEquals("Jupiter", page.model.getSelectedObject().getDisplayName(main));
        // The tip on selecting objects opens once, not once per selection callback.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "NEW_METHOD_OBJECT_SELECTED".equals(f.getTag())).count());
        assertEquals(124.5, Math.toDegrees(page.model.getProjectionAz()), 1.0);
        assertEquals(49.1, Math.toDegrees(page.model.getProjectionAlt()), 1.0);
    }
}
