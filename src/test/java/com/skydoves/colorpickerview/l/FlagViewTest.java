/*
 * Checks, under Robolectric with the test application's context, that a flag set to the LAST mode
 * has GONE visibility after a touch-down event and is VISIBLE again after the matching touch-up.
 */
package com.skydoves.colorpickerview.l;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlagViewTest {

    @Test
    public void aLastModeFlagHidesWhileTouchedAndShowsOnRelease() {
        // The override of c has an empty body, so the test runs without any ColorPickerView.
        b_2 flag = new b_2(RuntimeEnvironment.getApplication()) {
            @Override
            public void c(com.skydoves.colorpickerview.ColorPickerView colorPickerView) {
            }
        };
        flag.setFlagMode(a_2.LAST);
        flag.d(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, flag.getVisibility());
        // Same point (10, 10) as the down event, 20 ms later.
        flag.d(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, flag.getVisibility());
    }
}
