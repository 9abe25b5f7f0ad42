package com.sollazo.mobileobservatorypro.fragments;

import android.graphics.Bitmap;

import com.sollazo.mobileobservatorypro.draw.MainMenuEntry;
import com.sollazo.mobileobservatorypro.draw.MainMenuItem;

import java.util.HashMap;

public abstract class PageSource {

    /**
     * Immutable view of one stored page as listed by a PageSource.
     */
    public static abstract class PageSnapshot {
        public abstract int getIndex();

        public abstract Bitmap getBitmap();

        public abstract HashMap<String, String> getExtras();

        public abstract MainMenuEntry getMode();

        public abstract String getTitle();

        public abstract long getTimestamp();

        public abstract MainMenuItem getSource();
    }

    /**
     * The index is expected to be in the range 0 to getCount() - 1.
     */
    public abstract PageSnapshot getPage(int index);

    public abstract int getCount();

    /**
     * Reorders pages, so indices returned earlier may point to different pages afterwards.
     */
    public abstract void movePage(int from, int to);

    public abstract void swapPages(int one, int two);

    public abstract void removePage(int index);
}
