/*
 * Declares how one kind of table cell fills a NiceTextView: plain, flagged or formatted numbers,
 * arbitrary values and objects, objects with a click listener, plus the view type, column count,
 * layout resource and click listener the kind supplies.
 */
package com.sollazo.mobileobservatorypro.table;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.NiceTextView;

public interface CellBinder {

    void bindNumberWithFlag(Context context, NiceTextView field, double number, boolean useFlags);
    int getViewType();
    int getColumnCount();
    void bindValue(NiceTextView tV, Object value, boolean highlight, boolean formatted, boolean blank);
    void bindNumber(Context context, NiceTextView field, double number);
    int getLayoutResource(boolean isLandscape);
    View.OnClickListener createClickListener(Context context, View view);
    void bindObject(NiceTextView field, Object object);
    /** Binds an object to the field together with a click listener. */
    void bindObjectWithClick(NiceTextView field, Object object, View.OnClickListener listener);

}
