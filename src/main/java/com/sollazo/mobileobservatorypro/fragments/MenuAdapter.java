/*
 * Supplies a fixed menu of dashboard entries for a list. The constructor fills the entries, and
 * getCount and getItem serve them by position.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;

import com.sollazo.mobileobservatorypro.draw.DashboardData;
import com.sollazo.mobileobservatorypro.draw.DetailSection;

import java.util.LinkedList;

public final class MenuAdapter extends ListItemSource {
    private Context context;

    public MenuAdapter(Context context) {
        this.context = context;
        loadItems();
    }
    private LinkedList<DashboardData> items;


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        if (position < 0 || position >= getCount())
            throw new IndexOutOfBoundsException("index = " + position);
        return items.get(position);
    }

    /**
     * Replaces the list with a new one holding seven DashboardData entries, one per detail
     * section. The insertion order is the menu order, so position 0 is always GeneralData and
     * position 6 is SunCurrentActivity.
     */
    public void loadItems() {
        items = new LinkedList<DashboardData>();

        items.add(new DashboardData(DetailSection.GeneralData));
        items.add(new DashboardData(DetailSection.Planisphere));
        items.add(new DashboardData(DetailSection.EarthMap));
        items.add(new DashboardData(DetailSection.JupiterMoons));
        items.add(new DashboardData(DetailSection.SaturnMoons));
        items.add(new DashboardData(DetailSection.TwilightTimes));
        items.add(new DashboardData(DetailSection.SunCurrentActivity));
    }
}
