/*
 * Holds catalog objects in an ArrayList in insertion order and hands out the list's own iterator,
 * so adding while a for-each loop runs throws ConcurrentModificationException.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import java.util.ArrayList;
import java.util.Iterator;

public class BodyList implements Iterable<CatalogObject> {
    private final ArrayList<CatalogObject> items;
    private int count;

    public BodyList() {
        this.count = 0;
        this.items = new ArrayList<>();
    }

    public void add(CatalogObject article) {
        this.items.add(article);
    }

    public void clear() {
        this.items.clear();
    }

    @Override
    public Iterator<CatalogObject> iterator() {
        return items.iterator();
    }

}
