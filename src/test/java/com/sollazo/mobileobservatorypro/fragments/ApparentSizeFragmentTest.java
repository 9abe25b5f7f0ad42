package com.sollazo.mobileobservatorypro.fragments;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.newlayout.MainScreenTestHost;
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The apparent sizes page opens with a grid cell for each body, named in it. */
@RunWith(RobolectricTestRunner.class)
public class ApparentSizeFragmentTest {

    @Test
    public void gridShowsTheBodies() {
        MobileObservatoryNew host = MainScreenTestHost.open(main -> main.changeFragment(R.id.ApparentSizes, 0));
        MainScreenTestHost.waitFor(() -> host.findViewById(R.id.GridView01) != null
                && ((GridView) host.findViewById(R.id.GridView01)).getChildCount() > 2);
        assertTrue(SkyViewFragmentTest.page(host) instanceof ApparentSizeFragment);
        String shown = MainScreenTestHost.texts(host.findViewById(R.id.GridView01));
        assertTrue(shown, shown.contains("|SUN|") && shown.contains("|MOON|") && shown.contains("|MERCURY|"));
    }
}
