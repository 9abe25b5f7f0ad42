package com.sollazo.mobileobservatorypro.tools;

import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;

/**
 * Base for an item source that reports its count, refreshes, and notifies bound listeners of list
 * changes.
 */
abstract public class AbstractItemHandler implements OptionsListener {
    abstract public int getItemCount();
    abstract public void bindListener(ListChangeListener listener);
    abstract public void refresh();
    abstract public void unbindListener(ListChangeListener listChangeListener);
}
