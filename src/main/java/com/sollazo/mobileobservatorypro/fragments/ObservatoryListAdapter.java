/*
 * Supplies a fixed, ordered list of main-menu pages to the PageSource machinery. It builds one
 * MenuItemData per MainMenuEntry through ObserverFactory, using the adapter's Context. The
 * constructor stores the context before loading, because loadItems passes it to every factory
 * call. Count and lookup read the same list, while the reorder and removal operations throw
 * instead of changing it.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;

import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.draw.ObserverFactory;

import java.util.LinkedList;

import kotlin.NotImplementedError;

import static com.sollazo.mobileobservatorypro.draw.MainMenuEntry.*;

public final class ObservatoryListAdapter extends PageSource {


    /**
     * Kept for loadItems, which is public and may be called again to rebuild the pages.
     */
    private Context context;

    public ObservatoryListAdapter(Context context) {
        super();
        this.context = context;

        // Must come after the context assignment, or every factory call would receive a null
        // context.
        loadItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PageSnapshot getPage(int index) {
        // Rejects indices outside 0..count-1. With the 34 loaded entries, getPage(34) or
        // getPage(-1) throws, while getPage(0) returns the SkyViewPhoto entry.
        if(index < 0 || index >= getCount())
        {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        // MenuItemData entries are returned as PageSnapshot, so that type must be a subtype of
        // PageSnapshot.
        return items.get(index);
    }

    @Override
    public void movePage(int fromIndex, int toIndex) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public void removePage(int index) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public void swapPages(int firstIndex, int secondIndex) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    /**
     * Declared after the constructor but assigned only in loadItems. It stays null until then, and
     * the constructor calls loadItems so a built adapter has a list.
     */
    private LinkedList<MenuItemData> items;


    /**
     * Replaces the list with a new one instead of clearing it, so a repeated call discards earlier
     * entries. The order of the adds is the page order, from index 0 (SkyViewPhoto) to index 33
     * (Rate).
     */
    public void loadItems() {
        items = new LinkedList<MenuItemData>();
        items.add(ObserverFactory.create(context, SkyViewPhoto));
        items.add(ObserverFactory.create(context, LiveMode));
        items.add(ObserverFactory.create(context, PlanispherePhoto));
        items.add(ObserverFactory.create(context, AugmentedSkyView));
        items.add(ObserverFactory.create(context, SolarSystem3DPhoto));
        items.add(ObserverFactory.create(context, SkyViewCardboard));
        items.add(ObserverFactory.create(context, SolarSystem3DCardboard));
        items.add(ObserverFactory.create(context, Events));
        items.add(ObserverFactory.create(context, TonightsBest));
        items.add(ObserverFactory.create(context, SolarEclipses));
        items.add(ObserverFactory.create(context, LunarEclipses));
        items.add(ObserverFactory.create(context, ExcitingMoments));
        items.add(ObserverFactory.create(context, SkyViewMoments));
        items.add(ObserverFactory.create(context, Database));
        items.add(ObserverFactory.create(context, FavoriteObjects));
        items.add(ObserverFactory.create(context, PopularObjects));
        items.add(ObserverFactory.create(context, SeenItList));
        items.add(ObserverFactory.create(context, HistoryList));
        items.add(ObserverFactory.create(context, Sun));
        items.add(ObserverFactory.create(context, Moon));
        items.add(ObserverFactory.create(context, JupiterMoons));
        items.add(ObserverFactory.create(context, SaturnMoons));
        items.add(ObserverFactory.create(context, ISS));
        items.add(ObserverFactory.create(context, ApparentDiameters));
        items.add(ObserverFactory.create(context, EarthDayNight));
        items.add(ObserverFactory.create(context, Twilight));
        items.add(ObserverFactory.create(context, Search));
        items.add(ObserverFactory.create(context, Websites));
        items.add(ObserverFactory.create(context, Downloads));
        items.add(ObserverFactory.create(context, Notifications));
        items.add(ObserverFactory.create(context, Preferences));
        items.add(ObserverFactory.create(context, CurrentLocation));
        items.add(ObserverFactory.create(context, NightMode));
        items.add(ObserverFactory.create(context, Rate));
    }

}
