/*
 * A SpannableString whose text is fixed at construction and which may also carry a CellBinder;
 * isValid, getField and getTooltipText let callers tell the two kinds apart and fetch the field or
 * its title.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.sollazo.mobileobservatorypro.table.CellBinder;

/**
 * Text of a table cell, list header or event line. A label made from a field keeps the field, so a
 * tap on the cell can show the field's full title (see PopupHelper); a label made from plain or
 * HTML text has nothing more to show and is not valid for a tooltip.
 */
public class ObjectLabel extends SpannableString {

    private final CellBinder field;

    public ObjectLabel(CharSequence text) {
        super(text);
        // A null field marks a text-only label: isValid is false and the tooltip is the text
        // itself.
        this.field = null;
    }

    public ObjectLabel(Context context, CellBinder field) {
        this(context, field, false);
    }

    /**
     * The text is the field's title (its view type is the title's string resource). With useLinks
     * the title is underlined to show that it can be tapped.
     */
    public ObjectLabel(Context context, CellBinder field, boolean useLinks) {
        // getViewType must be a valid string resource id, otherwise getString throws
        // Resources.NotFoundException.
        super(context.getString(field.getViewType()));
        this.field = field;
        if (useLinks) {
            // The underline covers the whole text, from 0 to length().
            setSpan(new UnderlineSpan(), 0, length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** True when the label stands for a field and so has a tooltip. */
    public boolean isValid() {
        return field != null;
    }

    public CellBinder getField() {
        return field;
    }

    /** The field's full title, or the label's own text when it has no field. */
    public String getTooltipText(Context context) {
        // The title is read again from resources, so for a field label it matches the label's text
        // unless the resources changed since it was built.
        return field != null ? context.getString(field.getViewType()) : toString();
    }
}
