/*
 * Places a DropDownMenu in a bare Activity and checks that its menu list starts GONE and becomes
 * VISIBLE after the menu button is tapped.
 */
package com.sollazo.mobileobservatorypro.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.sollazo.mobileobservatorypro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The drop-down menu starts folded behind its menu button; tapping the button opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class DropDownMenuTest {

    @Test
    public void menuButtonOpensTheMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownMenu menu = new DropDownMenu(activity, null);
        activity.setContentView(menu);
        // idleFor moves the looper clock two seconds forward, so main-thread work posted with a
        // delay up to that has run before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View list = menu.findViewById(R.id.scrollViewMenu);
        assertEquals(View.GONE, list.getVisibility());
        // performClick returns true only when a click listener is set, so this also checks that
        // the button has one.
        assertTrue(menu.findViewById(R.id.imageViewMenu).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
