/*
 * Fills a PageSelectorView with one object for each SolarSystemBody.BodyType and checks that all
 * of them fit on one page, with the range label reading "1 – 11 of 11".
 */
package com.sollazo.mobileobservatorypro.draw;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.ObjectCollection;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageSelectorViewTest {

    @Test
    public void aShortListShowsAsOnePage() {
        Context context = RuntimeEnvironment.getApplication();
        SkyObjectList bodies = new SkyObjectList();
        // The expected 11 is the number of BodyType values. Adding or removing a type changes both
        // the count and the label.
        for (SolarSystemBody.BodyType type : SolarSystemBody.BodyType.values())
            bodies.add(ObjectFactory.createFromId(context, type.getId(), null));
        PageSelectorView pager = new PageSelectorView(context);
        pager.setObjectList(new ObjectCollection(context, bodies));
        assertEquals(11, pager.getCurrentList().size());
        assertEquals("1 – 11 of 11", ((TextView) pager.findViewById(R.id.textViewFromTo)).getText().toString());
    }
}
