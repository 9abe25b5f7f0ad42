/*
 * Collects ObjectLabel rows for display and iteration in insertion order. Header items are
 * recorded twice, as an ObjectField in headers and as a label in items. Raw and HTML items go only
 * into items, so a header's index in headers need not match its row index.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.text.Html;

import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.table.CellBinder;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InfoItemList implements Iterable<ObjectLabel> {
    private final ArrayList<ObjectLabel> items = new ArrayList<>();
    private final ArrayList<ObjectField> headers = new ArrayList<>();
    private final Context context;
    private int nextIndex = 0;
    /**
     * Passed to each label built in addHeaderItem.
     */
    private boolean useLinks = false;

    public InfoItemList(Context context) {
        this.context = context;
        this.useLinks = false;
    }

    public InfoItemList(Context context, boolean useLinks) {
        this.context = context;
        this.useLinks = useLinks;
    }

    /**
     * Null items are ignored, here and in the other add methods.
     */
    public void addHeaderItem(ObjectField item) {
        if (item != null) {
            headers.add(item);
            ObjectLabel infoItem = new ObjectLabel(context, item, useLinks);
            items.add(infoItem);
        }
    }

    public void addRawItem(ObjectLabel item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void clear() {
        items.clear();
        headers.clear();
    }

    public void addHtmlItem(String html) {
        if (html != null) {
            ObjectLabel infoItem = new ObjectLabel(Html.fromHtml(html));
            items.add(infoItem);
        }
    }

    public ObjectLabel getItem(int index) {
        return items.get(index);
    }

    /**
     * Uses indexOf, so matching relies on equals of the stored fields; the result is -1 if absent.
     */
    public int indexOfHeader(CellBinder item) {
        return headers.indexOf(item);
    }

    public ArrayList<ObjectField> getHeaders() {
        return headers;
    }

    @Override
    public Iterator<ObjectLabel> iterator() {
        return items.iterator();
    }

    /**
     * Replaces the row at index; a null html leaves it unchanged, and an index outside 0..size-1
     * throws IndexOutOfBoundsException.
     */
    public void setHtmlItem(int index, String html) {
        if (html != null) {
            ObjectLabel infoItem = new ObjectLabel(Html.fromHtml(html));
            items.set(index, infoItem);
        }
    }

    /**
     * Sets the header texts of the given views from the headers.
     * @param views List<NiceTextView>
     */
    public void setHeaderTexts(List<NiceTextView> views) {
        // Loops over headers and indexes views at the same position.
        for (int i = 0; i < headers.size(); i++) {
            // views must hold at least as many entries as headers, or get throws
            // IndexOutOfBoundsException.
            NiceTextView view = views.get(i);
            ObjectField cellBinder = headers.get(i);
            view.setHeaderText(cellBinder);
        }
    }

    public int size() {
        return items.size();
    }
}
