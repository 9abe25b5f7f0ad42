package com.sollazo.mobileobservatorypro.tools;

import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;

/**
 * Base for an item source that reports its count, refreshes, and notifies bound listeners of list
 * changes.
 */
abstract public class AbstractItemHandler implements OptionsListener {
    abstract public int getItemCount();
    abstract public void addListener(ListChangeListener listener);
    abstract public void refresh();
    abstract public void removeListener(ListChangeListener listChangeListener);
    /** Empties the list and its storage. */
    abstract public void clear();
    /** String resource naming the list. */
    abstract public int getNameResId();
}
