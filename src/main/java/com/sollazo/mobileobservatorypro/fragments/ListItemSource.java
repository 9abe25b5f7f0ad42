/*
 * Abstract indexed source of list items, where each item supplies a parameter map, a
 * DetailSection, an int type and a long time.
 */
package com.sollazo.mobileobservatorypro.fragments;

import com.sollazo.mobileobservatorypro.draw.DetailSection;

import java.util.HashMap;

public abstract class ListItemSource {

    public abstract static class ListItem {
        public abstract HashMap<String, String> getParams();

        public abstract DetailSection getDrawable();

        public abstract int getType();

        public abstract long getTime();
    }

    public abstract int getCount();

    public abstract ListItem getItem(int index);
}
